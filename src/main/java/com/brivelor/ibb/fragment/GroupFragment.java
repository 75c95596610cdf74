/*
 * Shows the current user's friends and opens a friend's detail screen on tap. onCreateView binds
 * the list to the adapter and posts the user id to the friends endpoint. The callback parses the
 * JSON reply and passes the parsed list through the Handler. The Handler replaces friends and
 * refreshes the adapter on its own thread. friends is the one list that the adapter and the click
 * handler both read, and only the Handler changes it.
 */
package com.brivelor.ibb.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.brivelor.ibb.Config;
import com.brivelor.ibb.MyApplication;
import com.brivelor.ibb.R;
import com.brivelor.ibb.activity.GroupFriendsDetailActivity;
import com.brivelor.ibb.bean.Friend;
import com.brivelor.ibb.net.HttpPostData;
import com.brivelor.ibb.net.HttpRequestResultCallback;
import com.brivelor.ibb.tools.MyLog;
import com.brivelor.ibb.tools.ParamsUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 好友列表 (tab 3)
 */
public class GroupFragment extends Fragment implements OnItemClickListener {
	private static final String TAG = "GroupFragment";
	/**
	 * Marks a friends-list message; the Handler ignores any other what value.
	 */
	private static final int FRIENDS = 1001;
	private List<Friend> friends = new ArrayList<Friend>();
	/**
	 * default_icon is shown while loading, on failure and for empty URLs; loaded images are also
	 * cached on disk.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.default_icon)
			.showImageOnFail(R.drawable.default_icon)
			.showImageForEmptyUri(R.drawable.default_icon).cacheOnDisk(true)
			.build();

	private BaseAdapter adapter = new BaseAdapter() {
		public int getCount() {
			return friends.size();
		}

		public Object getItem(int position) {
			return friends.get(position);
		}

		public long getItemId(int position) {
			// The position doubles as the id, so ids are not stable across refreshes.
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused; only a missing row is inflated.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.item_friend, parent, false);
			}
			Friend friend = friends.get(position);
			((TextView) convertView.findViewById(R.id.friend_name))
					.setText(friend.getNm());
			ImageLoader.getInstance().displayImage(friend.getIc(),
					(ImageView) convertView.findViewById(R.id.friend_icon),
					options);
			return convertView;
		}
	};

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == FRIENDS) {
				// clear then addAll keeps the same list instance the adapter reads;
				// notifyDataSetChanged must follow, or the ListView keeps its old count.
				friends.clear();
				friends.addAll((List<Friend>) msg.obj);
				adapter.notifyDataSetChanged();
			}
		}
	};

	private HttpRequestResultCallback friendsCallBack = new HttpRequestResultCallback() {
		public void requestSuccess(String urlStr, String resultStr) {
			try {
				JSONObject obj = new JSONObject(resultStr);
				// Only z equal to 1 is treated as success. Any other value, or a parse error,
				// sends nothing and leaves the shown list as it is. For example
				// {"z":1,"li":[{...},{...}]} yields two Friend rows.
				if (obj.getInt("z") == 1) {
					handler.obtainMessage(FRIENDS,
							JSON.parseArray(obj.getString("li"), Friend.class))
							.sendToTarget();
				}
			} catch (Exception e) {
				// getMessage can be null; MyLog prints it as "null".
				MyLog.e(TAG, e.getMessage());
			}
		}

		public void requestFail(String urlStr, int errCode,
				int httpResponseCode, String errMsg) {
			MyLog.e(TAG, errMsg + httpResponseCode);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_group_layout,
				container, false);
		// The shared top-bar layout's side icons are hidden; this tab uses only the title.
		rootView.findViewById(R.id.main_left_icon).setVisibility(View.GONE);
		rootView.findViewById(R.id.main_right_icon).setVisibility(View.GONE);
		((TextView) rootView.findViewById(R.id.tx_TopBarTitle))
				.setText(R.string.friends_title);
		ListView listView = (ListView) rootView.findViewById(R.id.friend_listview);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// The list is fetched again on every view creation, for example when the tab's view is
		// rebuilt.
		getFriendsAction();
		return rootView;
	}

	private void getFriendsAction() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", MyApplication.APP_USER.getId());
		HttpPostData.getInstance().asyncUploadStr(Config.host_getFriends,
				ParamsUtils.toPostStr(params), friendsCallBack);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(getActivity(), GroupFriendsDetailActivity.class);
		Bundle bundle = new Bundle();
		// position indexes the same list the adapter shows, so the tapped row and the Friend
		// passed on match.
		bundle.putSerializable("friend", friends.get(position));
		intent.putExtras(bundle);
		startActivity(intent);
	}
}
