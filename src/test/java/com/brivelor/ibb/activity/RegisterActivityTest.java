/*
 * Registration flows through RegisterActivity against a BackendServer. One test reaches the
 * register page from LoginActivity, registers a new account and then logs in with it; the other
 * tries an existing account, mismatched passwords and an empty field, expecting one toast each and
 * unchanged server users. fill types four values into the form in order and presses register.
 * noUser clears the logged-in user after each test.
 */
package com.brivelor.ibb.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.brivelor.ibb.MyApplication;
import com.brivelor.ibb.R;
import com.brivelor.ibb.ServerHelper;
import com.brivelor.ibb.stub.BackendServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
	@After
	public void noUser() {
		MyApplication.APP_USER = null;
	}

	/** 登录页 → 注册：新账号注册成功并关闭，然后能用它登录 */
	@Test
	public void newAccountRegistersAndLogsIn() {
		ServerHelper.start();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_register_bt).performClick();
		// The register button's intent is captured and used to build RegisterActivity, so the page
		// is opened the way login opens it.
		Intent next = shadowOf(login).getNextStartedActivity();
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, next).setup().get();
		fill(reg, "13900000009", "小白", "123456", "123456");
		ServerHelper.waitUntil(reg::isFinishing);
		// A successful registration shows register_success and finishes the register page, leaving
		// the same login instance to be used next.
		assertEquals(reg.getString(R.string.register_success), ShadowToast.getTextOfLatestToast());
		((EditText) login.findViewById(R.id.login_username_et)).setText("13900000009");
		((EditText) login.findViewById(R.id.login_password_et)).setText("123456");
		login.findViewById(R.id.login_login_bt).performClick();
		Intent[] main = new Intent[1];
		ServerHelper.waitUntil(() -> (main[0] = shadowOf(login).getNextStartedActivity()) != null);
		assertEquals(MainActivity.class.getName(), main[0].getComponent().getClassName());
		// The logged-in user's name is the nickname just registered, so the login hit the new
		// account.
		assertEquals("小白", MyApplication.APP_USER.getNa());
	}

	/** 账号已占用、两次密码不同、空栏位：各给提示，服务器不变 */
	@Test
	public void refusedRegistrationsChangeNothing() {
		BackendServer server = ServerHelper.start();
		// The stored password of user "1" is kept to prove later that the refused attempts did not
		// overwrite it.
		String pwd1 = server.users.get("1").getString("pwd");
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		fill(reg, "13800000001", "冒名", "123456", "123456");
		// The taken-account check comes back from the server, so the toast is awaited rather than
		// asserted at once.
		ServerHelper.waitUntil(() -> reg.getString(R.string.register_account_taken).equals(ShadowToast.getTextOfLatestToast()));
		fill(reg, "13900000009", "小白", "123456", "654321");
		// Mismatched passwords are asserted with no wait, so this refusal is reached without
		// waiting on the server.
		assertEquals(reg.getString(R.string.password_differ), ShadowToast.getTextOfLatestToast());
		fill(reg, "13900000009", "", "123456", "123456");
		assertEquals(reg.getString(R.string.fill_all_fields), ShadowToast.getTextOfLatestToast());
		// Whatever dialog was last shown is no longer showing after the three refusals.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Exactly three toasts: one per refused attempt, with none for success.
		assertEquals(3, ShadowToast.shownToastCount());
		assertFalse(reg.isFinishing());
		// Server maps are read under the server's lock; still 3 users and user "1" keeps its name
		// and password.
		synchronized (server) {
			assertEquals(3, server.users.size());
			assertEquals("小明", server.users.get("1").getString("na"));
			assertEquals(pwd1, server.users.get("1").getString("pwd"));
		}
	}

	/**
	 * Values go in order account, nickname, password, repeated password; v needs at least four
	 * entries, and register is pressed after filling.
	 */
	private static void fill(RegisterActivity reg, String... v) {
		int[] ids = { R.id.register_account_et, R.id.register_nickname_et, R.id.register_password_et, R.id.register_password2_et };
		for (int i = 0; i < ids.length; i++)
			((EditText) reg.findViewById(ids[i])).setText(v[i]);
		reg.findViewById(R.id.register_bt).performClick();
	}
}
