package com.brivelor.ibb.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.brivelor.ibb.R;
import com.brivelor.ibb.ServerHelper;
import com.brivelor.ibb.bean.User;
import com.brivelor.ibb.db.DaoHelper;

import org.junit.Test;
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
		ServerHelper.waitUntil(() -> (next[0] = s.getNextStartedActivity()) != null);
		assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
		assertTrue(next[0].getBooleanExtra("newMain", false));
		assertEquals("13800000001", new DaoHelper<User>(login, User.class).queryForFristRecord().getAt());
	}
}
