/*
 * Lets the user share a device, given by the "did" extra, with one friend. onCreate requests the
 * friend list; the reply is parsed into Friend objects and shown as names. Tapping a row posts did
 * and that friend's uid to ShareDevice. The network callbacks only post codes and data to the
 * handler, which fills the list or shows a toast.
 */
package com.brivelor.ibb.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.brivelor.ibb.Config;
import com.brivelor.ibb.MyApplication;
import com.brivelor.ibb.R;
import com.brivelor.ibb.bean.Friend;
import com.brivelor.ibb.net.HttpPostData;
import com.brivelor.ibb.net.HttpRequestResultCallback;
import com.brivelor.ibb.tools.ParamsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 分享盒子：选一个好友，把设备分享给他
 */
public class ShareDevieToFriendsActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * Handler codes: FRIENDS carries the parsed list in msg.obj; the other three only choose a
	 * toast.
	 */
	private static final int FRIENDS = 1001;
	private static final int FRIENDS_FAIL = 1002;
	private static final int SHARE_OK = 1003;
	private static final int SHARE_FAIL = 1004;
	private String did;
	private ListView friendList;
	/**
	 * Starts empty and is replaced by the fetched list; row positions index into it.
	 */
	private List<Friend> friends = new ArrayList<Friend>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_device_layout);
		MyApplication.getInstance().addActivity(this);
		did = getIntent().getStringExtra("did");
		ImageView main_left_icon = (ImageView) findViewById(R.id.main_left_icon);
		main_left_icon.setImageDrawable(getResources().getDrawable(R.drawable.img_back_on));
		main_left_icon.setOnClickListener(this);
		findViewById(R.id.main_right_icon).setVisibility(View.GONE);
		findViewById(R.id.main_right_text).setVisibility(View.GONE);
		((TextView) findViewById(R.id.tx_TopBarTitle)).setText(getString(R.string.share_device_title));
		friendList = (ListView) findViewById(R.id.share_friend_list);
		friendList.setOnItemClickListener(this);
		// Fetching starts at once; the list stays empty until the reply is handled.
		post(Config.host_getFriends, params(), friendsCallBack);
	}

	@Override
	public void onClick(View v) {
		// Only the back icon is given this listener, so any click here finishes the page.
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Map<String, String> map = params();
		map.put("did", did);
		// position matches friends because the adapter's names were built from friends in the same
		// order.
		map.put("oid", friends.get(position).getUid());
		post(Config.host_shareDevice, map, shareCallBack);
	}

	/**
	 * A new map on each call, so the share request's extra keys never carry over into another
	 * request.
	 */
	private Map<String, String> params() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", MyApplication.APP_USER.getId());
		return map;
	}

	private void post(String url, Map<String, String> map, HttpRequestResultCallback cb) {
		HttpPostData.getInstance().asyncUploadStr(url, ParamsUtils.toPostStr(map), cb);
	}

	private HttpRequestResultCallback friendsCallBack = new HttpRequestResultCallback() {
		@Override
		public void requestSuccess(String urlStr, String resultStr) {
			try {
				JSONObject jo = (JSONObject) new JSONTokener(resultStr).nextValue();
				// On z == 1 the "li" field is parsed with fastjson into Friend objects. Any other
				// z, a reply that is not a JSON object, or a parse error falls through to
				// FRIENDS_FAIL.
				if (jo.getInt("z") == 1) {
					handler.obtainMessage(FRIENDS, JSON.parseArray(jo.getString("li"), Friend.class)).sendToTarget();
					// Returns so the failure message below is not sent as well.
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			handler.sendEmptyMessage(FRIENDS_FAIL);
		}

		@Override
		public void requestFail(String urlStr, int errCode, int httpResponseCode, String errMsg) {
			handler.sendEmptyMessage(FRIENDS_FAIL);
		}
	};

	private HttpRequestResultCallback shareCallBack = new HttpRequestResultCallback() {
		@Override
		public void requestSuccess(String urlStr, String resultStr) {
			// Defaults to failure; only z == 1 becomes SHARE_OK.
			int what = SHARE_FAIL;
			try {
				if (((JSONObject) new JSONTokener(resultStr).nextValue()).getInt("z") == 1)
					what = SHARE_OK;
			} catch (Exception e) {
				e.printStackTrace();
			}
			handler.sendEmptyMessage(what);
		}

		@Override
		public void requestFail(String urlStr, int errCode, int httpResponseCode, String errMsg) {
			handler.sendEmptyMessage(SHARE_FAIL);
		}
	};

	private Handler handler = new Handler() {
		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case FRIENDS:
				// The list is replaced before the adapter is built, so later taps index the same
				// list.
				friends = (List<Friend>) msg.obj;
				List<String> names = new ArrayList<String>();
				for (Friend f : friends)
					names.add(f.getNm());
				friendList.setAdapter(new ArrayAdapter<String>(ShareDevieToFriendsActivity.this,
						android.R.layout.simple_list_item_1, names));
				break;
			case FRIENDS_FAIL:
				Toast.makeText(ShareDevieToFriendsActivity.this, getString(R.string.request_fail), Toast.LENGTH_SHORT).show();
				break;
			case SHARE_OK:
				// The page stays open after a share, so the device can be shared with more
				// friends.
				Toast.makeText(ShareDevieToFriendsActivity.this, getString(R.string.share_device_ok), Toast.LENGTH_SHORT).show();
				break;
			case SHARE_FAIL:
				Toast.makeText(ShareDevieToFriendsActivity.this, getString(R.string.share_device_fail), Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
}
