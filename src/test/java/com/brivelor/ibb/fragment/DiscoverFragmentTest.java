/*
 * Provides helpers for the discover tab that other test classes reuse, plus its own tests.
 * openDiscover starts the stub, logs in 小明, opens the third tab and waits for four device pages;
 * close destroys that MainActivity and logs out. The controller and server are static so helpers
 * and the tearDown of other classes share them. The tests cover arrow navigation and a call push
 * switching pages, stopAll and observer count, and live heart and breath values on the sleep page.
 */
package com.brivelor.ibb.fragment;

import static org.junit.Assert.*;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivelor.ibb.MyApplication;
import com.brivelor.ibb.R;
import com.brivelor.ibb.ServerHelper;
import com.brivelor.ibb.activity.MainActivity;
import com.brivelor.ibb.bean.User;
import com.brivelor.ibb.socket.IbbSocketClient;
import com.brivelor.ibb.stub.BackendServer;

import java.lang.reflect.Field;
import java.util.List;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYSeries;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DiscoverFragmentTest {
	/**
	 * The controller is static so close, called from other classes' tearDown, can destroy the
	 * activity openDiscover built.
	 */
	private static ActivityController<MainActivity> main;
	/**
	 * Public so tests can push socket messages to logged-in users.
	 */
	public static BackendServer server;

	/** 小明登录后打开发现页，等 4 个设备页载入 */
	public static MainActivity openDiscover() {
		server = ServerHelper.start();
		User u = new User();
		u.setId("1");
		u.setAt("13800000001");
		u.setNa("小明");
		MyApplication.APP_USER = u;
		// Keeps the controller in the static field so close can later destroy it.
		MainActivity m = (main = Robolectric.buildActivity(MainActivity.class).setup()).get();
		m.findViewById(R.id.tab_three).performClick();
		ServerHelper.waitUntil(() -> pager(m) != null && pager(m).getAdapter().getCount() == 4);
		return m;
	}

	/** 停掉页面（睡眠页的定时器）并登出 */
	public static void close() {
		if (main != null)
			main.pause().stop().destroy();
		main = null;
		MyApplication.APP_USER = null;
	}

	@After
	public void tearDown() {
		close();
	}

	public static ViewPager pager(MainActivity m) {
		return (ViewPager) m.findViewById(R.id.id_vp);
	}

	/** 当前页的视图 */
	public static View page(MainActivity m) {
		ViewPager vp = pager(m);
		// Returns the view of the VpSimpleFragment the adapter gives for the current position.
		return ((VpSimpleFragment) vp.getAdapter().instantiateItem(vp, vp.getCurrentItem())).getView();
	}

	public static String title(MainActivity m, int i) {
		// The indicator's first child holds one TextView per page, in page order.
		return ((TextView) ((ViewGroup) ((ViewGroup) m.findViewById(R.id.id_indicator)).getChildAt(0)).getChildAt(i)).getText().toString();
	}

	@Test
	public void pagesPerDeviceArrowsAndPush() {
		MainActivity m = openDiscover();
		String[] names = { "门口呼叫器", "客厅摄像头", "卧室睡眠带", "语音闹钟" };
		int[] bodies = { R.id.callList, R.id.thumb_img, R.id.lineChar, R.id.speechList };
		View left = m.findViewById(R.id.leftIcon), right = m.findViewById(R.id.rightIcon);
		for (int i = 0; i < 4; i++) {
			assertEquals(names[i], title(m, i));
			assertEquals(i, pager(m).getCurrentItem());
			assertNotNull(page(m).findViewById(bodies[i]));
			// The left arrow is hidden on the first page and the right arrow on the last page.
			assertEquals(i == 0 ? View.GONE : View.VISIBLE, left.getVisibility());
			assertEquals(i == 3 ? View.GONE : View.VISIBLE, right.getVisibility());
			if (i < 3)
				right.performClick();
		}
		left.performClick();
		assertEquals(2, pager(m).getCurrentItem());
		// A call push for the call box's device id must move the pager back to page 0.
		LocalBroadcastManager.getInstance(m).sendBroadcast(new Intent("push.call").putExtra("deviceid", "801020A1B2C3D4E5"));
		ServerHelper.waitUntil(() -> pager(m).getCurrentItem() == 0);
	}

	/** 设备刷新停的是正显示的页；视图重建几次，推送观察者仍只一个 */
	@Test
	public void stopAllAndRecreatedViews() throws Exception {
		MainActivity m = openDiscover();
		for (int i = 0; i < 3; i++)
			m.findViewById(R.id.rightIcon).performClick();
		// Reads private fields by reflection. The list is static, which is why get(null) works on
		// it.
		Field timer = VpSimpleFragment.class.getDeclaredField("timer"), list = MainActivity.LocaPushBroadcasrReceiver.class.getDeclaredField("list");
		timer.setAccessible(true);
		list.setAccessible(true);
		VpSimpleFragment slp = (VpSimpleFragment) pager(m).getAdapter().instantiateItem(pager(m), 2);
		// The sleep page's timer is running before stopAll.
		assertNotNull(timer.get(slp));
		((DiscoverFragment) m.getSupportFragmentManager().findFragmentById(R.id.mian_layout)).stopAll();
		assertNull(timer.get(slp));
		// Takes the observer count, then recreates the tab's views twice, and the count must not
		// grow.
		int n = ((List<?>) list.get(null)).size();
		for (int i = 0; i < 2; i++) {
			m.findViewById(R.id.tab_two).performClick();
			m.findViewById(R.id.tab_three).performClick();
			ServerHelper.waitUntil(() -> pager(m) != null);
		}
		assertEquals(n, ((List<?>) list.get(null)).size());
	}

	/** 睡眠页图表最后一点 {时间, 心率, 呼吸}（socket 线程正重画时重读），还没有图时为 NaN */
	static double[] last(MainActivity m) {
		// Up to 20 attempts are made because reading the chart can throw while another thread
		// redraws it. If every attempt fails, for example because there is no chart yet, NaN is
		// returned.
		for (int i = 0; i < 20; i++)
			try {
				GraphicalView g = (GraphicalView) ((ViewGroup) page(m).findViewById(R.id.lineChar)).getChildAt(0);
				XYSeries h = g.getDataset().getSeriesAt(0), b = g.getDataset().getSeriesAt(1);
				// The same last index is used for the breath series, so both series are expected
				// to have equal length.
				int n = h.getItemCount() - 1;
				return new double[] { h.getX(n), h.getY(n), b.getY(n) };
			} catch (RuntimeException e) {
			}
		return new double[] { Double.NaN, Double.NaN, Double.NaN };
	}

	@Test
	public void sleepPageFollowsLiveValues() {
		MainActivity m = openDiscover();
		m.findViewById(R.id.rightIcon).performClick();
		m.findViewById(R.id.rightIcon).performClick();
		TextView title = (TextView) page(m).findViewById(R.id.mainsleep_title);
		ServerHelper.waitUntil(() -> !Double.isNaN(last(m)[0]));
		double[] first = last(m);
		// The first point is either within the seeded ranges (heart 55 to 80, breath 12 to 20) or
		// a leave, with heart 0 and title 离床.
		assertTrue(first[1] >= 55 && first[1] <= 80 && first[2] >= 12 && first[2] <= 20 || first[1] == 0 && "离床".equals(title.getText().toString()));
		// 心跳把连接绑定到用户 1，之后服务器可向它推 3008
		IbbSocketClient.getInstance().asyncSendMessage(IbbSocketClient.CMD_HEART, "{\"id\":\"1\"}");
		ServerHelper.waitUntil(() -> last(m)[0] != first[0]);
		// Successive points must be 3 to 5 x-units apart.
		double period = last(m)[0] - first[0];
		assertTrue("period " + period, period >= 3 && period <= 5);
		// A 3008 push with alt 6 must switch the title to 离床 and plot heart rate 0.
		server.push("1", 3008, com.alibaba.fastjson.JSON.parseObject("{\"z\":1,\"did\":\"802010A1B2C3D4E5\",\"alt\":\"6\",\"hit\":\"70\",\"bre\":\"15\"}"));
		ServerHelper.waitUntil(() -> "离床".equals(title.getText().toString()));
		assertEquals(0, last(m)[1], 0);
		// A push with alt 3 must plot exactly 72 and 15 and clear the title.
		server.push("1", 3008, com.alibaba.fastjson.JSON.parseObject("{\"z\":1,\"did\":\"802010A1B2C3D4E5\",\"alt\":\"3\",\"hit\":\"72\",\"bre\":\"15\"}"));
		ServerHelper.waitUntil(() -> last(m)[1] == 72 && last(m)[2] == 15);
		ServerHelper.waitUntil(() -> title.getText().length() == 0);
	}
}
