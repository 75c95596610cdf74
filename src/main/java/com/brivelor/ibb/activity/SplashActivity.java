/*
 * Acts as the launch screen: on creation it loads the first stored user, and if that record
 * supplies both an account and a password and the network is up, it posts an automatic login;
 * otherwise it goes straight to LoginActivity. The login reply arrives in loginCallBack, which
 * turns the result code into a Message whose arg1 is SUCCESS or FAIL and hands it to mHandler. The
 * handler then opens MainActivity and submits the push channel and user ids, or falls back to the
 * login screen. initData must run before alphaBG, because alphaBG reads the name and password that
 * initData fills in.
 */
package com.brivelor.ibb.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.brivelor.ibb.Config;
import com.brivelor.ibb.MyApplication;
import com.brivelor.ibb.R;
import com.brivelor.ibb.bean.User;
import com.brivelor.ibb.db.DaoHelper;
import com.brivelor.ibb.net.HttpPostData;
import com.brivelor.ibb.net.HttpRequestResultCallback;
import com.brivelor.ibb.tools.AppPreference;
import com.brivelor.ibb.tools.AppTools;
import com.brivelor.ibb.tools.MyLog;
import com.brivelor.ibb.tools.ParamsUtils;
import com.brivelor.ibb.tools.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * @description 欢迎页面
 */
@SuppressLint("HandlerLeak")
public class SplashActivity extends Activity {

	private final String TAG = "SplashActivity";
	/**
	 * Preference flag set once the shortcut broadcast has been sent, so that later launches skip
	 * createShortCut.
	 */
	private final String KEY_CREATED_SHOT_CUT = "createdshotcut";

	/**
	 * CONTEXT
	 */
	private Context mContext;

	private HttpPostData mHttpClient;

	private DaoHelper<User> userDao;

	/**
	 * These stay empty unless initData finds a stored user, and alphaBG and loginAction treat an
	 * empty value as no saved credentials.
	 */
	private String name = "";
	private String password = "";

