/*
 * Lets the user type a device serial, posts it with the logged-in user's id to the find-device
 * endpoint, and opens a detail screen chosen by the serial's prefix. A tap on the right toolbar
 * icon shows a loading dialog and starts the request. The network callback turns the reply into a
 * Handler message, so views are only touched inside handleMessage. For a found device, the first
 * five characters of the serial pick one of three detail activities, which receive the parsed bean
 * as the "item" extra; other outcomes show a toast. The dialog and timer are shared fields,
 * dismissed and cancelled on the outcomes and in onDestroy.
 */
package com.brivelor.ibb.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.brivelor.ibb.Config;
import com.brivelor.ibb.MyApplication;
import com.brivelor.ibb.R;
import com.brivelor.ibb.bean.SearchDeviceBean;
import com.brivelor.ibb.dialog.DialogFactory;
import com.brivelor.ibb.net.HttpPostData;
import com.brivelor.ibb.net.HttpRequestResultCallback;
import com.brivelor.ibb.tools.ParamsUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 手动输入设备序列号
 */
public class InputDidSearchDeviceActivity extends Activity implements
		View.OnClickListener {

	private ImageView main_right_icon, main_left_icon;
	private TextView tx_TopBarTitle;
	private TextView main_right_text;

	/**
	 * Message what codes. INTENTSEARCHADD carries a SearchDeviceBean parsed from a successful
	 * reply and FAIL carries nothing. TIME is handled as a second success path that reads the
	 * device type from the text field.
	 */
	private static final int INTENTSEARCHADD = 1001;
	private static final int FAIL = 1002;
	private static final int TIME = 1003;

	private HttpPostData mHttpClient;
	private Dialog dialog;

	private EditText inputDeviceKey;

	/**
	 * Created with the activity and cancelled on search outcomes and in onDestroy; a
	 * java.util.Timer cannot schedule tasks again once cancelled.
	 */
	private final Timer timer = new Timer();
	private TimerTask task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.input_did_layout);
		MyApplication.getInstance().addActivity(this);
		mHttpClient = HttpPostData.getInstance();
		initView();

	}

	private void initView() {

		main_left_icon = (ImageView) findViewById(R.id.main_left_icon);
		main_left_icon.setImageDrawable(getResources().getDrawable(
				R.drawable.img_back_on));
		main_left_icon.setOnClickListener(this);

		main_right_icon = (ImageView) findViewById(R.id.main_right_icon);
		main_right_icon.setOnClickListener(this);
		main_right_icon.setImageDrawable(getResources().getDrawable(
				R.drawable.main_navigation_search));

		main_right_text = (TextView) findViewById(R.id.main_right_text);
		main_right_text.setVisibility(View.GONE);

		tx_TopBarTitle = (TextView) findViewById(R.id.tx_TopBarTitle);
		tx_TopBarTitle.setText(getString(R.string.add_device));

		inputDeviceKey = (EditText) findViewById(R.id.inputDeviceKey);
		inputDeviceKey.setHint(getString(R.string.please_enter_equipment_sequence));
		// Pre-fills the serial when the launching intent carries a "seq" extra; otherwise the
		// field starts empty and shows the hint.
		if (getIntent().getStringExtra("seq") != null)
			inputDeviceKey.setText(getIntent().getStringExtra("seq"));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.main_left_icon:
			finish();
			break;
		case R.id.main_right_icon:
			// A new loading dialog is created on each tap and stored in the shared field, so the
			// handler and onDestroy dismiss the most recent one.
			dialog = DialogFactory.createDialogForLoadingSameStyle(this);
			dialog.show();
			searchDeviceAction();
			break;
		default:
			break;
		}
	}

	private void searchDeviceAction() {
		// The request needs a logged-in user, whose id is sent as "id".
		if (MyApplication.APP_USER != null) {
			String UID = MyApplication.APP_USER.getId();
			String deviceNum = inputDeviceKey.getText().toString().trim();
			// Input is trimmed, so whitespace-only text counts as empty: no request is sent, and
			// the dialog is dismissed and the timer cancelled instead.
			if (!TextUtils.isEmpty(deviceNum)) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("id", UID);
				map.put("seq", inputDeviceKey.getText().toString().trim());
				// The map becomes a post string via ParamsUtils, and the reply arrives in
				// findDeviceCallBack.
				mHttpClient.asyncUploadStr(Config.host_findDevice,
						ParamsUtils.toPostStr(map), findDeviceCallBack);
			}else {
				if (dialog != null || dialog.isShowing()) {
					dialog.dismiss();
				}
				timer.cancel();
			}
		}
	}

	/**
	 * Both outcomes are forwarded to handler as Messages. A success is first parsed with fastjson
	 * into SearchDeviceBean.
	 */
	HttpRequestResultCallback findDeviceCallBack = new HttpRequestResultCallback() {
		public void requestSuccess(String urlStr, String resultStr) {
			SearchDeviceBean searchDevice = JSON.parseObject(resultStr,
					SearchDeviceBean.class);
			Message msg = new Message();
			msg.what = INTENTSEARCHADD;
			msg.obj = searchDevice;
			handler.sendMessage(msg);
		}

		public void requestFail(String urlStr, int errCode,
				int httpResponseCode, String errMsg) {
			Message msg = new Message();
			msg.what = FAIL;
			handler.sendMessage(msg);
		}
	};

	/**
	 * A Handler built with no Looper argument binds to the constructing thread's looper, here the
	 * main thread, because field initializers run when the activity is constructed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Intent intent;
			switch (msg.what) {

			case INTENTSEARCHADD:
				SearchDeviceBean searchDevice = (SearchDeviceBean) msg.obj;

				// z is the server status: 1 means found, 30 gives the not-exist toast, and any
				// other value gives the generic fail toast.
				if (searchDevice.getZ() == 1) {

					intent = null;
					// the first five digits of the serial select the detail screen
					String devType = searchDevice.getSeq();
					// Example: seq "801081234567" has more than six characters, so its first five,
					// "80108", select DeviceCamDetailActivity. A seq of six or fewer characters,
					// or any other prefix, leaves intent null.
					if (devType != null && devType.length() > 6) {
						devType = devType.substring(0, 5);
						if (devType != null) {
							if (devType.equals("80102")) {
								intent = new Intent(
										InputDidSearchDeviceActivity.this,
										DeviceCallDetailActivity.class);
							} else if (devType.equals("80108")) {
								intent = new Intent(
										InputDidSearchDeviceActivity.this,
										DeviceCamDetailActivity.class);
							} else if (devType.equals("80201")) {
								intent = new Intent(
										InputDidSearchDeviceActivity.this,
										DeviceSleepDetailActivity.class);
							}
						}
					}

					if (intent == null) {
						// 不是可添加的三类设备：关掉载入框并提示
						dialog.dismiss();
						Toast.makeText(InputDidSearchDeviceActivity.this,
								getString(R.string.finddev_notexist),
								Toast.LENGTH_SHORT).show();
						return;
					}
					// The whole bean is passed as "item", so the detail screen gets the server's
					// record rather than just the typed serial.
					intent.putExtra("item", searchDevice);

					if (dialog != null || dialog.isShowing()) {
						dialog.dismiss();
					}
					timer.cancel();
					startActivity(intent);
					// finish removes this screen, so Back from the detail screen does not return
					// to serial entry.
					finish();

				} else if (searchDevice.getZ() == 30) {
					Toast.makeText(
							InputDidSearchDeviceActivity.this,
							getString(R.string.finddev_notexist),
							Toast.LENGTH_SHORT).show();

				} else {
					Toast.makeText(InputDidSearchDeviceActivity.this,
							getString(R.string.fail),
							Toast.LENGTH_SHORT).show();
				}
				
				// Reached by every z value except the found-but-unknown-type case, which returned
				// above.
				if (dialog != null || dialog.isShowing()) {
					dialog.dismiss();
				}
				
				if(timer != null){
					timer.cancel();
				}
				
				break;
			// Network failure; the toast text here is a literal rather than a string resource.
			case FAIL:
				if (dialog != null || dialog.isShowing()) {
					dialog.dismiss();
				}
				
				timer.cancel();
				
				Toast.makeText(InputDidSearchDeviceActivity.this,
						"查找设备失败！", Toast.LENGTH_SHORT).show();
				break;
			case TIME:
				// Unlike INTENTSEARCHADD, the type prefix comes from the typed text rather than
				// the reply's seq, with the same more-than-six-characters rule.
				SearchDeviceBean search = (SearchDeviceBean) msg.obj;
				if (search.getZ() == 1) {
					intent = null;
					String devType = inputDeviceKey.getText().toString();

					if (devType != null && devType.length() > 6) {
						devType = devType.substring(0, 5);
						if (devType != null) {
							if (devType.equals("80102")) {
								intent = new Intent(
										InputDidSearchDeviceActivity.this,
										DeviceCallDetailActivity.class);
							} else if (devType.equals("80108")) {
								intent = new Intent(
										InputDidSearchDeviceActivity.this,
										DeviceCamDetailActivity.class);
							} else if (devType.equals("80201")) {
								intent = new Intent(
										InputDidSearchDeviceActivity.this,
										DeviceSleepDetailActivity.class);
							}
						}
					}
					if (intent != null) {
						intent.putExtra("item", search);
						if (dialog != null || dialog.isShowing()) {
							dialog.dismiss();
						}
						
						timer.cancel();
						
						startActivity(intent);
						finish();
					}
				} else if (search.getZ() == 30) {
					if (dialog != null || dialog.isShowing()) {
						dialog.dismiss();
					}
					if(timer != null){
						timer.cancel();
					}
					Toast.makeText(
							InputDidSearchDeviceActivity.this,
							getString(R.string.finddev_notexist),
							Toast.LENGTH_SHORT).show();

				} else {
					if (dialog != null || dialog.isShowing()) {
						dialog.dismiss();
					}
					
					if(timer != null){
						timer.cancel();
					}
					// Here any status other than 1 or 30 also shows the not-exist text rather than
					// the generic fail text.
					Toast.makeText(InputDidSearchDeviceActivity.this,
							getString(R.string.finddev_notexist),
							Toast.LENGTH_SHORT).show();
				}

				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Dismisses the last dialog created so its window does not outlive the activity.
		if (dialog != null) {
			dialog.dismiss();
		}
		timer.cancel();
		super.onDestroy();
	}

}
