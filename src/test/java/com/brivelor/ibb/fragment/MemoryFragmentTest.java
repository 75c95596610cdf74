/*
 * Drives MainActivity's memory list in Robolectric against the BackendServer stub from
 * ServerHelper. It checks the rows and comment expansion, then pull-to-refresh and load-more after
 * the test adds posts, and a failure reply that reaches a destroyed fragment. row and text read
 * only views laid out on screen, while cids reads every loaded adapter group. Each waitUntil polls
 * until the asynchronous replies have reached the views.
 */
package com.brivelor.ibb.fragment;

import static org.junit.Assert.*;

import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.*;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.brivelor.ibb.*;
import com.brivelor.ibb.R;
import com.brivelor.ibb.activity.MainActivity;
import com.brivelor.ibb.bean.*;
import com.brivelor.ibb.customview.XExListView;
import com.brivelor.ibb.net.HttpRequestResultCallback;
import com.brivelor.ibb.stub.BackendServer;

import java.lang.reflect.Field;
import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class MemoryFragmentTest {
	@After
	public void reset() {
		// APP_USER is static, so clearing it keeps a signed-in user from leaking into the next
		// test.
		MyApplication.APP_USER = null;
	}

	/**
	 * The user must be set before building, because setup() takes the activity through create and
	 * resume at once.
	 */
	public static MainActivity startAsXiaoming() {
		User u = new User();
		u.setId("1");
		u.setAt("13800000001");
		u.setNa("小明");
		MyApplication.APP_USER = u;
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** 列表中可见的组行（按内容文字） */
	public static View row(XExListView list, String txt) {
		// Only attached children count, so a row scrolled off screen gives null, which the
		// waitUntil callers read as not shown yet.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = (TextView) list.getChildAt(i).findViewById(R.id.memory_group_text);
			if (t != null && t.getText().toString().equals(txt))
				return list.getChildAt(i);
		}
		return null;
	}

	static List<String> cids(XExListView list) {
		List<String> r = new ArrayList<String>();
		for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++)
			r.add(((ContentGroup) list.getExpandableListAdapter().getGroup(i)).getmContent().getCid());
		return r;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static void touch(View v, int action, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100, y, 0));
	}

	/** 下拉刷新 */
	private static void pull(View list) {
		// A down at y 100 and then ten moves up to 600 make a 500 px downward drag.
		touch(list, MotionEvent.ACTION_DOWN, 100);
		for (int y = 150; y <= 600; y += 50)
			touch(list, MotionEvent.ACTION_MOVE, y);
		touch(list, MotionEvent.ACTION_UP, 600);
	}

	@Test
	public void listCommentsRefreshAndLoadMore() {
		BackendServer server = ServerHelper.start();
		MainActivity main = startAsXiaoming();
		XExListView list = (XExListView) main.findViewById(R.id.contentListView);
		View top = main.getWindow().getDecorView();
		ServerHelper.waitUntil(() -> row(list, "今天带孩子去公园，天气真好！") != null && "2".equals(text(top, R.id.memory_contentcount_textview)));
		assertEquals(List.of("3", "2", "1"), cids(list));
		View park = row(list, "今天带孩子去公园，天气真好！");
		assertEquals("小明", text(park, R.id.memory_group_name));
		assertEquals("(2)", text(park, R.id.memory_group_cmts));
		assertEquals("小红", text(row(list, "新买的睡眠带，昨晚睡得不错。"), R.id.memory_group_name));
		// The park post is cid 1, which is group index 2 in [3, 2, 1].
		park.findViewById(R.id.memory_group_cmts).performClick();
		ServerHelper.waitUntil(() -> list.isGroupExpanded(2));
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++)
			if (list.getChildAt(i).findViewById(R.id.memory_comment_text) != null)
				shown.add(text(list.getChildAt(i), R.id.memory_comment_text));
		assertEquals(List.of("小红:看起来很开心", "小明:是啊，下次一起去"), shown);
		row(list, "今天带孩子去公园，天气真好！").findViewById(R.id.memory_group_cmts).performClick();
		ServerHelper.waitUntil(() -> !list.isGroupExpanded(2));
		// Edits happen inside synchronized (server), the same monitor SettingFragmentTest holds
		// when it reads server.channels.
		synchronized (server) {
			// Adds twelve posts by user 1, cids 101 to 112, and only 112 has a picture. So below,
			// the URL count is expected to be 1 and the post count 2 + 12 = 14.
			for (int i = 101; i <= 112; i++)
				server.contents.add(JSON.parseObject("{\"cid\":\"" + i + "\",\"uid\":\"1\",\"txt\":\"第" + i + "条\",\"pic\":\"" + (i == 112 ? "http://127.0.0.1/x.jpg" : "")
						+ "\",\"tm\":\"2024-01-01 10:00\",\"cmt\":[]}"));
			server.devices.get("801020A1B2C3D4E5").getJSONArray("shared").add("2");
		}
		pull(list);
		ServerHelper.waitUntil(() -> row(list, "第112条") != null && "14".equals(text(top, R.id.memory_contentcount_textview)));
		assertEquals("1", text(top, R.id.memory_urlcount_textview));
		assertEquals("1", text(top, R.id.memory_sharecount_textview));
		// Fifteen posts now exist, but a refresh loads only the first page of 10, from 112 down to
		// 103.
		assertEquals(10, cids(list).size());
		list.setSelection(list.getCount() - 2);
		ServerHelper.waitUntil(() -> list.getLastVisiblePosition() == list.getCount() - 1);
		((android.view.ViewGroup) list.getChildAt(list.getChildCount() - 1)).getChildAt(0).performClick();
		ServerHelper.waitUntil(() -> cids(list).size() == 15);
		assertEquals("112", cids(list).get(0));
		// Page two adds 102, 101, 3, 2 and 1. Index 9 is 103, the last item of page one, so the
		// slice also checks where the two pages join.
		assertEquals(List.of("103", "102", "101", "3", "2", "1"), cids(list).subList(9, 15));
		// 加载更多之后下拉刷新，又从最新的一条起，只留第一页
		list.scrollListBy(-100000);
		ServerHelper.waitUntil(() -> list.getFirstVisiblePosition() == 0);
		pull(list);
		ServerHelper.waitUntil(() -> cids(list).size() == 10 && cids(list).get(0).equals("112"));
	}

	/** 页面已离开活动后才到的失败回复：不因 getString 抛异常 */
	@Test
	public void lateReplyAfterDetach() throws Exception {
		ActivityController<FragmentActivity> c = Robolectric.buildActivity(FragmentActivity.class).setup();
		MemoryFragment f = new MemoryFragment();
		c.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
		c.get().getSupportFragmentManager().executePendingTransactions();
		c.pause().stop().destroy();
		Field cb = MemoryFragment.class.getDeclaredField("requestContentCallback");
		// No assertion follows: the test fails only if requestFail, called after destroy, throws.
		cb.setAccessible(true);
		((HttpRequestResultCallback) cb.get(f)).requestFail("", 0, 500, "");
	}
}
