/*
 * Shows a phone contact from the Intent extra "contractBean" and invites that person to the app.
 * It reuses the add-friends layout and relabels its title, fields and button. The invite button
 * opens a SelectPicPopupWindow at the bottom of the screen. Its item listener either shares
 * through the WeChat SDK, using an image file on external storage, or opens an SMS composer with a
 * fixed invitation text addressed to the contact's number. valuation creates and registers the
 * WeChat api, so it must run in onCreate before any share.
 */
package com.brivelor.ibb.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivelor.ibb.Config;
import com.brivelor.ibb.MyApplication;
import com.brivelor.ibb.R;
import com.brivelor.ibb.bean.ContractBean;
import com.brivelor.ibb.customview.RoundImageView;
import com.brivelor.ibb.customview.SelectPicPopupWindow;
import com.brivelor.ibb.net.HttpPostData;
import com.brivelor.ibb.net.HttpRequestResultCallback;
import com.brivelor.ibb.tools.MyLog;
import com.brivelor.ibb.tools.ParamsUtils;
import com.brivelor.ibb.tools.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXAppExtendObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;

import java.util.HashMap;
import java.util.Map;

public class CallForActivity extends Activity implements View.OnClickListener {
	private TextView tx_TopBarTitle, friendsdetail_user_account,
			friendsdetail_user_nickname, name, number;
	private RoundImageView friendsdetail_user_icon;
	private ImageView main_left_icon, main_right_icon;
	private Button friendsdetail_initiate_chat_bt;
	private ContractBean contractBean;
	private SelectPicPopupWindow menuWindow;
	private LinearLayout main;
	private String url = "";
	private String phones = "";
	private String phoneNum = "";
	// APP_ID 替换为你的应用从官方网站申请到的合法appId
	private static final String APP_ID = "YOUR_WECHAT_APP_ID";
	/**
	 * Resolved once when the class loads. The share image path in weixin is built on this root.
	 */
	private static final String SDCARD_ROOT = Environment
			.getExternalStorageDirectory().getAbsolutePath();
	private IWXAPI api;

