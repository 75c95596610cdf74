/*
 * Displays one sleep device's heart-rate, breathing and turn-over data as a combined chart over a
 * short time window. The window is chosen with a draggable clock, a date picker or touch gestures
 * on the chart, and menus offer screenshot sharing, device settings and a daily report. On
 * creation it looks up the device by the "did" extra and asks GetSleepInfoData for the latest
 * sample. The reply reaches handler as LAST_SLEEP, which centres sel_time on that sample;
 * refleshTimeLabels then derives start_time and end_time, and getWebSleepInfosData fetches samples
 * for that window into sleeps_map for reloadChartView to draw. Message 10001 from the clock, the
 * picker, panning and pinching each repeat that refleshTimeLabels-then-fetch sequence.
 */
package com.brivelor.ibb.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint.Align;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivelor.ibb.MyApplication;
import com.brivelor.ibb.R;
import com.brivelor.ibb.activity.shortCut.BaseActivity;
import com.brivelor.ibb.adapter.PopWindowAdapter;
import com.brivelor.ibb.bean.DiscoverListBean;
import com.brivelor.ibb.bean.PopWindowBean;
import com.brivelor.ibb.bean.SleepInfoBean;
import com.brivelor.ibb.customview.AcharEngineTool;
import com.brivelor.ibb.customview.MyClockView;
import com.brivelor.ibb.customview.datedialog.DateTimePickerDialog;
import com.brivelor.ibb.customview.datedialog.DateTimePickerDialog.OnDateTimeSetListener;
import com.brivelor.ibb.datas.GetSleepInfoData;
import com.brivelor.ibb.datas.GetSleepInfoData.DataSourceSleepCallBack;
import com.brivelor.ibb.dialog.DialogFactory;
import com.brivelor.ibb.tools.ImageUtils;
import com.brivelor.ibb.tools.MyLog;
import com.brivelor.ibb.tools.ScreenShotView;
import com.brivelor.ibb.tools.ScreenShotView.OnScreenShotListener;
import com.brivelor.ibb.tools.UIHelper;
import com.brivelor.ibb.tools.weiXinUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.chart.CubicLineChart;
import org.achartengine.chart.LineChart;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/*
 * 设备详情界面
 * */
@SuppressLint({ "SimpleDateFormat", "InflateParams" })
public class SleepDetailActivity extends BaseActivity {
	// Log tag used by setBarLine and reloadChartView.
	public static final String TAG = "DiscoverSleepDetailActivity";
	// Request code for the settings screen, matched in onActivityResult.
	public static final int REQUESTCODE = 10086;
	public static final int Request_Fail = 1008612;
	public static final int Request_Success = 1008611;
	private ImageView main_left_icon;
	private ImageView main_right_icon;
	private PopupWindow popupwindow;
	// Rebuilt each time the popup is created; the list's click position indexes straight into it.
	private List<PopWindowBean> popWindowList = null;
	private PopWindowAdapter popWindowAdapter = null;
	private TextView tx_TopBarTitle;
	// Device looked up from MyApplication.share_devices by the "did" extra; it stays null when
	// that id is absent, and getLastWebSleepData then closes the screen.
	private DiscoverListBean intentData;
	private RelativeLayout bar;
	private String did = "";
	private GraphicalView Gview;// 画板控件
	private LinearLayout lineChar;
	// Message codes for handler; SLEEPDEVICEINFO is received there with no action.
	private final static int SLEEPDEVICEINFO = 10011; // 请求数据
	private final static int SLEEPINFOS = 10012; // 请求数据
	private final static int LAST_SLEEP = 10013; // 请求昨晚数据接口
	// Created only on the first layout pass in addClkView, so it is null until then and readers
	// check for that.
	private MyClockView sleep_ClockView = null;
	// Centre of the displayed window; its hour and minute also set the clock hands.
	private Calendar sel_time = Calendar.getInstance();
	// Only read in this class, so it stays 0 and one step oneDis is 60 s in both refleshTimeLabels
	// and reloadChartView.
	private double cur_scale = 0; // 当前的缩放比例. 1min *2^scale
	// Window bounds in ms, rewritten by refleshTimeLabels(false) and by the reFreshTime gestures;
	// requests send them divided by 1000 as seconds.
	private long start_time = Calendar.getInstance().getTimeInMillis(); // 开始时间,
																		// 毫秒
	private long end_time = Calendar.getInstance().getTimeInMillis(); // 结束时间,
																		// 毫秒
	private HashMap<String, SleepInfoBean> sleeps_map = new HashMap<String, SleepInfoBean>();
	// Kept across redraws so the chart view built on the first call keeps pointing at them and can
	// just repaint.
	private XYMultipleSeriesRenderer share_renderer;
	private XYMultipleSeriesDataset share_dataset;
	// Shown by getWebSleepInfosData and cancelled when SLEEPINFOS is handled.
	private Dialog load_Dialog = null;
	// -1 means no earlier clock reading; case 10004 seeds both from the clock on first use.
	private int oldHour = -1;
	private int oldMinute = -1;
	// Null until the report button is first tapped; afterwards holds the last picked report day so
	// the picker reopens on it.
	private Calendar report_seltime = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: initView finds the title view that initData writes, initData resolves
		// intentData that getLastWebSleepData needs, and the WeChat API is registered before any
		// share item can be tapped.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discover_sleepdetail_layout);
		MyApplication.getInstance().addActivity(this);

