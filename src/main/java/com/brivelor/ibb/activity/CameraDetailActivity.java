/*
 * Shows a live view from a network camera and lets the user pan it by flinging on the video, talk
 * through it by holding a button, switch audio listening on and off, and share a screenshot from a
 * popup menu. onCreate registers the WeChat API, fills the menu list, then initView finds the
 * device bean by its "did" extra, reuses or creates a MyCamera in MyApplication.cameras, and
 * connects it to the Monitor view. While the screen is resumed, a runnable reopens a capture gate
 * every 5 s so receiveFrameData keeps a recent frame in cur_bitmap. killCamera saves that frame
 * and ends the session; it runs on a worker thread from onDestroy through goback, or directly on
 * low memory.
 */
package com.brivelor.ibb.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivelor.ibb.MyApplication;
import com.brivelor.ibb.R;
import com.brivelor.ibb.activity.shortCut.BaseActivity;
import com.brivelor.ibb.adapter.MyAdapter;
import com.brivelor.ibb.bean.DiscoverListBean;
import com.brivelor.ibb.bean.MyCamera;
import com.brivelor.ibb.bean.PopAdapterBean;
import com.brivelor.ibb.customview.RoundImageView;
import com.brivelor.ibb.dialog.DialogFactory;
import com.brivelor.ibb.tools.BitmapTools;
import com.brivelor.ibb.tools.CacheTools;
import com.brivelor.ibb.tools.ImageUtils;
import com.brivelor.ibb.tools.MyLog;
import com.brivelor.ibb.tools.ScreenShotView;
import com.brivelor.ibb.tools.UIHelper;
import com.brivelor.ibb.tools.Util;
import com.brivelor.ibb.tools.weiXinUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Monitor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CameraDetailActivity extends BaseActivity implements  View.OnClickListener,View.OnTouchListener,IRegisterIOTCListener,AdapterView.OnItemClickListener{
	/**
	 * Account name passed to every Camera.start call; DEF_PWD only seeds the password of a newly
	 * created MyCamera, while connecting uses mCamera.getPassword().
	 */
	private static final String DEF_NAME = "root";
	private static final String DEF_PWD = "root";
	public final static String TAG = "CameraDetailActivity";
	private RelativeLayout titleBar;
	private TextView  tx_TopBarTitle, yunyanName, main_right_text;
	private RoundImageView  device_icon;
	private ImageView main_left_icon,  turnOn,
			 main_right_icon;
	/**
	 * Device record taken from MyApplication.share_devices by the "did" extra; initCamera
	 * dereferences it, so the extra must name a known device.
	 */
	private DiscoverListBean bean = null;
	/**
	 * Capture gate: while false, the next valid frame replaces cur_bitmap and sets it true; the
	 * runnable sets it false again every 5 s.
	 */
	private boolean flag = false;
	private String cam_name, cam_id, cam_password;
	public static final String FLAG = "camera";
	public static final String QUALITY = "quality";

	private MyAdapter adapter;//popWindow
	private PopupWindow pop;
	/**
	 * Most recent kept frame; killCamera writes it to external storage under the camera UID.
	 */
	private Bitmap cur_bitmap = null;
	private Handler mHandler = new Handler();
	public  MyCamera mCamera;
	private GestureDetector mGestureDetector; 
	private Button speak_bt;
	private Monitor monitor;
	public static final int REQUESTCODE = 10088;
	/**
	 * Static, so goback can null it before killCamera runs and teardown after destroy shows no
	 * dialog.
	 */
	public static  Dialog waitDialog = null;
	private IWXAPI api;
	private static final int THUMB_SIZE = 150;
	private static final String APP_ID = "YOUR_WECHAT_APP_ID";
	/**
	 * True while audio listening is stopped; each turnOn click flips it together with the icon.
	 */
	private boolean isListener = false;//是否已关闭监听
	/**
	 * Filled once by loadData; onItemClick reads the entry at the clicked position, so list order
	 * is menu order.
	 */
	ArrayList< PopAdapterBean> popWindowList = new ArrayList<PopAdapterBean>();
	Map<String,ArrayList<String>> maps = new HashMap<String,ArrayList<String>>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_camera_layout);
			
			// The same api object later answers isWXAppInstalled and sends the share request in
			// shareImage.
			api = WXAPIFactory.createWXAPI(this, APP_ID, true);//本地图片分享到朋友圈
			api.registerApp(APP_ID);
			// loadData fills popWindowList, which the popup adapter in onclicks reads.
			loadData();
			initView(); 
			// Closes the loading dialog that MainActivity left open before this screen makes its
			// own.
			if(MainActivity.waitDialog!=null){
				MainActivity.waitDialog.cancel();
			}
			waitDialog = DialogFactory.createDialogForLoadingSameStyle(this);
		}
		/**
		 * Each run reschedules itself 5000 ms later, so while resumed the gate reopens about every
		 * 5 s and cur_bitmap tracks a recent frame.
		 */
		private Runnable runnable = new Runnable(){
			public void run() {
				//通知重新获取图片
				CameraDetailActivity.this.flag = false;
				mHandler.postDelayed(CameraDetailActivity.this.runnable, 5000);
			}
		};
		@Override
		protected void onResume() {	
			// Starts the cycle at once; onPause removes the pending run, so nothing is captured
			// while paused.
			mHandler.post(runnable);
			super.onResume();
		}
		@Override
		protected void onPause() {	
			mHandler.removeCallbacks(runnable);
			super.onPause();
		}
	/**
	 * Finishes instead of moving the task back and returns false, so the task stays in place and
	 * onDestroy tears the camera down.
	 */
	public boolean moveTaskToBack(boolean nonRoot) {
		finish();
		return false;
	}
	/**
	 * Order matters: the Monitor is attached and this listener registered before frames start;
	 * connect runs only without a live session; channel 0 is then started and shown. Any exception
	 * is only logged, leaving the screen without video.
	 */
	private void connectToCamera(){
		try {
			monitor.attachCamera(mCamera, 0);
			mCamera.registerIOTCListener(this);
			
			if (!mCamera.isSessionConnected()) {
				mCamera.connect(mCamera.getUID());
			}
			MyLog.e(cam_id+"", mCamera.getUID());
	                mCamera.start(0, DEF_NAME, mCamera.getPassword());
			mCamera.startShow(0);
			
		} catch (Exception e) {
			MyLog.e("----- camera -----", e.toString());
		}
	}
	private void initView() {
		// Without the extra, bean stays null.
		String tmpdid = this.getIntent().getStringExtra("did");
		if(tmpdid!=null){
			bean = MyApplication.share_devices.get(tmpdid);
		}
		titleBar = (RelativeLayout) findViewById(R.id.bar);
		
		//----------左边图标-------------------------------
		main_left_icon = (ImageView) findViewById(R.id.main_left_icon);
		main_left_icon.setImageDrawable(getResources().getDrawable(R.drawable.img_back_on));
		main_left_icon.setOnClickListener(this);

		//----------右边图标-------------------------------
		main_right_icon = (ImageView) findViewById(R.id.main_right_icon);
		main_right_icon.setImageDrawable(getResources().getDrawable(R.drawable.more_button_status));
		main_right_icon.setOnClickListener(this);

		tx_TopBarTitle = (TextView) findViewById(R.id.tx_TopBarTitle);
		tx_TopBarTitle.setText(getString(R.string.hoyi_camera));

		main_right_text = (TextView) findViewById(R.id.main_right_text);
		main_right_text.setVisibility(View.GONE);
		main_right_text.setText(getString(R.string.confirm));

		//----------图标-------------------------------
		
		yunyanName = (TextView) findViewById(R.id.yunyanName);
		

		device_icon = (RoundImageView) findViewById(R.id.device_icon);

		//----------开/关-------------------------------
		turnOn = (ImageView) findViewById(R.id.turnOn);
		turnOn.setOnClickListener(this);
		
		monitor = (Monitor) findViewById(R.id.monitor);
		
		// 手势识别
		mGestureDetector = new GestureDetector(this, og);
		monitor.setOnTouchListener(ot);

		//-------语音---------------------
		speak_bt = (Button) findViewById(R.id.speak_bt);
		speak_bt.setOnTouchListener(this);
		if(bean!=null){
			String name = bean.getNm();
			// An empty name, or the literal text "null", falls back to the generic camera label.
			if(name!=null&&"".equals(name)||"null".equals(name)){
				name = getString(R.string.camera);
			}
			yunyanName.setText(name);
			ImageLoader.getInstance().displayImage(bean.getPic(),device_icon);
		}
			 initCamera();
		     if(mCamera!=null){
		    	 connectToCamera();
		     }
	}

	/**
	 * cam_id is the DID with its first six characters removed, e.g. DID "ABCDEF1234" gives "1234",
	 * so the DID must be at least six characters long. That id keys MyApplication.cameras, so
	 * later visits reuse the same MyCamera; a new one is created and stored only when none exists
	 * yet.
	 */
	private void initCamera() {
		cam_name = DEF_NAME;
		cam_id = bean.getDid().substring(6);
		cam_password = DEF_PWD;
		if (MyApplication.cameras.size() > 0) {
			mCamera = MyApplication.cameras.get(cam_id);
			if (mCamera != null) {
				MyLog.e(TAG, "mcamera="+mCamera.getName());
			}
		}
		if (mCamera == null) {
			mCamera = new MyCamera(cam_name, cam_id, cam_password);
			MyApplication.cameras.put(cam_id, mCamera);
			MyLog.e(TAG, "mcamera="+mCamera.getName());
		}
		
	}
	/**
	 * goback runs the slow save and disconnect on a worker thread instead of the UI thread.
	 */
	@Override
    public void onDestroy() {
		goback();
       super.onDestroy();
    }
	@Override
	public void onClick(View v) {
			// First click stops listening on channel 0 and shows the off icon; the next click
			// starts it again.
			if (v.getId() == R.id.turnOn) {
				//点击切换监听
				if(!isListener){
					turnOn.setImageDrawable(getResources().getDrawable(
							R.drawable.yunyan_off));
					mCamera.stopListening(0);
					isListener = true;
				}else{
					turnOn.setImageDrawable(getResources().getDrawable(
							R.drawable.yunyan_on));
					mCamera.startListening(0);
					isListener = false;
				}
			}
			if(v.getId()==R.id.main_left_icon){
				finish();
			}
			if(v.getId()==R.id.main_right_icon){
				onclicks();
				
			}
	}


	@Override
	public boolean onTouch(View v, MotionEvent event) {
			// Push-to-talk: press starts speaking on channel 0, release stops it; returning false
			// leaves the event to the button as well.
			if (v.getId() == R.id.speak_bt) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					mCamera.stopSpeaking(0);
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mCamera.startSpeaking(0);
				}
			}
			return false;
	}
	View.OnTouchListener ot = new View.OnTouchListener() { 
		public boolean onTouch(View v, MotionEvent event) { 
			// The gesture detector's result decides whether the Monitor view consumes the touch.
			return mGestureDetector.onTouchEvent(event); 
		} 
	
	}; 
	/**
	 * Horizontal flings need over 100 px of travel and over 100 px/s; vertical ones need only 20
	 * px and 50 px/s. Horizontal is tested first, so a diagonal fling with enough sideways travel
	 * pans sideways only.
	 */
	GestureDetector.OnGestureListener og = new GestureDetector.OnGestureListener() { 
		private int verticalMinistance = 100; 
		private int minVelocity = 100;
		@Override 
		public boolean onDown(MotionEvent e) { 
			return false; 
		} 
	
		@Override 
		public void onShowPress(MotionEvent e) { 
	
		} 
	
		@Override 
		public boolean onSingleTapUp(MotionEvent e) { 
			return false; 
		} 
	
		@Override 
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, 
				float distanceY) { 
			return false; 
		} 
	
		@Override 
		public void onLongPress(MotionEvent e) { 
		} 
	
		@Override 
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, 
				float velocityY) { 
			// 按滑动方向发送云台转动指令
			if (e1.getX() - e2.getX() > verticalMinistance&&Math.abs(velocityX)>minVelocity) { 
				if(mCamera!=null){
					mCamera.sendIOCtrl(0, 4097,
							AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent((byte)3, (byte)10, (byte)0, (byte)0,(byte)0,(byte)0));
				}
			} else if (e2.getX() - e1.getX() > verticalMinistance&&Math.abs(velocityX)>minVelocity) { 
				if(mCamera!=null){
					mCamera.sendIOCtrl(0, 4097,
							AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent((byte)6, (byte)10, (byte)0, (byte)0,(byte)0,(byte)0));
				}
			} else if (e1.getY() - e2.getY() > 20&&Math.abs(velocityY)>50){ 
				if(mCamera!=null){
					mCamera.sendIOCtrl(0, 4097,
							AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent((byte)2, (byte)10, (byte)0, (byte)0,(byte)0,(byte)0));
				}
			} else if (e2.getY() - e1.getY() > 20&&Math.abs(velocityY)>50){ 
				if(mCamera!=null){
					mCamera.sendIOCtrl(0, 4097,
							AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent((byte)1, (byte)10, (byte)0, (byte)0,(byte)0,(byte)0));
				}
			} 
			// Returns false, so the fling is never reported as consumed.
			return false; 
		} 
	
	
	}; 

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
		
	}


	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
		// Null or zero-size frames leave the gate open, so the next good frame is taken; garbage
		// collection is requested after every frame.
		if (!flag) {
			if (bmp != null && bmp.getHeight() > 0 && bmp.getWidth() > 0) {
				cur_bitmap = bmp;
				flag = true;
			}
		}
		System.gc();
	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate,
			int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {
		
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType,
			byte[] data) {
		switch (avIOCtrlMsgType) {
			
		}
	
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
		
	}
	
	//-----popWindow-----------------------------分享到微信
	@SuppressLint("NewApi")
	private void onclicks(){
		// The menu button toggles the popup; a new ListView, adapter and PopupWindow are built on
		// each opening.
		if(pop!=null&&pop.isShowing()){
			pop.dismiss();
		}else{
			int screedWidth = Util.getScreenWidth(CameraDetailActivity.this);
			// Half the screen plus 120 px, e.g. 1080 px wide gives 660.
			int width = screedWidth/2+120;
			ListView listview = new ListView(this);
			listview.setCacheColorHint(Color.parseColor("#00000000"));
			listview.setDivider(new ColorDrawable(Color.parseColor("#C3C8CE")));
			listview.setDividerHeight(2);
			pop = new PopupWindow(listview,width ,ViewGroup.LayoutParams.WRAP_CONTENT ,true );
			pop.setBackgroundDrawable( new ColorDrawable(Color.parseColor("#C3C8CE")));   
			pop.setOutsideTouchable(true);
			pop.setFocusable(true);  
			ColorDrawable dw = new ColorDrawable(0xb0000000);   
			pop.setBackgroundDrawable(dw);  
			adapter = new MyAdapter(this, popWindowList,pop);
			listview.setAdapter(adapter);
			listview.setOnItemClickListener(this);
			
			//获取高度
			int titleBarHeight = titleBar.getHeight();
			int rightButtonHeight = main_right_icon.getHeight();
			// Offset is half the height gap between bar and icon, e.g. bar 120 px and icon 80 px
			// give 20 px below the icon.
			int marginHeight = (titleBarHeight-rightButtonHeight)/2;
			pop.showAsDropDown(main_right_icon, 20, marginHeight);
		}
	  
	}

	/**
	 * The type keys "nao", "friend", "weixin" and "setting" must match the strings tested in
	 * onItemClick and shareImage.
	 */
	private void loadData() {
		//加载数据
		PopAdapterBean bean = new PopAdapterBean("nao",
				"分享截屏到记忆",R.drawable.share_nao);
		popWindowList.add(bean);
		PopAdapterBean bean1 = new PopAdapterBean("friend",
				"分享截屏到微信朋友圈",R.drawable.share_friend);
		popWindowList.add(bean1);

		PopAdapterBean bean2 = new PopAdapterBean("weixin",
				"分享截屏到微信聊天",R.drawable.share_weixin);
		popWindowList.add(bean2);
		PopAdapterBean bean3 = new PopAdapterBean("setting",
				"设置",R.drawable.share_receive);
		popWindowList.add(bean3);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Dispatch is by type string, not by position; the popup is dismissed after any item.
		if("nao".equals(popWindowList.get(position).getType().trim())){//分享到记忆
			
			shareImage("nao");
		}else if ("weixin".equals(popWindowList.get(position).getType().trim())) {//分享到微信好友
			shareImage("weixin");
		}else if("friend".equals(popWindowList.get(position).getType().trim())){//分享到微信朋友圈
			shareImage("friend");
		}else if("setting".equals(popWindowList.get(position).getType().trim())){//设置
			// The settings entry needs bean to be non-null.
			String tmpdid = bean.getDid();
			if(tmpdid!=null){
				// Sends both the full DID and the camera UID; the result returns to
				// onActivityResult under REQUESTCODE.
				Intent settingCall = new Intent(this, SettingCamActivity.class);
				settingCall.putExtra("tmpdid", tmpdid);
				settingCall.putExtra("did", mCamera.getUID());
				startActivityForResult(settingCall, REQUESTCODE);
			}
			
		}
		if(pop!=null){
			pop.dismiss();
		}
	}
	/**
	 * 截屏并分享
	 * @param type 分享类型
	 */
	private void shareImage(final String type){
		
		// The WeChat-installed check runs for the WeChat share types; "nao" (memory) needs no
		// WeChat.
		if (!"nao".equals(type) && ! api.isWXAppInstalled()) {
			Toast.makeText(this, R.string.tip_wx_notinstall, Toast.LENGTH_SHORT).show();
			return;
		}
		//开始分享
		UIHelper.addScreenShot(CameraDetailActivity.this,new ScreenShotView.OnScreenShotListener() {
			@Override
			@SuppressLint("NewApi")
			public void onComplete(Bitmap bm) {
				final String mCutImagePath = ScreenShotView.TEMP_SHARE_FILE_NAME;
				if(type.equals("friend")||type.equals("weixin")){
					// 初始化一个WXImageObject对象
					WXImageObject imgObj = new WXImageObject();
					// 设置文件路径
					imgObj.setImagePath(mCutImagePath);
					
					// 初始化一个WXMediaMessage对象
					WXMediaMessage msg = new WXMediaMessage();
					msg.mediaObject = imgObj;
					
					// 设置缩略图
					Bitmap bmp = BitmapFactory.decodeFile(mCutImagePath);
					// The thumbnail is always 150x150, whatever the aspect ratio; the full decoded
					// bitmap is recycled right after scaling.
					Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
					bmp.recycle();
					msg.thumbData = weiXinUtil.bmpToByteArray(thumbBmp, true);
			
					// 构造一个Req
					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = buildTransaction("img");
					req.message = msg;
					// "friend" posts to the timeline scene; "weixin" goes to a chat session.
					if(type.equals("friend")){
						req.scene =  SendMessageToWX.Req.WXSceneTimeline;
					}else{
						req.scene =  SendMessageToWX.Req.WXSceneSession;
					}
					// 调用api接口发送数据到微信
					api.sendReq(req);
				}else if(type.equals("nao")){//分享到记忆
					Intent intent = new Intent(CameraDetailActivity.this,MemoryPublishContentActivity.class);
					intent.putExtra("SELECT_PHOTO_PATH", mCutImagePath);
					try {
						// A failed save is only printed, and the publisher still opens with the
						// path.
						ImageUtils.saveImageToSD(CameraDetailActivity.this, ScreenShotView.TEMP_SHARE_FILE_NAME, bm, 100);
					} catch (IOException e) {
						e.printStackTrace();
					}
					startActivity(intent);
				}
				
			}
		});
		
	}
	  /**
	   * Builds "img" followed by the millisecond clock; a null type gives the millis alone.
	   */
	  private String buildTransaction(final String type) {
	    return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	  }
	  @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case REQUESTCODE:
            switch (resultCode) {
            case RESULT_OK:
                // On RESULT_OK the returned name becomes the title, and the same data is passed up
                // with result code REQUESTCODE, so the settings screen must return data.
                String name = data.getStringExtra("deviceName");
                tx_TopBarTitle.setText(name);
                setResult(REQUESTCODE, data);
                break;
            default:
                break;
            }
            break;
        default:
            break;
        }
    }
	/**
	 * A last valid frame is saved under the camera UID before the session closes. Save errors are
	 * swallowed so that shutdown still proceeds. The stop calls run in this order: listener,
	 * audio, show, channel, then the connection.
	 */
	private void killCamera(){
		if(waitDialog!=null){
			waitDialog.show();
		}
		try {
			if( mCamera != null ){
				try {
					if(cur_bitmap!=null){
						if(cur_bitmap.getHeight()>0&&cur_bitmap.getWidth()>0){
						// Saved under "/ibb/images/" on external storage with the UID as its name;
						// a missing or zero-size frame skips the save.
						BitmapTools.saveBitmapToSDCard(cur_bitmap,Environment.getExternalStorageDirectory().toString()+"/ibb/images/",mCamera.getUID());
						}
					}
				} catch (Exception e) {
					
				}
				mCamera.unregisterIOTCListener(CameraDetailActivity.this);
				mCamera.stopListening(0);
				mCamera.stopSpeaking(0);
				mCamera.stopShow(0);
				mCamera.stop(0); 
				mCamera.disconnect();
				// Clearing mCamera makes later calls skip the teardown, e.g. onDestroy after
				// onLowMemory.
				mCamera = null;
			}
		} catch (Exception e) {
			MyLog.e(TAG, e.getMessage());
		}
	}
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		CacheTools.clearAppCache(this);
		ImageLoader imageLoader = ImageLoader.getInstance();
		if(imageLoader!=null){
			imageLoader.clearMemoryCache();
			imageLoader.clearDiskCache();
		}
		System.gc();
		// Under low memory, caches are cleared and the live session is dropped as well; without
		// it the screen has nothing to show, so the loading dialog is closed and the screen too.
		killCamera();
		showLoading(false);
		finish();
		 Log.w("---get memeory----", "---get memory-----");
	}
	public void showLoading(boolean isshow){
		if(waitDialog!=null){
			if(isshow){
				waitDialog.show();
			}else{
				waitDialog.cancel();
			}
			
		}
	}
	/**
	 * Lets goback start at most one teardown thread per instance.
	 */
	public boolean backing = false;
	public void goback(){
		if(!backing){
			backing = true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Nulling the shared dialog first means killCamera shows no dialog for an
					// activity being destroyed.
					CameraDetailActivity.waitDialog=null;
					killCamera();
				}
			}).start();
		}
	}
	public void actiFinish() {
		finish();
	}
	
	/**
	 * Connects when the session mode is not 2, then starts channel 0 and shows it, only logging
	 * failures; it works on its own camera reference.
	 */
	class GetCameraImageThread implements Runnable {
		private MyCamera mCamera;
		public GetCameraImageThread(MyCamera mCamera) {
			this.mCamera = mCamera;
		}
		@Override
		public void run() {
			try {
				if (mCamera.getSessionMode() != 2) {
					mCamera.connect(mCamera.getUID());
				}
				mCamera.start(0, DEF_NAME, mCamera.getPassword());
				mCamera.startShow(0);
			} catch (Exception e) {
				MyLog.i(TAG, e.toString());
			}
		}
	}
	
	//-------------------后台关闭摄像头后结束页面------------------
	private class ServiceAysnTask extends AsyncTask<Object,Object,String>{

		private CameraDetailActivity serviceClass;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(serviceClass!=null&&serviceClass instanceof CameraDetailActivity){
				serviceClass.showLoading(true);
			}
		}
		public ServiceAysnTask(CameraDetailActivity serviceC,String method) {
			serviceClass = serviceC; 
		}
		 @Override
		 protected String doInBackground(Object... params) {
				 if(serviceClass!=null){
					 if(serviceClass instanceof CameraDetailActivity){
						 //-----摄像头的线程结束
						 serviceClass.killCamera();
						 
						 return "";
					 }
				 }
				 return "";
		 }
		 @Override
	     protected void onPostExecute(String result) {
	       super.onPostExecute(result);
	         if(serviceClass!=null){
	        	 if(serviceClass instanceof CameraDetailActivity){
	        		 serviceClass.showLoading(false);
	        		 serviceClass.actiFinish();
	        	 }
	         }
	       }
	}
	
}
