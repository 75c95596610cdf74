/*
 * Logs a user in. On start it loads the first stored User from the local database into
 * MyApplication.APP_USER and pre-fills the account field. The login button MD5-hashes the trimmed
 * password and posts the account, the hash, the app version and device type "2". The reply's
 * integer "z" is mapped to a result code; on success the reply is parsed into a User, saved, and
 * the code is passed to mHandler. mHandler closes the loading dialog and shows a toast; on success
 * it also submits the push channel id, sets the first-time flag and opens MainActivity.
 */
package com.brivelor.ibb.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.brivelor.ibb.Config;
import com.brivelor.ibb.MyApplication;
import com.brivelor.ibb.R;
import com.brivelor.ibb.bean.User;
import com.brivelor.ibb.db.DaoHelper;
import com.brivelor.ibb.dialog.DialogFactory;
import com.brivelor.ibb.net.HttpPostData;
import com.brivelor.ibb.net.HttpRequestResultCallback;
import com.brivelor.ibb.tools.AppTools;
import com.brivelor.ibb.tools.IsFirstTimeSharedPreferences;
import com.brivelor.ibb.tools.MyLog;
import com.brivelor.ibb.tools.ParamsUtils;
import com.brivelor.ibb.tools.encrypt.MD5;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * <li>描述:登陆界面</li>
 */