	/**
	 * Values that loginCallBack puts in Message.arg1 and that mHandler switches on.
	 */
	private final int SUCCESS = 1;
	private final int FAIL = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash_layout);

		MyApplication.getInstance().addActivity(this);

		mContext = this;

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		mHttpClient = HttpPostData.getInstance();

		initData();
		alphaBG();

		if (!AppPreference.getAppPreference(this).getBoolean(KEY_CREATED_SHOT_CUT, false)) {
			createShortCut();
		}
	}

	private void createShortCut() {
		Intent shortcutintent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		// Asks the launcher not to add a second icon if one with this name already exists.
		shortcutintent.putExtra("duplicate", false);
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
		// 获取当前应用的图标
		Parcelable icon = Intent.ShortcutIconResource.fromContext(getApplicationContext(),
				R.drawable.ic_launcher);
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
		// 设置点击桌面快捷图标后打开的Activity
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(getApplicationContext(),
				SplashActivity.class));
		// 发送广播
		sendBroadcast(shortcutintent);
		Toast.makeText(this, R.string.createdShotCut, Toast.LENGTH_SHORT).show();
		// Committed only after the broadcast and toast, so the next onCreate does not send the
		// broadcast again.
		AppPreference.getAppPreference(this).commitBoolean(KEY_CREATED_SHOT_CUT, true);
	}

	private void initData() {
		userDao = new DaoHelper<User>(this, User.class);
		// Whichever row the DAO returns first becomes the remembered user; a null result leaves
		// name and password empty.
		MyApplication.APP_USER = userDao.queryForFristRecord();
		if (MyApplication.APP_USER != null) {
			name = MyApplication.APP_USER.getAt();
			password = MyApplication.APP_USER.getPwd();
		}
	}

	private void loginAction() {
		if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(password)) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("at", name);
			// 库里存的已是登录时所发的 MD5
			map.put("pwd", password);
			map.put("aty", AppTools.getVersion(this) + "");
			map.put("dty", "2");
			// The reply goes to loginCallBack, which only builds a Message; the navigation happens
			// in mHandler.
			mHttpClient.asyncUploadStr(Config.host_login, ParamsUtils.toPostStr(map), loginCallBack);
		}
	}

	/** 提交 百度移动推送所需要的 数据 到自己 服务器 */
	private void submitChannelId() {
		String channelId = MyApplication.channelId;
		String userId = MyApplication.userId;
		MyLog.e("LoginActivity", "=============" + channelId + " ======  " + userId);
		if (!TextUtils.isEmpty(channelId) && !TextUtils.isEmpty(userId)) {
			submitIdToServiceAction(channelId, userId);
		}
	}

	private void submitIdToServiceAction(String channelId, String userId) {
		// Only reached from the SUCCESS case, so APP_USER is the object that loginCallBack parsed
		// from the login reply.
		String UID = MyApplication.APP_USER.getId();
		if (UID == null || TextUtils.isEmpty(UID)) {
		} else {
			Map<String, String> map = new HashMap<String, String>();
			map.put("id", UID);
			map.put("uid", userId);
			map.put("cid", channelId);
			mHttpClient.asyncUploadStr(Config.host_setBaiduUserChannel,
					ParamsUtils.toPostStr(map), setBaiduUserChannelCallBack);
		}
	}

	/**
	 * The reply is only logged and a failure is ignored, so neither outcome affects navigation.
	 */
	private HttpRequestResultCallback setBaiduUserChannelCallBack = new HttpRequestResultCallback() {

		@Override
		public void requestSuccess(String urlStr, String resultStr) {
			MyLog.e("LoginActivity", "=============" + resultStr);
		}

		@Override
		public void requestFail(String urlStr, int errCode, int httpResponseCode, String errMsg) {
		}
	};

	public void alphaBG() {
		// With stored credentials but no network, the user gets a toast and the login screen, and
		// no request is sent.
		if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(password)) {
			if (Util.isNetworkAvailable(this)) {
				loginAction();
			} else {
				Toast.makeText(this, "网络出错！", Toast.LENGTH_LONG).show();
				goLoginActivity();
			}
		} else {
			goLoginActivity();
		}
	}

	private void goLoginActivity() {
		Intent mIntent = new Intent(this, LoginActivity.class);
		startActivity(mIntent);
		// Finishing removes the splash screen from the back stack, so Back from the next screen
		// does not return here.
		finish();
	}

	private HttpRequestResultCallback loginCallBack = new HttpRequestResultCallback() {

		@Override
		public void requestSuccess(String urlStr, String resultStr) {
			MyLog.i("requestSuccess", resultStr);
			JSONTokener jsonParser = new JSONTokener(resultStr);
			// Every path below fills this single Message, so mHandler gets exactly one result for
			// each reply.
			Message msg = new Message();
			try {
				// A reply that is not a JSON object throws ClassCastException here, which is
				// caught below as a parse failure.
				JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
				// 获取登录结果码 z
				int z = jsonObject.getInt("z");
				// For example, {"z":10} yields FAIL with the wrong-password text, and any code
				// other than 1, 0 or 10 yields the unknown-error text.
				if (z == 1) {
					try {
						// fastjson maps the whole reply onto User and replaces the record loaded
						// by initData; a mapping exception turns the success into FAIL.
						MyApplication.APP_USER = JSON.parseObject(resultStr, User.class);
						msg.arg1 = SUCCESS;
						msg.obj = mContext.getString(R.string.login_success);
						MyLog.i(TAG, "登录成功");
					} catch (Exception e) {
						msg.arg1 = FAIL;
						msg.obj = mContext.getString(R.string.unkown_wrong);
						MyLog.i(TAG, "其他原因登录失败");
					}
				} else if (z == 0) {
					MyLog.i(TAG, "用户不存在");
					msg.arg1 = FAIL;
					msg.obj = mContext.getString(R.string.user_name_noexist);
				} else if (z == 10) {
					MyLog.i(TAG, " 密码错误");
					msg.arg1 = FAIL;
					msg.obj = mContext.getString(R.string.login_password_fail);
				} else {
					MyLog.i(TAG, " 其他原因登录失败");
					msg.arg1 = FAIL;
					msg.obj = mContext.getString(R.string.unkown_wrong);
				}
			} catch (JSONException | ClassCastException e) {
				e.printStackTrace();
				MyLog.i(TAG, " JSON 解析失败");
				msg.arg1 = FAIL;
				msg.obj = mContext.getString(R.string.unkown_wrong);
			}
			// The handler was created on the main thread, so navigation runs there whatever thread
			// delivers this callback.
			mHandler.sendMessage(msg);
		}

		@Override
		public void requestFail(String urlStr, int errCode, int httpResponseCode, String errMsg) {
			MyLog.i("errMsg", errMsg);
			MyLog.i("errCode", errCode + " ");
			MyLog.i("httpResponseCode", httpResponseCode + " ");
			Message msg = new Message();
			msg.arg1 = FAIL;
			msg.obj = mContext.getString(R.string.unkown_wrong);
			mHandler.sendMessage(msg);
		}
	};

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only arg1 decides what happens; the text in obj is never shown, and any other value
			// does nothing.
			switch (msg.arg1) {
			case SUCCESS:
				getoMain();
				submitChannelId();
				break;
			case FAIL:
				goLoginActivity();
				break;

			default:
				break;
			}
		};
	};

	/**
	 * 跳转到主页面
	 */
	private void getoMain() {
		// A nonzero currentItem on the splash intent is passed on to MainActivity, while the
		// default 0 is not forwarded.
		int currentItem = getIntent().getIntExtra("currentItem", 0);
		Intent mIntent = new Intent(mContext, MainActivity.class);
		if (currentItem != 0) {
			mIntent.putExtra("currentItem", currentItem);
		}
		mContext.startActivity(mIntent);
		finish();
	}

	// 重写退出
	public void onBackPressed() {
		// Back does not just close this screen: on confirmation it calls MyApplication's exit,
		// which this activity registered with in onCreate.
		new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.warm_prompt).setMessage(R.string.if_exit_activity)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						MyApplication.getInstance().exit();
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}
}
