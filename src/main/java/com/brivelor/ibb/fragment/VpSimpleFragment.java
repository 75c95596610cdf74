/*
 * Shows one device as a pager page: the constructor's DiscoverListBean picks a layout for call,
 * sleep ("slp"), camera ("cam") or voice ("voi") devices, and any other type gets a blank page.
 * Timer, socket, HTTP, camera and message-center callbacks arrive on their own threads, so each
 * posts a Message to the single handler, which updates the views. A sleep page sends a heartbeat
 * over the shared socket every four seconds. Each reply for this did shifts fixed-length rolling
 * lists that are redrawn as a combined chart. Visibility changes drive start and stop: a sleep
 * page stops 30 seconds after it is hidden, and a camera page stops its channel at once.
 */
package com.brivelor.ibb.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.brivelor.ibb.AppMessageCenter;
import com.brivelor.ibb.Config;
import com.brivelor.ibb.MessageInterface;
import com.brivelor.ibb.MyApplication;
import com.brivelor.ibb.R;
import com.brivelor.ibb.activity.CameraDetailActivity;
import com.brivelor.ibb.activity.DiscoverCallDetailActivity;
import com.brivelor.ibb.activity.MainActivity;
import com.brivelor.ibb.activity.SleepDetailActivity;
import com.brivelor.ibb.adapter.DiscoverCallAdapter;
import com.brivelor.ibb.adapter.DiscoverSpeechAdapter;
import com.brivelor.ibb.bean.CallDetailBean;
import com.brivelor.ibb.bean.DiscoverListBean;
import com.brivelor.ibb.bean.MyCamera;
import com.brivelor.ibb.bean.SleepDetailBySocketBean;
import com.brivelor.ibb.bean.SleepInfoBean;
import com.brivelor.ibb.bean.SpeechInfoBean;
import com.brivelor.ibb.bean.SpeechTimingBean;
import com.brivelor.ibb.customview.AcharEngineTool;
import com.brivelor.ibb.customview.RoundImageView;
import com.brivelor.ibb.datas.GetDiscoverCallData;
import com.brivelor.ibb.datas.GetSleepInfoData;
import com.brivelor.ibb.net.HttpPostData;
import com.brivelor.ibb.net.HttpRequestResultCallback;
import com.brivelor.ibb.socket.IbbSocketClient;
import com.brivelor.ibb.socket.IbbSocketMessageListener;
import com.brivelor.ibb.socket.IbbSocketStateListener;
import com.brivelor.ibb.tools.MyLog;
import com.brivelor.ibb.tools.ParamsUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.json.JSONObject;
import org.json.JSONTokener;