public class LoginActivity extends Activity implements
		View.OnClickListener {
	private Button login_login_bt, login_register_bt;
	private EditText login_username_et, login_password_et;
	private Context mContext;
	private TextView login_forgetpassword_tv;
	private String tag = LoginActivity.class.getSimpleName();

	private HttpPostData mHttpPostData;

	private Dialog mDialog;

	private DaoHelper<User> userDao;
	/**
	 * True when iniDatas found a stored user at start.
	 */
	private boolean isDBFlag = false;

	/**
	 * Result codes carried in msg.arg1, not msg.what, from httpCallBack to mHandler.
	 */
	public final static int LOGIN_SUCCESS = 100;
	public final static int LOGIN_FAIL = -100;
	public final static int LOGIN_USER_NULL = -101;
	public final static int LOGIN_PASSWORD_FAIL = -102;
	// 登陆结果返回Msg
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Each listed branch cancels the loading dialog shown by login(); an unknown arg1
			// leaves it open.
			switch (msg.arg1) {
			case LOGIN_SUCCESS:
				// 提交通道ID
				submitChannelId();
				// submitChannelId only starts an asynchronous post whose reply is just logged, so
				// the dialog closes and navigation goes ahead without waiting for it.
				mDialog.cancel();
				IsFirstTimeSharedPreferences.putBoolean(LoginActivity.this, true);
				show(getString(R.string.login_success));
				Intent intent = new Intent(mContext, MainActivity.class);
				intent.putExtra("newMain", true);
				startActivity(intent);
				finish();
				break;
			case LOGIN_USER_NULL:
				mDialog.cancel();
				show(getString(R.string.login_user_null));
				break;
			case LOGIN_FAIL:
				mDialog.cancel();
				show(getString(R.string.login_fail));
				break;
			case LOGIN_PASSWORD_FAIL:
				show(getString(R.string.login_password_fail));
				mDialog.cancel();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * The bind reply is only logged and a failure is ignored, so the login flow never depends on
	 * it.
	 */
	private HttpRequestResultCallback setBaiduUserChannelCallBack = new HttpRequestResultCallback() {
		public void requestSuccess(String urlStr, String resultStr) {
			// 通道ID绑定成功.不处理.
			MyLog.e("LoginActivity", "=============" + resultStr);
		}

		@Override
		public void requestFail(String urlStr, int errCode,
				int httpResponseCode, String errMsg) {

		}
	};
	// 登陆认证返回回调
	private HttpRequestResultCallback httpCallBack = new HttpRequestResultCallback() {
		public void requestSuccess(String urlStr, String resultStr) {
			MyLog.i(resultStr, resultStr);
			// nextValue gives a JSONObject for a "{...}" reply. An array or bare value causes a
			// ClassCastException, and a missing "z" causes a JSONException; both are caught below
			// as LOGIN_FAIL.
			JSONTokener jsonTokener = new JSONTokener(resultStr);
			try {
				int z = ((JSONObject) jsonTokener.nextValue()).getInt("z");
				Message msg = new Message();
				// Mapping: 1 is success, 0 is unknown user, 10 is wrong password, and anything
				// else is a failure. For example, z=10 becomes LOGIN_PASSWORD_FAIL.
				if (z == 1) {
					msg.arg1 = LOGIN_SUCCESS;
					// APP_USER is replaced before the message is sent, so submitChannelId in the
					// handler can read the new user's id.
					MyApplication.APP_USER = JSON.parseObject(resultStr,
							User.class);
					// 存登录请求所发的 MD5，不存明文；启动页原样发送它自动登录
					MyApplication.APP_USER.setPwd(new MD5().encode(passWord));
					
					// Persisted so iniDatas can read it back on the next start via
					// queryForFristRecord.
					userDao.createOrUpdate(MyApplication.APP_USER);
				} else if (z == 0) {
					msg.arg1 = LOGIN_USER_NULL;
				} else if (z == 10) {
					msg.arg1 = LOGIN_PASSWORD_FAIL;
				} else {
					msg.arg1 = LOGIN_FAIL;
				}
				mHandler.sendMessage(msg);
			} catch (JSONException | ClassCastException e) {
				MyLog.e(tag, e.getMessage());
				Message msg = new Message();
				msg.arg1 = LOGIN_FAIL;
				mHandler.sendMessage(msg);
			}
		}

		// Transport failures map to the same LOGIN_FAIL code as unparseable replies; the details
		// are only logged.
		public void requestFail(String urlStr, int errCode,
				int httpResponseCode, String errMsg) {
			Message msg = new Message();
			msg.arg1 = LOGIN_FAIL;
			mHandler.sendMessage(msg);
			MyLog.e(tag, errMsg + httpResponseCode);
		}
	};
	/**
	 * Hold the trimmed input of the latest login() call; httpCallBack reads passWord when the
	 * reply arrives.
	 */
	private String userName;
	private String passWord;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// iniDatas must run before initView, because initView pre-fills the account from the
		// APP_USER loaded there.
		setContentView(R.layout.activity_login_layout);
		MyApplication.getInstance().addActivity(this);
		iniDatas();
		initView();
		super.onCreate(savedInstanceState);
	}

	private void initView() {
		mDialog = DialogFactory.createDialogForLoadingSameStyle(this);

		login_login_bt = (Button) findViewById(R.id.login_login_bt);
		login_register_bt = (Button) findViewById(R.id.login_register_bt);
		login_forgetpassword_tv = (TextView) findViewById(R.id.login_forgetpassword_tv);
		login_username_et = (EditText) findViewById(R.id.login_username_et);
		login_password_et = (EditText) findViewById(R.id.login_password_et);
		login_forgetpassword_tv.getPaint().setFlags(
				Paint.UNDERLINE_TEXT_FLAG);
		login_forgetpassword_tv.getPaint().setAntiAlias(true);
		login_login_bt.setOnClickListener(this);
		login_register_bt.setOnClickListener(this);
		login_forgetpassword_tv.setOnClickListener(this);

		// Pre-filled with the stored user's "at" value, the same key login posts the account
		// under.
		if (MyApplication.APP_USER != null) {
			login_username_et.setText(MyApplication.APP_USER.getAt());
		}

		login_username_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	private void iniDatas() {
		mHttpPostData = HttpPostData.getInstance();
		mContext = this;
		userDao = new DaoHelper<User>(this, User.class);
		// Overwrites APP_USER with the stored record, or with null when the table is empty.
		MyApplication.APP_USER = userDao.queryForFristRecord();
		if (MyApplication.APP_USER != null) {
			isDBFlag = true;
		}
	}

	/**
	 * <li>
	 * 描述:登陆</li>
	 */
	private void login() {
		userName = login_username_et.getText().toString().trim();
		passWord = login_password_et.getText().toString().trim();
		// If either field is empty after trimming, nothing happens: no dialog and no toast.
		if (!TextUtils.isEmpty(userName)
				&& !TextUtils.isEmpty(passWord)) {
			mDialog.show();

			MD5 md5 = new MD5();
			String md5PassWord = md5.encode(passWord);

			Map<String, String> params = new HashMap<String, String>();
			params.put("at", userName);
			params.put("pwd", md5PassWord);
			// aty is the app version reported by AppTools.
			params.put("aty", AppTools.getVersion(mContext));
			params.put("dty", "2");// 设备类型
			mHttpPostData.asyncUploadStr(Config.host_login,
					ParamsUtils.toPostStr(params), httpCallBack);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_login_bt:
			login();
			break;
		case R.id.login_register_bt:
			Intent intent = new Intent(mContext, RegisterActivity.class);
			startActivity(intent);
			break;
		case R.id.login_forgetpassword_tv:
			Intent forgetIntent = new Intent(mContext,
					ResetPasswordActivity.class);
			startActivity(forgetIntent);
			break;
		default:
			break;
		}
	}

	private void show(String message) {
		Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
	}

	/*
	 * 提交通道ID至服务端绑定
	 */
	private void submitChannelId() {
		String channelId = MyApplication.channelId;
		String userId = MyApplication.userId;

		// Binding is skipped until both the channel id and the user id are set in MyApplication.
		if (TextUtils.isEmpty(channelId)
				|| TextUtils.isEmpty(userId)) {
			return;
		}

		submitIdToServiceAction(channelId, userId);

	}

	/*
	 * 提交百度通道ID和用户ID到服务端
	 */
	private void submitIdToServiceAction(String channelId, String userId) {
		String UID = MyApplication.APP_USER.getId();
		// TextUtils.isEmpty already returns true for null, so this condition simply requires a
		// non-empty id.
		if (UID != null && !TextUtils.isEmpty(UID)) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("id", UID);
			map.put("uid", userId);
			map.put("cid", channelId);
			mHttpPostData.asyncUploadStr(Config.host_setBaiduUserChannel,
					ParamsUtils.toPostStr(map), setBaiduUserChannelCallBack);
		}
	}

	@Override
	public void onBackPressed() {
		// Confirm calls MyApplication's exit, with which this activity registered in onCreate;
		// Cancel only closes the dialog.
		new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.warm_prompt)
				.setMessage(R.string.if_exit_activity)
				.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								MyApplication.getInstance().exit();
							}
						}).setNegativeButton(R.string.cancel, null).show();
	}
}
