/*
 * Tests one-to-one chat against the stub backend. setUp signs in user 1 and keeps sending socket
 * command 3000 until a reply arrives, which binds this connection to that user. Every chat screen
 * opened through chat() is tracked and torn down after the test. The tests cover history paging,
 * the pending mark on a sent message, live pushes, per-friend drafts and the empty-message guard,
 * reading rows straight from the list adapter.
 */
package com.brivelor.ibb.activity;

import static org.junit.Assert.*;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brivelor.ibb.MyApplication;
import com.brivelor.ibb.R;
import com.brivelor.ibb.ServerHelper;
import com.brivelor.ibb.bean.Friend;
import com.brivelor.ibb.bean.MessageBean;
import com.brivelor.ibb.bean.User;
import com.brivelor.ibb.db.DaoHelper;
import com.brivelor.ibb.socket.IbbSocketClient;
import com.brivelor.ibb.socket.IbbSocketMessageListener;
import com.brivelor.ibb.stub.BackendServer;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FriendChatActivityTest {
	/**
	 * Controllers of the chat screens still open; the draft test removes and destroys one itself.
	 */
	private final List<ActivityController<FriendChatActivity>> open = new ArrayList<>();
	private BackendServer server;

	@Before
	public void setUp() {
		server = ServerHelper.start();
		User u = new User();
		u.setId("1");
		u.setAt("13800000001");
		u.setNa("小明");
		MyApplication.APP_USER = u;
		// 心跳把本机连接绑到用户 1（应用每 30 秒发一次）
		IbbSocketClient c = IbbSocketClient.getInstance();
		// A one-element array lets the anonymous listener set the flag that the polling lambda
		// reads.
		boolean[] ok = { false };
		IbbSocketMessageListener l = new IbbSocketMessageListener() {
			public boolean supportCommand(short cmd) { return cmd == 3000; }
			public void onRecevice(Object r, short cmd) { ok[0] = true; }
			public void onFail(short cmd, String err) {}
		};
		c.addSocketMessageListener(l);
		// The command is resent on each poll until its reply has been received.
		ServerHelper.waitUntil(() -> {
			if (!ok[0])
				c.asyncSendMessage((short) 3000, "{\"id\":\"1\"}");
			return ok[0];
		});
		// Removed afterwards so the listener does not stay on the singleton client.
		c.removeSocketMessageListener(l);
	}

	@After
	public void tearDown() {
		for (ActivityController<FriendChatActivity> a : open)
			a.pause().stop().destroy();
		MyApplication.APP_USER = null;
	}

	private FriendChatActivity chat(String uid, String at, String nm) {
		Friend f = new Friend();
		f.setUid(uid);
		f.setAt(at);
		f.setNm(nm);
		ActivityController<FriendChatActivity> a = Robolectric.buildActivity(FriendChatActivity.class,
				new Intent().putExtra(FriendChatActivity.CHAT_FLAG, f)).setup();
		open.add(a);
		return a.get();
	}

	/** 列表各行：文字，发送中标记可见时加 "…" */
	private static List<String> rows(FriendChatActivity a) {
		ListView lv = a.findViewById(R.id.listview_message);
		List<String> out = new ArrayList<>();
		// Header and footer views are skipped, so index 0 is the first message.
		for (int i = lv.getHeaderViewsCount(); i < lv.getCount() - lv.getFooterViewsCount(); i++) {
			View v = lv.getAdapter().getView(i, null, lv);
			View pg = v.findViewById(R.id.sended);
			// A visible sended view means the message is still pending, and the row then gets a
			// trailing ellipsis.
			out.add(((TextView) v.findViewById(R.id.tv_chatcontent)).getText() + (pg != null && pg.getVisibility() == View.VISIBLE ? "…" : ""));
		}
		return out;
	}

	private static void pull(View lv) {
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 100, 0));
		// 60 moves in 40 px steps, from y 140 to 2500 after a press at 100, all with the same time
		// stamp, make one long downward pull.
		for (int y = 140; y <= 2500; y += 40)
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 2500, 0));
	}

	@Test
	public void sendReceiveAndHistory() throws Exception {
		synchronized (server) {
			// Each of the 8 messages is from user 2 and gets rid 1.
			for (int i = 1; i <= 8; i++) // 记到 2→1 的历史里，不推送
				server.sendMessage("2", "0", "第" + i + "条").put("rid", "1");
		}
		FriendChatActivity a = chat("2", "13800000002", "小红");
		ServerHelper.waitUntil(() -> rows(a).contains("第8条"));
		// The first page holds 7 rows; a pull must bring the list to 10 rows, with "在吗？" as the
		// first.
		assertEquals(7, rows(a).size());
		assertFalse(rows(a).contains("在吗？"));
		pull(a.findViewById(R.id.listview_message));
		ServerHelper.waitUntil(() -> rows(a).size() == 10);
		assertEquals("在吗？", rows(a).get(0));
		DaoHelper<MessageBean> dao = new DaoHelper<MessageBean>(a, MessageBean.class);
		// 同一秒里的 8 条各存一行
		assertEquals(8, dao.getDao().queryForAll().stream().filter(m -> m.getMsg().startsWith("第")).count());
		((EditText) a.findViewById(R.id.edit_comment)).setText("你好");
		// The click and the check both run while the test holds the server's lock, and row 10 must
		// still show the pending mark.
		synchronized (server) {
			a.findViewById(R.id.send_comment).performClick();
			assertEquals("你好…", rows(a).get(10));
		}
		ServerHelper.waitUntil(() -> rows(a).contains("你好"));
		// The newest stored message must go from 1 to 2 with the typed text.
		JSONObject last = server.messages.get(server.messages.size() - 1);
		assertEquals("1>2:你好", last.getString("uid") + ">" + last.getString("rid") + ":" + last.getString("msg"));
		// 服务器存下应用给的 tag，历史里的这条与本地的是同一行
		assertEquals(dao.getDao().queryForAll().stream().filter(m -> "你好".equals(m.getMsg())).findFirst().get().getTag(), last.getString("tag"));
		synchronized (server) {
			server.sendMessage("2", "1", "晚上一起吃饭");
		}
		ServerHelper.waitUntil(() -> rows(a).contains("晚上一起吃饭"));
		// 暂停再回来不再要同一页；再拉没有更早的 → 提示
		int n = rows(a).size();
		open.get(0).pause().resume();
		pull(a.findViewById(R.id.listview_message));
		ServerHelper.waitUntil(() -> a.getString(R.string.no_more_data).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(n, rows(a).size());
	}

	@Test
	public void draftKeptPerFriendAndEmptyNotSent() {
		FriendChatActivity a = chat("2", "13800000002", "小红");
		((EditText) a.findViewById(R.id.edit_comment)).setText("草稿");
		// Destroying the first screen must keep the draft for friend 2, so reopening shows it,
		// while friend 3 starts empty.
		open.remove(0).pause().stop().destroy();
		assertEquals("草稿", ((EditText) chat("2", "13800000002", "小红").findViewById(R.id.edit_comment)).getText().toString());
		FriendChatActivity b = chat("3", "13800000003", "小刚");
		assertEquals("", ((EditText) b.findViewById(R.id.edit_comment)).getText().toString());
		int n = server.messages.size();
		((EditText) b.findViewById(R.id.edit_comment)).setText("  ");
		// Text of only spaces counts as empty: a toast and no new server message.
		b.findViewById(R.id.send_comment).performClick();
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		assertEquals(n, server.messages.size());
	}
}
