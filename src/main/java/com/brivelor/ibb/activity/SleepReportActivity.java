/*
 * Shows one device's sleep report for one day. onCreate reads the device id and the day from the
 * intent and posts a request; the HTTP callback parses the reply into sleep_report and passes a
 * status code to report_handler. The handler then renders the report, a no-data or no-report
 * message, or a failure toast. Rendering colours the header by score, draws an AChartEngine line
 * chart of hits and leave periods, and fills the hint texts. A title-bar popup takes a screenshot
 * and shares it, or opens device screens. intentData, cur_day and sleep_report are shared state
 * that must be set before the view methods read them.
 */
package com.brivelor.ibb.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivelor.ibb.Config;
import com.brivelor.ibb.MyApplication;
import com.brivelor.ibb.R;
import com.brivelor.ibb.activity.shortCut.BaseActivity;
import com.brivelor.ibb.adapter.PopWindowAdapter;
import com.brivelor.ibb.bean.DiscoverListBean;
import com.brivelor.ibb.bean.PopWindowBean;
import com.brivelor.ibb.bean.SleepReportBean;
import com.brivelor.ibb.bean.SleepReportHitBean;
import com.brivelor.ibb.bean.SleepReportLeaveBean;
import com.brivelor.ibb.dialog.DialogFactory;
import com.brivelor.ibb.net.HttpPostData;
import com.brivelor.ibb.net.HttpRequestResultCallback;
import com.brivelor.ibb.tools.ImageUtils;
import com.brivelor.ibb.tools.ParamsUtils;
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
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer.FillOutsideLine;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SleepReportActivity extends BaseActivity {

	/**
	 * Request code for SettingSleepActivity; onActivityResult matches on it to take the renamed
	 * device title.
	 */
	public static final int REQUESTCODE = 10086;

	private Dialog   					load_Dialog = null;
	private RelativeLayout 				bar;

	/**
	 * Either null or the popup most recently built by initmPopupWindowView; the touch listener
	 * nulls it after dismissing.
	 */
	private PopupWindow 				popupwindow;

	private TextView tx_TopBarTitle = null;

	private ImageView main_left_icon = null;
	private ImageView main_right_icon = null;

	/**
	 * Device looked up in MyApplication.share_devices by the intent's "did"; stays null when the
	 * extra is missing or unknown, and then no report is requested.
	 */
	private DiscoverListBean 			intentData;
	private Calendar	 				cur_day;

	private List<PopWindowBean> 		popWindowList = null;
	private PopWindowAdapter 			popWindowAdapter = null;

	/**
	 * Renderer and dataset are created once and reused; addChartView clears both before refilling
	 * them so repeated calls do not stack series.
	 */
	private XYMultipleSeriesRenderer 	share_renderer;
	private XYMultipleSeriesDataset 	share_dataset;

	// 分享
	private IWXAPI api;
	private static final String APP_ID = "YOUR_WX_APP_ID";
	private static final int THUMB_SIZE = 150;

	/**
	 * Written by getReportDataCallBack on a successful reply and read by initReportView,
	 * loadChart, loadHint and the sub-report button.
	 */
	private SleepReportBean 			sleep_report;

	// SleepReportActivity 获取报告数据
	private static final int SLEEPDATA_FINISH = 20011;
	private static final int SLEEPDATA_NODATA = 20012;
	private static final int SLEEPDATA_NOREPORT = 20013;
	/**
	 * Parses the report reply. Field "z" is the status: 1 carries a report, 44 means no data and
	 * 45 means no report. Any other value, a parse exception or a failed request leaves msg.what
	 * at 0; the handler then shows the request_fail toast and dismisses the loading dialog.
	 */
	HttpRequestResultCallback getReportDataCallBack = new HttpRequestResultCallback() {

		@Override
		public void requestSuccess(String urlStr, String resultStr) {
			JSONTokener jsonParser = new JSONTokener(resultStr);
			Message msg = new Message();
			try {
				JSONObject jo = (JSONObject) jsonParser.nextValue();
				int isok = jo.getInt("z");
				if(isok == 1){
					// calculateResult runs here, on the reply path, so the bean is complete before
					// the handler posts SLEEPDATA_FINISH and the views read total_score.
					sleep_report	= SleepReportBean.objectFromString(jo);
					sleep_report.calculateResult();

					msg.what = SLEEPDATA_FINISH;
				}
				else if(isok == 44) msg.what = SLEEPDATA_NODATA;
				else if(isok == 45) msg.what = SLEEPDATA_NOREPORT;
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The result is routed through report_handler so that every view update runs on the
			// thread that created the handler, not on the thread that delivered the reply.
			report_handler.sendMessage(msg);
		}

		@Override
		public void requestFail(String urlStr, int errCode, int httpResponseCode, String errMsg) {
			// An empty Message has what == 0, which reaches the handler's default branch.
			report_handler.sendMessage(new Message());
		}
	};

	/**
	 * The loading dialog is cancelled for every message, including the failure case, so the
	 * spinner never stays up once a reply or a failure has been handled.
	 */
	private Handler  report_handler  = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if(report_handler != null){
				switch (msg.what) {
					case SLEEPDATA_FINISH:		initReportView();			break;
					case SLEEPDATA_NODATA:		initNoDataView();			break;
					case SLEEPDATA_NOREPORT:	initNoReportView();			break;
					default :
						Toast.makeText(SleepReportActivity.this, R.string.request_fail, Toast.LENGTH_SHORT).show();
						break;
				}

				if(load_Dialog != null)		load_Dialog.cancel();
			}
		}
	};

	//初始化分享
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The WeChat API is created and registered before initView and initData, so api is ready
		// when a share item is tapped. initView must run before initData, because initData writes
		// to tx_TopBarTitle and getReportData needs load_Dialog.
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.sleepreport_layout);
		api = WXAPIFactory.createWXAPI(this, APP_ID, true);
		api.registerApp(APP_ID);
		initView();
		initData();
	}

	// initView
	private void initView() {
		load_Dialog				= DialogFactory.createDialogForLoadingSameStyle(this);
		bar						= (RelativeLayout)this.findViewById(R.id.bar);							//标题栏
		tx_TopBarTitle			= (TextView)this.findViewById(R.id.tx_TopBarTitle);
		
		main_left_icon = (ImageView) findViewById(R.id.main_left_icon);
		main_left_icon.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		main_right_icon = (ImageView) findViewById(R.id.main_right_icon);
		main_right_icon.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The same icon toggles the menu: a tap while the popup is showing closes it, and
				// any other tap builds a fresh popup.
				if (popupwindow != null && popupwindow.isShowing()) {
					popupwindow.dismiss();
				}else {
					initmPopupWindowView();
					// Shifting the drop-down left by a quarter of the bar width keeps the popup,
					// which is half the bar width plus 120 px wide, on screen below the icon.
					int x = bar.getWidth()/4;
					popupwindow.showAsDropDown(main_right_icon, -x, 0);
				}
			}
		});
	}

	/**
	 * Builds a new popup each time it is opened, with a list of share targets. Each row's type
	 * string picks the action in the item listener. The popup is focusable and outside-touchable,
	 * and the BitmapDrawable background is what lets an outside touch dismiss it.
	 */
	public void initmPopupWindowView() {
		View customView = getLayoutInflater().inflate(R.layout.popwindow_view,null, false);
		int width = bar.getWidth()/2 + 120;
		popupwindow = new PopupWindow(customView, width , LayoutParams.MATCH_PARENT, true);
		popupwindow.setOutsideTouchable(true);
		popupwindow.setBackgroundDrawable(new BitmapDrawable());
		// Any touch on the popup's own view dismisses it and clears the field, so the next icon
		// tap builds a new one.
		customView.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (popupwindow != null && popupwindow.isShowing()) {
					popupwindow.dismiss();
					popupwindow = null;
				}
				return false;
			}
		});
		ListView listview = (ListView) customView.findViewById(R.id.listView_select);
		listview.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Dispatches on the row's type with trim applied. "nao", "weixin" and "friend" go
				// to shareImage. "share" and "setting" open device screens only when intentData
				// has a device id.
				if ("nao".equals(popWindowList.get(position).getType().trim())) {
					shareImage("nao");
				} else if ("weixin".equals(popWindowList.get(position).getType().trim())) {
					shareImage("weixin");
				} else if ("friend".equals(popWindowList.get(position).getType().trim())) {
					shareImage("friend");
				} else if ("share".equals(popWindowList.get(position).getType().trim())) {
					String tmpdid = intentData.getDid();
					if(tmpdid != null){
						Intent shareToFriends = new Intent(SleepReportActivity.this, ShareDevieToFriendsActivity.class);
						shareToFriends.putExtra("did", tmpdid);
						startActivity(shareToFriends);
					}
				} else if ("setting".equals(popWindowList.get(position).getType().trim())) {
					String tmpdid = intentData.getDid();
					if(tmpdid != null){
						Intent  settingCall	= new Intent(SleepReportActivity.this, SettingSleepActivity.class);
						settingCall.putExtra("did", tmpdid);
						// Started for a result so that a device name changed in settings comes
						// back through onActivityResult.
						startActivityForResult(settingCall, REQUESTCODE);
					}
				}
				if(popupwindow != null)		popupwindow.dismiss();
			}
		});
		// Only three rows are added, so the menu shows the memory share, the WeChat timeline share
		// and the WeChat chat share, in that order.
		popWindowList = new ArrayList<PopWindowBean>();
		PopWindowBean bean = new PopWindowBean("nao", R.drawable.share_nao, "分享截屏到记忆");
		popWindowList.add(bean);
		PopWindowBean bean1 = new PopWindowBean("friend", R.drawable.share_friend,"分享截屏到微信朋友圈");
		popWindowList.add(bean1);
		PopWindowBean bean2 = new PopWindowBean("weixin", R.drawable.share_weixin, "分享截屏到微信聊天");
		popWindowList.add(bean2);
		popWindowAdapter = new PopWindowAdapter(this, popWindowList);
		listview.setAdapter(popWindowAdapter);
	}

	private void shareImage(final String type) {
		// The WeChat targets are gated on WeChat being installed; "nao" only opens an in-app
		// activity and needs no WeChat.
		if (!"nao".equals(type) && api.isWXAppInstalled() == false) {
			Toast.makeText(this, R.string.tip_wx_notinstall,	Toast.LENGTH_SHORT).show();
		} else {
			// The screenshot is taken asynchronously; the share work happens in onComplete once
			// the bitmap exists.
			UIHelper.addScreenShot(this, new ScreenShotView.OnScreenShotListener() {
				@SuppressLint("NewApi")
				@Override
				public void onComplete(Bitmap bm) {

					String mCutImagePath = ScreenShotView.TEMP_SHARE_FILE_NAME;
					if(type.equals("friend") || type.equals("weixin")) {
						WXImageObject imgObj 	= new WXImageObject();
						imgObj.setImagePath(mCutImagePath);
						WXMediaMessage msg 		= new WXMediaMessage();
						msg.mediaObject 		= imgObj;
						// The WeChat path reads the image back from TEMP_SHARE_FILE_NAME, scales
						// it to a 150 x 150 thumbnail and recycles the full bitmap. The message
						// itself carries the file path, not the pixels.
						Bitmap bmp 				= BitmapFactory.decodeFile(mCutImagePath);
						Bitmap thumbBmp 		= Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
						bmp.recycle();
						msg.thumbData 			= weiXinUtil.bmpToByteArray(thumbBmp, true);
						SendMessageToWX.Req req = new SendMessageToWX.Req();
						req.transaction 		= buildTransaction("img");
						req.message 			= msg;	
						// "friend" posts to the Moments timeline and "weixin" sends to a chat
						// session.
						if(type.equals("friend"))   req.scene = SendMessageToWX.Req.WXSceneTimeline;	// 分享到朋友圈
						else 						req.scene = SendMessageToWX.Req.WXSceneSession;	// 分享到微信好友
						api.sendReq(req);
					}
					else if (type.equals("nao")){
						Intent intent = new Intent(SleepReportActivity.this, MemoryPublishContentActivity.class);
						intent.putExtra("SELECT_PHOTO_PATH", mCutImagePath);
						try {
							// The screenshot is written to the temporary share file at quality 100
							// before the publish screen opens, so SELECT_PHOTO_PATH points at the
							// current capture.
							ImageUtils.saveImageToSD(SleepReportActivity.this, ScreenShotView.TEMP_SHARE_FILE_NAME, bm, 100);
						} catch (IOException e) {
							e.printStackTrace();
						}
						startActivity(intent);
					}
				}

			});
		}
	}

	/**
	 * Builds a per-request transaction id from the type and the current millisecond clock, for
	 * example "img" followed by that number. A null type gives the bare number.
	 */
	private String buildTransaction(final String type) {  
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();  
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (REQUESTCODE == requestCode) {
			switch (resultCode) {
			case RESULT_OK:
				// On RESULT_OK the settings screen returns the device name, and it replaces the
				// date title.
				String name 		=	data.getStringExtra("deviceName");
				tx_TopBarTitle.setText(name);
				break;
			default:
				break;
			}
		}
	}

	@SuppressLint("DefaultLocale")
	private void initData(){
		if(main_left_icon != null)		main_left_icon.setImageDrawable(getResources().getDrawable(R.drawable.img_back_on));
		if(main_right_icon != null)		main_right_icon.setImageDrawable(getResources().getDrawable(R.drawable.more_button_status));

		String tmpdid = getIntent().getStringExtra("did");
		// A missing "did" leaves intentData null, and the guard below then skips the request.
		if(tmpdid != null)		intentData = MyApplication.share_devices.get(tmpdid);

		cur_day = (Calendar)(getIntent().getSerializableExtra("day"));
		String titleStr;
		// The title and the request both need the day and the device. Without either, the bar
		// keeps its layout title and no request is sent.
		if((cur_day != null && cur_day instanceof Calendar) && (intentData != null && intentData instanceof DiscoverListBean)){
			// Calendar.MONTH is zero-based, hence the +1. For 5 March the result is "3", the month
			// string, "5", the day string and the report string.
			titleStr = String.format("%d%s%d%s%s",
					(cur_day.get(Calendar.MONTH) + 1), getString(R.string.slpreport_title_month),
					cur_day.get(Calendar.DAY_OF_MONTH), getString(R.string.slpreport_title_day),
					getString(R.string.slpreport_title_report));

			tx_TopBarTitle.setText(titleStr);

			getReportData();
		}
	}
	/**
	 * Shows the loading dialog, then posts uid, seq (the device id) and day (cur_day in whole
	 * seconds since the epoch, millis / 1000) to the sleep report endpoint. The reply arrives in
	 * getReportDataCallBack.
	 */
	private void getReportData(){
		if(load_Dialog != null){
			load_Dialog.show();

			String UID = MyApplication.APP_USER.getId();
			if(UID != null){
				Map<String, String>  map 	= new HashMap<String, String>();
				map.put("uid", UID);
				map.put("seq", intentData.getDid());
				map.put("day", String.valueOf(cur_day.getTimeInMillis() / 1000));

				HttpPostData.getInstance().asyncUploadStr(Config.host_GetSleepReport, ParamsUtils.toPostStr(map), getReportDataCallBack);
			}
		}
	}

	/**
	 * 设置报告数据
	 */
	private void initReportView(){
		// The three report views, the same ones initNoDataView and initNoReportView use, are
		// toggled together: the score and chart layouts are shown and the empty-text view is
		// hidden.
		LinearLayout    upLayout 	= (LinearLayout) findViewById(R.id.slpreport_uplayout);
		RelativeLayout  downLayout 	= (RelativeLayout) findViewById(R.id.slpreport_downlayout);
		TextView 		txtView		= (TextView) findViewById(R.id.slpreport_emptytxt);

		if(upLayout != null && downLayout != null && txtView != null){
			upLayout.setVisibility(RelativeLayout.VISIBLE);
			downLayout.setVisibility(RelativeLayout.VISIBLE);
			txtView.setVisibility(RelativeLayout.GONE);

			TextView totalScoreTxt	= (TextView) findViewById(R.id.slpreport_totalscore);
			if(totalScoreTxt != null && totalScoreTxt instanceof TextView){
				totalScoreTxt.setText(String.valueOf(sleep_report.total_score));
			}

			// 设置上方背景颜色
			int color = getScoreColor(sleep_report.total_score, 100, 60, 255);
			upLayout.setBackgroundColor(color);

			// 填充图表和提示
			loadChart();
			loadHint();
		}
	}

	/**
	 * Hides both report layouts and shows the empty text with the no-report message;
	 * initNoDataView does the same with the no-data message.
	 */
	private void initNoReportView(){
		LinearLayout    upLayout 	= (LinearLayout) findViewById(R.id.slpreport_uplayout);
		RelativeLayout  downLayout 	= (RelativeLayout) findViewById(R.id.slpreport_downlayout);
		TextView 		txtView		= (TextView) findViewById(R.id.slpreport_emptytxt);

		if(upLayout != null && downLayout != null && txtView != null){
			upLayout.setVisibility(RelativeLayout.GONE);
			downLayout.setVisibility(RelativeLayout.GONE);
			txtView.setVisibility(RelativeLayout.VISIBLE);
			txtView.setText(getString(R.string.slpreport_noreport));
		}
	}

	private void initNoDataView(){
		LinearLayout    upLayout 	= (LinearLayout) findViewById(R.id.slpreport_uplayout);
		RelativeLayout  downLayout 	= (RelativeLayout) findViewById(R.id.slpreport_downlayout);
		TextView 		txtView		= (TextView) findViewById(R.id.slpreport_emptytxt);

		if(upLayout != null && downLayout != null && txtView != null){
			upLayout.setVisibility(RelativeLayout.GONE);
			downLayout.setVisibility(RelativeLayout.GONE);
			txtView.setVisibility(RelativeLayout.VISIBLE);
			txtView.setText(getString(R.string.slpreport_nodata));
		}
	}

	/**
	 * 根据分数计算颜色
	 * @param curScore		当前分数
	 * @param totalScore	总分数
	 * @param midScore		中间分数
	 * @param alpha 		透明度  255 不透明
	 * @return 颜色值
	 */
	public static int getScoreColor(double curScore, double totalScore, double midScore, int alpha) {
		float minGreenR = 100;
		float minGreenG = 219;
		float minGreenB = 151;
		float maxGreenR = 159;
		float maxGreenG = 247;
		float maxGreenB = 196;
		
		float maxRedR = 247;
		float maxRedG = 159;
		float maxRedB = 158;
		float minRedR = 220;
		float minRedG = 100;
		float minRedB = 101;
		
		double curColR, curColG, curColB;

		double curScale = (curScore-midScore)/(totalScore-midScore);

		if(curScore>=midScore){
			//中间分数以上 渐变绿色
			curColR = maxGreenR - (maxGreenR - minGreenR) * curScale;
			curColG = maxGreenG - (maxGreenG - minGreenG) * curScale;
			curColB = maxGreenB - (maxGreenB - minGreenB) * curScale;
		}
		else{
			//中间分数以下 渐变红色
			curColR = minRedR + (maxRedR - minRedR) * curScale;
			curColG = minRedG + (maxRedG - minRedG) * curScale;
			curColB = minRedB + (maxRedB - minRedB) * curScale;
		}

		return Color.argb(alpha, (int)curColR, (int)curColG, (int)curColB);
	}

	/**
	 * 设置报告图表
	 */
	public void loadChart() {
		if(sleep_report != null && sleep_report.sleep_hits != null && sleep_report.sleep_hits.size() > 0){

			// One point per hit, plus a start and an end point for each leave that lies between two
			// hits. Both arrays share the index ptNum, so the x value (seconds) and the y value
			// (hits) stay paired for addChartView.
			double  htDouble[]  = new double[sleep_report.sleep_hits.size() + 2 * sleep_report.sleep_leaves.size()];
			double  tmDouble[]	= new double[htDouble.length];

			int htNum = 0, curidx = 0, ptNum = 0;
			SleepReportHitBean onehit;
			// Leaves are consumed in list order, starting at index 0. A leave is only tried
			// against the hit pairs that follow it, so the leaves must be sorted by time to all be
			// placed.
			SleepReportLeaveBean curleave = getcurLeave(curidx++);
			long curtime, leavestarttime, leaveendtime, nexttime;
			SleepReportHitBean nexthit;
			for (; htNum < sleep_report.sleep_hits.size(); htNum++) {
				onehit = sleep_report.sleep_hits.get(htNum);
				if(onehit != null && onehit instanceof SleepReportHitBean){
					curtime = onehit.hTime.getTimeInMillis() / 1000;
					htDouble[ptNum] = onehit.hits;
					tmDouble[ptNum++] = curtime;

					if(curleave != null && curleave instanceof SleepReportLeaveBean){
						leavestarttime = curleave.start_time.getTimeInMillis() / 1000;
						leaveendtime   = curleave.end_time.getTimeInMillis() / 1000;
						
						// 离席时段是否落在当前点和下一点之间
						if(htNum + 1 < sleep_report.sleep_hits.size()) {
							nexthit = sleep_report.sleep_hits.get(htNum + 1);
							if (nexthit != null && nexthit instanceof SleepReportHitBean) {
								nexttime = nexthit.hTime.getTimeInMillis() / 1000;

								// A leave is placed only if it lies strictly between this hit and
								// the next. For hits at 100 s, 200 s and 300 s and a leave from
								// 120 s to 180 s, the points are (100,h0), (120,0), (180,0),
								// (200,h1), (300,h2). A leave that does not fit stays current and
								// is tried against the next pair.
								if(leavestarttime > curtime && leaveendtime < nexttime){
									// 离席数据全部为0
									// 开始
									htDouble[ptNum] = 0;
									tmDouble[ptNum++] = leavestarttime;
									// 离开
									htDouble[ptNum] = 0;
									tmDouble[ptNum++] = leaveendtime;

									curleave = getcurLeave(curidx++);
								}
							}
						}
					}
				}
			}

			if(htDouble == null && tmDouble == null)	return;
			
			// Leaves that were never placed leave unused slots at the end of the arrays, so both
			// are trimmed to ptNum before charting.
			addChartView(Arrays.copyOf(htDouble, ptNum), Arrays.copyOf(tmDouble, ptNum));
		}
	}

	/**
	 * Returns the leave at curidx, or null once the index passes the end of the list or the entry
	 * is null. A null ends leave insertion for the rest of the hits.
	 */
	private SleepReportLeaveBean getcurLeave(int curidx){
		if(sleep_report != null && sleep_report.sleep_leaves.size() > 0 && curidx < sleep_report.sleep_leaves.size()){
			SleepReportLeaveBean leave = sleep_report.sleep_leaves.get(curidx);
			if(leave != null && leave instanceof SleepReportLeaveBean){

				return leave;
			}
		}

		return null;
	}

	/**
	 * 加载折线chart
	 * @param htDouble 点值
	 * @param timeDouble 时间
	 */
	public void addChartView(double[] htDouble, double[] timeDouble) {
		// 名称
		String[] titles 			= new String[] { "" };
		int length 					= htDouble.length;
		// X坐标
		List<double[]> xTimes 		= new ArrayList<double[]>();
		xTimes.add(timeDouble);

		List<double[]> values 		= new ArrayList<double[]>();
		values.add(htDouble);

		XYSeriesRenderer r;
		if (share_renderer == null) {
			share_renderer = new XYMultipleSeriesRenderer(1);
		}
		share_renderer.removeAllRenderers();
		XYMultipleSeriesRenderer renderer = share_renderer;
		renderer.setPointSize(5f);
		renderer.setMargins(new int[] {
				0, -10, -10, 0});

		r	 = new XYSeriesRenderer();
		r.setColor(Color.parseColor("#7FFFFFFF"));
		r.setPointStyle(PointStyle.POINT);
		FillOutsideLine fill = new FillOutsideLine(FillOutsideLine.Type.BELOW);
		fill.setColor(Color.parseColor("#33FFFFFF"));
		r.addFillOutsideLine(fill);
		renderer.addSeriesRenderer(r);
		renderer.setYAxisMin(0,0);
		renderer.setYAxisMax(120,0);
		renderer.setShowLegend(false);
		// This later setMargins call replaces the earlier one, so the negative top margin of -200
		// is the one in effect.
		renderer.setMargins(new int[] { -200, -10, -25, -10 });
		renderer.setZoomButtonsVisible(false);
		renderer.setPanEnabled(false,false);
		renderer.setZoomEnabled(false,false);
		renderer.setZoomLimits(new double[] { 0, 200, 0,200 });
		renderer.setZoomRate(1.05f);
		renderer.setLabelsColor(Color.TRANSPARENT);
		renderer.setAxesColor(Color.TRANSPARENT);
		renderer.setBackgroundColor(Color.parseColor("#00F5F4EF"));
		renderer.setMarginsColor(Color.parseColor("#00F5F4EF"));
		int length1 					;
		if (share_dataset == null) {
			share_dataset = new XYMultipleSeriesDataset();
		}
		XYMultipleSeriesDataset dataset = share_dataset;
		share_dataset.clear();
		XYSeries series												;
		length1 	= titles.length;
		String title ;
		double[] v;  
		double[] s			;

		for (int i = 0; i < length1; i++) {
			title 	= titles[i];
			series 	= new XYSeries(title,0);
			s 		= xTimes.get(i);
			v 		= values.get(i);
			int seriesLength = s.length;
			for (int k = 0; k < seriesLength; k++) {
				// xTimes and values are paired by index, so point k takes its x from timeDouble[k]
				// and its y from htDouble[k]; both arrays must be the same length.
				series.add(s[k], v[k]);
			}
			dataset.addSeries(series);
		}
		RelativeLayout chartLayout	= (RelativeLayout) findViewById(R.id.slpreport_totalchart);
		if(chartLayout != null){
			String[] types 					= new String[] { "Line" };
			GraphicalView Gview 			= ChartFactory.getCombinedXYChartView(this, dataset, renderer, types);
			Gview.setBackgroundColor(Color.parseColor("#00292C2F"));

			// Clearing the layout first keeps a single chart view when the report is rendered
			// again.
			chartLayout.removeAllViewsInLayout();
			chartLayout.addView(Gview);
		}
	}

	/**
	 * 加载提示内容
	 */
	public void loadHint() {
		TextView scoreTxt	= (TextView) findViewById(R.id.slpreport_scorehint);
		TextView subScoreTxt= (TextView) findViewById(R.id.slpreport_scorehinttxt);
		if(scoreTxt != null	&& scoreTxt instanceof TextView && subScoreTxt != null && subScoreTxt instanceof TextView){
			// The text turns green at 60, the same midpoint getScoreColor uses. Below that it
			// stays the red base colour (220,100,101).
			int txtColor = Color.rgb(220, 100, 101);
			if (sleep_report.total_score >= 60) {
				txtColor = Color.rgb(42, 181, 100);
			}
			scoreTxt.setTextColor(txtColor);
			subScoreTxt.setTextColor(txtColor);
			scoreTxt.setText(String.format("%s%d%s",
					getString(R.string.slpreport_txtscore),
					sleep_report.total_score,
					getString(R.string.slpreport_scoreunit)));

			// Hint tiers: 80 and up, 60 to 79, 40 to 59, and below 40. A score of 75 shows hint 2
			// in green.
			if(sleep_report.total_score >= 80){
				subScoreTxt.setText(getString(R.string.slpreport_txthint1));
			}
			else if(sleep_report.total_score >= 60){
				subScoreTxt.setText(getString(R.string.slpreport_txthint2));
			}
			else if(sleep_report.total_score >= 40){
				subScoreTxt.setText(getString(R.string.slpreport_txthint3));
			}
			else{
				subScoreTxt.setText(getString(R.string.slpreport_txthint4));
			}
		}

		Button subreportbtn	= (Button) findViewById(R.id.slpreport_subreportbtn);
		// The button is only wired once a report has loaded. It passes the device id and the
		// parsed sleep_report bean to the sub-report screen.
		subreportbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String tmpdid = intentData.getDid();
				if(tmpdid != null){
					Intent  reportIntent = new Intent(SleepReportActivity.this, SleepSubReportActivity.class);
					reportIntent.putExtra("did", tmpdid);
					reportIntent.putExtra("report", sleep_report);
					startActivity(reportIntent);
				}
			}
		});
	}
}
