package com.brivelor.ibb.fragment;

import com.brivelor.ibb.MyApplication;
import com.brivelor.ibb.R;
import com.brivelor.ibb.ServerHelper;
import com.brivelor.ibb.activity.MainActivity;
import com.brivelor.ibb.bean.User;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScratchTest {
	@Test
	public void t() throws Exception {
		ServerHelper.start();
		User u = new User(); u.setId("1"); u.setAt("13800000001"); u.setNa("小明");
		MyApplication.APP_USER = u;
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tab_five).performClick();
		ServerHelper.waitUntil(() -> true);
		main.findViewById(R.id.tab_four).performClick();
		ServerHelper.waitUntil(() -> true);
		main.findViewById(R.id.tab_three).performClick();
		ServerHelper.waitUntil(() -> true);
		ViewPager vp = (ViewPager) main.findViewById(R.id.id_vp);
		ServerHelper.waitUntil(() -> true);
		System.out.println("XX before count=" + vp.getAdapter().getCount() + " children=" + vp.getChildCount());
		System.out.println("XX count=" + vp.getAdapter().getCount() + " children=" + vp.getChildCount() + " win=" + vp.getWindowToken() + " w=" + vp.getWidth());
		java.lang.reflect.Field f = android.support.v4.app.FragmentStatePagerAdapter.class.getDeclaredField("mFragments");
		f.setAccessible(true);
		for (Object o : (java.util.List<?>) f.get(vp.getAdapter())) {
			if (o == null) { System.out.println("XX null"); continue; }
			java.lang.reflect.Field idx = android.support.v4.app.Fragment.class.getDeclaredField("mIndex"); idx.setAccessible(true);
			System.out.println("XX frag " + o + " idx=" + idx.get(o));
		}
		main.findViewById(R.id.tab_two).performClick();
		ServerHelper.waitUntil(() -> true);
	}
}
