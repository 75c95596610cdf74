/*
 * Tests the login screen against the stub backend. Correct credentials must start MainActivity
 * with newMain true and store the account together with the MD5 of the password. Refused or empty
 * logins must show the matching toast, start nothing and store nothing.
 */
package com.brivelor.ibb.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.brivelor.ibb.Config;
import com.brivelor.ibb.R;
import com.brivelor.ibb.ServerHelper;
import com.brivelor.ibb.bean.User;
import com.brivelor.ibb.db.DaoHelper;
import com.brivelor.ibb.tools.encrypt.MD5;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	@Test
	public void rightPasswordOpensMain() {
		ServerHelper.start();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_username_et)).setText("13800000001");
		((EditText) login.findViewById(R.id.login_password_et)).setText("111111");
		login.findViewById(R.id.login_login_bt).performClick();
		ShadowActivity s = shadowOf(login);
		Intent[] next = new Intent[1];
		// The array lets the lambda keep the intent it takes off the started list.
		ServerHelper.waitUntil(() -> (next[0] = s.getNextStartedActivity()) != null);
		assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
		assertTrue(next[0].getBooleanExtra("newMain", false));
		assertEquals("13800000001", new DaoHelper<User>(login, User.class).queryForFristRecord().getAt());
		// 存的是所发的 MD5，不是明文；再开登录页只填账号
		assertEquals(new MD5().encode("111111"), new DaoHelper<User>(login, User.class).queryForFristRecord().getPwd());
		// A fresh login screen must prefill the account from the stored record and leave the
		// password empty.
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("13800000001", ((EditText) again.findViewById(R.id.login_username_et)).getText().toString());
		assertEquals("", ((EditText) again.findViewById(R.id.login_password_et)).getText().toString());
	}

	/** 未知账号、错误密码各给其提示；空栏位不发请求（不显示等待框，无提示）；回的不是 JSON 对象 → login_fail */
	@Test
	public void refusedLoginsAndEmptyFields() {
		ServerHelper.start();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		EditText at = login.findViewById(R.id.login_username_et), pwd = login.findViewById(R.id.login_password_et);
		at.setText("13800000001");
		// The password is empty here, so this click must send nothing.
		login.findViewById(R.id.login_login_bt).performClick();
		at.setText("");
		pwd.setText("111111");
		login.findViewById(R.id.login_login_bt).performClick();
		// Neither empty-field click may show a dialog.
		assertNull(ShadowDialog.getLatestDialog());
		at.setText("13800000001");
		pwd.setText("999999");
		login.findViewById(R.id.login_login_bt).performClick();
		ServerHelper.waitUntil(() -> login.getString(R.string.login_password_fail).equals(ShadowToast.getTextOfLatestToast()));
		at.setText("13899999999");
		login.findViewById(R.id.login_login_bt).performClick();
		ServerHelper.waitUntil(() -> login.getString(R.string.login_user_null).equals(ShadowToast.getTextOfLatestToast()));
		// Exactly two toasts so far, wrong password and unknown account; the empty-field clicks
		// add none.
		assertEquals(2, ShadowToast.shownToastCount());
		assertNull(shadowOf(login).getNextStartedActivity());
		// Pointing the login endpoint at the download URL yields a reply that is not a JSON
		// object.
		Config.host_login = Config.host_downloadApp;
		login.findViewById(R.id.login_login_bt).performClick();
		ServerHelper.waitUntil(() -> login.getString(R.string.login_fail).equals(ShadowToast.getTextOfLatestToast()));
		// After all refusals no user record may be stored.
		assertNull(new DaoHelper<User>(login, User.class).queryForFristRecord());
	}
}
