/*
 * Builds the settings tab from the logged-in user in MyApplication.APP_USER. It hides the top-bar
 * icons, fills in the user's name and formatted account, and opens the about screen when that row
 * is tapped. The values are read once per view creation, so later changes to APP_USER appear only
 * when the view is rebuilt.
 */
package com.brivelor.ibb.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivelor.ibb.MyApplication;
import com.brivelor.ibb.R;
import com.brivelor.ibb.activity.AboutHiYoActivity;

/**
 * 设置 (tab 4): 用户昵称, 账号, 关于
 */
public class SettingFragment extends Fragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_setting_layout,
				container, false);
		rootView.findViewById(R.id.main_left_icon).setVisibility(View.GONE);
		rootView.findViewById(R.id.main_right_icon).setVisibility(View.GONE);
		((TextView) rootView.findViewById(R.id.tx_TopBarTitle))
				.setText(R.string.setting_title);
		((TextView) rootView.findViewById(R.id.setting_user_name))
				.setText(MyApplication.APP_USER.getNa());
		((TextView) rootView.findViewById(R.id.setting_user_account))
				.setText(getString(R.string.account_format,
						MyApplication.APP_USER.getAt()));
		// This row is the only view given this listener, so onClick does not check which view was
		// clicked.
		rootView.findViewById(R.id.setting_about_layout).setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onClick(View v) {
		startActivity(new Intent(getActivity(), AboutHiYoActivity.class));
	}
}
