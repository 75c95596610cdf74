/*
 * Account registration form that subclasses reuse. The title, the messages, the refused code and
 * the endpoint come from protected fields and url(), so ResetPasswordActivity changes them without
 * touching the flow. register checks the fields, then sends the account, the optional nickname and
 * the MD5 of the password as a form post. The reply code reaches mHandler, which closes the dialog
 * and shows the matching message.
 */
package com.brivelor.ibb.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brivelor.ibb.Config;
import com.brivelor.ibb.MyApplication;
import com.brivelor.ibb.R;
import com.brivelor.ibb.dialog.DialogFactory;
import com.brivelor.ibb.net.HttpPostData;
import com.brivelor.ibb.net.HttpRequestResultCallback;
import com.brivelor.ibb.tools.MyLog;
import com.brivelor.ibb.tools.ParamsUtils;
import com.brivelor.ibb.tools.encrypt.MD5;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册界面；重置密码界面继承它，换掉标题、接口和提示
 */
public class RegisterActivity extends Activity implements View.OnClickListener {
	/**
	 * getClass() gives the runtime class, so a subclass logs under its own name.
	 */
	private String tag = getClass().getSimpleName();
	protected EditText register_account_et, register_nickname_et,
			register_password_et, register_password2_et;
	private Dialog mDialog;
	/**
	 * Defaults for registration; a subclass instance initializer overwrites them before onCreate
	 * reads them. refusedZ is the server code that shows refusedRes instead of failRes.
	 */
	protected int titleRes = R.string.register_title, successRes = R.string.register_success,
			failRes = R.string.register_fail, refusedZ = 11, refusedRes = R.string.register_account_taken;

	// msg.what = 服务端返回的z, -1 为请求失败
	private Handler mHandler = new Handler() {
		// Example with the defaults: z = 11 shows register_account_taken, z = 1 shows success and
		// finishes, and -1 or any other code shows register_fail.
		public void handleMessage(Message msg) {
			mDialog.cancel();
			switch (msg.what) {
			case 1:
				show(successRes);
				finish();
				break;
			default:
				show(msg.what == refusedZ ? refusedRes : failRes);
				break;
			}
		}
	};

	private HttpRequestResultCallback httpCallBack = new HttpRequestResultCallback() {
		public void requestSuccess(String urlStr, String resultStr) {
			// Left at -1 if the reply cannot be parsed, which leads to the failure message.
			int z = -1;
			try {
				z = new JSONObject(resultStr).getInt("z");
			} catch (JSONException e) {
				MyLog.e(tag, e.getMessage());
			}
			mHandler.sendEmptyMessage(z);
		}

		public void requestFail(String urlStr, int errCode,
				int httpResponseCode, String errMsg) {
			MyLog.e(tag, errMsg + httpResponseCode);
			mHandler.sendEmptyMessage(-1);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_layout);
		MyApplication.getInstance().addActivity(this);
		initView();
	}

	private void initView() {
		mDialog = DialogFactory.createDialogForLoadingSameStyle(this);
		ImageView main_left_icon = (ImageView) findViewById(R.id.main_left_icon);
		main_left_icon.setImageDrawable(getResources().getDrawable(
				R.drawable.img_back_on));
		main_left_icon.setOnClickListener(this);
		findViewById(R.id.main_right_icon).setVisibility(View.GONE);
		((TextView) findViewById(R.id.tx_TopBarTitle))
				.setText(titleRes);

		register_account_et = (EditText) findViewById(R.id.register_account_et);
		register_nickname_et = (EditText) findViewById(R.id.register_nickname_et);
		register_password_et = (EditText) findViewById(R.id.register_password_et);
		register_password2_et = (EditText) findViewById(R.id.register_password2_et);
		findViewById(R.id.register_bt).setOnClickListener(this);
	}

	private void register() {
		String account = register_account_et.getText().toString().trim();
		String nickname = register_nickname_et.getText().toString().trim();
		String password = register_password_et.getText().toString().trim();
		String password2 = register_password2_et.getText().toString().trim();
		// Whether a nickname is needed is read from the field's visibility at click time, so a
		// subclass that hides the field drops both its check and its "na" parameter.
		boolean needName = register_nickname_et.getVisibility() == View.VISIBLE;
		// && binds tighter than ||, so the nickname is checked only when needName is true.
		if (TextUtils.isEmpty(account) || needName && TextUtils.isEmpty(nickname)
				|| TextUtils.isEmpty(password) || TextUtils.isEmpty(password2)) {
			show(R.string.fill_all_fields);
			return;
		}
		// Compared after trim, so passwords that differ only in surrounding spaces count as equal.
		if (!password.equals(password2)) {
			show(R.string.password_differ);
			return;
		}
		mDialog.show();
		Map<String, String> params = new HashMap<String, String>();
		params.put("at", account);
		if (needName)
			params.put("na", nickname);
		// Only the MD5 of the password is put in the request, not the plain text.
		params.put("pwd", new MD5().encode(password));
		HttpPostData.getInstance().asyncUploadStr(url(),
				ParamsUtils.toPostStr(params), httpCallBack);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_left_icon:
			finish();
			break;
		case R.id.register_bt:
			register();
			break;
		default:
			break;
		}
	}

	/**
	 * Overridden by subclasses to post the same parameters to another endpoint.
	 */
	protected String url() {
		return Config.host_register;
	}

	private void show(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_LONG).show();
	}
}
