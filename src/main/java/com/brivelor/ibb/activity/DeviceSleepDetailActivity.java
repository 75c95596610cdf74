/*
 * Shows one device from the intent extra "item" in the device_sleep_detail_layout screen and lets
 * the user rename it. The rename is submitted through AttentionDeviceData.modifyDeviceAction with
 * an empty ringtone key. The steps and checks follow the same flow as DeviceCamDetailActivity:
 * initView binds the views, then initData fills them from the bean and loads the icon.
 */
package com.brivelor.ibb.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivelor.ibb.MyApplication;
import com.brivelor.ibb.R;
import com.brivelor.ibb.bean.SearchDeviceBean;
import com.brivelor.ibb.customview.RoundImageView;
import com.brivelor.ibb.datas.AttentionDeviceData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class DeviceSleepDetailActivity extends Activity implements View.OnClickListener{
	private ImageView main_left_icon;
	private ImageView main_right_icon;
	private TextView tx_TopBarTitle;
	private TextView main_right_text;
	private RoundImageView img;
	private TextView deviceType;
	private TextView deviceNum;
	private TextView customName;
	private LinearLayout addDeviceLayout;
	private LinearLayout customName_layout;
	private SearchDeviceBean intentData;
	private AttentionDeviceData attentiongData;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_sleep_detail_layout);
		MyApplication.getInstance().addActivity(this);
		// Null when the extra is missing; initData then skips all filling.
		intentData = (SearchDeviceBean) this.getIntent().getSerializableExtra("item");
		attentiongData = new AttentionDeviceData(this);
		initView();
		initData();
	}
	private void initView(){
		main_left_icon = (ImageView) findViewById(R.id.main_left_icon);
		main_left_icon.setImageDrawable(this.getResources().getDrawable(R.drawable.img_back_on));
		main_left_icon.setOnClickListener(this);
		main_right_icon = (ImageView) findViewById(R.id.main_right_icon);
		main_right_icon.setVisibility(View.GONE);
		tx_TopBarTitle = (TextView) findViewById(R.id.tx_TopBarTitle);
		tx_TopBarTitle.setText(getString(R.string.add_device));
		main_right_text = (TextView) findViewById(R.id.main_right_text);
		main_right_text.setVisibility(View.GONE);
		main_right_text.setText(getString(R.string.confirm));
		main_right_text.setOnClickListener(this);
		img = (RoundImageView) findViewById(R.id.img);
		deviceType = (TextView) findViewById(R.id.deviceType);
		deviceNum = (TextView) findViewById(R.id.deviceNum);
		customName = (TextView) findViewById(R.id.customName);
		customName_layout = (LinearLayout) findViewById(R.id.customName_layout);
		customName_layout.setOnClickListener(this);
		addDeviceLayout = (LinearLayout) findViewById(R.id.addDeviceLayout);
		addDeviceLayout.setOnClickListener(this);
	}
	
	private void initData(){
		if(intentData != null){
			// A null getNm() becomes the text "null" through the concatenation, and the checks
			// below treat that as unset.
			String deviceName = intentData.getNm() + "";
			deviceNum.setText(intentData.getSeq() + "");
			// With no name, deviceType shows the "not set" text in the accent colour; otherwise it
			// shows the name.
			if(deviceName == null || deviceName.equals("null") || TextUtils.isEmpty(deviceName)){
				deviceType.setText(getString(R.string.no_set));
				deviceType.setTextColor(Color.parseColor("#FF935E"));
			}else{
				deviceType.setText(deviceName);
				
			}
			// customName receives the name only when one is set; otherwise only its colour changes
			// and its layout text stays.
			if(deviceName == null || deviceName.equals("null") || TextUtils.isEmpty(deviceName)){
				deviceType.setText(getString(R.string.no_set));
				customName.setTextColor(Color.parseColor("#FF935E"));
			}else{
				customName.setText(deviceName);
			}
			
			settingIcon();
		}
	}
	
	private void settingIcon(){
		// A null icon URL turns into "null" and falls back to drawable d.
		String imgUrl = intentData.getIc() + "";
		// Memory and disk caching are disabled, so each display loads the image again; d shows
		// while loading and on failure.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.d).showImageOnFail(R.drawable.d).cacheInMemory(false) 
		.cacheOnDisk(false).build(); 
		if(TextUtils.isEmpty(imgUrl) || imgUrl.equals("null")){
			img.setImageDrawable(this.getResources().getDrawable(R.drawable.d));
		}else{
			ImageLoader.getInstance().displayImage(imgUrl,img,options);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.customName_layout:
			settingDeviceName();
			break;
		case R.id.addDeviceLayout:
			// Submits an empty source oid, the seq as the device id, the current customName text
			// and an empty ringtone key.
			String sourseOid = "";
			String did = intentData.getSeq();
			String dnm = customName.getText().toString();
			String vc = "";
			attentiongData.modifyDeviceAction(sourseOid, did, dnm, vc);
			break;
		case R.id.main_left_icon:
			this.finish();
			break;
		default:
			break;
		}
	}
	
	private void settingDeviceName(){
		View item = LayoutInflater.from(this).inflate(R.layout.custom_device_name_layout, null);
		final EditText name = (EditText) item.findViewById(R.id.customEditName);
		// Prefills the edit box from the intent's name each time the dialog opens.
		name.setText(intentData.getNm());
		new AlertDialog.Builder(this).setView(item)
		.setPositiveButton(getString(R.string.confirm),new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Updates only the label; the server sees the name when addDeviceLayout is tapped.
				customName.setText(name.getText().toString());
			}
		}).setNegativeButton(R.string.cancel,null)
		.create().show();
		
	}

}
