/*
 * Shows one device from the intent extra "item", lets the user rename it and pick one of twelve
 * ringtones, then submits through AttentionDeviceData.modifyDeviceAction. onCreate runs initView,
 * then getMusicName, then initData, because initData writes into the views and looks ringtone
 * labels up in the map. Picking a ringtone plays a preview through a single MediaPlayer, which is
 * replaced on each pick and released in onDestroy. Results from AttentionDeviceData arrive in
 * dataSleepCallBack and are turned into a Message for handler.
 */
package com.brivelor.ibb.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import java.util.HashMap;

public class DeviceCallDetailActivity extends Activity implements View.OnClickListener,
												AttentionDeviceData.DataSourceAttentionCallBack{
	private ImageView main_left_icon;
	private ImageView main_right_icon;
	private TextView tx_TopBarTitle;
	private TextView main_right_text;
	private RoundImageView img;
	private TextView deviceType;
	private TextView deviceNum;
	private TextView customName;
	private TextView customMusic;
	private LinearLayout addDeviceLayout;
	private LinearLayout customMusic_layout;
	private LinearLayout customName_layout;
	private SearchDeviceBean intentData;
	private AttentionDeviceData attentiongData;
	/**
	 * At most one preview player exists at a time; it stays null until the first ringtone pick.
	 */
	private MediaPlayer mp = null;
	/**
	 * Ringtone key sent on submit. initData sets it to the slot 0 key when the device has no
	 * ringtone. A pick in alerDialog overwrites it. If the device already has a ringtone and none
	 * is picked, it stays empty.
	 */
	private String vc = "";
	/**
	 * Maps each key string in musics to the label shown in customMusic; filled by getMusicName().
	 */
	HashMap<String, String> getMusicName = new HashMap<String, String>();
	// resurces, musics and lings are index-aligned
    final int resurces[] = {R.raw.p_001, R.raw.p_002, 
    						R.raw.p_003, R.raw.p_004,
    						R.raw.p_005, R.raw.p_006, 
    						R.raw.p_007, R.raw.p_008,
    						R.raw.p_009, R.raw.p_010,
    						R.raw.p_011, R.raw.p_012};
	/**
	 * Plain text keys, not resource ids: one is stored in vc and sent to the server, and each is a
	 * lookup key in getMusicName.
	 */
	final String musics[] = {"R.raw.p_001", "R.raw.p_002", 
							"R.raw.p_003", "R.raw.p_004",
							"R.raw.p_005", "R.raw.p_006", 
							"R.raw.p_007", "R.raw.p_008",
							"R.raw.p_009", "R.raw.p_010",
							"R.raw.p_011", "R.raw.p_012"};
	/**
	 * Labels listed in the picker dialog; the dialog's which index selects the same slot in all
	 * three arrays.
	 */
	final String lings[] = {"ling1", "ling2", "ling3", "ling4",
								"ling5", "ling6", "ling7", "ling8",
								"ling9", "ling10", "ling11", "ling12"};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_call_detail_layout);
		MyApplication.getInstance().addActivity(this);
		// Null when the extra is missing; initData then leaves the views as laid out.
		intentData = (SearchDeviceBean) this.getIntent().getSerializableExtra("item");
		attentiongData = new AttentionDeviceData(this);
		attentiongData.setCallBack(this);
		initView();
		// Fills the label map before initData reads it.
		getMusicName();
		initData();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the preview player so its audio does not outlive the screen.
		if (mp != null) {
			mp.stop();
			mp.release();
		}
	}
	private void initData(){
		if(intentData != null){
			// Concatenating with "" turns a null getVc() into the text "null". That text is caught
			// below and falls back to slot 0, so vc becomes "R.raw.p_001" and the label becomes
			// "ling1" in the accent colour.
			String vocie = intentData.getVc() + "";
			String deviceNm = intentData.getNm() + "";
			deviceNum.setText(intentData.getSeq() + "");
			if(vocie == null || vocie.equals("null") || TextUtils.isEmpty(vocie)){
				vc = musics[0];
				customMusic.setText(lings[0]);
				customMusic.setTextColor(Color.parseColor("#FF935E"));
			}else{
				// A stored key missing from the map yields null, which leaves the label empty.
				customMusic.setText(getMusicName.get(vocie));
			}
			if (TextUtils.isEmpty(deviceNm) || deviceNm.equals("null")) {
				deviceType.setText(getString(R.string.no_set));
				deviceType.setTextColor(Color.parseColor("#FF935E"));
			} else {
				deviceType.setText(deviceNm);
			}
			// Uses the raw getNm() value, so a missing name gives an empty field rather than
			// "null".
			customName.setText(intentData.getNm());
			settingIcon();
		}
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
		customMusic = (TextView) findViewById(R.id.customMusic);
		customName = (TextView) findViewById(R.id.customName);
		customMusic_layout = (LinearLayout) findViewById(R.id.customMusic_layout);
		customMusic_layout.setOnClickListener(this);
		customName_layout = (LinearLayout) findViewById(R.id.customName_layout);
		customName_layout.setOnClickListener(this);
		addDeviceLayout = (LinearLayout) findViewById(R.id.addDeviceLayout);
		addDeviceLayout.setOnClickListener(this);
	}
	
	private void settingIcon(){
		// A null icon URL also becomes "null" here and gets the default drawable.
		String imgUrl = intentData.getIc() + "";
		// Caching is off, so the image is fetched on each display; drawable d shows while loading
		// and on failure.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.d).showImageOnFail(R.drawable.d).cacheInMemory(false) 
		.cacheOnDisk(false).build(); 
		if(TextUtils.isEmpty(imgUrl) || imgUrl.equals("null")){
			img.setImageDrawable(this.getResources().getDrawable(R.drawable.d));
		}else{
			ImageLoader.getInstance().displayImage(imgUrl,img, options);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.customMusic_layout:
			alerDialog();
			break;
		case R.id.customName_layout:
			settingDeviceName();
			break;
		// Submits an empty source oid, the device seq as its id, the current customName text and
		// the chosen ringtone key.
		case R.id.addDeviceLayout:
			String sourseOid = "";
			String did = intentData.getSeq();
			String dnm = customName.getText().toString();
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
		// The edit box always starts from the intent's name, not from an earlier edit.
		name.setText(intentData.getNm());
		new AlertDialog.Builder(this).setView(item)
		.setPositiveButton(getString(R.string.confirm),new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Changes only the on-screen name; nothing is sent until addDeviceLayout is
				// tapped.
				customName.setText(name.getText().toString());
			}
		}).setNegativeButton(getString(R.string.cancel),null)
		.create().show();
		
	}
	
	 
	
	private void getMusicName(){
		getMusicName.put("R.raw.p_001", "铃声1");
		getMusicName.put("R.raw.p_002", "铃声2");
		getMusicName.put("R.raw.p_003", "铃声3");
		getMusicName.put("R.raw.p_004", "铃声4");
		getMusicName.put("R.raw.p_005", "铃声5");
		getMusicName.put("R.raw.p_006", "铃声6");
		getMusicName.put("R.raw.p_007", "铃声7");
		getMusicName.put("R.raw.p_008", "铃声8");
		getMusicName.put("R.raw.p_009", "铃声9");
		getMusicName.put("R.raw.p_010", "铃声10");
		getMusicName.put("R.raw.p_011", "铃声11");
		getMusicName.put("R.raw.p_012", "铃声12");
	}
	
	private void alerDialog() {
        new AlertDialog.Builder(this).setTitle("自定义铃声")
                .setItems(lings, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    	customMusic.setText(lings[which]);
                		// For example, which = 2 plays R.raw.p_003, labels "ling3" and stores
                		// "R.raw.p_003" in vc.
                		int resInt = resurces[which];
                		vc = musics[which];
                    	
                         // The previous player, playing or finished, is released before being
                         // replaced.
                         if (mp != null) {
                             mp.release();
                         }
                         mp = MediaPlayer.create(DeviceCallDetailActivity.this, resInt);
                         mp.start();
                        
                         
                    }
                }).show();
    }
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			
			default:
				break;
			}
		};
	};
	@Override
	public void dataSleepCallBack(String result) {
		// "success" maps to 1008 and "fail" to 1009; any other result leaves what at 0.
		Message msg = new Message();
		if("success".equals(result)){
			msg.what = 1008;
		}else if("fail".equals(result)){
			msg.what = 1009;
		}
		handler.sendMessage(msg);
	}
}
