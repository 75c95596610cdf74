/*
 * Shows a contact passed in the Intent as a Parcelable under "contractBean" and lets the user send
 * it a friend request. Tapping the request button checks the contact's status, then opens a dialog
 * for a greeting. Confirming posts the greeting, the current user's id and the contact's oid
 * through HttpPostData. addFriendsCallBack maps the reply to SUCCESS or FAIL in a Message's what
 * field, and handler dismisses the loading dialog. On success it notifies AppMessageCenter and
 * closes the screen; on failure it shows a toast.
 */
package com.brivelor.ibb.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brivelor.ibb.AppMessageCenter;
import com.brivelor.ibb.Config;
import com.brivelor.ibb.MyApplication;
import com.brivelor.ibb.R;
import com.brivelor.ibb.bean.ContractBean;
import com.brivelor.ibb.customview.RoundImageView;
import com.brivelor.ibb.dialog.DialogFactory;
import com.brivelor.ibb.net.HttpPostData;
import com.brivelor.ibb.net.HttpRequestResultCallback;
import com.brivelor.ibb.tools.MyLog;
import com.brivelor.ibb.tools.ParamsUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AddFriendsActivity extends Activity implements View.OnClickListener {
	/**
	 * The loading dialog is non-null only while a request is outstanding. handler resets it to
	 * null, so a later request builds a fresh one.
	 */
	private Dialog pdialog;
	private TextView tx_TopBarTitle, friendsdetail_user_account,
			friendsdetail_user_nickname;
	private RoundImageView friendsdetail_user_icon;
	private ImageView main_left_icon, main_right_icon;
	private Button friendsdetail_initiate_chat_bt;
	private ContractBean contractBean;
	/**
	 * Message.what codes shared by addFriendsCallBack and handler.
	 */
	private static final int SUCCESS = 1001;
	private static final int FAIL = 1002;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_friends_layout);
		// contractBean is read without a null check. valuation and onClick assume that the
		// starting Intent carries it.
		contractBean = (ContractBean) getIntent().getParcelableExtra(
				"contractBean");
		mHttpClient = HttpPostData.getInstance();
		initView();
		valuation();
	}

	private void initView() {

		main_left_icon = (ImageView) findViewById(R.id.main_left_icon);
		main_left_icon.setImageDrawable(getResources().getDrawable(
				R.drawable.img_back_on));
		main_left_icon.setOnClickListener(this);

		main_right_icon = (ImageView) findViewById(R.id.main_right_icon);
		main_right_icon.setVisibility(View.GONE);

		tx_TopBarTitle = (TextView) findViewById(R.id.tx_TopBarTitle);
		tx_TopBarTitle.setText(getString(R.string.addFriend));

		friendsdetail_user_account = (TextView) findViewById(R.id.friendsdetail_user_account);
		friendsdetail_user_nickname = (TextView) findViewById(R.id.friendsdetail_user_nickname);
		friendsdetail_user_icon = (RoundImageView) findViewById(R.id.friendsdetail_user_icon);
		friendsdetail_initiate_chat_bt = (Button) findViewById(R.id.friendsdetail_initiate_chat_bt);
		friendsdetail_initiate_chat_bt.setOnClickListener(this);
	}

	private void valuation() {

		String pic = contractBean.getContractPhoto();
		if (pic != null) {
			// The photo is cached on disk but not in memory, and the default icon shows while
			// loading and on failure. A null photo skips the loader entirely.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.default_icon)
					.showImageOnFail(R.drawable.default_icon).cacheInMemory(
							false).cacheOnDisk(true).build();
			ImageLoader.getInstance().displayImage(pic, friendsdetail_user_icon,
					options);
		} else {
			friendsdetail_user_icon.setImageDrawable(getResources().getDrawable(
					R.drawable.default_icon));
		}

		// A missing (null or empty) English name falls back to the name.
		String name = contractBean.getNm();
		String eName = contractBean.getEnglishName();
		if (!TextUtils.isEmpty(eName)) {
			friendsdetail_user_account.setText(eName);
		} else {
			friendsdetail_user_account.setText(name);
		}
		// An empty or null name shows a single space rather than leaving the field with no text.
		if (!TextUtils.isEmpty(name)) {
			friendsdetail_user_nickname.setText(name);
		} else {
			friendsdetail_user_nickname.setText(" ");
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.main_left_icon:
			finish();
			break;
		case R.id.friendsdetail_initiate_chat_bt:
			String st = contractBean.getSt();
			// A status of "2" shows the friended_already toast and returns without opening the
			// greeting dialog.
			if ("2".equals(st)) {
				Toast
						.makeText(this, getString(R.string.friended_already),
								Toast.LENGTH_LONG).show();
				return;
			}
			settingAddFriends();
			break;
		}
	}

	private void settingAddFriends() {
		// 以下是显示自定义命名对话框
		View view = LayoutInflater.from(this).inflate(
				R.layout.custom_device_name_layout, null);
		// Declared final so the confirm listener can read the typed text when the user presses the
		// button.
		final EditText name = (EditText) view.findViewById(R.id.customEditName);
		AlertDialog dialog = new AlertDialog.Builder(this).setView(view)
				.setPositiveButton(getString(R.string.confirm),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								String msg = name.getText().toString();
								// Empty text, or the literal word "null", is replaced by a default
								// greeting. For example, typing null sends the default text
								// instead.
								if (TextUtils.isEmpty(msg) || "".equals(msg)
										|| "null".equals(msg)) {
									msg = "我是你的朋友，请加我为好友吧！";
								}
								addFriendsAction(msg);
							}
						}).setNegativeButton(getString(R.string.cancel), null)
				.create();
		dialog.show();
	}

	private HttpPostData mHttpClient;
	/**
	 * Turns the server reply into a SUCCESS or FAIL message for handler. A network failure always
	 * maps to FAIL.
	 */
	HttpRequestResultCallback addFriendsCallBack = new HttpRequestResultCallback() {

		@Override
		public void requestSuccess(String urlStr, String resultStr) {
			MyLog.i("addFriends==", resultStr);
			JSONTokener jt = new JSONTokener(resultStr);
			Message msg = new Message();
			try {
				JSONObject json = (JSONObject) jt.nextValue();
				// Only z == 1 counts as success. A missing key, a non-number, or a reply that is
				// not a JSON object all reach the catch and report FAIL.
				if (json.getInt("z") == 1) {
					msg.what = SUCCESS;
				} else {
					msg.what = FAIL;
				}
			} catch (JSONException | ClassCastException e) {
				e.printStackTrace();
				msg.what = FAIL;
			}
			handler.sendMessage(msg);
		}

		@Override
		public void requestFail(String urlStr, int errCode,
				int httpResponseCode, String errMsg) {
			Message msg = new Message();
			msg.what = FAIL;
			handler.sendMessage(msg);
		}

	};

	/**
	 * Both branches dismiss and clear pdialog first, so the loading dialog never outlives the
	 * request's outcome.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SUCCESS:
				if (pdialog != null) {
					pdialog.dismiss();
					pdialog = null;
				}
				List<ContractBean> contractBeans = (List<ContractBean>) msg.obj;

				// 发送添加好友是否成功消息
				AppMessageCenter.getInstance().sendMessage(100870, null);
				finish();
				break;
			case FAIL:
				if (pdialog != null) {
					pdialog.dismiss();
					pdialog = null;
				}
				Toast.makeText(AddFriendsActivity.this,
						getString(R.string.request_fail), Toast.LENGTH_LONG)
						.show();
				break;
			}
		}
	};

	/**
	 * Sends nothing when there is no logged-in user or the target has no "oid". The loading dialog
	 * is shown only when the request is sent, so the network result always dismisses it.
	 */
	private void addFriendsAction(String msg) {
		if (MyApplication.APP_USER != null) {
			String UID = String.valueOf(MyApplication.APP_USER.getId());
			if (UID != null) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("id", UID);
				String userId = contractBean.getOid();
				if (!TextUtils.isEmpty(userId)) {
					map.put("oid", userId);
					map.put("mes", msg);
					// The null check keeps a second confirm from stacking another loading dialog
					// while one is already showing.
					if (pdialog == null) {
						pdialog = DialogFactory.createDialogForLoadingSameStyle(this);
						pdialog.show();
					}
					mHttpClient.asyncUploadStr(Config.host_addFrends2,
							ParamsUtils.toPostStr(map), addFriendsCallBack);
				}
			}
		}
	}

}
