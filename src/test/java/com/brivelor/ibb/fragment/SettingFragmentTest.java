/*
 * Signs user 1 in with push ids already registered on the server stub and opens the settings tab.
 * It then goes to the about screen to check the version, the dial intent and logout. Robolectric
 * only records started activities, so each next-started intent is read from the shadow and built
 * by hand. Logout is checked in the local user table and, since it completes later, by polling the
 * server.
 */
package com.brivelor.ibb.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.brivelor.ibb.MyApplication;
import com.brivelor.ibb.R;
import com.brivelor.ibb.ServerHelper;
import com.brivelor.ibb.activity.AboutHiYoActivity;
import com.brivelor.ibb.activity.LoginActivity;
import com.brivelor.ibb.activity.MainActivity;
import com.brivelor.ibb.bean.User;
import com.brivelor.ibb.db.DaoHelper;
import com.brivelor.ibb.stub.BackendServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {
	@After
	public void reset() {
		MyApplication.APP_USER = null;
		// userId and channelId are static like APP_USER, so both go back to empty strings for the
		// next test.
		MyApplication.userId = MyApplication.channelId = "";
	}

	/** 设置页显示用户 → 关于：版本、拨号；注销删本地用户、服务器忘掉推送 id、回登录页 */
	@Test
	public void settingsAboutDialAndLogout() throws Exception {
		BackendServer server = ServerHelper.start();
		User u = new User();
		u.setId("1");
		u.setAt("13800000001");
		u.setNa("小明");
		u.setPwd("111111");
		MyApplication.APP_USER = u;
		MyApplication.userId = "bu1";
		MyApplication.channelId = "bc1";
		synchronized (server) {
			// Seeds the server as if user 1 had already bound these push ids, so logout has an
			// entry to remove.
			server.channels.put("1", new JSONObject().fluentPut("uid", "bu1").fluentPut("cid", "bc1"));
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		DaoHelper<User> users = new DaoHelper<User>(main, User.class);
		// Logout is expected to delete this saved row; the assertion below finds the table empty.
		users.createOrUpdate(u);
		main.findViewById(R.id.tab_five).performClick();
		ServerHelper.waitUntil(() -> main.findViewById(R.id.setting_user_name) != null);
		assertEquals("小明", ((TextView) main.findViewById(R.id.setting_user_name)).getText().toString());
		assertEquals("账号：13800000001", ((TextView) main.findViewById(R.id.setting_user_account)).getText().toString());
		main.findViewById(R.id.setting_about_layout).performClick();
		Intent about = shadowOf(main).getNextStartedActivity();
		assertEquals(AboutHiYoActivity.class.getName(), about.getComponent().getClassName());
		AboutHiYoActivity a = Robolectric.buildActivity(AboutHiYoActivity.class, about).setup().get();
		assertEquals("V1.0", ((TextView) a.findViewById(R.id.version)).getText().toString());
		a.findViewById(R.id.server_phone).performClick();
		Intent dial = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:400-000-0000", dial.getData().toString());
		AboutHiYoActivity b = Robolectric.buildActivity(AboutHiYoActivity.class, about).setup().get();
		b.findViewById(R.id.zhuxiaoLayout).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
		assertTrue(users.getDao().queryForAll().isEmpty());
		// The server's channels are read under its lock, and the removal arrives through a request
		// after logout, so it is polled.
		ServerHelper.waitUntil(() -> {
			synchronized (server) {
				return server.channels.isEmpty();
			}
		});
	}
}