		api = WXAPIFactory.createWXAPI(this, APP_ID, true);
		// 将该app注册到微信
		api.registerApp(APP_ID);
		initView();
		initData();
		getLastWebSleepData();
		getDevicePushData();
	}

	// Resolves the device and sets the title and bar icons; a missing extra or unknown id leaves
	// intentData null.
	private void initData() {
		String tmpdid = getIntent().getStringExtra("did");
		if (tmpdid != null) {
			intentData = MyApplication.share_devices.get(tmpdid);
		}
		if (intentData != null) {
			tx_TopBarTitle.setText(intentData.getNm() + "");
		}
		main_left_icon.setImageDrawable(getResources().getDrawable(
				R.drawable.img_back_on));
		main_right_icon.setImageDrawable(getResources().getDrawable(
				R.drawable.more_button_status));

	}

	// The loading dialog is created here before any fetch can show it; the clock itself is
	// deferred to the first layout by addClkView.
	private void initView() {

		load_Dialog = DialogFactory.createDialogForLoadingSameStyle(this);
		bar = (RelativeLayout) findViewById(R.id.bar);
		tx_TopBarTitle = (TextView) findViewById(R.id.tx_TopBarTitle);
		main_left_icon = (ImageView) findViewById(R.id.main_left_icon);
		main_left_icon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		main_right_icon = (ImageView) findViewById(R.id.main_right_icon);
		main_right_icon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A second tap closes the open popup; otherwise a new popup is built and dropped
				// below the icon, shifted left by a quarter of the bar width, e.g. 270 px on a
				// 1080 px bar.
				if (popupwindow != null && popupwindow.isShowing()) {
					popupwindow.dismiss();
				} else {
					initmPopupWindowView();

					int width = bar.getWidth() / 4;
					popupwindow.showAsDropDown(main_right_icon, -width, 0); // 在左下角显示
				}
			}
		});
		lineChar = (LinearLayout) findViewById(R.id.lineChar);
		addClkView();
		initReportView(); // 初始化睡眠报告按钮
	}

	@SuppressLint({ "InflateParams", "CutPasteId" })
	public void initmPopupWindowView() {
		// 获取自定义布局文件popwindow_view.xml的视图
		View customView = getLayoutInflater().inflate(R.layout.popwindow_view,
				null, false);
		// 创建PopupWindow实例,分别是宽度和高度
		int width = bar.getWidth() / 2 + 120;
		popupwindow = new PopupWindow(customView, width, ActionBar.LayoutParams.MATCH_PARENT, true);
		popupwindow.setOutsideTouchable(true);
		popupwindow.setBackgroundDrawable(new BitmapDrawable());

		// 自定义view添加触摸事件
		customView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popupwindow != null && popupwindow.isShowing()) {
					popupwindow.dismiss();
					popupwindow = null;
				}
				return false;
			}
		});
		ListView listview = (ListView) customView
				.findViewById(R.id.listView_select);
		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Dispatches on the entry's type string: the three share types go to shareImage,
				// and "setting" opens settings for a result handled in onActivityResult.
				if ("nao".equals(popWindowList.get(position).getType().trim())) {
					shareImage("nao");
				} else if ("weixin".equals(popWindowList.get(position).getType()
						.trim())) {
					shareImage("weixin");
				} else if ("friend".equals(popWindowList.get(position).getType()
						.trim())) {
					shareImage("friend");
				} else if ("share".equals(popWindowList.get(position).getType()
						.trim())) {
					String tmpdid = intentData.getDid();
					if (tmpdid != null) {
						Intent shareToFriends = new Intent(
								SleepDetailActivity.this,
								ShareDevieToFriendsActivity.class);
						shareToFriends.putExtra("did", tmpdid);
						startActivity(shareToFriends);
					}

				} else if ("setting".equals(popWindowList.get(position)
						.getType().trim())) {
					String tmpdid = intentData.getDid();
					if (tmpdid != null) {
						Intent settingCall = new Intent(
								SleepDetailActivity.this,
								SettingSleepActivity.class);
						settingCall.putExtra("did", tmpdid);
						startActivityForResult(settingCall, REQUESTCODE);
					}
				}
				if (popupwindow != null) {
					popupwindow.dismiss();
				}
			}
		});
		// The order of these adds fixes each entry's list position.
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
		// 设置功能
		PopWindowBean bean3 = new PopWindowBean("setting",
				R.drawable.share_receive, "设置");
		popWindowList.add(bean3);

		popWindowAdapter = new PopWindowAdapter(this, popWindowList);
		listview.setAdapter(popWindowAdapter);

	}

	private IWXAPI api;

	// 微信分享图片
	private void shareImage(final String type) {
		// 分享到记忆不需要微信
		if (!"nao".equals(type) && !api.isWXAppInstalled()) {
			// 提醒用户没有安装微信
			Toast.makeText(this, R.string.tip_wx_notinstall, Toast.LENGTH_SHORT)
					.show();
			return;
		}

		UIHelper.addScreenShot(this, new OnScreenShotListener() {

			@SuppressLint("NewApi")
			@Override
			public void onComplete(Bitmap bm) {
				// Both branches use the same fixed temporary file path.
				String mCutImagePath = ScreenShotView.TEMP_SHARE_FILE_NAME;
				if (type.equals("friend") || type.equals("weixin")) {
					WXImageObject imgObj = new WXImageObject();
					imgObj.setImagePath(mCutImagePath);

					WXMediaMessage msg = new WXMediaMessage();
					msg.mediaObject = imgObj;

					// 设置缩略图
					Bitmap bmp = BitmapFactory.decodeFile(mCutImagePath);
					Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp,
							THUMB_SIZE, THUMB_SIZE, true);
					bmp.recycle();
					msg.thumbData = weiXinUtil.bmpToByteArray(thumbBmp, true);

					SendMessageToWX.Req req = new SendMessageToWX.Req();
					// Gives each request a distinct transaction string: "img" followed by the
					// current milliseconds.
					req.transaction = buildTransaction("img");
					req.message = msg;

					// 分享到朋友圈
					if (type.equals("friend")) {
						req.scene = SendMessageToWX.Req.WXSceneTimeline;
					} else {
						// 分享到好友
						req.scene = SendMessageToWX.Req.WXSceneSession;
					}
					api.sendReq(req);
				} else if (type.equals("nao")) {
					Intent intent = new Intent(SleepDetailActivity.this,
							MemoryPublishContentActivity.class);
					intent.putExtra("SELECT_PHOTO_PATH", mCutImagePath);

					// Writes the captured bitmap to the temp path at quality 100 before the
					// publish screen opens with that path; a failed save is only printed and the
					// screen still opens.
					try {
						ImageUtils.saveImageToSD(SleepDetailActivity.this,
								ScreenShotView.TEMP_SHARE_FILE_NAME, bm, 100);
					} catch (IOException e) {
						e.printStackTrace();
					}
					SleepDetailActivity.this.startActivity(intent);
				}

			}

		});

	}

	private static final int THUMB_SIZE = 150;
	private static final String APP_ID = "YOUR_WECHAT_APP_ID";

	// A null type yields only the milliseconds as text.
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (REQUESTCODE == requestCode) {
			switch (resultCode) {
			case RESULT_OK:
				String name = data.getStringExtra("deviceName");
				tx_TopBarTitle.setText(name);
				setResult(10088, data);
				break;
			default:
				break;
			}
		}
	}

	// 获取最近一次的睡姿数据
	private void getLastWebSleepData() {
		// 设备已不在列表中（如已删除、通知过期）：关闭页面
		if (intentData == null) {
			finish();
			return;
		}
		did = intentData.getDid() + "";
		sleepDetailData = new GetSleepInfoData(this);
		sleepDetailData.getLastSleepAction(did);
		sleepDetailData
				.setCallBack(new DataSourceSleepCallBack() {
					@Override
					public void dataSleepCallBack(List<?> sleepLists) {

					};

					@Override
					public void lastSleepCallBack(SleepInfoBean lastSleep) {
						Message msg = new Message();
						msg.what = LAST_SLEEP;
						msg.obj = lastSleep;
						if (handler != null) {
							handler.sendMessage(msg);
						}
					};
				});

	}

	// 获取睡姿数据
	private void getWebSleepInfosData() {
		if (load_Dialog != null) {
			load_Dialog.show();
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					did = intentData.getDid() + "";
					Long startl = start_time / 1000;
					String startTime = startl.toString();
					Long endl = end_time / 1000;
					String endTime = endl.toString();
					sleepDetailData
							.setCallBack(new DataSourceSleepCallBack() {
								@Override
								public void dataSleepCallBack(
										List<?> sleepLists) {
									if (handler != null) {
										Message msg = new Message();
										msg.what = SLEEPINFOS;

										msg.obj = sleepLists;
										if (handler != null) {
											handler.sendMessage(msg);
										}
									}
								};

								@Override
								public void lastSleepCallBack(
										SleepInfoBean lastSleep) {
								};
							});
					sleepDetailData.getSleepInfosAction(did, startTime, endTime);
				}
			};
			handler.removeCallbacks(runnable);
			handler.postDelayed(runnable, 200);
		}

	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (handler == null)
				return;

			switch (msg.what) {
			case SLEEPDEVICEINFO:

				break;
			// Merges each SleepInfoBean into sleeps_map and skips other objects. A null list still
			// redraws from the cache.
			case SLEEPINFOS: {
				List<?> sleepLists = (List<?>) msg.obj;
				if (sleepLists != null && sleepLists instanceof List<?>) {
					for (int htNum = 0; htNum < sleepLists.size(); htNum++) {
						Object oneObj = sleepLists.get(htNum);
						if (oneObj != null && oneObj instanceof SleepInfoBean) {
							SleepInfoBean onesleep = (SleepInfoBean) oneObj;
							sleeps_map.put(onesleep.getTm(), onesleep);
						}
					}
				}
				reloadChartView();

				// 隐藏载入框
				if (load_Dialog != null) {
					load_Dialog.cancel();
				}
			}
				break;
			// Centres the axis on the last sample, whose tm is in seconds, converted to ms;
			// refleshTimeLabels leaves 2.5 steps on each side of it. A missing or non-numeric time
			// keeps the current sel_time.
			case LAST_SLEEP: {
				try {
					SleepInfoBean oneinfo = (SleepInfoBean) msg.obj;
					if (oneinfo != null && oneinfo instanceof SleepInfoBean) {
						Long tmpl = Long.valueOf(oneinfo.getTm());
						tmpl = tmpl * 1000;
						sel_time.setTimeInMillis(tmpl);
					}
				} catch (Exception e) {
				}
				refleshTimeLabels(false);
				getWebSleepInfosData();
			}
				break;
			default:
				break;
			}
		}
	};

	private GetSleepInfoData sleepDetailData;

	// Receives messages from the clock view, whose clk_handle is set to this handler in
	// addClkView.
	public Handler clk_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Keeps sel_time's date, takes the clock's hour and minute with seconds zeroed, then
			// rebuilds the window and fetches.
			case 10001:
				int year = sel_time.get(Calendar.YEAR);
				int month = sel_time.get(Calendar.MONTH);
				int day = sel_time.get(Calendar.DAY_OF_MONTH);
				int hour = sleep_ClockView.mCurTime.mHour;
				int minute = sleep_ClockView.mCurTime.mMinute;
				sel_time.set(year, month, day, hour, minute, 0);
				refleshTimeLabels(false);
				getWebSleepInfosData();
				break;
			// The clock has only hour and minute, so a day change is inferred from a jump. For
			// example, 23:55 to 00:02 gives 23 > 22 and 53 > 50, so sel_time moves one day ahead;
			// the reverse jump moves it one day back. Only the text is refreshed here; nothing is
			// fetched.
			case 10004:
				if (oldHour == -1) {
					oldHour = sleep_ClockView.mCurTime.mHour;
				}
				if (oldMinute == -1) {
					oldMinute = sleep_ClockView.mCurTime.mMinute;
				}
				Long curTimelen = sel_time.getTimeInMillis();
				if (oldHour - sleep_ClockView.mCurTime.mHour > 22
						&& oldMinute - sleep_ClockView.mCurTime.mMinute > 50) {
					curTimelen = curTimelen + 24 * 3600 * 1000; // 晚上变早上
					sel_time.setTimeInMillis(curTimelen);
				} else if (sleep_ClockView.mCurTime.mHour - oldHour > 22
						&& sleep_ClockView.mCurTime.mMinute - oldMinute > 50) {
					curTimelen = curTimelen - 24 * 3600 * 1000; // 早上变晚上
					sel_time.setTimeInMillis(curTimelen);
				}
				oldHour = sleep_ClockView.mCurTime.mHour;
				oldMinute = sleep_ClockView.mCurTime.mMinute;
				refleshClockText();
				break;
			}

		}
	};

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	// Formats epoch milliseconds with the default time zone as year-month-day
	// hours:minutes:seconds.
	public static String getStringDate(Long date) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return formatter.format(date);
	}

	// Draws or repaints the chart. Series 0 is heart rate on Y axis 0 (0–120), series 1 is
	// breathing on Y axis 1 (0–60, right side), and series 2 holds the turn bars from setBarLine;
	// the types array assigns line, cubic line and bar to them in that order. All of them use
	// timeDouble, in seconds, for x.
	public void lineView(double[] htDouble, double[] brDouble,
			double[] timeDouble, int[] turnDouble) {
		String[] titles = new String[] { "心跳（下/秒）" };
		List<double[]> x = new ArrayList<double[]>();
		for (int i = 0; i < 2; i++) {
			x.add(timeDouble);// x轴坐标
		}
		List<double[]> values = new ArrayList<double[]>();
		values.add(htDouble);
		int[] colors = new int[] { Color.parseColor("#2DCC6F"),
				Color.parseColor("#00AED9") };
		PointStyle[] styles = new PointStyle[] { PointStyle.POINT,
				PointStyle.POINT };
		// Renderer and dataset are made once and emptied on every call, so the existing view sees
		// the new series when it repaints.
		if (share_renderer == null)
			share_renderer = new XYMultipleSeriesRenderer(2);
		share_renderer.removeAllRenderers();
		XYMultipleSeriesRenderer renderer = share_renderer;
		AcharEngineTool.setRenderer(renderer, colors, styles);
		int length = renderer.getSeriesRendererCount();
		for (int i = 0; i < length; i++) {
			XYSeriesRenderer xyr = (XYSeriesRenderer) renderer
					.getSeriesRendererAt(i);
			xyr.setLineWidth(3);
		}

		// a.换xy坐标的最大最小值
		renderer.setYAxisMin(0, 0); // y轴范围
		renderer.setYAxisMax(120, 0); // 设置Y轴坐标最大值
		renderer.setYAxisMin(0, 1);
		renderer.setYAxisMax(60, 1);
		// b.大的框架
		renderer.setXLabels(50);
		renderer.setYLabels(7); // 设置Y轴分段数
		renderer.setShowAxes(true);
		renderer.setXLabelsAlign(Align.CENTER); // 设置X轴的标号居中
		renderer.setYLabelsAlign(Align.RIGHT); // 设置Y轴的标号居右
		renderer.setFitLegend(true);
		renderer.setShowLegend(false); // 设置下面显示的条目

		renderer.setZoomButtonsVisible(false); // 放大缩小--把这个值改为true时就可以看见
		renderer.setPanEnabled(false, false); // 设置是否能被拖动
		renderer.setZoomEnabled(false, false); // 设置是否能被缩放
		renderer.setLabelsColor(Color.TRANSPARENT); // 设置坐标标示符的颜色
		WindowManager wm = (WindowManager) getApplication().getSystemService(
				Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		int height = dm.heightPixels; // 屏幕高度（像素）
		int defultHeight = 1920;
		// Scales the label size with screen height: 26 at 1920 px, 14.625 at 1080 px.
		renderer.setLabelsTextSize(26f * ((float) height / defultHeight)); // 按屏幕高度设置标示符文字大小
		renderer.setMargins(new int[] { 22, 40, -26, 40 }); // 控制标示内容的左右和下面到坐标的距离
		renderer.setXLabelsColor(Color.TRANSPARENT); // 隐藏X轴的坐标
		renderer.setYLabelsColor(0, colors[0]); // 设置Y轴坐标显示颜色
		renderer.setYLabelsColor(1, colors[1]); // 设置Y轴坐标显示颜色
		renderer.setAxesColor(Color.TRANSPARENT); // 设置X,Y轴坐标颜色
		renderer.setYAxisAlign(Align.RIGHT, 1);
		renderer.setYLabelsAlign(Align.LEFT, 1);
		renderer.setApplyBackgroundColor(true);
		renderer.setBackgroundColor(Color.parseColor("#F5F4EF"));
		renderer.setMarginsColor(Color.parseColor("#F5F4EF")); // 设置边距颜色
		if (share_dataset == null)
			share_dataset = new XYMultipleSeriesDataset();
		XYMultipleSeriesDataset dataset = share_dataset;
		share_dataset.clear();
		AcharEngineTool.addXYSeries(dataset, titles, x, values, 0);
		values.clear();
		values.add(brDouble);
		AcharEngineTool.addXYSeries(dataset, new String[] { "呼吸（下/秒）" }, x,
				values, 1);
		setBarLine(dataset, renderer, timeDouble, turnDouble);
		// 折线图中的类型：线形图/曲线图/柱状图
		String[] types = new String[] { LineChart.TYPE,
				CubicLineChart.TYPE, BarChart.TYPE };
		// Repaints only while the existing view is still inside lineChar; otherwise it builds a
		// new view with gesture handling and replaces the container's children.
		if (Gview != null && Gview.getParent() == lineChar) {
			Gview.repaint();
		} else {
			Gview = ChartFactory.getCombinedXYChartView(this,
					dataset, renderer, types);
			Gview.setBackgroundColor(Color.parseColor("#292C2F"));
			// 单指拖动平移，双指缩放
			Gview.setOnTouchListener(new OnTouchListener() {
				float xDown = -1;
				float oldDist = -1;
				boolean isTwo = false;

				@SuppressLint("ClickableViewAccessibility")
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_DOWN:
						if (xDown == -1) {
							xDown = event.getX();
						}
						break;
					// A one-finger release pans: a positive dist (the finger moved left) shifts
					// the window later.
					case MotionEvent.ACTION_UP:
						if (isTwo == false && xDown != -1) {
							float xUp = event.getX();
							float dist = xDown - xUp;
							reFreshTime(dist, v.getWidth());
							xDown = -1;
							oldDist = -1;
						}
						break;
					// Records the starting finger distance and marks the gesture as two-finger, so
					// the final ACTION_UP does not also pan.
					case MotionEvent.ACTION_POINTER_DOWN:
						if (oldDist == -1) {
							isTwo = true;
							oldDist = spaceing(event);
						}
						break;
					// The ratio oldDist/newDist is below 1 when the fingers spread (200 to 400 px
					// gives 0.5) and above 1 when they pinch (400 to 200 gives 2). Resetting all
					// the state afterwards keeps the remaining finger's ACTION_UP from panning.
					case MotionEvent.ACTION_POINTER_UP:
						if (isTwo == true && oldDist != -1) {
							float newDist = spaceing(event);
							reFreshTime(oldDist / newDist);
							xDown = -1;
							oldDist = -1;
							isTwo = false;
						}
						break;
					case MotionEvent.ACTION_MOVE:// 拖动
						break;
					}
					return true;
				}

				// Straight-line distance between pointers 0 and 1.
				float spaceing(MotionEvent event) {
					float x = event.getX(0) - event.getX(1);
					float y = event.getY(0) - event.getY(1);
					return (float) Math.sqrt(x * x + y * y);
				}
			});

			lineChar.removeAllViewsInLayout();
			lineChar.addView(Gview);
		}
	}

	// Zooms the window by a pinch ratio, then recentres sel_time, relabels in zoom mode, which
	// keeps these bounds, and fetches. A ratio of exactly 1 does nothing.
	void reFreshTime(float rate) {
		if (rate < 1.0f) { // 缩小
			// A window of 5 minutes or less ignores further zoom-in.
			if (getTimeGap() <= 5 * 60 * 1000)
				return;
			long timegap = getTimeGap();
			// Each end moves inward by gap×rate, e.g. a 20-minute window with rate 0.25 becomes 10
			// minutes. A rate of 0.5 or more makes the ends meet or cross, and the check below
			// then clamps the window.
			start_time = (long) (start_time + timegap * rate); // 中间变小
			end_time = (long) (end_time - timegap * rate); // 中间变小
			// Clamps the window to exactly 5 minutes from the new start.
			if (getTimeGap() <= 5 * 60 * 1000) {
				end_time = start_time + 5 * 60 * 1000;
			}
		} else if (rate == 1.0f) {
			return;
		} else if (rate > 1.0f) { // 放大
			long timegap = getTimeGap();
			// Each side grows by gap×rate, e.g. a 10-minute window with rate 2 becomes 50 minutes.
			start_time = (long) (start_time - timegap * rate); // 两边变大
			end_time = (long) (end_time + timegap * rate); // 两边变大
		}
		sel_time.setTimeInMillis(start_time + getTimeGap() / 2);
		refleshTimeLabels(true);
		getWebSleepInfosData();
	}

	// Shifts the window by the dragged fraction of the view width. For example, 250 px on a 1000
	// px view with a 5-minute window moves it 75 s. refleshTimeLabels(false) then rebuilds the
	// window as five 60 s steps around the new centre, so a pan after a zoom returns to the
	// 5-minute width.
	private void reFreshTime(float deltax, float width) { // 左右拖动平移时间轴
		float rate = deltax / width;
		long timegap = getTimeGap();
		start_time += (long) (timegap * rate);
		end_time += (long) (timegap * rate);
		sel_time.setTimeInMillis(start_time + getTimeGap() / 2);
		refleshTimeLabels(false);
		getWebSleepInfosData();
	}

	// Window length in milliseconds.
	long getTimeGap() {
		return end_time - start_time;
	}

	// Adds one bar point per time index present in both arrays: height 20 where the turn flag is
	// positive, 0 elsewhere. Series and renderer both go in at index 2, matching the BarChart
	// entry in lineView's types.
	private void setBarLine(XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer, double[] timeDouble,
			int[] turnDouble) { // 添加翻身柱形图
		renderer.setBarSpacing(4); // 柱形距离
		renderer.setBarWidth(2f);

		XYSeries waterSeries = new XYSeries("翻身次数(次)");
		int count = 0;
		for (int idx = 0; idx < timeDouble.length; idx++) {
			if (idx < turnDouble.length) {
				int isturn = turnDouble[idx];
				if (isturn > 0) {
					waterSeries.add(timeDouble[idx], 20); // 柱状图的高度
					count += 1;
				} else {
					waterSeries.add(timeDouble[idx], 0);
				}
			}
		}

		MyLog.e(TAG, "length=" + timeDouble.length);
		MyLog.e(TAG, "count=" + count);

		XYSeriesRenderer waterRenderer = new XYSeriesRenderer();
		dataset.addSeries(2, waterSeries);
		waterRenderer.setColor(Color.parseColor("#D89D63")); // 柱形颜色
		waterRenderer.setDisplayChartValues(false);
		renderer.addSeriesRenderer(2, waterRenderer);
	}

	public void addClkView() {
		// Creates the clock once the first layout gives the container a size; the listener removes
		// itself first, so this runs once.
		final RelativeLayout bgLayout = (RelativeLayout) findViewById(R.id.sleepdetail_clock);
		if (bgLayout != null) {
			ViewTreeObserver vto = bgLayout.getViewTreeObserver();
			vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
				@SuppressWarnings("deprecation")
				@TargetApi(16)
				@Override
				public void onGlobalLayout() {
					if (sleep_ClockView == null) {
						if (Build.VERSION.SDK_INT >= 16)
							bgLayout.getViewTreeObserver()
									.removeOnGlobalLayoutListener(this);
						else
							bgLayout.getViewTreeObserver()
									.removeGlobalOnLayoutListener(this);
						sleep_ClockView = new MyClockView(
								SleepDetailActivity.this);

						int bgWidth = bgLayout.getWidth();
						int bgHeight = bgLayout.getHeight();
						int clkWidth = 0;
						// The clock is a square 80 px smaller than the shorter side, e.g. 820 px
						// for a 1080×900 container.
						if (bgWidth > bgHeight) {
							clkWidth = bgHeight - 80;
						} else {
							clkWidth = bgWidth - 80;
						}
						RelativeLayout.LayoutParams clkParams = new RelativeLayout.LayoutParams(
								clkWidth, clkWidth);
						clkParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
						sleep_ClockView.setLayoutParams(clkParams);
						Bitmap clockBitmap = BitmapFactory
								.decodeResource(getResources(),
										R.drawable.sleepdetail_clockbg);
						Bitmap hourBitmap = BitmapFactory.decodeResource(
								getResources(), R.drawable.clk_hour);
						Bitmap minuteBitmap = BitmapFactory.decodeResource(
								getResources(), R.drawable.clk_minute);

						clockBitmap = getResizedBitmap(clockBitmap, clkWidth,
								clkWidth);

						// For an 820 px clock the radius is 410, so the hour hand is 366 px and
						// the minute hand 410 px. getResizedBitmap takes height before width, so
						// the hands come out that long and 12 or 8 px wide.
						int hourLen = (int) (0.89285713f * (clkWidth / 2));
						int minuLen = (int) (1.0f * (clkWidth / 2));

						hourBitmap = getResizedBitmap(hourBitmap, hourLen, 12);
						minuteBitmap = getResizedBitmap(minuteBitmap, minuLen, 8);
						sleep_ClockView.init(clockBitmap, hourBitmap,
								minuteBitmap);
						sleep_ClockView.setCenter(clkWidth / 2, clkWidth / 2);
						sleep_ClockView.setPointOffset(20, 20);
						sleep_ClockView.mCurTime.setHourMinute(8, 24);
						// Routes the clock's messages to clk_handler.
						sleep_ClockView.clk_handle = clk_handler;

						bgLayout.addView(sleep_ClockView);
						// 时钟建好前可能已收到最后一条数据，指针按 sel_time 放
						sleep_ClockView.mCurTime.setHourMinute(sel_time.get(Calendar.HOUR_OF_DAY), sel_time.get(Calendar.MINUTE));
						refleshClockText();
						RelativeLayout centerLayout = (RelativeLayout) findViewById(R.id.slpdetail_clkcenterbg);
						if (centerLayout != null) {
							// The centre overlay is 57.7% of the clock, e.g. 473 px for 820;
							// bringToFront puts it above the clock so it gets the taps.
							int centerW = (int) (clkWidth * 0.577f);
							RelativeLayout.LayoutParams centerParams = (RelativeLayout.LayoutParams) centerLayout
									.getLayoutParams();
							centerParams.width = centerW;
							centerParams.height = centerW;
							centerLayout.setLayoutParams(centerParams);
							centerLayout.bringToFront();
							centerLayout.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									// The picker opens on sel_time; the picked time becomes the
									// new centre, then the window is rebuilt and fetched.
									DateTimePickerDialog dialog = new DateTimePickerDialog(
											SleepDetailActivity.this,
											sel_time.getTimeInMillis(), false);
									dialog.setOnDateTimeSetListener(new OnDateTimeSetListener() {
										@Override
										public void OnDateTimeSet(
												AlertDialog dialog, long date) {
											sel_time.setTimeInMillis(date);
											refleshTimeLabels(false);
											getWebSleepInfosData();
										}
									});
									dialog.show();
								}
							});
						}
					}
				}
			});
		}
	}

	// Shows the clock hands' time, AM/PM and sel_time's date in three text views; it returns early
	// before the clock exists.
	public void refleshClockText() {
		if (sleep_ClockView == null) // 时钟在首次布局后才建（addClkView）
			return;
		TextView apmText = (TextView) findViewById(R.id.slpdetail_clk_apm);
		if (apmText != null && apmText instanceof TextView) {
			String apmStr = "AM";
			// Hours 12 to 23 show PM.
			if (sleep_ClockView.mCurTime.mHour >= 12) {
				apmStr = "PM";
			}
			apmText.setText(apmStr);
		}
		TextView timeText = (TextView) findViewById(R.id.slpdetail_clk_time);
		if (timeText != null && timeText instanceof TextView) {
			int hour = sleep_ClockView.mCurTime.mHour;
			int minute = sleep_ClockView.mCurTime.mMinute;
			sleep_ClockView.mCurTime.setHourMinute(hour, minute);
			sleep_ClockView.invalidate();
			// 13 becomes 01, while 12 stays 12 and 0 shows as 00.
			if (hour > 12) {
				hour = hour - 12;
			}
			timeText.setText(String.format("%02d:%02d:00", hour, minute));
		}
		TextView dayText = (TextView) findViewById(R.id.slpdetail_clk_day);
		if (dayText != null && dayText instanceof TextView) {
			int year = sel_time.get(Calendar.YEAR);
			int month = sel_time.get(Calendar.MONTH) + 1;
			int day = sel_time.get(Calendar.DAY_OF_MONTH);
			// Day first, then month, then the four-digit year, e.g. the 5th of March shows
			// "05/03/" followed by the year.
			dayText.setText(String.format("%02d/%02d/%d", day, month, year));
		}
	}

	// Takes the target height before the width and scales the whole bitmap with one matrix, so the
	// aspect ratio can change.
	public Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
		int width = bm.getWidth();
		int height = bm.getHeight();
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		return Bitmap.createBitmap(bm, 0, 0, width, height,
				matrix, false);
	}

	// The six tick-label ids, read only by zoom mode; the other mode picks the same ids through
	// its if chain.
	int[] viewID = new int[] { R.id.slpdetail_times1, R.id.slpdetail_times2,
			R.id.slpdetail_times3, R.id.slpdetail_times4,
			R.id.slpdetail_times5, R.id.slpdetail_times6 };

	// Zoom mode labels the current bounds as they are. The other mode rebuilds the bounds around
	// sel_time and moves the clock hands to it. Both end by refreshing the clock text.
	private void refleshTimeLabels(boolean isZoom) {
		if (isZoom) {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			TextView tvDay = (TextView) findViewById(R.id.slpdetail_daytitle);
			tvDay.setText(format.format(sel_time.getTime()));
			// Five equal steps in ms, e.g. a 10-minute window labels start, +2, +4, +6, +8 and +10
			// minutes.
			float part = getTimeGap() / 5;
			SimpleDateFormat format1 = new SimpleDateFormat("HH:mm");
			for (int i = 0; i < 6; ++i) {
				TextView tv = (TextView) findViewById(viewID[i]);
				tv.setText(format1.format(new Date((long) (start_time + i
						* part))));
			}
		} else {
			// The window spans five 60 s steps centred on sel_time. For example, sel_time 23:10:00
			// gives a start of 23:07:30, labels 23:07 through 23:12 (seconds dropped) and an end
			// of 23:12:30.
			double actfactor = Math.pow(2, cur_scale);
			double oneDis = 60 * actfactor; // 秒

			int year = sel_time.get(Calendar.YEAR);
			int month = sel_time.get(Calendar.MONTH) + 1;
			int day = sel_time.get(Calendar.DAY_OF_MONTH);
			int hour = sel_time.get(Calendar.HOUR_OF_DAY);
			int minute = sel_time.get(Calendar.MINUTE);

			TextView titleView = (TextView) findViewById(R.id.slpdetail_daytitle);
			if (titleView != null && titleView instanceof TextView) {
				titleView.setText(String
						.format("%d-%02d-%02d", year, month, day));
			}
			long smalltime = (long) (sel_time.getTimeInMillis() - oneDis * 2.5
					* 1000);
			Calendar smallCal = Calendar.getInstance();
			start_time = smalltime;
			for (int idx = 0; idx < 6; idx++) {
				int viewid = R.id.slpdetail_times1;
				if (idx == 1) {
					viewid = R.id.slpdetail_times2;
				} else if (idx == 2) {
					viewid = R.id.slpdetail_times3;
				} else if (idx == 3) {
					viewid = R.id.slpdetail_times4;
				} else if (idx == 4) {
					viewid = R.id.slpdetail_times5;
				} else if (idx == 5) {
					viewid = R.id.slpdetail_times6;
				}
				smallCal.setTimeInMillis(smalltime);
				TextView timeView = (TextView) findViewById(viewid);
				if (timeView != null && timeView instanceof TextView) {
					int xhour = smallCal.get(Calendar.HOUR_OF_DAY);
					int xminute = smallCal.get(Calendar.MINUTE);
					timeView.setText(String.format("%02d:%02d", xhour, xminute));
				}
				// Only five steps are added, so smalltime finishes on the last label, which
				// becomes end_time.
				if (idx < 5)
					smalltime += 1000 * oneDis;
			}
			end_time = smalltime;
			// Before the clock exists this is skipped; addClkView later sets the hands from
			// sel_time.
			if (sleep_ClockView != null)
				sleep_ClockView.mCurTime.setHourMinute(hour, minute);
		}
		refleshClockText();
	}

	// 重新加载画图
	private void reloadChartView() {
		double[] htDouble = null;
		double[] brDouble = null;
		double[] tmDouble = null;
		int[] turnDouble = null;
		List<?> sleeps = null;
		List<SleepInfoBean> sleepLists = new ArrayList<SleepInfoBean>();
		List<SleepInfoBean> tmpLists = new ArrayList<SleepInfoBean>(sleeps_map.values());
		// The gap checks compare each sample with the previous one, so this natural order of
		// SleepInfoBean has to be by time.
		Collections.sort(tmpLists);
		Long starttm = start_time / 1000;
		Long endtm = end_time / 1000;
		Long oldTime = (long) 0;
		Long curTime = (long) 0;

		double actfactor = Math.pow(2, cur_scale);
		double oneDis = 60 * actfactor; // 秒
		// Gaps longer than a third of a step, 20 s here, are filled with zero points.
		double oneDisre = oneDis / 3; // 无数据间隔阈值
		for (int idx = 0; idx < tmpLists.size(); idx++) {
			Object oneSleepObj = tmpLists.get(idx);
			if (oneSleepObj != null && oneSleepObj instanceof SleepInfoBean) {
				try {
					SleepInfoBean onesleep = (SleepInfoBean) oneSleepObj;
					Long curtm = Long.valueOf(onesleep.getTm());
					// Both bounds are strict; a sample whose tm does not parse is dropped by the
					// catch.
					if (curtm > starttm && curtm < endtm) {
						// The first sample in range is measured from the window start, so a late
						// first sample also gets a leading gap.
						if (oldTime == 0) {
							oldTime = starttm;
							curTime = curtm;
						} else {
							curTime = curtm;
						}
						// For example, with window start 1000 and samples at 1010 and 1050: 10 s
						// is within the limit, but 40 s is not, so zero points go in at 1013 and
						// 1047.
						if (curTime - oldTime > oneDisre) { // 间隔过大时补零点
							SleepInfoBean sleep1 = new SleepInfoBean();
							sleep1.setBr("0");
							sleep1.setHit("0");
							sleep1.setDevst("0");
							sleep1.setTm("" + (oldTime + 3));
							SleepInfoBean sleep2 = new SleepInfoBean();
							sleep2.setBr("0");
							sleep2.setHit("0");
							sleep2.setDevst("0");
							sleep2.setTm("" + (curTime - 3));
							sleepLists.add(sleep1);
							sleepLists.add(sleep2);
						}
						sleepLists.add(onesleep);
						oldTime = curtm;
					}
				} catch (Exception e) {
				}
			}
		}
		// Closes the trailing gap up to the window end, e.g. from 1050 to 1300 adds zeros at 1053
		// and 1297. With no samples, oldTime stays 0, so the zeros fall at 3 and endtm−3.
		curTime = endtm;
		if (curTime - oldTime > oneDisre) {
			SleepInfoBean sleep1 = new SleepInfoBean();
			sleep1.setBr("0");
			sleep1.setHit("0");
			sleep1.setDevst("0");
			sleep1.setTm("" + (oldTime + 3));
			SleepInfoBean sleep2 = new SleepInfoBean();
			sleep2.setBr("0");
			sleep2.setHit("0");
			sleep2.setDevst("0");
			sleep2.setTm("" + (curTime - 3));
			sleepLists.add(sleep1);
			sleepLists.add(sleep2);
		}
		sleeps = sleepLists;
		if (sleeps != null && sleeps instanceof List<?>) {
			htDouble = new double[sleeps.size()];
			brDouble = new double[sleeps.size()];
			tmDouble = new double[sleeps.size()];
			turnDouble = new int[sleeps.size()];

			for (int htNum = 0; htNum < sleeps.size(); htNum++) {
				htDouble[htNum] = Double
						.parseDouble(((SleepInfoBean) sleeps.get(htNum))
								.getHit());
				brDouble[htNum] = Double.parseDouble(((SleepInfoBean) sleeps
						.get(htNum)).getBr());
				tmDouble[htNum] = Double
						.parseDouble(((SleepInfoBean) sleeps.get(htNum))
								.getTm());
				turnDouble[htNum] = 0;

				int alttype = Integer.parseInt(((SleepInfoBean) sleeps
						.get(htNum)).getDevst());
				MyLog.e(TAG, "alttype=" + alttype);

				// devst 1 or 2 sets a turn bar. 0, 6 and 7 zero both rates, which covers the
				// filler points made above.
				if (alttype == 2 || alttype == 1) { // 翻身
					turnDouble[htNum] = 1;
				}
				if (alttype == 0 || alttype == 6 || alttype == 7) { // 高度=0，不画线
					htDouble[htNum] = 0;
					brDouble[htNum] = 0;
				}
			}
		}
		if (htDouble != null || brDouble != null) {
			lineView(htDouble, brDouble, tmDouble, turnDouble);
		}
	}

	// The first tap stores today's midnight but opens the picker one day earlier; later taps
	// reopen on the last chosen day. The chosen time is stored, and the Calendar is sent as the
	// "day" extra to the report screen.
	private void initReportView() {
		View reportView = findViewById(R.id.slpdetail_btn);
		if (reportView != null) {
			reportView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					long curdate = 0;
					if (report_seltime == null) {
						report_seltime = Calendar.getInstance();
						report_seltime.set(report_seltime.get(Calendar.YEAR),
								report_seltime.get(Calendar.MONTH),
								report_seltime.get(Calendar.DAY_OF_MONTH), 0,
								0, 0);
						curdate = report_seltime.getTimeInMillis() - 24 * 3600
								* 1000;
					} else {
						curdate = report_seltime.getTimeInMillis();
					}
					DateTimePickerDialog dialog = new DateTimePickerDialog(
							SleepDetailActivity.this, curdate, true);
					dialog.setOnDateTimeSetListener(new OnDateTimeSetListener() {
						@Override
						public void OnDateTimeSet(AlertDialog dialog, long date) {
							report_seltime.setTimeInMillis(date);
							String tmpdid = intentData.getDid();
							if (tmpdid != null) {
								Intent reportIntent = new Intent(
										SleepDetailActivity.this,
										SleepReportActivity.class);
								reportIntent.putExtra("did", tmpdid);
								reportIntent.putExtra("day", report_seltime);
								startActivity(reportIntent);
							}
						}
					});
					dialog.show();
				}
			});
		}
	}

	// Requests the device's push data only when it has none loaded yet.
	private void getDevicePushData() {
		if (intentData != null && intentData.pushs == null) {
			intentData.getPushData(null);
		}
	}
}
