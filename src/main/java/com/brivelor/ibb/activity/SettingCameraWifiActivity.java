/*
 * Collects an SSID and a password and sends them, as one fixed-size IOCtrl payload, to the camera
 * found by the "did" extra. Confirm with an empty SSID shows a toast and keeps the page open; any
 * other click closes it.
 */
package com.brivelor.ibb.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brivelor.ibb.MyApplication;
import com.brivelor.ibb.R;
import com.brivelor.ibb.bean.MyCamera;

import java.nio.charset.Charset;

/**
 * 云眼WiFi设置：SSID 和密码经 IOCtrl 发给摄像头
 */
public class SettingCameraWifiActivity extends Activity implements View.OnClickListener {

	// IOCtrl 类型：设置WiFi，数据 96 字节 = SSID(32) + 密码(64)，UTF-8，不足补 0，超长截断
	public static final int IOCTRL_SET_WIFI = 0x0340;
	private MyCamera mCamera;
	private EditText wifiSsid, wifiPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_camera_wifi_layout);
		MyApplication.getInstance().addActivity(this);
		mCamera = MyApplication.cameras.get(getIntent().getStringExtra("did"));
		ImageView main_left_icon = (ImageView) findViewById(R.id.main_left_icon);
		main_left_icon.setImageDrawable(getResources().getDrawable(R.drawable.img_back_on));
		main_left_icon.setOnClickListener(this);
		findViewById(R.id.main_right_icon).setVisibility(View.GONE);
		((TextView) findViewById(R.id.tx_TopBarTitle)).setText(getString(R.string.camset_wifi_title));
		TextView main_right_text = (TextView) findViewById(R.id.main_right_text);
		main_right_text.setVisibility(View.VISIBLE);
		main_right_text.setText(getString(R.string.confirm));
		main_right_text.setOnClickListener(this);
		wifiSsid = (EditText) findViewById(R.id.wifiSsid);
		wifiPwd = (EditText) findViewById(R.id.wifiPwd);
	}

	@Override
	public void onClick(View v) {
		// Only the confirm text sends; the back icon just finishes.
		if (v.getId() != R.id.main_right_text) {
			finish();
			return;
		}
		String ssid = wifiSsid.getText().toString();
		if (TextUtils.isEmpty(ssid)) {
			Toast.makeText(this, getString(R.string.camset_wifi_ssid_empty), Toast.LENGTH_SHORT).show();
			return;
		}
		// A new byte[96] starts all zero, which supplies the padding after shorter fields.
		byte[] data = new byte[96];
		byte[] s = ssid.getBytes(Charset.forName("UTF-8"));
		byte[] p = wifiPwd.getText().toString().getBytes(Charset.forName("UTF-8"));
		// Example: the SSID home encodes to 4 bytes at offsets 0-3, leaving 4-31 zero; a 40-byte
		// SSID keeps only its first 32 bytes.
		System.arraycopy(s, 0, data, 0, Math.min(s.length, 32));
		// The password always starts at offset 32, whatever the SSID length; an empty password
		// leaves offsets 32-95 zero.
		System.arraycopy(p, 0, data, 32, Math.min(p.length, 64));
		mCamera.sendIOCtrl(0, IOCTRL_SET_WIFI, data);
		// Reports only that the data was sent; no reply from the camera is awaited before
		// finishing.
		Toast.makeText(this, getString(R.string.camset_wifi_sent), Toast.LENGTH_SHORT).show();
		finish();
	}
}
