/*
 * Shows one friend's details from the Serializable "friend" extra: avatar, name and formatted
 * account. It has a back button and a button that opens FriendChatActivity for that friend. The
 * activity registers with MyApplication so exit can close it.
 */
package com.brivelor.ibb.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivelor.ibb.MyApplication;
import com.brivelor.ibb.R;
import com.brivelor.ibb.bean.Friend;
import com.brivelor.ibb.customview.RoundImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 好友详情: 头像, 昵称, 账号, 发送消息
 */
public class GroupFriendsDetailActivity extends Activity implements
		View.OnClickListener {
	private Friend friend;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friend_detail_layout);
		MyApplication.getInstance().addActivity(this);
		// The intent must carry a Friend under "friend"; every field shown below is read from it.
		friend = (Friend) getIntent().getSerializableExtra("friend");

		ImageView main_left_icon = (ImageView) findViewById(R.id.main_left_icon);
		main_left_icon.setImageDrawable(getResources().getDrawable(
				R.drawable.img_back_on));
		main_left_icon.setOnClickListener(this);
		findViewById(R.id.main_right_icon).setVisibility(View.GONE);
		((TextView) findViewById(R.id.tx_TopBarTitle))
				.setText(R.string.friend_detail_title);

		RoundImageView icon = (RoundImageView) findViewById(R.id.friend_detail_icon);
		// The default icon covers loading, failure and an empty icon URI; disk caching keeps the
		// avatar across launches.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_icon)
				.showImageOnFail(R.drawable.default_icon)
				.showImageForEmptyUri(R.drawable.default_icon)
				.cacheOnDisk(true).build();
		ImageLoader.getInstance().displayImage(friend.getIc(), icon, options);
		((TextView) findViewById(R.id.friend_detail_name)).setText(friend
				.getNm());
		((TextView) findViewById(R.id.friend_detail_account)).setText(getString(
				R.string.account_format, friend.getAt()));
		// The back icon and the send button share onClick, which tells them apart by view id.
		findViewById(R.id.friend_detail_send_bt).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_left_icon:
			finish();
			break;
		case R.id.friend_detail_send_bt:
			Intent intent = new Intent(this, FriendChatActivity.class);
			// The same Friend object is passed on under FriendChatActivity's own key, so the chat
			// screen needs no further lookup.
			intent.putExtra(FriendChatActivity.CHAT_FLAG, friend);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
