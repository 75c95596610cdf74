/*
 * Reuses the registration flow to reset a password. It swaps the texts, treats z = 0 as an unknown
 * user, hides the nickname and posts to ResetPassword.
 */
package com.brivelor.ibb.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.brivelor.ibb.Config;
import com.brivelor.ibb.R;

/**
 * 忘记密码: 重置密码界面（与注册同一流程，没有昵称）
 */
public class ResetPasswordActivity extends RegisterActivity {
	{
		// This instance initializer runs after RegisterActivity's field initializers, so these
		// values win.
		titleRes = R.string.reset_password_title;
		successRes = R.string.reset_password_success;
		failRes = R.string.reset_password_fail;
		refusedZ = 0;
		refusedRes = R.string.login_user_null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		register_nickname_et.setVisibility(View.GONE);
		register_password_et.setHint(R.string.hint_new_password);
		((Button) findViewById(R.id.register_bt)).setText(R.string.reset_password_title);
	}

	@Override
	protected String url() {
		return Config.host_resetPassword;
	}
}
