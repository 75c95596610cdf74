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
 * 忘记密码: 重置密码界面
 */
public class ResetPasswordActivity extends Activity implements
		View.OnClickListener {
	private String tag = ResetPasswordActivity.class.getSimpleName();
	private EditText reset_account_et, reset_password_et, reset_password2_et;
	private Dialog mDialog;

	// msg.what = 服务端返回的z, -1 为请求失败
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			mDialog.cancel();
			switch (msg.what) {
			case 1:
				show(R.string.reset_password_success);
				finish();
				break;
			case 0:
				show(R.string.login_user_null);
				break;
			default:
				show(R.string.reset_password_fail);
				break;
			}
		}
	};

	private HttpRequestResultCallback httpCallBack = new HttpRequestResultCallback() {
		public void requestSuccess(String urlStr, String resultStr) {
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
		setContentView(R.layout.reset_password_layout);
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
				.setText(R.string.reset_password_title);

		reset_account_et = (EditText) findViewById(R.id.reset_account_et);
		reset_password_et = (EditText) findViewById(R.id.reset_password_et);
		reset_password2_et = (EditText) findViewById(R.id.reset_password2_et);
		findViewById(R.id.reset_bt).setOnClickListener(this);
	}

	private void resetPassword() {
		String account = reset_account_et.getText().toString().trim();
		String password = reset_password_et.getText().toString().trim();
		String password2 = reset_password2_et.getText().toString().trim();
		if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)
				|| TextUtils.isEmpty(password2)) {
			show(R.string.fill_all_fields);
			return;
		}
		if (!password.equals(password2)) {
			show(R.string.password_differ);
			return;
		}
		mDialog.show();
		Map<String, String> params = new HashMap<String, String>();
		params.put("at", account);
		params.put("pwd", new MD5().encode(password));
		HttpPostData.getInstance().asyncUploadStr(Config.host_resetPassword,
				ParamsUtils.toPostStr(params), httpCallBack);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_left_icon:
			finish();
			break;
		case R.id.reset_bt:
			resetPassword();
			break;
		default:
			break;
		}
	}

	private void show(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_LONG).show();
	}
}
