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

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DiscoverFragmentTest {
	@After
	public void logout() {
		MyApplication.APP_USER = null;
	}

	/** 小明登录后打开发现页，等设备页载入 */
	public static MainActivity openDiscover() {
		ServerHelper.start();
		User u = new User();
		u.setId("1");
		u.setAt("13800000001");
		u.setNa("小明");
		MyApplication.APP_USER = u;
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tab_three).performClick();
		ServerHelper.waitUntil(() -> pager(main) != null && pager(main).getAdapter().getCount() == 4);
		return main;
	}

	public static ViewPager pager(MainActivity main) {
		return (ViewPager) main.findViewById(R.id.id_vp);
	}

	/** 当前页的视图 */
	public static View page(MainActivity main) {
		ViewPager vp = pager(main);
		return ((VpSimpleFragment) vp.getAdapter().instantiateItem(vp, vp.getCurrentItem())).getView();
	}

	@Test
	public void pagesPerDeviceArrowsAndPush() {
		MainActivity main = openDiscover();
		ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.id_indicator)).getChildAt(0);
		String[] names = { "门口呼叫器", "客厅摄像头", "卧室睡眠带", "语音闹钟" };
		int[] bodies = { R.id.callList, R.id.thumb_img, R.id.lineChar, R.id.speechList };
		View left = main.findViewById(R.id.leftIcon), right = main.findViewById(R.id.rightIcon);
		for (int i = 0; i < 4; i++) {
			assertEquals(names[i], ((TextView) tabs.getChildAt(i)).getText().toString());
			assertEquals(i, pager(main).getCurrentItem());
			assertNotNull(page(main).findViewById(bodies[i]));
			assertEquals(i == 0 ? View.GONE : View.VISIBLE, left.getVisibility());
			assertEquals(i == 3 ? View.GONE : View.VISIBLE, right.getVisibility());
			if (i < 3)
				right.performClick();
			ServerHelper.waitUntil(() -> true);
		}
		left.performClick();
		assertEquals(2, pager(main).getCurrentItem());
		LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("push.call").putExtra("deviceid", "801020A1B2C3D4E5"));
		ServerHelper.waitUntil(() -> pager(main).getCurrentItem() == 0);
	}
}
