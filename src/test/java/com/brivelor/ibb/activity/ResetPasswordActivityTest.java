/*
 * Password reset through ResetPasswordActivity, opened from LoginActivity's forgot-password link,
 * against a BackendServer. An unknown account gets the login_user_null toast and leaves the users
 * map unchanged; a known account is reset, finishing the page. The same login instance then
 * refuses the old password and accepts the new one. fill and login are the form helpers for the
 * two pages.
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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ResetPasswordActivityTest {
	@After
	public void noUser() {
		MyApplication.APP_USER = null;
	}

	/** 登录页 → 忘记密码：重置后新密码能登录，旧密码被拒；未知账号给提示，服务器不变 */
	@Test
	public void newPasswordLogsInOldFails() {
		BackendServer server = ServerHelper.start();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_forgetpassword_tv).performClick();
		Intent next = shadowOf(login).getNextStartedActivity();
		ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class, next).setup().get();
		// The users map is snapshotted as a string, so any change to any user shows up as a
		// mismatch.
		String before = server.users.toString();
		fill(reset, "13899999999", "654321");
		ServerHelper.waitUntil(() -> reset.getString(R.string.login_user_null).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(reset.isFinishing());
		assertEquals(before, server.users.toString());
		// 13800000001 is an existing account, so this reset succeeds and finishes the page.
		fill(reset, "13800000001", "654321");
		ServerHelper.waitUntil(reset::isFinishing);
		assertEquals(reset.getString(R.string.reset_password_success), ShadowToast.getTextOfLatestToast());
		// "111111" is the password before the reset and must now be refused.
		login(login, "111111");
		ServerHelper.waitUntil(() -> login.getString(R.string.login_password_fail).equals(ShadowToast.getTextOfLatestToast()));
		login(login, "654321");
		Intent[] main = new Intent[1];
		ServerHelper.waitUntil(() -> (main[0] = shadowOf(login).getNextStartedActivity()) != null);
		assertEquals(MainActivity.class.getName(), main[0].getComponent().getClassName());
	}

	/**
	 * The same password goes into both password fields, so the mismatch case is never hit here;
	 * the reset page uses the register_* view ids.
	 */
	private static void fill(ResetPasswordActivity reset, String at, String pwd) {
		((EditText) reset.findViewById(R.id.register_account_et)).setText(at);
		((EditText) reset.findViewById(R.id.register_password_et)).setText(pwd);
		((EditText) reset.findViewById(R.id.register_password2_et)).setText(pwd);
		reset.findViewById(R.id.register_bt).performClick();
	}

	/**
	 * Always logs in as 13800000001, the account reset above, changing only the password.
	 */
	private static void login(LoginActivity login, String pwd) {
		((EditText) login.findViewById(R.id.login_username_et)).setText("13800000001");
		((EditText) login.findViewById(R.id.login_password_et)).setText(pwd);
		login.findViewById(R.id.login_login_bt).performClick();
	}
}