	// 为弹出窗口实现监听类
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		// Dismisses the popup before acting on the chosen item. The SMS item does nothing when the
		// contact has no number.
		public void onClick(View v) {
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_weixin:
				weixin();
				break;
			case R.id.btn_short_message:
				if (!TextUtils.isEmpty(contractBean.getContractNumber())) {
					sendSMS(
							"Hi-Yo！我在！这个应用好有爱！再也不用担心家人的情况啦~！http://www.family-app.example",
							contractBean.getContractNumber());
				}

				break;
			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_friends_layout);
		contractBean = (ContractBean) getIntent().getParcelableExtra(
				"contractBean");
		mHttpClient = HttpPostData.getInstance();
		initView();
		valuation();
	}

	@SuppressLint("NewApi")
	private void valuation() {
		// 将该app注册到微信
		api = WXAPIFactory.createWXAPI(this, APP_ID, true);
		api.registerApp(APP_ID);

		String pic = "";
		// pic starts empty, so this branch always runs. A null photo stays null and takes the
		// default-icon branch below.
		if (!(pic != null && !TextUtils.isEmpty(pic))) {
			pic = contractBean.getContractPhoto();
		}
		if (pic != null) {
			// Unlike the default icon used for a null photo, the loading drawable serves both
			// while loading and on failure.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.loading)
					.showImageOnFail(R.drawable.loading).cacheInMemory(false)
					.cacheOnDisk(true).build();
			ImageLoader.getInstance().displayImage(pic, friendsdetail_user_icon,
					options);
		} else {
			friendsdetail_user_icon.setImageDrawable(getResources().getDrawable(
					R.drawable.default_icon));
		}
		String name = contractBean.getContractName();
		String phone = contractBean.getContractNumber();
		// An empty or null name or number is shown as blank text.
		if (!TextUtils.isEmpty(name)) {
			friendsdetail_user_account.setText(name);
		} else {
			friendsdetail_user_account.setText("");
		}
		if (!TextUtils.isEmpty(phone)) {
			friendsdetail_user_nickname.setText(phone);
		} else {
			friendsdetail_user_nickname.setText("");
		}
	}

	private void initView() {

		main = (LinearLayout) findViewById(R.id.main);
		main_left_icon = (ImageView) findViewById(R.id.main_left_icon);
		main_left_icon.setImageDrawable(getResources().getDrawable(
				R.drawable.img_back_on));
		main_left_icon.setOnClickListener(this);
		main_right_icon = (ImageView) findViewById(R.id.main_right_icon);
		main_right_icon.setVisibility(View.GONE);
		tx_TopBarTitle = (TextView) findViewById(R.id.tx_TopBarTitle);
		tx_TopBarTitle.setText("邀请好友");
		friendsdetail_user_account = (TextView) findViewById(R.id.friendsdetail_user_account);
		friendsdetail_user_nickname = (TextView) findViewById(R.id.friendsdetail_user_nickname);
		name = (TextView) findViewById(R.id.name);
		name.setText("名字");
		number = (TextView) findViewById(R.id.number);
		number.setText("电话号码");
		friendsdetail_user_icon = (RoundImageView) findViewById(R.id.friendsdetail_user_icon);
		friendsdetail_initiate_chat_bt = (Button) findViewById(R.id.friendsdetail_initiate_chat_bt);
		friendsdetail_initiate_chat_bt.setText("邀请好友");
		friendsdetail_initiate_chat_bt.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.main_left_icon:
			CallForActivity.this.finish();
			break;
		case R.id.friendsdetail_initiate_chat_bt:
			// Builds a new popup on each tap and anchors it to the root view R.id.main, at the
			// bottom, centered horizontally.
			menuWindow = new SelectPicPopupWindow(this, itemsOnClick, false);
			menuWindow.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM
					| Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		}
	}

	private HttpPostData mHttpClient;
	/**
	 * Only logs the reply. Failures are ignored and nothing is shown to the user.
	 */
	HttpRequestResultCallback addFriendsCallBack = new HttpRequestResultCallback() {

		@Override
		public void requestSuccess(String urlStr, String resultStr) {
			MyLog.d("ibb", "==========resultStr==========" + resultStr);
		}

		@Override
		public void requestFail(String urlStr, int errCode,
				int httpResponseCode, String errMsg) {
		}

	};

	/**
	 * Posts the current user's id and the contact's number under "li", and sends nothing when the
	 * number is empty. APP_USER is dereferenced directly, so a logged-in user is a precondition.
	 */
	private void callForAction() {
		String UID = MyApplication.APP_USER.getId();
		if (UID != null) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("id", UID);
			String phone = contractBean.getContractNumber();
			if (!TextUtils.isEmpty(phone)) {
				map.put("li", phone);
				mHttpClient.asyncUploadStr(Config.host_addFrends,
						ParamsUtils.toPostStr(map), addFriendsCallBack);
			}
		}
	}

	private void weixin() {
		WXAppExtendObject appdata = new WXAppExtendObject();
		// The same test.png under the external storage root supplies both the file data and a 150
		// by 150 thumbnail.
		String path = SDCARD_ROOT + "/test.png";
		appdata.fileData = Util.readFromFile(path, 0, -1);
		appdata.extInfo = "http://www.family-app.example";
		WXMediaMessage msg = new WXMediaMessage();
		msg.setThumbImage(Util.extractThumbNail(path, 150, 150, true));
		msg.title = "Hi-Yo";
		msg.description = "Hi-Yo！我在！这个应用好有爱！再也不用担心家人的情况啦~！http://www.family-app.example";
		msg.mediaObject = appdata;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The id is the type followed by the current time in milliseconds. For example, "appdata"
		// at time 12345 gives "appdata12345", and a null type gives just "12345".
		req.transaction = buildTransaction("appdata");
		req.message = msg;
		api.sendReq(req);
		// The activity finishes as soon as the request is handed to api, without waiting for a
		// result.
		finish();
	}

	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	private void sendSMS(String msg, String phoneNum) {
		// With ACTION_SENDTO, the smsto: URI opens a messaging app addressed to phoneNum.
		// "sms_body" prefills the text, and the user still sends it.
		Uri smsToUri = Uri.parse("smsto:" + phoneNum);
		Intent intent = new Intent(android.content.Intent.ACTION_SENDTO,
				smsToUri);
		intent.putExtra("sms_body", msg);
		startActivity(intent);
	}

}
