/*
 * Shows the call/notification history for one device, chosen by the "did" extra, and offers
 * screenshot sharing and device settings from a top-bar menu. onCreate runs initView before
 * initData so the views exist when the title is set. initData resolves the device before
 * getDataAction, which closes the screen if no device was found. GetDiscoverCallData reports the
 * rows through dataCallBack, which posts them to the handler that rebuilds the list adapter. Menu
 * items either capture a screenshot and send it to WeChat or the memory publish screen, or open
 * settings, whose OK result renames the title and is passed back with code 10088.
 */
package com.brivelor.ibb.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivelor.ibb.MyApplication;
import com.brivelor.ibb.R;
import com.brivelor.ibb.activity.shortCut.BaseActivity;
import com.brivelor.ibb.adapter.CallDetailAdapter;
import com.brivelor.ibb.adapter.PopWindowAdapter;
import com.brivelor.ibb.bean.CallDetailBean;
import com.brivelor.ibb.bean.DiscoverListBean;
import com.brivelor.ibb.bean.PopWindowBean;
import com.brivelor.ibb.datas.GetDiscoverCallData;
import com.brivelor.ibb.tools.ImageUtils;
import com.brivelor.ibb.tools.MyLog;
import com.brivelor.ibb.tools.ScreenShotView;
import com.brivelor.ibb.tools.UIHelper;
import com.brivelor.ibb.tools.weiXinUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener for the top bar, as the data callback, and as the item listener
 * for the popup menu list.
 */
