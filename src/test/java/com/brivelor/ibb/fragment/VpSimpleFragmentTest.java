/*
 * Hosts VpSimpleFragment in a plain FragmentActivity in two ways. The first builds it from a
 * speech device taken from the server stub, to see its timings list filled by the server. The
 * second checks that the page survives activity recreation. The controller is kept in hostc so
 * that @After can tear the activity down.
 */
package com.brivelor.ibb.fragment;

import static org.junit.Assert.*;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.brivelor.ibb.MyApplication;
import com.brivelor.ibb.R;
import com.brivelor.ibb.ServerHelper;
import com.brivelor.ibb.bean.DiscoverListBean;
import com.brivelor.ibb.bean.SpeechInfoBean;
import com.brivelor.ibb.bean.User;
import com.brivelor.ibb.stub.BackendServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class VpSimpleFragmentTest {
	private ActivityController<FragmentActivity> hostc;

	@After
	public void noUser() {
		if (hostc != null)
			hostc.pause().stop().destroy();
		MyApplication.APP_USER = null;
	}

	/** 语音设备页：列出设备的全部定时（SpeechGetTiming） */
	@Test
	public void voiPageListsSpeechTimings() {
		BackendServer server = ServerHelper.start();
		MyApplication.APP_USER = JSON.parseObject("{\"id\":\"1\",\"at\":\"13800000001\",\"na\":\"小明\"}", User.class);
		SpeechInfoBean voi = server.devices.get("803010A1B2C3D4E5").toJavaObject(SpeechInfoBean.class);
		// Emptying the bean's timings means the three rows awaited below can only come from the
		// server's reply.
		voi.timings.clear();
		FragmentActivity host = (hostc = Robolectric.buildActivity(FragmentActivity.class).setup()).get();
		VpSimpleFragment page = new VpSimpleFragment(voi);
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		ListView list = (ListView) page.getView().findViewById(R.id.speechList);
		ListAdapter a = list.getAdapter();
		// The adapter is read once and then polled, since its rows arrive asynchronously after the
		// fragment is shown.
		ServerHelper.waitUntil(() -> a.getCount() == 3);
		assertEquals("07:30 该起床了", row(a.getView(0, null, list)));
		assertEquals("21:30 准备睡觉吧", row(a.getView(2, null, list)));
	}

	/** 旋转或进程回收后重建活动，系统重新创建页面 */
	@Test
	public void pageRecreatedWithActivity() {
		FragmentActivity host = (hostc = Robolectric.buildActivity(FragmentActivity.class).setup()).get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new VpSimpleFragment(JSON.parseObject("{\"type\":\"x\"}", DiscoverListBean.class))).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		// recreate() rebuilds the activity from saved state, and the fragment manager re-creates
		// the page through its public no-argument constructor. The page therefore needs one
		// besides the bean constructor.
		hostc.recreate();
		assertTrue(hostc.get().getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof VpSimpleFragment);
	}

	/**
	 * Joins time and text with a space, e.g. "07:30 该起床了".
	 */
	private static String row(View v) {
		return ((TextView) v.findViewById(R.id.item_time)).getText() + " " + ((TextView) v.findViewById(R.id.item_text)).getText();
	}
}
