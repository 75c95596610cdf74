/*
 * Shows the app version and a service phone number, and handles three taps: back, dialing the
 * number, and a logout row. The logout path wipes the stored User rows, the app cache and both
 * ImageLoader caches, starts an asynchronous request that clears the device's push channel, then
 * opens LoginActivity and finishes. delBaiduCallBack turns the reply into a Message whose arg1 is
 * DEL_SUCCESS or DEL_FAIL and posts it to mHandler, which only logs the outcome.
 */
package com.brivelor.ibb.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivelor.ibb.Config;
import com.brivelor.ibb.MyApplication;
import com.brivelor.ibb.R;
import com.brivelor.ibb.bean.User;
import com.brivelor.ibb.db.DaoHelper;
import com.brivelor.ibb.net.HttpPostData;
import com.brivelor.ibb.net.HttpRequestResultCallback;
import com.brivelor.ibb.tools.AppTools;
import com.brivelor.ibb.tools.CacheTools;
import com.brivelor.ibb.tools.MyLog;
import com.brivelor.ibb.tools.ParamsUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AboutHiYoActivity extends Activity implements View.OnClickListener {

	private ImageView main_left_icon, main_right_icon;
	private TextView tx_TopBarTitle, version, server_phone;
	private LinearLayout zhuxiaoLayout;
	private HttpPostData mHttpPostData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_hiyo_layout);
		MyApplication.getInstance().addActivity(AboutHiYoActivity.this);
		mHttpPostData = HttpPostData.getInstance();
		initView();
		// userDao is only read in onClick, which cannot run before onCreate returns, so creating
		// it after initView still leaves it set for the logout path.
		userDao = new DaoHelper<User>(this, User.class);
	}

	private void initView() {
		main_left_icon = (ImageView) findViewById(R.id.main_left_icon);
		main_left_icon.setImageDrawable(getResources().getDrawable(
				R.drawable.back_button_status));
		main_left_icon.setOnClickListener(this);

		main_right_icon = (ImageView) findViewById(R.id.main_right_icon);
		main_right_icon.setVisibility(View.GONE);

		tx_TopBarTitle = (TextView) findViewById(R.id.tx_TopBarTitle);
		tx_TopBarTitle.setText(R.string.about);

		version = (TextView) findViewById(R.id.version);
		version.setText("V" + AppTools.getVersion(this));
		server_phone = (TextView) findViewById(R.id.server_phone);
		server_phone.setOnClickListener(this);

		zhuxiaoLayout = (LinearLayout) findViewById(R.id.zhuxiaoLayout);
		zhuxiaoLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.main_left_icon) {
			finish();
		} else if (v.getId() == R.id.zhuxiaoLayout) {
			// Local user rows are deleted before delBaiduChannelId runs, but that method reads
			// MyApplication.APP_USER rather than the database, so the id it sends still comes from
			// memory.
			userDao.deleteAll();
			CacheTools.clearAppCache(AboutHiYoActivity.this);
			// 清除ImageLoader缓存
			ImageLoader imageLoader = ImageLoader.getInstance();
			if (imageLoader != null) {
				// 清除内存缓存
				imageLoader.clearMemoryCache();
				// 清除文件缓存
				imageLoader.clearDiskCache();
			}
			// 清除设备推送Id
			delBaiduChannelId();

			// The unregister request is asynchronous, so its reply may arrive after this activity
			// has finished; mHandler then only writes a log line.
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
		} else if (v.getId() == R.id.server_phone) {
			// The number dialed is whatever text the server_phone view shows. ACTION_DIAL opens
			// the dialer with it filled in and does not place the call.
			String phoneNumber = server_phone.getText().toString();
			Intent intent = new Intent(Intent.ACTION_DIAL,
					Uri.parse("tel:" + phoneNumber));
			startActivity(intent);
			finish();
		}
	}

	/********************************************************************************************************************/
	/***************************************** 数据库操作 *****************************************************************/
	/********************************************************************************************************************/
	private DaoHelper<User> userDao;

	/********************************************************************************************************************/
	/********************************* 清空百度推送ChannelId *************************************************************/
	/********************************************************************************************************************/
	public static final int DEL_SUCCESS = 100;
	public static final int DEL_FAIL = -100;
	/**
	 * Does no UI work itself and hands every outcome to mHandler as a Message, so success, a non-1
	 * "z" and a network failure all end in the same log-only handler.
	 */
	private HttpRequestResultCallback delBaiduCallBack = new HttpRequestResultCallback() {

		@Override
		public void requestSuccess(String urlStr, String resultStr) {
			MyLog.i(resultStr, resultStr);
			JSONTokener jsonTokener = new JSONTokener(resultStr);
			try {
				JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
				// Only z == 1 counts as success. A missing or non-numeric "z" throws JSONException
				// and is reported as DEL_FAIL below.
				int z = jsonObject.getInt("z");
				Message msg = new Message();
				if (z == 1) {
					msg.arg1 = DEL_SUCCESS;
				} else {
					msg.arg1 = DEL_FAIL;
				}
				mHandler.sendMessage(msg);
			} catch (JSONException e) {
				Message msg = new Message();
				msg.arg1 = DEL_FAIL;
				mHandler.sendMessage(msg);
			}
		}

		@Override
		public void requestFail(String urlStr, int errCode,
				int httpResponseCode, String errMsg) {
			Message msg = new Message();
			msg.arg1 = DEL_FAIL;
			mHandler.sendMessage(msg);
		}
	};

	/**
	 * A Handler built with the no-argument constructor binds to the looper of the thread that
	 * creates the activity, the main thread, so handleMessage runs there.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.arg1) {
			case DEL_SUCCESS:
				MyLog.i("AboutHiYoActivity", "清除百度推送Id成功！");
				break;
			case DEL_FAIL:
				MyLog.i("AboutHiYoActivity", "清除百度推送Id失败！");
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Sends nothing when no user is logged in.
	 */
	private void delBaiduChannelId() {

		if (MyApplication.APP_USER != null) {
			String UID = MyApplication.APP_USER.getId();
			Map<String, String> params = new HashMap<String, String>();
			params.put("id", UID);
			// A key is added unless its value equals the empty string. A null userId or channelId
			// passes this check and is put into the map as null.
			if (!"".equals(MyApplication.userId)) {
				params.put("uid", MyApplication.userId);
			}
			if (!"".equals(MyApplication.channelId)) {
				params.put("cid", MyApplication.channelId);
			}
			mHttpPostData.asyncUploadStr(Config.host_DelBaiduUserChannel,
					ParamsUtils.toPostStr(params), delBaiduCallBack);
		}
	}

}
