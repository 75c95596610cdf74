/*
 * Hosts the app's five-tab home screen, swapping one fragment at a time into the main container
 * and keeping the tab icons, red-dot hints and a version check in step. onCreate runs a fixed
 * order: push SDK setup, building the static tab-to-fragment map, binding the tab bar and showing
 * the starting tab, then wiring the red-dot observers and receivers. Red dots are driven two ways:
 * a PushRefrashObserve observer for server command codes, and a local-broadcast receiver whose
 * static observer list feeds the Discover hint. Both store their state in AppPreference, so the
 * dots survive a restart. Tab clicks clear the flags, and onDestroy detaches the observers and
 * unregisters both receivers.
 */
package com.brivelor.ibb.activity;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.baidu.android.pushservice.CustomPushNotificationBuilder;
import com.baidu.android.pushservice.PushManager;
import com.brivelor.ibb.Config;
import com.brivelor.ibb.MyApplication;
import com.brivelor.ibb.PushRefrashObserve;
import com.brivelor.ibb.R;
import com.brivelor.ibb.activity.shortCut.BaseActivity;
import com.brivelor.ibb.dialog.DialogFactory;
import com.brivelor.ibb.fragment.CollectFragment;
import com.brivelor.ibb.fragment.DiscoverFragment;
import com.brivelor.ibb.fragment.GroupFragment;
import com.brivelor.ibb.fragment.MemoryFragment;
import com.brivelor.ibb.fragment.SettingFragment;
import com.brivelor.ibb.net.HttpPostData;
import com.brivelor.ibb.net.HttpRequestResultCallback;
import com.brivelor.ibb.service.PushRefrashDeviceService;
import com.brivelor.ibb.socket.IbbSocketClient;
import com.brivelor.ibb.tools.AppPreference;
import com.brivelor.ibb.tools.BaiduServiceUtils;
import com.brivelor.ibb.tools.CacheTools;
import com.brivelor.ibb.tools.MyLog;
import com.brivelor.ibb.tools.ParamsUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tutk.IOTC.Camera;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import uk.co.senab.photoview.log.CPUCoastView;

/**
 * Tab indexes 0 to 4 stand for Memory, Collect, Discover, Group and Setting; selectTab, onClick
 * and the "currentItem" intent extra all use this numbering.
 */
@SuppressLint("InflateParams")
public class MainActivity extends BaseActivity implements View.OnClickListener {
	public static final int NEW = 0xFFF000;
	/**
	 * Keys of tabFragments, one per tab, looked up by selectTab.
	 */
	public static final String FLAG_Memory = "Memory";
	public static final String FLAG_Collect = "Collect";
	public static final String FLAG_Discover = "Discover";
	public static final String FLAG_Group = "Group";
	public static final String FLAG_Setting = "Setting";
	private MemoryFragment memoryFragment;
	private CollectFragment collectFragment;
	private DiscoverFragment discoverFragment;
	private GroupFragment groupFragment;
	private SettingFragment settingFragment;
	private FragmentTransaction transaction;
	/**
	 * Index of the tab to show first, read from the launching intent's "currentItem" extra and
	 * defaulting to 0.
	 */
	private int currentItem = 0;