@SuppressLint({ "InflateParams", "HandlerLeak" })
public class VpSimpleFragment extends Fragment implements
		GetDiscoverCallData.DataSourceCallBack, GetSleepInfoData.DataSourceSleepCallBack, MessageInterface,
		IbbSocketStateListener, IRegisterIOTCListener {

	public static final String BUNDLE_OBJECT = "object";
	// Handler code that carries a replacement DiscoverListBean in msg.obj, sent through recvMsg
	// from the message center.
	public static final int MODIFY = 10099;
	public static final String TAG = "VpSimpleFragment";
	// Used both as a handler code that reloads call details and as the result code a detail
	// activity returns with a new picture.
	public static final int Refresh = 10088;
	// Handler code posted by the heartbeat timer on every tick.
	public static final int Sleep_Heart = 100000;
	// Seconds between heartbeats; it also spaces the seeded time axis and sets the 8-second
	// freshness window in showChartView.
	public static final int sleep_refreshTime = 4;
	// Number of samples kept in each rolling list and the number of x-axis labels.
	public static final int page_count = 50;

	protected boolean isCreated = false;
	// Cached page view, reused across onCreateView calls; only camera pages drop it in
	// onDestroyView.
	private View rootView;

	// call
	private ListView callList;
	// Replaced with a new list on each Request_Success, together with a new adapter.
	private ArrayList<CallDetailBean> callDetailDatas;
	private DiscoverCallAdapter callAdapter;
	private GetDiscoverCallData callDetailData;
	private RoundImageView big_device_img;
	// Device id taken from the bean; socket replies for other devices and updateCallDevice calls
	// for other ids are ignored by comparing against it.
	public String did  = null;
	
	// Fixed name and password used when a new MyCamera is built in connectToCamera.
	private static final String DEF_NAME = "root";
	private static final String DEF_PWD = "root";

	private LinearLayout lineChar;
	// The four rolling windows hold page_count entries each, oldest at index 0, and are seeded on
	// first use in showChartView.
	private ArrayList<Integer> ht_list = null;
	private ArrayList<Integer> br_list = null;
	private ArrayList<Long> tm_list = null;
	private ArrayList<Integer> turn_list = null;
	// Kept while it is still attached to lineChar so later samples repaint it instead of building
	// a new chart.
	private GraphicalView Gview;

	private RelativeLayout speechLayout;
	private ListView speechList;
	private DiscoverSpeechAdapter speechAdapter;

	// video
	public MyCamera mCamera;
	// Camera UID, derived from did by dropping its first six characters.
	private String cam_id;
	private String cam_name;
	private String cam_password;

	private static final int FAIL = 10013;
	private static final int MSG_RECEIVE = 10014;
	private static final int CAM_RECEIVE = 10015;
	private static final int SLEEPDEVICEINFO = 10011;
	private static final int SPEECH_TIMINGINFO = 10016;
	public static final int Request_Success = 1001;

	// Defaults to "" so the equals checks in callbacks still work on a page made by the
	// no-argument constructor.
	private String type = "";
	// Non-null while the heartbeat runs; start checks it so repeated calls do not add a second
	// timer.
	private Timer timer = null;
	// Dataset and renderer are built once and reused, and the dataset is cleared and refilled on
	// each redraw.
	private XYMultipleSeriesDataset share_dataset;
	private XYMultipleSeriesRenderer share_renderer;
	// Mirrors the visibility hint; showChartView builds chart arrays only while it is true.
	private boolean is_showing = false;
	// Latest socket sample for this did, stamped with the local receipt time in seconds rather
	// than a device time.
	private SleepDetailBySocketBean last_sleep = null;
	
	private ImageView thumb_img;
	String pic = null;
	
	private ImageView connect_status_icon;
	private TextView connect_status_text;
	
	private ImageView electric_icon;//电池电量
	
	private TextView sleep_titleView;
	// Last alt string received; the posted chart redraw reads it to set the sleep title.
	String alt;
	
	// Set in start and nulled in stop; sendMessageToServer sends nothing while it is null.
	private IbbSocketClient socketClient;
	// Non-null only when the page's item is a SpeechInfoBean.
	private SpeechInfoBean cur_SpeechInfo;

	// All UI updates run here, on the thread that built the fragment, instead of on the timer,
	// socket, HTTP or camera threads that post them.
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MODIFY:
				// Swaps in the new device bean and reloads only the avatar; the rest of the page
				// is not rebuilt.
				discoverListItem = (DiscoverListBean) msg.obj;
				loadingIcon(discoverListItem.getPic());
				break;
			case Refresh:
				callDetailData = new GetDiscoverCallData(getActivity());
				callDetailData.getCallDetailAction("", "",discoverListItem.getDid());
				callDetailData.setCallBack(VpSimpleFragment.this);
				break;
				
			case Sleep_Heart:
				// Heartbeats are skipped while no user is logged in, but the timer keeps ticking.
				if(MyApplication.APP_USER!=null){
					sendMessageToServer();
				}	
				break;
			case Request_Success:
				// A fresh list and adapter are made on every reply. When datas is null the field
				// is emptied, but the ListView keeps its old adapter.
				callDetailDatas = new ArrayList<CallDetailBean>();
				ArrayList<CallDetailBean> datas = (ArrayList<CallDetailBean>) msg.obj;
				if(datas!=null){
					callDetailDatas.addAll(datas);
					callAdapter = new DiscoverCallAdapter(getActivity(), callDetailDatas,did);
					MyLog.e(TAG,(callList==null)+"");
					MyLog.e(TAG,(callAdapter==null)+"");
					// callList is found only by initCallView, so on other page types the new
					// adapter is not attached.
					if (callList != null) {
						callList.setAdapter(callAdapter);
						callAdapter.notifyDataSetChanged();
					}
				}			
				break;

			case CAM_RECEIVE:
				// A queued status (the disconnect report) may reach a removed page.
				if (getActivity() == null)
					return;
				// msg.obj is the boxed connection state from receiveSessionInfo; connecting maps
				// to the weak icon, connected to strong, and failed or any other state to
				// break_line.
				int status = (Integer) msg.obj;
				if (status == Camera.CONNECTION_STATE_CONNECTING){
					connect_status_icon.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.weak));
					connect_status_text.setText(getString(R.string.connecting));
				}				 
				else if (status == Camera.CONNECTION_STATE_CONNECTED){
					connect_status_icon.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.strong));
					connect_status_text.setText(getString(R.string.connected));
					
				}
				else if (status == Camera.CONNECTION_STATE_CONNECT_FAILED){
					connect_status_icon.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.break_line));
					connect_status_text.setText(getString(R.string.notConnect));
				}
				else{
					connect_status_icon.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.break_line));
					connect_status_text.setText(getString(R.string.notConnect));
				}
				break;

			case MSG_RECEIVE:
				// Only logged; the chart is driven directly from the socket listener instead.
				SleepDetailBySocketBean bean = (SleepDetailBySocketBean) msg.obj;
				MyLog.d("SleepDetailActivity", "bean.getDid() === "+ bean.getDid());
			
				break;
				
			case SPEECH_TIMINGINFO:
				// Posted after the timing callback has replaced cur_SpeechInfo's timings;
				// speechAdapter is created only in initSpeechView.
				speechAdapter.notifyDataSetChanged();
				break;

			}
		}

	};

	// Chart type for each series index of the combined chart: heart rate as a line, breathing as a
	// cubic curve and turns as bars.
	final String[] types = { "Line", "Cubic", "Bar" };

	// Posted 30 seconds after a sleep page is hidden, so a quick swipe away and back cancels it
	// before the socket and timer are torn down.
	Runnable stopTask = new Runnable() {

		@Override
		public void run() {

			stop();

		}
	};

	// 睡眠监听
	private IbbSocketMessageListener sleepDesposeListener = new IbbSocketMessageListener() {

		@Override
		public boolean supportCommand(short cmd) {
			if (cmd == IbbSocketClient.CMD_SLEEPDESPOSE) {
				return true;
			}
			return false;
		}

		@Override
		public void onRecevice(Object result, short cmd) {
			try {
				// Concatenating with "" turns the result into a string before fastjson parses it
				// into a SleepDetailBySocketBean.
				String str = "" + result;
				SleepDetailBySocketBean tmpSleep = JSON.parseObject(
						str, SleepDetailBySocketBean.class);

				if (tmpSleep != null) {
					if (tmpSleep instanceof SleepDetailBySocketBean) {
						// Only replies with z equal to 1 whose did matches this page's did update
						// the sample.
						if (tmpSleep.getZ() == 1) {
							if (tmpSleep.getDid() != null && tmpSleep.getDid().compareTo(did)==0) {
								if (last_sleep == null) {
									last_sleep = new SleepDetailBySocketBean();
									last_sleep.setDid(did);
								}
								last_sleep.setAlt(tmpSleep.getAlt());
								last_sleep.setHit(tmpSleep.getHit());
								last_sleep.setBre(tmpSleep.getBre());
								// Receipt time is stored in seconds; showChartView treats a sample
								// as current for less than twice the heartbeat interval.
								Long curTime = System.currentTimeMillis() / 1000;
								last_sleep.setTm(curTime.toString());
								// The redraw that lineView posts reads the alt field when it runs,
								// not when it is posted.
								showChartView();
								alt = tmpSleep.getAlt();
							}
						}
					}

				}

			} catch (Exception e) {
				// Any parse or handling error becomes a FAIL message to the handler.
				Message msg = new Message();
				msg.what = FAIL;
				handler.sendMessage(msg);
			}
		}

		@Override
		public void onFail(short cmd, String err) {
			Message msg = new Message();
			msg.what = FAIL;
			handler.sendMessage(msg);

		}

	};
	
	// Handles the voice timing reply, a JSON object with a status "z" and a list "li". With z
	// equal to 1, the current timings are cleared, refilled from li (left empty when li is empty)
	// and the list is refreshed. Any other z leaves them untouched, and parse errors are
	// swallowed.
	HttpRequestResultCallback getSpeechTimingDataCallBack = new HttpRequestResultCallback(){

		@Override
		public void requestSuccess(String urlStr, String resultStr) {
			JSONTokener jsonParser = new JSONTokener(resultStr);
			try {
				JSONObject jo = (JSONObject) jsonParser.nextValue();
				int z = jo.getInt("z");
				if(z==1){
					if(cur_SpeechInfo!=null){
						cur_SpeechInfo.timings.clear();
					}
					String li = jo.getString("li");
					if(!TextUtils.isEmpty(li)){
						ArrayList<SpeechTimingBean> timingDatas = (ArrayList<SpeechTimingBean>) JSON.parseArray(li, SpeechTimingBean.class);
						if(timingDatas!=null&&timingDatas instanceof ArrayList){
							if(cur_SpeechInfo!=null){
								cur_SpeechInfo.timings.addAll(timingDatas);
							}
						}
					}
					Message msg = new Message();
					msg.what = SPEECH_TIMINGINFO;
					handler.sendMessage(msg);
				}
			}
			catch (Exception e) {
			}
				
		}

		@Override
		public void requestFail(String urlStr, int errCode, int httpResponseCode, String errMsg) {
			
		}
		
	};
	// The device shown; it stays null on a page built by the no-argument constructor.
	private DiscoverListBean discoverListItem;

	// Used by the system to recreate the page (rotation, process death); such a page has no
	// device and shows the blank layout until the pager builds its pages again.
	public VpSimpleFragment() {
	}

	// bean must be non-null, because its type and did are copied here.
	public VpSimpleFragment(DiscoverListBean bean) {
		this.discoverListItem =bean;
		this.type = bean.getDeviceType();
		this.did = bean.getDid();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The cached rootView is returned when present, so a page keeps its views and state when
		// the pager recreates it.
		isCreated = true;
		MyLog.e(TAG, "oncreate-->"+(rootView==null)+"\n"+"discoverlistitem-->"+(discoverListItem==null));
		//传过来的是一条语音
		if(discoverListItem!=null&&discoverListItem instanceof SpeechInfoBean){
			cur_SpeechInfo = (SpeechInfoBean) discoverListItem;
		}
		if (rootView == null) {
			rootView = getView(inflater,discoverListItem);
		}
		
		return rootView;
	}

	// Starts the sleep heartbeat: the first tick fires at once, then one every 4000 ms, and each
	// posts Sleep_Heart to the handler. It also registers the sleep listener and this page as a
	// socket state listener on the shared client.
	private void start() {
		socketClient=IbbSocketClient.getInstance();
		if (timer == null) {
			timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					message.what = Sleep_Heart;
					handler.sendMessage(message);
				}

			}, 0,sleep_refreshTime*1000);
		}
		if(socketClient!=null){
			socketClient.addSocketMessageListener(sleepDesposeListener);
			socketClient.addSocketStateListener(this);
		}
	}

	// Undoes start and releases the camera channel 0. It is run by stopTask and onDestroy. The
	// timer and socket parts are skipped on a second call because both fields are nulled, and
	// camera errors are only logged.
	public void stop() {
		if (timer != null) {
			timer.cancel();
			timer = null;
			handler.removeCallbacks(stopTask);
		}
		if(socketClient!=null){
			socketClient.removeSocketMessageListener(sleepDesposeListener);
			socketClient.removeSocketStateListener(this);
			socketClient = null;
			MyLog.e(TAG, "stop");
		}
		if(Gview!=null){
			 Gview = null;
		}
		try {
			if (mCamera != null) {
				
				mCamera.stopListening(0);
				mCamera.stopShow(0);
				mCamera.stop(0);
				mCamera.unregisterIOTCListener(this);
			}
		} catch (Exception e) {
			MyLog.e(TAG, e.getMessage());
		}
		System.gc();
	}
	
	
	// Reloads call details only when the given id equals this page's did; the argument must be
	// non-null.
	public void updateCallDevice(String did){
		if(did.equals(this.did)){
			callDetailData = new GetDiscoverCallData(getActivity());
			callDetailData.setCallBack(VpSimpleFragment.this);
			callDetailData.getCallDetailAction("", "",did);
		}

	}

	
	// Clears the support Fragment's private mChildFragmentManager field by reflection; if the
	// field is absent or inaccessible, the error is rethrown as a RuntimeException.
	@Override
	public void onDetach(){
        super.onDetach();
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
	
	
	/**
	 * 获取fragment的view
	 * @param inflater 充气器
	 * @param itemBean 设备条目
	 * @return View
	 */
	private View getView(LayoutInflater inflater,DiscoverListBean itemBean) {
		View view = null;
		MyLog.d(TAG, "type="+type);
		if ("call".equals(type)) {// 通话
			view = inflater.inflate(R.layout.descover_call_layout, null);
			initCallView(view);
			callDetailData = new GetDiscoverCallData(getActivity());
			callDetailData.setCallBack(VpSimpleFragment.this);
			callDetailData.getCallDetailAction("", "",discoverListItem.getDid());
			
			
		} else if ("slp".equals(type)) {// 睡眠
			view = inflater.inflate(R.layout.descover_sleep_layout, null);
			initSleepView(view);
			start();

		} else if ("cam".equals(type)) {// 摄像头
			view = inflater.inflate(R.layout.descover_video_layout, null);
			initVideoView(view);
		}
		else if("voi".equals(type)){//语音
			view = inflater.inflate(R.layout.descover_speech_layout, null);
			initSpeechView(view);
			
		}
		else {// 空白页
			view = inflater.inflate(R.layout.descover_blank_layout, null);
		}

		return view;
	}

	// Loads the image into big_device_img through Universal Image Loader with memory and disk
	// caching: a loading placeholder while fetching, and default_icon on failure or an empty URI.
	private void loadingIcon(String userIcon) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.loading)
				.showImageOnFail(R.drawable.default_icon)
				.showImageForEmptyUri(getActivity().getResources().getDrawable(
						R.drawable.default_icon)).cacheInMemory(true)
				.cacheOnDisk(true).build();
		ImageLoader.getInstance().displayImage(userIcon, big_device_img,
				options);
	}
	
	
	// Sets the battery icon from the devbat string: null or "null" leaves it unchanged, and ""
	// counts as 0. For example, 80 gives full, 62.5 gives electric_1, 30 gives electric_2 and 10
	// gives electric_3. Values above 100 or below 0 leave the icon as it was, and a non-numeric
	// string throws NumberFormatException.
	private void getElectric() {
		String num = discoverListItem.getDevbat();
		if (num == null || "null".equals(num)){
			return;
		}
		if (num.equals(""))
			num = "0";
		double electric = Double.parseDouble(num);

		if (100>=electric&&electric >= 75)
			electric_icon.setImageDrawable(getActivity().getResources()
					.getDrawable(R.drawable.electric_full));
		else if (75>electric&&electric >= 50) {
			electric_icon.setImageDrawable(getActivity().getResources()
					.getDrawable(R.drawable.electric_1));
		}

		else if (50>electric&&electric >= 25)
			electric_icon.setImageDrawable(getActivity().getResources()
					.getDrawable(R.drawable.electric_2));

		else if (25>electric&&electric >= 0) {
			electric_icon.setImageDrawable(getActivity().getResources()
					.getDrawable(R.drawable.electric_3));
		}

	}
	
	
	private void initCallView(View view) {
		big_device_img = (RoundImageView) view.findViewById(R.id.big_device_img);
		// The tap stores the bean in MyApplication.share_devices under did and opens the call
		// detail with request code 0, which onActivityResult handles.
		big_device_img.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				if (discoverListItem != null) {
					String tmpdid = discoverListItem.getDid();
					if (tmpdid != null) {
						MyApplication.share_devices.put(did, discoverListItem);
						Intent callDetailIntent = new Intent(getActivity(), DiscoverCallDetailActivity.class);
						callDetailIntent.putExtra("did", tmpdid);
						
						startActivityForResult(callDetailIntent,0);
					}
				}			
			}
			
		});
		loadingIcon(discoverListItem.getPic()+"");
		electric_icon = (ImageView) view.findViewById(R.id.electric_icon);
		getElectric();
		callList = (ListView) view.findViewById(R.id.callList);
		
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch(requestCode){
		case 0:
			switch(resultCode){
			case Refresh:
			    pic = data.getStringExtra("pic");
				if(pic!=null&&!pic.equals("")){
					loadingIcon(pic);
				}
			}
			break;
		
		}
	}
	
	private void initSleepView(View view) {
		
		// One listener serves both the avatar and the chart area, so tapping either opens the
		// sleep detail.
		View.OnClickListener listener =new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				if (discoverListItem != null) {
					String tmpdid = discoverListItem.getDid();
					if (tmpdid != null) {
						MyApplication.share_devices.put(did, discoverListItem);
						Intent sleepDetailIntent = new Intent(getActivity(), SleepDetailActivity.class);
						sleepDetailIntent.putExtra("did", tmpdid);
						startActivityForResult(sleepDetailIntent,0);
					}
				}			
			}
			
		};
		big_device_img = (RoundImageView) view.findViewById(R.id.big_device_img);
		big_device_img.setOnClickListener(listener);
		loadingIcon(discoverListItem.getPic()+"");
		electric_icon = (ImageView) view.findViewById(R.id.electric_icon);
		getElectric();
				
		lineChar = (LinearLayout) view.findViewById(R.id.lineChar);
		lineChar.setOnClickListener(listener);
		sleep_titleView = (TextView) view.findViewById(R.id.mainsleep_title);
		
	}

	// The avatar and the play button share one listener, which shows the main wait dialog and
	// opens the camera detail with the device id. The status row starts from the camera's current
	// session state and is then kept up to date by CAM_RECEIVE messages.
	private void initVideoView(View view) {

		View.OnClickListener listener = new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				
				
				if (MainActivity.waitDialog != null) {
					MainActivity.waitDialog.show();
				}
				
				if (discoverListItem != null) {
					// This local did shadows the field but is read from the same bean.
					String did = discoverListItem.getDid();
					if (did != null) {
						
						MyApplication.share_devices.put(did, discoverListItem);
						Intent intent = new Intent(getActivity(),
								CameraDetailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("did", did);
						intent.putExtras(bundle);
						startActivityForResult(intent, 0);
					}
				}	
				
				
				
			}		
			
		};
		
		
		
		big_device_img = (RoundImageView) view.findViewById(R.id.big_device_img);
		loadingIcon(discoverListItem.getPic()+"");
		thumb_img = (ImageView) view.findViewById(R.id.thumb_img);
		connect_status_icon = (ImageView) view.findViewById(R.id.connect_status_icon);
		connect_status_text = (TextView) view.findViewById(R.id.connect_status_text);
		
		big_device_img.setOnClickListener(listener);
		view.findViewById(R.id.play_video_img).setOnClickListener(listener);

        if(mCamera!=null&&mCamera.isSessionConnected()){
        	connect_status_icon.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.strong));
			connect_status_text.setText(getString(R.string.connected));
        }
        else{
        	connect_status_icon.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.break_line));
			connect_status_text.setText(getString(R.string.notConnect));
        }
		showCachedThumb();

	}
	
	
	private void initSpeechView(View view){
		speechLayout = (RelativeLayout) view.findViewById(R.id.speech_layout);
		// An empty listener still makes the layout clickable, so taps on it are consumed and do
		// nothing.
		speechLayout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
							
			}
			
			
		});
		big_device_img = (RoundImageView) view.findViewById(R.id.big_device_img);
		loadingIcon(discoverListItem.getPic()+"");
		speechList =(ListView) view.findViewById(R.id.speechList);
		// cur_SpeechInfo may be null here; timings are requested only when both it and a logged-in
		// user exist.
		speechAdapter = new DiscoverSpeechAdapter(getActivity(), cur_SpeechInfo,2);
		speechList.setAdapter(speechAdapter);
		if(MyApplication.APP_USER!=null&&cur_SpeechInfo!=null){
			getSpeechTimingData(MyApplication.APP_USER.getId(), cur_SpeechInfo.getDid());
		}
		
	}
	
	// Gets or creates the MyCamera for this device in the MyApplication.cameras cache. The UID is
	// did without its first six characters: "abcdefXYZ" gives "XYZ". This page registers as a
	// listener on every call. When no session is up, connect and startListening run on a new
	// thread so the caller does not block, and any exception, such as a did shorter than six
	// characters, is only logged.
	private void connectToCamera() {
		
		try {
			String did = discoverListItem.getDid().substring(6);
            cam_name = DEF_NAME;
            cam_id = did;
            cam_password =DEF_PWD;
            mCamera  = MyApplication.cameras.get(did);
            if(mCamera==null){
            	mCamera = new MyCamera(cam_name, cam_id, cam_password);
        		MyApplication.cameras.put(cam_id , mCamera);
            } 
           
            MyLog.e(TAG, "registerIOTCListener");
        	
			mCamera.registerIOTCListener(this);
			if(!mCamera.isSessionConnected()){
				new Thread(new Runnable() {
					@Override
					public void run() {
						if (mCamera != null) {							
							mCamera.connect(mCamera.getUID());
							mCamera.startListening(0);
						}
						
					}
				}).start();
			}
		
			MyApplication.flagMap.put(did, did);
		} catch (Exception e) {
			MyLog.e("----- camera -----", e.toString());
		}
		
	}
	
	
	/**
	 * 显示本地缓存的摄像头截图
	 */
	private void showCachedThumb() {
		
		// Looks for <external storage>/ibb/images/<uid>.jpg; nothing is shown when the file is
		// missing.
		String did = discoverListItem.getDid().substring(6);
		// Builds a "file:/" URI and then strips its 6 characters, leaving the storage path.
		String phoNwePath = "file:/"
				+ Environment.getExternalStorageDirectory().toString()
				+ "/ibb/images/" + did + ".jpg";
		String path =(phoNwePath).substring(6);
		
		File file = new File(path);
		
		if (file.exists()) {
			MyLog.i(TAG,path);
			BitmapFactory.Options newOpts = new BitmapFactory.Options();
			// A sample size of 1 decodes the image at full resolution.
			newOpts.inSampleSize = 1;
		
			
			Bitmap bm = BitmapFactory.decodeFile(path, newOpts);
			thumb_img.setImageBitmap(bm);
		}		

	}
	
	

	/**
	 * 返回获取到的数据
	 */
	@Override
	public void dataCallBack(ArrayList<CallDetailBean> datas) {
		Message msg = new Message();
		msg.what = Request_Success;
		msg.obj = datas;
		handler.sendMessage(msg);
		
		
	}

	@Override
	public void dataSleepCallBack(List<?> sleepLists) {
		Message msg = new Message();
		msg.what = SLEEPDEVICEINFO;
		msg.obj = sleepLists;
		handler.sendMessage(msg);
		
		
	}

	@Override
	public void onResume() {
		// Tying the visibility hint to resume and pause makes start, stop and camera connect
		// follow the activity lifecycle as well as pager swipes.
		setUserVisibleHint(true);
		super.onResume();
	}

	@Override
	public void onPause() {
		setUserVisibleHint(false);
		super.onPause();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Registers for recvMsg; onDestroy removes the registration.
		AppMessageCenter.getInstance().addPassage(this);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		//不让rootview销毁
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
			if(type.equals("cam")){
				rootView =null;
			}
		}

	}

	@Override
	public void onDestroy() {
		// Unregisters from the message center, stops the timer, socket listeners and camera, and
		// drops the cached view.
		MyLog.e(TAG, "onDestroy;type="+type);
		AppMessageCenter.getInstance().removePassage(this);
		super.onDestroy();
		stop();
		rootView =null;

	}

	@Override
	public void recvMsg(int what, Object data) {
		
		Message msg = new Message();	
		if (Refresh == what) {
			msg.what = Refresh;
		}
		else if(MODIFY==what){
			msg.what = what;
			msg.obj = data;
		}
		
		handler.sendMessage(msg);
	}

	// Rebuilds the shared dataset from the rolling windows: series 0 is heart rate and series 1
	// breathing, both against the same time array, and series 2 is the turn bars. The view work is
	// posted to the handler, which repaints the existing chart or builds a new one into lineChar.
	public void lineView(double[] htDouble, double[] brDouble,
			double[] timeDouble, int[] turnDouble) {
		// 曲线标题，就是图例那里的文字
		String[] titles = new String[] { getString(R.string.hearted)  };
		List<double[]> xTimes = new ArrayList<double[]>();// x轴的时间

		// xTimes holds the same time array twice.
		for (int i = 0; i < 2; i++) {
			xTimes.add(timeDouble);
		}

		List<double[]> values = new ArrayList<double[]>();
		values.add(htDouble);
		setRenderer();
		if (share_dataset == null) {
			share_dataset = new XYMultipleSeriesDataset();
		}
		XYMultipleSeriesDataset dataset = share_dataset;
		// Clearing and refilling the shared dataset lets a repaint of the existing Gview show the
		// new values without a new chart view.
		dataset.clear();
		AcharEngineTool.addXYSeries(dataset, titles, xTimes, values, 0);

		// 添加一个数组
		values.clear();
		values.add(brDouble);
		titles = new String[] { getString(R.string.breathed) };
		AcharEngineTool.addXYSeries(dataset, titles, xTimes, values, 1);
		setBarLine(dataset, timeDouble, turnDouble);
	

		handler.post(new Runnable() {
			@Override
			public void run() {
				// The page may have been removed since this was posted (a 3008 reply in flight when stop ran).
				if (getActivity() == null)
					return;
				// A chart that is no longer inside lineChar, or was nulled by stop, is replaced
				// with a new one.
				if (Gview != null && Gview.getParent() == lineChar) {
					Gview.repaint();
				} else {
					Gview = ChartFactory.getCombinedXYChartView(
							getActivity(), dataset, share_renderer, types);
					Gview.setBackgroundColor(Color.parseColor("#292C2F"));
					lineChar.removeAllViewsInLayout();
					lineChar.addView(Gview);
				}
				updateSleepTitle( alt);
		    	MyLog.e(TAG, "updatecomplete");
				
			}
		});

	}

	// Builds the turn series: a value of 20 where the turn flag is positive and 0 elsewhere, for
	// each time that has a matching turn entry. It sits at index 2 to line up with the bar
	// renderer and the "Bar" entry of types.
	private void setBarLine(XYMultipleSeriesDataset dataset, double[] timeDouble,
			int[] turnDouble) {
		XYSeries waterSeries = new XYSeries(getString(R.string.over_bodys));
		for (int idx = 0; idx < timeDouble.length; ++idx) {
			if (idx < turnDouble.length) {
				int isturn = turnDouble[idx];
				if (isturn > 0) {
					waterSeries.add(timeDouble[idx], 20);
				} else {
					waterSeries.add(timeDouble[idx], 0);
				}
			}
		}
		dataset.addSeries(2, waterSeries);
	}

	// Builds the chart renderer on first use only. It has two y scales: scale 0 runs from 0 to 120
	// and scale 1 from 0 to 60, each labelled in its series colour, with the second scale's axis
	// on the right. All other labels and the axes are transparent, and pan and zoom are off.
	private void setRenderer() {
		// 创建一个XYMultipleSeriesRenderer实例，设置图的总体效果
		if (share_renderer == null) {
			XYMultipleSeriesRenderer mainRenderer = new XYMultipleSeriesRenderer(
					2); // 初始化要渲染的曲线组
			// 初始化每条曲线的颜色
			int[] colors = new int[] { Color.parseColor("#2DCC6F"),
					Color.parseColor("#00AED9") };

			// 初始化每条曲线点的形状

			PointStyle[] styles = new PointStyle[] { PointStyle.POINT,
					PointStyle.POINT };
			// 封装自动创建曲线细节
			AcharEngineTool.setRenderer(mainRenderer, colors, styles);

			int length = mainRenderer.getSeriesRendererCount();
			// 遍历每一条曲线的细节
			for (int i = 0; i < length; i++) {
				// 获得每一条线
				XYSeriesRenderer seriesRenderer = (XYSeriesRenderer) mainRenderer
						.getSeriesRendererAt(i);
				seriesRenderer.setLineWidth(3);
			}

			// 设置纵轴的范围
			mainRenderer.setYAxisMin(0, 0);
			mainRenderer.setYAxisMax(120, 0);
			mainRenderer.setYAxisMin(0, 1);
			mainRenderer.setYAxisMax(60, 1);
			mainRenderer.setXLabels(page_count);// 设置横轴的刻度(包括有整除和无法整除的情况)
			mainRenderer.setYLabels(7);// 设置纵轴的刻度(只有在整除情况下才能达到效果)
			mainRenderer.setXLabelsAlign(Paint.Align.CENTER);
			
			mainRenderer.setYLabelsAlign(Paint.Align.RIGHT);// 设置刻度标号与刻度的对齐方式
			WindowManager manager = (WindowManager) getActivity().getApplication()
					.getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics metrics = new DisplayMetrics();
			manager.getDefaultDisplay().getMetrics(metrics);
			int height = metrics.heightPixels;
			int defultHeight = 1920;
			// Label size scales with screen height against 1920 px; for example, a 1280-pixel
			// screen gives 26 × 0.667 ≈ 17.3.
			float fitHeight = (float) height / defultHeight;
			
			mainRenderer.setLabelsTextSize(26 * fitHeight);
			// 顺序依次是上-左-下-右
			mainRenderer.setMargins(new int[] { 22, 40, -26, 40 });
			mainRenderer.setFitLegend(true); // 让曲线组都在底部的并排显示
			mainRenderer.setShowLegend(false); // 是否显示曲线的标签
			mainRenderer.setZoomButtonsVisible(false); // 设置是否显示放大缩小的按钮
			mainRenderer.setPanEnabled(false, false);
			mainRenderer.setZoomEnabled(false, false);
			mainRenderer
					.setLabelsColor(Color.TRANSPARENT);
			mainRenderer.setXLabelsColor(Color.TRANSPARENT); // 设置水平轴上文字的颜色
			mainRenderer.setYLabelsColor(0, colors[0]);
			mainRenderer.setYLabelsColor(1, colors[1]);

			mainRenderer.setAxesColor(Color.TRANSPARENT); // 设置坐标轴颜色
			mainRenderer.setYAxisAlign(Paint.Align.RIGHT, 1);
			mainRenderer.setYLabelsAlign(Paint.Align.LEFT, 1);
			mainRenderer.setApplyBackgroundColor(true);
			mainRenderer.setBackgroundColor(Color.parseColor("#F5F4EF"));
			mainRenderer.setMarginsColor(Color.parseColor("#F5F4EF"));

			// The extra renderer at index 2 draws the turn bars in their own colour with values
			// hidden.
			mainRenderer.setBarSpacing(2 + 2);
			mainRenderer.setBarWidth(2);
			XYSeriesRenderer waterRenderer = new XYSeriesRenderer();
			waterRenderer.setColor(Color.parseColor("#D89D63"));
			mainRenderer.addSeriesRenderer(2, waterRenderer);
			waterRenderer.setDisplayChartValues(false); // 隐藏值

			share_renderer = mainRenderer;
		}
	}

	// Each heartbeat starts a new thread that sends a pretty-printed JSON map of the user id and
	// this did as a sleep command. Nothing is sent once stop has nulled socketClient.
	private void sendMessageToServer() {
		Thread tmthread = new Thread() {
			@Override
			public void run() {
				String UID = MyApplication.APP_USER.getId();
				if(UID!=null){
					Map<String, String> map = new HashMap<String, String>();
					map.put("id", UID+"");
					map.put("did", did);
					String msg = JSON.toJSONString(map, true);
					MyLog.d("VpSimpleFragment","msg="+msg);
					if(socketClient!=null){
						socketClient.asyncSendMessage(IbbSocketClient.CMD_SLEEPDESPOSE, msg);
					}
				}
			}
		};
		tmthread.start();
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		is_showing = isVisibleToUser;
		
		if (isVisibleToUser) {
		
			if (type.equals("slp")) {
				handler.removeCallbacks(stopTask);
				start();
			}
			else if(isVisibleToUser&& "cam".equals(type)){
				connectToCamera();
			}
		} else {
			is_showing = false;
			if (type.equals("slp")) {
				handler.removeCallbacks(stopTask);
				handler.postDelayed(stopTask, 30*1000);
			}
			else if(type.equals("cam")&&mCamera!=null){
				mCamera.stop(0);
				mCamera.stopListening(0);
				mCamera.stopShow(0);
				mCamera.unregisterIOTCListener(this);			
			}
		}
	}
	
	@Override
	public void connectionStatus(Boolean status) {
		MyLog.d("SleepDetailActivity","==========是否链接成功==========" + status);
	}
	
	// Shows the leave-bed text when alt is 0 or below, or 6 or above; for example, "6" gives the
	// leave-bed text and "3" an empty title. A null or non-numeric alt also clears the title.
	protected void updateSleepTitle( String alt) {
		MyLog.d(TAG, "alt="+alt);
		int altvalue = 0;
		String titleStr = "";
		try {
			altvalue = Integer.valueOf(alt).intValue();
			
			if(altvalue<=0||altvalue>=6){
				
				titleStr = getString(R.string.leaveBed);
			}
		} catch (Exception e) {

		}
		sleep_titleView.setText(titleStr);

	}

	// Adds one sample to each rolling window and, while the page is visible, redraws the chart.
	// Each window stays page_count long because one entry is removed for each one added.
	public void showChartView() {
		Long curTime = System.currentTimeMillis() / 1000;
		if (tm_list == null) {
			tm_list = new ArrayList<Long>();
			for (int idx = 0; idx < page_count; ++idx) {
				// Seeds the time axis backwards from now: with 50 points at 4 s, index 0 is now
				// minus 200 and index 49 is now minus 4.
				tm_list.add(curTime - (page_count - idx) * sleep_refreshTime);
			}
		}
		if (ht_list == null) {
			ht_list = new ArrayList<Integer>();
			for (int idx = 0; idx < page_count; ++idx) {
				ht_list.add(0);
			}
		}
		if (br_list == null) {
			br_list = new ArrayList<Integer>();
			for (int idx = 0; idx < page_count; ++idx) {
				br_list.add(0);
			}
		}
		if (turn_list == null) {
			turn_list = new ArrayList<Integer>();
			for (int idx = 0; idx < page_count; ++idx) {
				turn_list.add(0);
			}
		}
		// The sample starts as zeros for this did at the current time.
		SleepDetailBySocketBean curSleep = null;
		if (curSleep == null) {
			curSleep = new SleepDetailBySocketBean();
			curSleep.setAlt("0");
			curSleep.setBre("0");
			curSleep.setHit("0");
			curSleep.setDid(did);
			curSleep.setTm(curTime.toString());
		}

		if (last_sleep != null
				&& last_sleep instanceof SleepDetailBySocketBean) {
			try {
				Long lastTime = Long.valueOf(last_sleep.getTm());
				// last_sleep is used only if it arrived less than 8 seconds ago: received at
				// t=1000, it still counts at t=1007 but not at t=1008, when zeros are plotted.
				if (curTime - lastTime < sleep_refreshTime*2) {
					curSleep.setAlt(last_sleep.getAlt());
					curSleep.setBre(last_sleep.getBre());
					curSleep.setHit(last_sleep.getHit());

				}
			} catch (Exception e) {

			}
		}
		Integer curHit = 0;
		Integer curbre = 0;
		Integer curTurn = 0;
		try {
			curHit = Integer.valueOf(curSleep.getHit());
		} catch (Exception e) {

		}
		try {
			curbre = Integer.valueOf(curSleep.getBre());
		} catch (Exception e) {

		}

		try {
			Integer alttype = Integer.valueOf(curSleep.getAlt());
			// alt 1 marks a turn. Alt 0, 6 or 7 plots zero heart rate, breathing and turn, and
			// other alt values keep the received readings.
			if (alttype == 1) {
				curTurn = 1;
			} else if (alttype == 0 || alttype == 6 || alttype == 7) {
				curHit = 0;
				curbre = 0;
				curTurn = 0;
			}

		} catch (Exception e) {

		}
		// Dropping index 0 before appending keeps the oldest sample on the left and the newest on
		// the right.
		tm_list.remove(0);
		tm_list.add(curTime);
		ht_list.remove(0);
		ht_list.add(curHit);
		br_list.remove(0);
		br_list.add(curbre);
		turn_list.remove(0);
		turn_list.add(curTurn);
		if (is_showing) {
			double[] tmDouble = new double[tm_list.size()];
			for (int idx = 0; idx < tm_list.size(); ++idx) {
				tmDouble[idx] = tm_list.get(idx);
			}
			double[] htDouble = new double[ht_list.size()];
			for (int idx = 0; idx < ht_list.size(); ++idx) {
				htDouble[idx] = ht_list.get(idx);
			}
			double[] brDouble = new double[br_list.size()];
			for (int idx = 0; idx < br_list.size(); ++idx) {
				brDouble[idx] = br_list.get(idx);
			}
			int[] turnDouble = new int[turn_list.size()];
			for (int idx = 0; idx < turn_list.size(); ++idx) {
				turnDouble[idx] = turn_list.get(idx);

			}

			lineView(htDouble, brDouble, tmDouble, turnDouble);
		}

	}

	
	@Override
	public void receiveChannelInfo(Camera arg0, int arg1, int arg2) {
		MyLog.d("receiveFrameData","==arg1= " + arg1 + "  ==arg2= " + arg2);
		
	}

	@Override
	public void receiveFrameData(Camera arg0, int arg1, Bitmap arg2) {
		MyLog.d("receiveFrameData","=== " + arg1);
	}

	@Override
	public void receiveFrameInfo(Camera arg0, int arg1, long arg2, int arg3,
			int arg4, int arg5, int arg6) {
		MyLog.d("receiveFrameInfo","==arg1= " + arg1 + "  ==arg2= " + arg2+" =====================");
	}

	@Override
	public void receiveIOCtrlData(Camera arg0, int arg1, int arg2, byte[] arg3) {
		MyLog.d("receiveIOCtrlData","==arg1= " + arg1 + "  ==arg2= " + arg2+" =====================");

	}

	@Override
	public void receiveSessionInfo(Camera arg0, int arg1) {
		MyLog.d("receiveSessionInfo","==arg1= " + arg1);
		Message msg = new Message();
		if (Camera.CONNECTION_STATE_CONNECTING == arg1) {
			msg.what = CAM_RECEIVE;
			msg.obj = arg1;
		} else if (Camera.CONNECTION_STATE_CONNECTED == arg1) {
			msg.what = CAM_RECEIVE;
			msg.obj = arg1;
		} else if (Camera.CONNECTION_STATE_CONNECT_FAILED == arg1) {
			msg.what = CAM_RECEIVE;
			msg.obj = arg1;
		}
		handler.sendMessage(msg);
		
		
	}

	@Override
	public void lastSleepCallBack(SleepInfoBean lastSleep) {
		
	}
	
	
	 // Posts uid and the device id, under the key "mac", as a form string to the speech timing
	 // endpoint; the reply goes to getSpeechTimingDataCallBack.
	 public void getSpeechTimingData(String uid,String did){
	    	Map<String, String> map = new HashMap<String,String>();
	    	map.put("uid", uid);
	    	map.put("mac", did);
	    	HttpPostData.getInstance().asyncUploadStr(Config.host_speech_getTiming, ParamsUtils.toPostStr(map), getSpeechTimingDataCallBack);
	    }
	
}
