/*
 * Extends the sleep-device settings with a ringtone picker and a per-device push notification
 * switch stored in AppPreference. The ringtone is stored on the server as a string from musics and
 * shown through the matching entry in lings.
 */
package com.brivelor.ibb.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.brivelor.ibb.R;
import com.brivelor.ibb.tools.AppPreference;

import java.util.Arrays;

/**
 * 云呼设置：在睡眠设置上加铃声选择和推送通知开关
 */
public class SettingCallActivity extends SettingSleepActivity {

	private final String lings[] = new String[12];
	private final String musics[] = new String[12];
	private TextView customMusic;

	@Override
	protected void initView() {
		super.initView();
		// Both arrays are filled by index, so lings[i] names musics[i]: i = 0 gives 铃声1 and
		// R.raw.p_001, and i = 11 gives 铃声12 and R.raw.p_012.
		for (int i = 0; i < 12; i++) {
			lings[i] = "铃声" + (i + 1);
			musics[i] = String.format("R.raw.p_%03d", i + 1);
		}
		tx_TopBarTitle.setText(getString(R.string.setdev_call_title));
		// Assigned here because the base class calls initData, and so showData, only after
		// initView.
		customMusic = (TextView) findViewById(R.id.customMusic);
		View music = findViewById(R.id.customMusic_layout);
		music.setVisibility(View.VISIBLE);
		music.setOnClickListener(this);
		findViewById(R.id.notify_layout).setVisibility(View.VISIBLE);
		CheckBox notifyCheck = (CheckBox) findViewById(R.id.notifyCheck);
		// 与 MyPushMessageReceiver 一致：未保存时默认开启
		notifyCheck.setChecked(AppPreference.getAppPreference(this).getBoolean("notifible" + did, true));
		notifyCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				AppPreference.getAppPreference(SettingCallActivity.this).commitBoolean("notifible" + did, isChecked);
			}
		});
	}

	@Override
	protected void showData() {
		super.showData();
		// A vc not found in musics, including the empty default, shows no_set.
		int i = Arrays.asList(musics).indexOf(vc);
		customMusic.setText(i < 0 ? getString(R.string.no_set) : lings[i]);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() != R.id.customMusic_layout) {
			super.onClick(v);
			return;
		}
		new AlertDialog.Builder(this).setTitle(getString(R.string.setdev_ring_title))
				.setItems(lings, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Keeps the displayed name and changes only the ringtone; vc is updated
						// only after the server confirms.
						modifyDevice(customName.getText().toString(), musics[which]);
					}
				}).show();
	}
}