	/**
	 * Static, so it outlives any one activity instance; initData overwrites each key with a fresh
	 * fragment, and clearData empties it first.
	 */
	public static Map<String, Fragment> tabFragments = new HashMap<String, Fragment>();
	private LinearLayout tab_layout;
	private RelativeLayout tab_one, tab_two, tab_three, tab_four, tab_five;
	private ImageView tab_img_memory, tab_img_collect, tab_img_discover, tab_img_group, tab_img_setting;
	/**
	 * Static so other screens can set it; onResume cancels it, but onStop nulls it, so only a
	 * dialog set between the last stop and the next resume gets cancelled.
	 */
	public static Dialog waitDialog=null;
	/**
	 * Created on each onCreate and shown by onLowMemory for three seconds.
	 */
	public static Dialog memoryDialog=null;
	View mGroupRedHint;
	View mDiscoverRedHint;
	CPUCoastView coastView;
	/**
	 * Shared HttpPostData instance set in initData and used by checkNewVersion.
	 */
	private HttpPostData mHttpPostData;
	private Handler mHandler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// When MyApplication holds no user, the activity finishes and the whole app is told to
		// exit.
		if(MyApplication.APP_USER==null) {
			finish();
			MyApplication.getInstance().exit();
		}
		// The no-title feature has to be requested before setContentView adds content, so it comes
		// ahead of it.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		MyApplication.getInstance().addActivity(this);
		baiduPushService();
		// initData must run before initView, because initView ends in selectTab, which reads
		// tabFragments and currentItem; initState needs the inflated layout for its red-dot views.
		initData();
		initView();
		// Only touched through getInstance; its result is not kept.
		IbbSocketClient.getInstance();
		startService(new Intent(this, PushRefrashDeviceService.class));
		memoryDialog = DialogFactory.createDialogForLoadingSameStyle(this, "Memory warning,wait a moment!");
		initState();
		// Listens for system-dialog closes such as the Home key; unregistered in onDestroy.
		receive=new HomeKeyListenerReceive();
		IntentFilter filter=new IntentFilter();
		filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		registerReceiver(receive, filter);
		// Local broadcasts with action "push.call" fan out to LocaPushBroadcasrReceiver's
		// observers, which raise the Discover red dot.
		pushReceiver=new LocaPushBroadcasrReceiver();
		IntentFilter filter2=new IntentFilter();
		filter2.addAction("push.call");
		LocalBroadcastManager.getInstance(this).registerReceiver(pushReceiver, filter2);
		// The update check is skipped once "neverShowAgain" is set; it needs mHttpPostData from
		// initData, and the reply arrives in callback.
		if(!AppPreference.getAppPreference(this).getBoolean("neverShowAgain", false)){
			checkNewVersion();
		}
	}



	/**
	 * Posts the platform type to the last-app-info endpoint; callback parses the reply and may
	 * show the update dialog.
	 */
	private void checkNewVersion() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("type", "android");
		mHttpPostData.asyncUploadStr(Config.host_GetAppLastInfo,
				ParamsUtils.toPostStr(map), callback);
	}

	/**
	 * Builds and shows the update prompt with the remote version and description text.
	 */
	private void showUpdateDialog(String versionNumber ,String desMsg){
		Dialog dialog = DialogFactory.createDialogForUpdateNewVersion(this, versionNumber, desMsg);
		dialog.show();
	}

	@Override
	protected void onDestroy() {
		// The observer is removed before the shared PushRefrashObserve instance is destroyed; the
		// local receiver's static list is cleared whole, not just this activity's entry.
		PushRefrashObserve.getInstance(getApplication()).removeObserver(observer);
		PushRefrashObserve.getInstance(getApplication()).destroy();
		LocaPushBroadcasrReceiver.clear();
		unregisterReceiver(receive);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(pushReceiver);
		super.onDestroy();
	}

	/**
	 * Restores both red dots from stored flags, then registers observers that set those flags and
	 * show the dots when pushes arrive; must run after setContentView.
	 */
	private void initState() {
		mGroupRedHint = findViewById(R.id.red_group_hint);
		boolean isShow = AppPreference.getAppPreference(this).getBoolean(
				"red_group_hint", false);
		mGroupRedHint.setVisibility(isShow?View.VISIBLE : View.GONE);
		observer = new PushRefrashObserve.PushObserver() {
			
			@Override
			public void onPush(int cmd) {
				// Only command codes 4414 and 9 raise the Group dot, and each also sets its own
				// detail flag: 4414 sets "red_msg_hint", 9 sets "red_friendadd_hint". For example
				// cmd 9 sets red_group_hint and red_friendadd_hint and leaves red_msg_hint
				// untouched.
				if(cmd == 4414
						|| cmd == 9){
					// Flags are written only when not already true, so repeated pushes skip the
					// commit.
					if(!AppPreference
							.getAppPreference(MainActivity.this)
							.getBoolean("red_group_hint", false)){
						AppPreference
						.getAppPreference(MainActivity.this)
						.commitBoolean("red_group_hint", true);
					}
					if(cmd == 4414){
						if(!AppPreference
								.getAppPreference(MainActivity.this)
								.getBoolean("red_msg_hint", false)){
							AppPreference
							.getAppPreference(MainActivity.this)
							.commitBoolean("red_msg_hint", true);
						}
						}else if(cmd == 9){
							if(!AppPreference
									.getAppPreference(MainActivity.this)
									.getBoolean("red_friendadd_hint", false)){
								AppPreference
								.getAppPreference(MainActivity.this)
								.commitBoolean("red_friendadd_hint", true);
							}
					}
					// The dot is shown even if the flag was already set; a click on tab_four is
					// what hides it again.
					mGroupRedHint.setVisibility(View.VISIBLE);
				}
			}
		};
		PushRefrashObserve.getInstance(getApplication()).addObserver(observer);
		mDiscoverRedHint = findViewById(R.id.red_discover_hint);
		// The Discover dot uses "push.call", the same string as the local broadcast action, as its
		// preference key.
		isShow = AppPreference.getAppPreference(this).getBoolean(
				"push.call", false);
		mDiscoverRedHint.setVisibility(isShow?View.VISIBLE : View.GONE);
		notifyObserver = new PushNotifyObserver() {
			@Override
			public void onPushNotify(String did) {
				if(!AppPreference
						.getAppPreference(MainActivity.this)
						.getBoolean("push.call", false)){
					AppPreference
					.getAppPreference(MainActivity.this)
					.commitBoolean("push.call", true);
				}
				mDiscoverRedHint.setVisibility(View.VISIBLE);
			}
		};
		// addObserver ignores duplicates, so a second call with the same object does nothing.
		LocaPushBroadcasrReceiver.addObserver(notifyObserver );
	}
	
	@Override
	public boolean moveTaskToBack(boolean nonRoot) {
		Camera.uninit();
		return true;
	}

	/**
	 * Builds one new fragment per tab and stores each in the static map, replacing any earlier
	 * ones, then reads the starting tab.
	 */
	private void initData() {
		memoryFragment = new MemoryFragment();
		collectFragment = new CollectFragment();
		discoverFragment = new DiscoverFragment();
		groupFragment = new GroupFragment();
		settingFragment = new SettingFragment();
		tabFragments.put(FLAG_Memory, memoryFragment);
		tabFragments.put(FLAG_Collect, collectFragment);
		tabFragments.put(FLAG_Discover, discoverFragment);
		tabFragments.put(FLAG_Group, groupFragment);
		tabFragments.put(FLAG_Setting, settingFragment);
		// Falls back to tab 0 when the extra is absent.
		currentItem = getIntent().getIntExtra("currentItem", 0);
		mHttpPostData = HttpPostData.getInstance();
		// Bound to the calling thread, so the update callback's posted Runnable runs there; from
		// onCreate that is the main thread.
		mHandler = new Handler();
	}
	
	/**
	 * Drops every cached fragment, rebuilds them and shows currentItem again, so each tab starts
	 * from a fresh fragment.
	 */
	public void clearData(){
		tabFragments.clear();
		initData();
		selectTab(currentItem);
	}
	
	@SuppressLint("NewApi")
	private void initView() {
		tab_layout = (LinearLayout) findViewById(R.id.tab_layout);
		tab_one = (RelativeLayout) findViewById(R.id.tab_one);
		tab_two = (RelativeLayout) findViewById(R.id.tab_two);
		tab_three = (RelativeLayout) findViewById(R.id.tab_three);
		tab_four = (RelativeLayout) findViewById(R.id.tab_four);
		tab_five = (RelativeLayout) findViewById(R.id.tab_five);
		tab_one.setOnClickListener(this);
		tab_two.setOnClickListener(this);
		tab_three.setOnClickListener(this);
		tab_four.setOnClickListener(this);
		tab_five.setOnClickListener(this);
		tab_img_discover=(ImageView) findViewById(R.id.tab_img_discover);
		tab_img_collect=(ImageView) findViewById(R.id.tab_img_collect);
		tab_img_memory=(ImageView) findViewById(R.id.tab_img_memory);
		tab_img_group=(ImageView) findViewById(R.id.tab_img_group);
		tab_img_setting=(ImageView) findViewById(R.id.tab_img_setting);

		// Shows the starting tab only after every tab image is bound, since selectTab sets their
		// selected state.
		selectTab(currentItem);
}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The "newMain" flag rebuilds the fragments and returns to tab 0. Otherwise a
		// notification's "currentItem" (3 for chat, 2 for a device) selects that tab.
		int curItem = intent.getIntExtra("currentItem", -1);
		boolean isAdd = intent.getBooleanExtra("newMain", false);
		if(isAdd){
			// Builds new fragments before switching to tab 0, so the Memory tab shows a fresh
			// instance.
			initData();
			selectTab(0);
		} else if (curItem != -1) {
			selectTab(curItem);
		}
	}
	
	
	/**
	 * Each case marks one tab image as selected and the other four as not, replaces the content of
	 * mian_layout with that tab's fragment, records it in mCurFragment for onActivityResult and
	 * adds the change to the back stack. Any index outside 0 to 4 changes nothing on screen.
	 */
	public void selectTab(int tab) {
		// A new transaction is needed on every call, since a FragmentTransaction can be committed
		// only once.
		transaction = getSupportFragmentManager().beginTransaction();
		switch (tab) {
		case 0:	
			tab_img_memory.setSelected(true);	
			tab_img_discover.setSelected(false);
			tab_img_collect.setSelected(false);	
			tab_img_group.setSelected(false);
			tab_img_setting.setSelected(false);
			transaction.replace(R.id.mian_layout, tabFragments.get(FLAG_Memory));
			mCurFragment = tabFragments.get(FLAG_Memory);
			// Back-stack entries pile up with each tab switch; onBackPressed is overridden, so
			// Back shows the exit dialog instead of popping them.
			transaction.addToBackStack(null).commit();	
			break;		
		case 1:		
			tab_img_memory.setSelected(false);
			tab_img_discover.setSelected(false);
			tab_img_collect.setSelected(true);
			tab_img_group.setSelected(false);
			tab_img_setting.setSelected(false);
			transaction.replace(R.id.mian_layout, tabFragments.get(FLAG_Collect));
			mCurFragment = tabFragments.get(FLAG_Collect);
			transaction.addToBackStack(null).commit();		
			break;
		case 2:
			tab_img_memory.setSelected(false);
			tab_img_discover.setSelected(true);
			tab_img_collect.setSelected(false);
			tab_img_group.setSelected(false);
			tab_img_setting.setSelected(false);
			transaction.replace(R.id.mian_layout, tabFragments.get(FLAG_Discover));
			mCurFragment = tabFragments.get(FLAG_Discover);
			transaction.addToBackStack(null).commit();		
			break;
		case 3:		
			tab_img_memory.setSelected(false);
			tab_img_discover.setSelected(false);
			tab_img_collect.setSelected(false);
			tab_img_group.setSelected(true);
			tab_img_setting.setSelected(false);
			transaction.replace(R.id.mian_layout, tabFragments.get(FLAG_Group));
			mCurFragment = tabFragments.get(FLAG_Group);
			transaction.addToBackStack(null).commit();		
			break;	
		case 4:		
			tab_img_memory.setSelected(false);
			tab_img_discover.setSelected(false);
			tab_img_collect.setSelected(false);
			tab_img_group.setSelected(false);
			tab_img_setting.setSelected(true);
			transaction.replace(R.id.mian_layout, tabFragments.get(FLAG_Setting));
			mCurFragment = tabFragments.get(FLAG_Setting);
			transaction.addToBackStack(null).commit();		
			break;		
		default:
			break;
		}

	}

	@Override
	public void onClick(View v) {
		// Tab views map to indexes 0 to 4 in bar order; Discover and Group first clear their
		// red-dot flag and hide the dot.
		switch (v.getId()) {
		case R.id.tab_one:
			selectTab(0);
			break;
		case R.id.tab_two:// 收藏
			selectTab(1);
			break;
		case R.id.tab_three:// 发现
			// Resets the Discover flag that the push.call observer sets, writing only when it is
			// currently true.
			if(AppPreference
							.getAppPreference(this)
							.getBoolean("push.call", false)){
						AppPreference
						.getAppPreference(this)
						.commitBoolean("push.call", false);
				}
			this.mDiscoverRedHint.setVisibility(View.GONE);
			selectTab(2);
			break;
		case R.id.tab_four:
			// Only the shared Group flag is cleared; the red_msg_hint and red_friendadd_hint flags
			// set in onPush stay as they are.
			if(AppPreference
					.getAppPreference(this)
					.getBoolean("red_group_hint", false)){
				AppPreference
				.getAppPreference(this)
				.commitBoolean("red_group_hint", false);
			}
			this.mGroupRedHint.setVisibility(View.GONE);
			selectTab(3);
			break;
		case R.id.tab_five:
			selectTab(4);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Starts the push SDK with the "api_key" meta-data value and registers a custom notification
	 * style under id 1; every resource is looked up by name, and Resources.getIdentifier returns 0
	 * for a name it cannot find.
	 */
	private void baiduPushService() {
		// 推送服务设置图标
		Resources resource = this.getResources();
		String pkgName = this.getPackageName();
		PushManager.startWork(getApplicationContext(), 0,BaiduServiceUtils.getMetaValue(this, "api_key"));

		// 设置自定义的通知样式，编号为 1
		CustomPushNotificationBuilder cBuilder = new CustomPushNotificationBuilder(
				getApplicationContext(), resource.getIdentifier(
						"notification_custom_builder", "layout", pkgName),
				resource.getIdentifier("notification_icon", "id", pkgName),
				resource.getIdentifier("notification_title", "id", pkgName),
				resource.getIdentifier("notification_text", "id", pkgName)
				);
		// Notifications cancel themselves when tapped.
		cBuilder.setNotificationFlags(Notification.FLAG_AUTO_CANCEL);
		cBuilder.setNotificationDefaults(Notification.DEFAULT_SOUND
				| Notification.DEFAULT_VIBRATE);// 声音和振动
		// The status-bar icon is the app's own icon from ApplicationInfo.
		cBuilder.setStatusbarIcon(this.getApplicationInfo().icon);
		cBuilder.setLayoutDrawable(resource.getIdentifier(
				"simple_notification_icon", "drawable", pkgName));
		PushManager.setNotificationBuilder(this, 1, cBuilder);

	}

	@Override
	public void onBackPressed() {
		new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.warm_prompt)
				.setMessage(R.string.if_exit_activity)
				.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								MyApplication.getInstance().exit();
							}
						})
				.setNegativeButton(R.string.cancel, null).show();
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
		if(memoryDialog!=null){
			memoryDialog.show();
			// The 3000 ms cancel is posted through tab_layout, so without a bound tab bar the
			// dialog stays open until closed some other way.
			if(tab_layout!=null){
				tab_layout.postDelayed(new Runnable() {

					@Override
					public void run() {
						memoryDialog.cancel();				
					}
				}, 3000);
			}
		}

	}

	@Override
	protected void onStop() {
		// Clearing the reference here means onResume after a stop finds nothing of this screen's
		// to cancel.
		waitDialog=null;
		super.onStop();
	}

	@Override
	protected void onResume() {
		// Dismisses any wait dialog left by this screen or CameraDetailActivity when coming back
		// to the foreground.
		if(waitDialog!=null){
			waitDialog.cancel();
		}
		if(CameraDetailActivity.waitDialog!=null){
			CameraDetailActivity.waitDialog.cancel();
		}
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The support FragmentActivity packs a fragment index into the upper 16 bits of the
		// request code; masking with 0xffff recovers the code the fragment used. The result goes
		// only to the fragment last shown by selectTab.
		mCurFragment.onActivityResult(requestCode & 0xffff, resultCode, data);
	}
	/**
	 * Set in every selectTab branch; holds the fragment currently in mian_layout.
	 */
	private Fragment mCurFragment;
	private HomeKeyListenerReceive receive; 
	BroadcastReceiver pushReceiver;
    /**
     * Reacts to ACTION_CLOSE_SYSTEM_DIALOGS, whose "reason" extra says what closed them; only the
     * Home key branch does anything beyond logging.
     */
    public static class HomeKeyListenerReceive extends BroadcastReceiver{
    final String SYSTEM_DIALOG_REASON_KEY="reason";
    final String SYSTEM_DIALOG_REASON_GLOBAL_ACTIONS="globalactions";
    final String SYSTEM_DIALOG_REASON_RECENT_APPS ="recentapps";
    final String SYSTEM_DIALOG_REASON_HOME_KEY="homekey";
    final String TAG="homekeylistener";
      @Override
      public void onReceive(Context context, Intent intent) {
    	  String action=intent.getAction();
    	  if(action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)){
    		  String reason=intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
    		  if(reason!=null){
    			  MyLog.e(TAG, "action:"+action+",reason:"+reason);
    			  if(reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)){
    				  ActivityManager 
	                   activityManager = (ActivityManager) 
	                      context.getSystemService(Context.ACTIVITY_SERVICE);
	  			  // Reads just the single top task to see whose activity is in front.
	  			  List<ActivityManager.RunningTaskInfo> tasks = 
	  					  activityManager.getRunningTasks(1);
	  			  ActivityManager.RunningTaskInfo runningTaskInfo = 
	  					  tasks.get(0);
	  			  // When the top activity belongs to this app and the device manufacturer matches
	  			  // one specific name, compared case-insensitively, Home exits the whole app;
	  			  // otherwise it only logs.
	  			  if(runningTaskInfo.topActivity.getPackageName().equals(context.getPackageName())){
	  				MyLog.e(TAG, "close from inside");
	  				if(Build.MANUFACTURER.equalsIgnoreCase("Meizu"))
	  					MyApplication.getInstance().exit();
	  			  }else{
	  				 MyLog.e(TAG, "close from outside");
	  			  }
    			  }else if(reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS)){
    				  //多任务
    			  }
    		  }
    	  }
      }
    }
    /**
     * Handles the version-check reply: a JSON object whose "z" equals 1 carries "ver" and "des".
     */
    HttpRequestResultCallback callback = new HttpRequestResultCallback() {
		
		@Override
		public void requestSuccess(String urlStr, final String resultStr) {
			try {
				JSONTokener jsonTokener=new JSONTokener(resultStr);
				// A reply whose top value is not an object raises ClassCastException, caught below
				// together with JSON errors such as a missing key.
				JSONObject jsonObject=(JSONObject) jsonTokener.nextValue(); 
					if(jsonObject.getInt("z")==1){
						final String version=jsonObject.getString("ver");
						final String des=jsonObject.getString("des");
						// The dialog has to be built on the UI thread, so the comparison runs
						// through mHandler.
						mHandler.post(new Runnable() {
							
							@Override
							public void run() {
								// Stays -1 if the package lookup fails, so any non-negative remote
								// version then prompts.
								int versionCode = -1;
								try {
									versionCode = MainActivity.this
											.getPackageManager()
											.getPackageInfo(
													MainActivity.this
															.getPackageName(),
													0).versionCode;
								} catch (PackageManager.NameNotFoundException e) {
									e.printStackTrace();
								}
								// Example: installed versionCode 12 and "ver" "13" gives 12 < 13,
								// so the dialog shows; "ver" "12" shows nothing.
								if(versionCode < Integer.parseInt(version)){
									showUpdateDialog(version, des);
								}
							}
						});
					}

			} catch (JSONException | ClassCastException e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void requestFail(String urlStr, int errCode, int httpResponseCode , String errMsg) {
			
		}
	};
	/**
	 * A start-only service whose lifetime controls a CPUCoastView overlay: created and shown in
	 * onCreate, removed in onDestroy.
	 */
	public static class MyService extends Service {
		CPUCoastView cpuCoastView;
		@Override
		public IBinder onBind(Intent intent) {
			// Returning null means clients cannot bind, only start it.
			return null;
		}

		@Override
		public void onCreate() {
			super.onCreate();
			// Creates the view only if none exists and shows it only when isShowing is false.
			if(cpuCoastView == null)
				cpuCoastView = new CPUCoastView(
					this.getApplication());
			if(!cpuCoastView.isShowing)
				cpuCoastView.show();
		}

		@Override
		public int onStartCommand(Intent intent, int flags, int startId) {
			
			return super.onStartCommand(intent, flags, startId);
			
		}

		@Override
		public void onDestroy() {
			// The overlay shown in onCreate goes with the service.
			if (cpuCoastView != null && cpuCoastView.isShowing)
				((WindowManager) cpuCoastView.getContext().getSystemService(WINDOW_SERVICE)).removeView(cpuCoastView);
			 super.onDestroy();
		}

	}
	/**
	 * Callback for the local "push.call" broadcast; did is that broadcast's "deviceid" extra.
	 */
	public interface PushNotifyObserver{
		public void onPushNotify(String did);
	}
	PushNotifyObserver notifyObserver;
	PushRefrashObserve.PushObserver observer;

	public static class LocaPushBroadcasrReceiver extends BroadcastReceiver{
		/**
		 * Static, so it is shared by every receiver instance and every caller of addObserver;
		 * MainActivity.onDestroy clears it entirely.
		 */
		private static List<PushNotifyObserver> list = new ArrayList<>();

		public static void addObserver(PushNotifyObserver observer){
			// contains compares with equals, which for these anonymous observers is identity, so
			// each object is added once.
			if(!list.contains(observer)){
				list.add(observer);
			}
		}
		
		public static void removeObserver(PushNotifyObserver observer){
			if(list.contains(observer)){
				list.remove(observer);
			}
		}

		public static void clear() {
			list.clear();
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String did = intent.getStringExtra("deviceid");
			for (PushNotifyObserver obj : list) {
				obj.onPushNotify(did);
			}
		}
		
	}
}
