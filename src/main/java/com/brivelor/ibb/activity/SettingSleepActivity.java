/*
 * Settings page for one shared device, found by the "did" extra in MyApplication.share_devices. It
 * shows the device number and name, renames the device through AttentionDeviceData and deletes it
 * through a DelDevice post. Both network results come back as message codes to a single handler.
 * On success the handler updates the shared bean and the screen; on failure it shows a toast.
 * Subclasses hook in through initView, showData and modifyDevice, and read did, vc and intentData.
 */
package com.brivelor.ibb.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brivelor.ibb.AppMessageCenter;
import com.brivelor.ibb.Config;
import com.brivelor.ibb.MyApplication;
import com.brivelor.ibb.R;
import com.brivelor.ibb.bean.DiscoverListBean;
import com.brivelor.ibb.datas.AttentionDeviceData;
import com.brivelor.ibb.fragment.DiscoverFragment;
import com.brivelor.ibb.net.HttpPostData;
import com.brivelor.ibb.net.HttpRequestResultCallback;
import com.brivelor.ibb.tools.ParamsUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 睡眠设备设置：改名、删除（云呼设置 SettingCallActivity 在此基础上加铃声和通知）
 */
public class SettingSleepActivity extends Activity implements View.OnClickListener,
		AttentionDeviceData.DataSourceAttentionCallBack {

	/**
	 * Handler codes: SUCCESS and FAIL for a modify result, DELDEVICEINFO and DELNODEVICE for a
	 * delete result.
	 */
	private static final int SUCCESS = 1001;
	private static final int FAIL = 1002;
	private static final int DELDEVICEINFO = 1004;
	private static final int DELNODEVICE = 1005;
	protected TextView tx_TopBarTitle, customName;
	protected DiscoverListBean intentData;
	protected String did;
	/**
	 * Starts as an empty string and is replaced only by a non-null vc, so subclasses can use it
	 * without a null check.
	 */
	protected String vc = "";
	/**
	 * Pending values from the last modify request, copied into the bean only when the server
	 * reports success.
	 */
	private String newName, newVc;
	private AttentionDeviceData attentionData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_device_layout);
		MyApplication.getInstance().addActivity(this);
		did = getIntent().getStringExtra("did");
		intentData = MyApplication.share_devices.get(did);
		attentionData = new AttentionDeviceData(this);
		// Registers this page to receive modify results through dataSleepCallBack.
		attentionData.setCallBack(this);
		// initView must run before initData, because showData writes into views that initView
		// looks up.
		initView();
		initData();
	}

	protected void initView() {
		ImageView main_left_icon = (ImageView) findViewById(R.id.main_left_icon);
		main_left_icon.setImageDrawable(getResources().getDrawable(R.drawable.img_back_on));
		main_left_icon.setOnClickListener(this);
		findViewById(R.id.main_right_icon).setVisibility(View.GONE);
		findViewById(R.id.main_right_text).setVisibility(View.GONE);
		tx_TopBarTitle = (TextView) findViewById(R.id.tx_TopBarTitle);
		tx_TopBarTitle.setText(getString(R.string.setdev_sleep_title));
		customName = (TextView) findViewById(R.id.customName);
		findViewById(R.id.customName_layout).setOnClickListener(this);
		findViewById(R.id.deleteDeviceLayout).setOnClickListener(this);
	}

	private void initData() {
		((TextView) findViewById(R.id.deviceNum)).setText(did);
		// With no device in share_devices only the number is shown, and vc stays empty.
		if (intentData != null) {
			if (intentData.getVc() != null)
				vc = intentData.getVc();
			showData();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_left_icon:
			finish();
			break;
		case R.id.customName_layout:
			settingDeviceName();
			break;
		case R.id.deleteDeviceLayout:
			new AlertDialog.Builder(this).setMessage(getString(R.string.setdev_del_confirm))
					.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Deletion is sent only after the user confirms; cancelling just
							// closes the dialog.
							removeItemAction();
						}
					}).setNegativeButton(getString(R.string.cancel), null).create().show();
			break;
		default:
			break;
		}
	}

	private void settingDeviceName() {
		View view = LayoutInflater.from(this).inflate(R.layout.custom_device_name_layout, null);
		final EditText name = (EditText) view.findViewById(R.id.customEditName);
		// The dialog opens with the name currently shown, and the ringtone is passed on unchanged.
		name.setText(customName.getText());
		new AlertDialog.Builder(this).setView(view)
				.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						modifyDevice(name.getText().toString(), vc);
					}
				}).setNegativeButton(getString(R.string.cancel), null).create().show();
	}

	// 名称和铃声都经 SetDeviceInfo 修改，成功后才写回
	protected void modifyDevice(String name, String v) {
		// Saved before the request so the handler can apply them on success; a second request made
		// before the first one answers overwrites them.
		newName = name;
		newVc = v;
		attentionData.modifyDeviceAction("", did, name, v);
	}

	// 显示名称（修改成功后也调用），子类补充铃声
	protected void showData() {
		// Appending "" turns the value into a String, so a null name displays as the text null.
		customName.setText(intentData.getNm() + "");
	}

	@Override
	public void dataSleepCallBack(String result) {
		// Only the exact string "success" counts; anything else, including null, becomes FAIL.
		handler.sendEmptyMessage("success".equals(result) ? SUCCESS : FAIL);
	}

	private void removeItemAction() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", MyApplication.APP_USER.getId());
		// The device is identified to DelDevice by the seq parameter, which carries did.
		params.put("seq", did);
		HttpPostData.getInstance().asyncUploadStr(Config.host_delDevice,
				ParamsUtils.toPostStr(params), delCallBack);
	}

	private HttpRequestResultCallback delCallBack = new HttpRequestResultCallback() {
		@Override
		public void requestSuccess(String urlStr, String resultStr) {
			// Defaults to failure. Only a JSON object reply with z == 1 becomes DELDEVICEINFO; any
			// parse or cast error is caught and leaves the failure code.
			int what = DELNODEVICE;
			try {
				if (((JSONObject) new JSONTokener(resultStr).nextValue()).getInt("z") == 1)
					what = DELDEVICEINFO;
			} catch (Exception e) {
				e.printStackTrace();
			}
			handler.sendEmptyMessage(what);
		}

		@Override
		public void requestFail(String urlStr, int errCode, int httpResponseCode, String errMsg) {
			handler.sendEmptyMessage(DELNODEVICE);
		}
	};

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SUCCESS:
				Toast.makeText(SettingSleepActivity.this, getString(R.string.setdev_modify_ok), Toast.LENGTH_LONG).show();
				// intentData is the same object held in share_devices, so the new name and
				// ringtone show wherever that map entry is read.
				intentData.setNm(newName);
				intentData.setVc(newVc);
				vc = newVc;
				showData();
				Intent mIntent = new Intent();
				mIntent.putExtra("deviceName", newName);
				mIntent.putExtra("pic", intentData.getPic());
				// 结果保留到离开本页
				setResult(RESULT_OK, mIntent);
				break;
			case FAIL:
				Toast.makeText(SettingSleepActivity.this, getString(R.string.setdev_modify_fail), Toast.LENGTH_LONG).show();
				break;
			case DELDEVICEINFO:
				// sendMessage calls the receivers registered with AppMessageCenter synchronously
				// on this thread, so they are told before this page navigates to MainActivity and
				// finishes.
				AppMessageCenter.getInstance().sendMessage(DiscoverFragment.DELETEDEVICE, null);
				Toast.makeText(SettingSleepActivity.this, getString(R.string.setdev_del_ok), Toast.LENGTH_LONG).show();
				Intent intent = new Intent(SettingSleepActivity.this, MainActivity.class);
				intent.putExtra("currentItem", 1001);
				startActivity(intent);
				finish();
				break;
			case DELNODEVICE:
				Toast.makeText(SettingSleepActivity.this, getString(R.string.setdev_del_fail), Toast.LENGTH_LONG).show();
				break;
			}
		}
	};
}