public class DiscoverCallDetailActivity extends BaseActivity implements
		View.OnClickListener, GetDiscoverCallData.DataSourceCallBack,
		AdapterView.OnItemClickListener {

	public final static String TAG = "DiscoverCallDetailActivity";

	private DiscoverListBean intentData; // 上级接住来的数据
	private ArrayList<CallDetailBean> callDetailDatas; // 通知列表
	private CallDetailAdapter callAdapter; // 通知适配器

	private RelativeLayout bar;
	private ImageView main_left_icon, main_right_icon;
	private TextView tx_TopBarTitle;
	private ListView callDetailList;
	private GetDiscoverCallData callDetailData;// 请求数据类变量

	private PopupWindow popupwindow;// 下拉菜单

	// 设备参数
	private String did = "", pic = "", nm = "", na = "";

	private List<PopWindowBean> popWindowList = null;// item选项集合
	private PopWindowAdapter popWindowAdapter = null;// item选项适配器
	private View left_line = null;

	// 微信
	private static final String APP_ID = "YOUR_WECHAT_APP_ID";
	private static final int THUMB_SIZE = 150;
	private IWXAPI api;// 微信api

	public static final int REQUESTCODE = 10086;
	public static final int Request_Success = 1008611;
	public static final int Request_Fail = 1008612;
	/**
	 * Applies the rows sent by dataCallBack on the handler's thread. Each success replaces the
	 * list and adapter instead of appending to them. A null payload leaves the list view showing
	 * its previous adapter.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Request_Success:
				callDetailDatas = new ArrayList<CallDetailBean>();
				ArrayList<CallDetailBean> datas = (ArrayList<CallDetailBean>) msg.obj;
				if (datas != null) {
					callDetailDatas.addAll(datas);
					callAdapter = new CallDetailAdapter(
							DiscoverCallDetailActivity.this, callDetailDatas,
							did);
					callDetailList.setAdapter(callAdapter);
					callAdapter.notifyDataSetChanged();

					// The divider starts invisible in initView and becomes visible only once at
					// least one row has arrived.
					if (left_line != null && left_line instanceof View
							&& datas.size() > 0) {
						left_line.setVisibility(View.VISIBLE);
					}
				}
				break;

			}
		};

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discover_calldetail);
		MyApplication.getInstance().addActivity(this);
		// The WeChat API is created before anything else so that shareImage can later check
		// whether WeChat is installed.
		api = WXAPIFactory.createWXAPI(this, APP_ID, true);
		api.registerApp(APP_ID);

		initView();
		initData();
		getDataAction();
		getDevicePushData();
	}

	@Override
	protected void onResume() {
		super.onResume();
	};

	private void getDataAction() {
		// 设备已不在列表中（如已删除、通知过期）：关闭页面
		if (intentData == null) {
			finish();
			return;
		}
		// Appending "" turns a null id into the text "null". This string goes both to the request
		// and to the adapter.
		did = intentData.getDid() + "";
		callDetailData = new GetDiscoverCallData(this);
		callDetailData.setCallBack(this);
		callDetailData.getCallDetailAction("", "", did);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void initData() {
		// intentData is looked up by the "did" extra in the shared device map. It stays null when
		// the extra is absent or unknown, and getDataAction then closes the screen.
		String tmpdid = getIntent().getStringExtra("did");
		if (tmpdid != null)
			intentData = MyApplication.share_devices.get(tmpdid);

		if (intentData != null) {
			// Appending "" shows "null" in the title when the name is null, while nm keeps the raw
			// value.
			tx_TopBarTitle.setText(intentData.getNm() + "");
			nm = intentData.getNm();
		}

		// Both top-bar icons are set even when no device was found, because finish only takes
		// effect after onCreate returns.
		main_left_icon.setImageDrawable(getResources().getDrawable(
				R.drawable.img_back_on));
		main_right_icon.setImageDrawable(getResources().getDrawable(
				R.drawable.more_button_status));
	}

	private void initView() {
		// 整个框
		bar = (RelativeLayout) findViewById(R.id.bar);
		tx_TopBarTitle = (TextView) findViewById(R.id.tx_TopBarTitle);
		// 返回按钮
		main_left_icon = (ImageView) findViewById(R.id.main_left_icon);
		main_left_icon.setOnClickListener(this);
		// 菜单按钮
		main_right_icon = (ImageView) findViewById(R.id.main_right_icon);
		main_right_icon.setOnClickListener(this);

		callDetailList = (ListView) findViewById(R.id.callDetailList);
		left_line = findViewById(R.id.group_tiao);
		// Hidden until the handler receives a non-empty result.
		if (left_line != null && left_line instanceof View) {
			left_line.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_right_icon:
			// Works as a toggle. The popup is rebuilt on every open, so its item list and adapter
			// are always new.
			if (popupwindow != null && popupwindow.isShowing()) {
				popupwindow.dismiss();
			} else {
				initmPopupWindowView();
				int width = bar.getWidth() / 4;
				popupwindow.showAsDropDown(main_right_icon, 0, 0);
				popupwindow.showAtLocation(bar, Gravity.RIGHT,
						bar.getWidth() / 2, 0);
			}
			break;
		case R.id.main_left_icon:
			finish();
			break;

		}

	}

	@Override
	public void dataCallBack(ArrayList<CallDetailBean> datas) {
		// Hands the rows to the handler instead of touching views directly in the callback.
		Message msg = new Message();
		msg.what = Request_Success;
		msg.obj = datas;
		handler.sendMessage(msg);
	}

	/**
	 * 点击菜单按钮的下拉菜单
	 */
	public void initmPopupWindowView() {
		// 获取自定义布局文件的视图
		View customView = getLayoutInflater().inflate(R.layout.popwindow_view,
				null, false);
		// Half the bar width plus 120 pixels; for example, a 1080-pixel bar gives 540 + 120 = 660.
		int width = bar.getWidth() / 2 + 120;
		// 创建PopupWindow实例,width,LayoutParams.MATCH_PARENT分别是宽度和高度
		popupwindow = new PopupWindow(customView, width,
				LayoutParams.MATCH_PARENT, true);

		popupwindow.setOutsideTouchable(true);
		// A background drawable is set so that touches outside the window can dismiss it.
		popupwindow.setBackgroundDrawable(new BitmapDrawable());

		// 自定义view添加触摸事件
		customView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the popup's own view dismisses it and clears the field, so the next
				// menu click builds a new one.
				if (popupwindow != null && popupwindow.isShowing()) {
					popupwindow.dismiss();
					popupwindow = null;
				}
				return false;
			}
		});

		ListView listview = (ListView) customView
				.findViewById(R.id.listView_select);
		listview.setOnItemClickListener(this);

		// Rows are shown in the order nao, friend, weixin, setting. onItemClick maps a position
		// back to its row and compares the row's type string.
		popWindowList = new ArrayList<PopWindowBean>();

		PopWindowBean bean = new PopWindowBean("nao", R.drawable.share_nao,
				"分享截屏到记忆");
		popWindowList.add(bean);
		PopWindowBean bean1 = new PopWindowBean("friend",
				R.drawable.share_friend, "分享截屏到微信朋友圈");
		popWindowList.add(bean1);
		PopWindowBean bean2 = new PopWindowBean("weixin",
				R.drawable.share_weixin, "分享截屏到微信聊天");
		popWindowList.add(bean2);
		PopWindowBean bean3 = new PopWindowBean("setting",
				R.drawable.share_receive, "设置");
		popWindowList.add(bean3);

		popWindowAdapter = new PopWindowAdapter(this, popWindowList);
		listview.setAdapter(popWindowAdapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Types are trimmed before comparison. Each branch reads the type from the same list that
		// the popup adapter was built from.
		if ("nao".equals(popWindowList.get(position).getType().trim())) {
			// 分享截屏到记忆
			shareImage("nao");
		} else if ("weixin".equals(popWindowList.get(position).getType().trim())) {
			// 分享截屏到微信
			shareImage("weixin");

		} else if ("friend".equals(popWindowList.get(position).getType().trim())) {
			// 分享截屏到微信朋友圈
			shareImage("friend");

		} else if ("share".equals(popWindowList.get(position).getType().trim())) {
			// 分享盒子
			String tmpdid = intentData.getDid();
			if (tmpdid != null) {
				Intent shareToFriends = new Intent(this,
						ShareDevieToFriendsActivity.class);
				shareToFriends.putExtra("did", tmpdid);
				startActivity(shareToFriends);
			}
		} else if ("setting".equals(popWindowList.get(position).getType().trim())) {
			// 设置界面
			String tmpdid = intentData.getDid();
			// Settings is started for a result under REQUESTCODE so that onActivityResult can
			// apply a renamed device.
			if (tmpdid != null) {
				Intent settingCall = new Intent(this, SettingCallActivity.class);
				settingCall.putExtra("did", tmpdid);
				startActivityForResult(settingCall, REQUESTCODE);
			}

		}

		// The field may already be null if the touch listener dismissed the popup.
		if (popupwindow != null) {
			popupwindow.dismiss();
		}
	}

	private void shareImage(final String type) {
		// Only the WeChat shares need WeChat; "nao" opens the in-app publish screen.
		if (!"nao".equals(type) && !api.isWXAppInstalled()) {
			Toast.makeText(this, R.string.tip_wx_notinstall, Toast.LENGTH_SHORT)
					.show();
		} else {
			UIHelper.addScreenShot(this, new ScreenShotView.OnScreenShotListener() {

				@SuppressLint("NewApi")
				@Override
				public void onComplete(Bitmap bm) {
					// The WeChat branches read the image file at this path from disk. The memory
					// branch writes bm to the same path itself before opening the publish screen.
					String mCutImagePath = ScreenShotView.TEMP_SHARE_FILE_NAME;
					if (type.equals("friend") || type.equals("weixin")) {
						WXImageObject imgObj = new WXImageObject();
						imgObj.setImagePath(mCutImagePath);

						WXMediaMessage msg = new WXMediaMessage();
						msg.mediaObject = imgObj;

						Bitmap bmp = BitmapFactory.decodeFile(mCutImagePath);
						// Scaled to a 150×150 square whatever its aspect ratio. The full bitmap is
						// recycled right after, and only the thumbnail is used from then on.
						Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp,
								THUMB_SIZE, THUMB_SIZE, true);
						bmp.recycle();
						msg.thumbData = weiXinUtil.bmpToByteArray(thumbBmp,
								true);

						SendMessageToWX.Req req = new SendMessageToWX.Req();
						// The transaction id is the type followed by the current milliseconds,
						// such as "img" plus the clock value.
						req.transaction = buildTransaction("img");
						req.message = msg;
						// "friend" posts to the timeline scene, and every other WeChat type goes
						// to a chat session.
						if (type.equals("friend")) {
							req.scene = SendMessageToWX.Req.WXSceneTimeline;
						} else {
							req.scene = SendMessageToWX.Req.WXSceneSession;
						}
						api.sendReq(req);

					} else if (type.equals("nao")) {
						// 发布到记忆
						Intent intent = new Intent(
								DiscoverCallDetailActivity.this,
								MemoryPublishContentActivity.class);
						intent.putExtra("SELECT_PHOTO_PATH", mCutImagePath);
						// The screenshot is saved at quality 100. A save failure is only printed,
						// and the publish screen is started anyway.
						try {
							ImageUtils.saveImageToSD(
									DiscoverCallDetailActivity.this,
									ScreenShotView.TEMP_SHARE_FILE_NAME, bm,
									100);
						} catch (IOException e) {
							e.printStackTrace();
						}
						startActivity(intent);
					}
				}

			});
		}
	}

	private String buildTransaction(final String type) {
		// A null type gives just the millisecond value as the id.
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the settings request with RESULT_OK is handled. The new "deviceName" becomes the
		// title, and the same intent is passed on to this activity's caller with result code
		// 10088.
		if (REQUESTCODE == requestCode) {
			switch (resultCode) {
			case RESULT_OK:
				String name = data.getStringExtra("deviceName");
				tx_TopBarTitle.setText(name);
				MyLog.e(TAG, "pic = " + data.getStringExtra("pic"));
				setResult(10088, data);
				break;
			}
		}
	}

	/**
	 * Requests the device's push data only when it has none yet, passing null to getPushData.
	 */
	private void getDevicePushData() {

		// 判断一下当前的盒子有没有push的数据
		if (intentData != null) {
			// 如果push是空的，那么获取
			if (intentData.pushs == null) {
				intentData.getPushData(null);
			}
		}
	}

}
