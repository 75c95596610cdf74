/*
 * Lets the user pick a video quality and sends it to the camera found by the "did" extra in
 * MyApplication.cameras. Confirm sends one IOCtrl and closes the page; the back icon closes it
 * without sending.
 */
package com.brivelor.ibb.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.brivelor.ibb.MyApplication;
import com.brivelor.ibb.R;
import com.brivelor.ibb.bean.MyCamera;

/**
 * 云眼画质设置：高清/标清/流畅，经 IOCtrl 发给摄像头
 */
public class SettingCameraQualityActivity extends Activity implements View.OnClickListener {

	// IOCtrl 类型：设置画质，数据 1 字节（1 高清 2 标清 3 流畅）
	public static final int IOCTRL_SET_QUALITY = 0x0320;
	private MyCamera mCamera;
	private RadioGroup qualityGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_camera_quality_layout);
		MyApplication.getInstance().addActivity(this);
		// MyApplication.cameras is keyed by camera UID, so the "did" extra must hold that UID.
		mCamera = MyApplication.cameras.get(getIntent().getStringExtra("did"));
		ImageView main_left_icon = (ImageView) findViewById(R.id.main_left_icon);
		main_left_icon.setImageDrawable(getResources().getDrawable(R.drawable.img_back_on));
		main_left_icon.setOnClickListener(this);
		findViewById(R.id.main_right_icon).setVisibility(View.GONE);
		((TextView) findViewById(R.id.tx_TopBarTitle)).setText(getString(R.string.camset_quality_title));
		TextView main_right_text = (TextView) findViewById(R.id.main_right_text);
		main_right_text.setVisibility(View.VISIBLE);
		main_right_text.setText(getString(R.string.confirm));
		main_right_text.setOnClickListener(this);
		qualityGroup = (RadioGroup) findViewById(R.id.qualityGroup);
	}

	@Override
	public void onClick(View v) {
		// Every click ends in finish; only the confirm text sends first.
		if (v.getId() == R.id.main_right_text) {
			int id = qualityGroup.getCheckedRadioButtonId();
			// quality_high maps to 1, quality_normal to 2, and any other id to 3, including -1
			// when nothing is checked.
			byte quality = (byte) (id == R.id.quality_high ? 1 : id == R.id.quality_normal ? 2 : 3);
			mCamera.sendIOCtrl(0, IOCTRL_SET_QUALITY, new byte[] { quality });
			// The toast reports that the command was sent; no reply from the camera is awaited.
			Toast.makeText(this, getString(R.string.camset_quality_sent), Toast.LENGTH_SHORT).show();
		}
		finish();
	}
}
