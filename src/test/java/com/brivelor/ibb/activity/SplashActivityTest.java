/*
 * Checks where SplashActivity sends the user. The backend stub is started before each test. With
 * no stored user, the login screen is started during setup. With a user saved through DaoHelper,
 * the test polls until the auto-login outcome starts either MainActivity or the login screen.
 * Install-shortcut broadcasts aimed at SplashActivity are counted over all launches in a test, and
 * APP_USER is cleared afterward.
 */
package com.brivelor.ibb.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.brivelor.ibb.Config;
import com.brivelor.ibb.MyApplication;
import com.brivelor.ibb.R;
import com.brivelor.ibb.ServerHelper;
import com.brivelor.ibb.bean.User;
import com.brivelor.ibb.db.DaoHelper;
import com.brivelor.ibb.tools.encrypt.MD5;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
	@Before
	public void emptyDb() {
		ServerHelper.start();
	}

	@After
	public void noUser() {
		MyApplication.APP_USER = null;
	}

	@Test
	public void emptyDatabaseEndsOnLogin() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The next activity is already recorded when setup returns, so no wait is needed on this
		// path.
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		// The login form's username and password fields must both exist.
		assertNotNull((EditText) login.findViewById(R.id.login_username_et));
		assertNotNull((EditText) login.findViewById(R.id.login_password_et));
	}

	/** 存的用户（密码存 MD5）自动登录进主页；快捷方式广播只在第一次启动发出；存的密码被拒或回的不是 JSON 对象 → 登录页 */
	@Test
	public void storedUserAutoLoginsShortcutOnce() {
		// The correct stored password reaches MainActivity and sends one shortcut broadcast.
		assertEquals(MainActivity.class.getName(), startWith("111111"));
		assertEquals(1, shortcuts());
		// The count is taken over every broadcast the application has sent, so staying at 1 means
		// the second launch sent none.
		assertEquals(LoginActivity.class.getName(), startWith("999999"));
		assertEquals(1, shortcuts());
		// Reuses another configured URL as the login endpoint, so the reply is not a login answer.
		Config.host_login = Config.host_downloadApp;
		assertEquals(LoginActivity.class.getName(), startWith("111111"));
	}

	/**
	 * Saves user 1 with the MD5 of the given password, launches the splash screen, and returns the
	 * class name of the first activity it starts.
	 */
	private String startWith(String pwd) {
		User u = new User();
		u.setId("1");
		u.setAt("13800000001");
		u.setNa("小明");
		u.setPwd(new MD5().encode(pwd));
		new DaoHelper<User>(RuntimeEnvironment.getApplication(), User.class).createOrUpdate(u);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent[] next = new Intent[1];
		// A one-element array lets the lambda keep the intent it found, since a lambda cannot
		// assign a local variable.
		ServerHelper.waitUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
		return next[0].getComponent().getClassName();
	}

	private long shortcuts() {
		// Counts only launcher install-shortcut broadcasts whose embedded shortcut intent targets
		// SplashActivity.
		return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())
						&& SplashActivity.class.getName().equals(((Intent) i.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getComponent().getClassName()))
				.count();
	}
}
