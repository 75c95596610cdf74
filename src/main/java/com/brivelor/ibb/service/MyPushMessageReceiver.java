/*
 * Handles callbacks from the push SDK receiver: binding, unbinding, pass-through messages and
 * notification clicks. onBind stores the channel and user ids in MyApplication and, when a user is
 * logged in, posts them to the server through HttpPostData, while onUnbind clears the bind flag.
 * onMessage parses the message JSON and, unless notifications for that device were turned off,
 * sends a local "push.call" broadcast, records the device id and background state in preferences
 * and shows a notification that opens MainActivity or SplashActivity with a chosen ringtone.
 * onNotificationArrived and the tag callbacks are empty.
 */
package com.brivelor.ibb.service;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.brivelor.ibb.Config;
import com.brivelor.ibb.MyApplication;
import com.brivelor.ibb.R;
import com.brivelor.ibb.activity.MainActivity;
import com.brivelor.ibb.activity.SplashActivity;
import com.brivelor.ibb.net.HttpPostData;
import com.brivelor.ibb.net.HttpRequestResultCallback;
import com.brivelor.ibb.tools.AppPreference;
import com.brivelor.ibb.tools.BaiduServiceUtils;
import com.brivelor.ibb.tools.MyLog;
import com.brivelor.ibb.tools.NotificationTools;
import com.brivelor.ibb.tools.ParamsUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPushMessageReceiver extends FrontiaPushMessageReceiver {

	/** TAG to Log */
	public static final String TAG = MyPushMessageReceiver.class.getSimpleName();
	/**
	 * Action of the local broadcast sent in onMessage; the same text is also used as a boolean
	 * preference key there.
	 */
	public static final String PUSH_ACTION = "push.call";
	/**
	 * Assigned in onBind before submitIdToServiceAction runs, which is its only user.
	 */
	private HttpPostData mHttpClient;
	/**
	 * Created lazily on the first onMessage and reused afterwards.
	 */
	private LocalBroadcastManager manager;
	
	
	/**
	 * Maps ringtone names from pushed messages to raw resource ids; getMusicName fills it on every
	 * message.
	 */
	private HashMap<String, Integer> music_Name = new HashMap<String, Integer>();
	
	/**
	 * Only logs the server reply; a failed submission is silently ignored.
	 */
	private HttpRequestResultCallback setBaiduUserChannelCallBack = new HttpRequestResultCallback() {
		@Override
		public void requestSuccess(String urlStr, String resultStr) {
			MyLog.e("resultStr", "============="+resultStr+"-----------");
		}
		
		@Override
		public void requestFail(String urlStr, int errCode, int httpResponseCode,String errMsg) {}
	};
	
	
	
    /**
     * 调用PushManager.startWork后，sdk将对push服务器发起绑定请求，
     * 这个过程是异步的。绑定请求的结果通过onBind返回。
     * @param context   BroadcastReceiver的执行Context
     * @param errorCode 绑定接口返回值，0 - 成功
     * @param appid   百度推送平台申请的应用的AppId
     * @param userId    百度推送平台当前绑定的用户的userId
     * @param channelId 百度推送平台当前绑定的用户的channelId
     * @param requestId 向百度推送服务器请求该次调用的唯一标识
     */
	@Override
	public void onBind(Context context, int errorCode, String appid,
			String userId, String channelId, String requestId) {
	    String responseString = "onBind errorCode=" + errorCode
	    		+ " appid=" + appid
	            + " userId=" + userId + " channelId=" + channelId
	            + " requestId=" + requestId;
	    
	    Log.d("ibb", responseString);
	    mHttpClient = HttpPostData.getInstance();
	 // 绑定成功，设置已绑定flag
	    if (errorCode == 0) {
	        BaiduServiceUtils.setBind(context, true);
	        
	    } 
	    
			// The ids are published and submitted whenever both are non-empty, even if errorCode
			// was not 0.
			if (!TextUtils.isEmpty(channelId) && !TextUtils.isEmpty(userId)) {
				MyApplication.channelId = channelId;
				MyApplication.userId = userId;
				submitIdToServiceAction(channelId, userId);
			}
		
		
	}

    /**
     * 接收透传消息的函数。
     * @param context 上下文
     * @param message 推送的消息
     * @param customContentString 自定义内容,为空或者json字符串
     */
	@Override
	public void onMessage(Context context, String message,
			String customContentString) {
		
		if(manager == null){
			
			manager = LocalBroadcastManager.getInstance(context);
		}
		
		String messageString = message;
	    MyLog.e("ibb", messageString);

	    // 解析透传消息中的music、description、did
	    if (!TextUtils.isEmpty(messageString)) {
	    	try {
				// getString throws JSONException when music, description or did is missing, so
				// such a message is dropped without a notification; a valid one looks like
				// {"music":"R.raw.p_003","description":"...","did":"7"}.
				JSONObject customJson = new JSONObject(messageString);
				String music = customJson.getString("music");
				String description = customJson.getString("description");
				String did = customJson.getString("did");
				
				// The per-device switch key is "notifible" plus the device id, e.g. "notifible7"
				// for did "7"; when it is absent, notifications are on.
				boolean flag = AppPreference.getAppPreference(context).getBoolean("notifible"+did, true);
				if(flag){
	            	Intent intent = new Intent(PUSH_ACTION);
	        		intent.putExtra("deviceid", did);
	        		// Delivered only to receivers registered in this process through
	        		// LocalBroadcastManager.
	        		manager.sendBroadcast(intent);
	        		
	        		Intent intentTarget = new Intent();
	        		
	        		// This local ActivityManager hides the LocalBroadcastManager field of the same
	        		// name for the rest of the block.
	        		ActivityManager  manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	        		// Overwrites the previously stored device id, so only the latest message's
	        		// device is kept.
	        		AppPreference.getAppPreference(context).commitString("deviceid", did);
	        		// Only the top task is checked. If none is listed or its package is not this
	        		// app, the app is taken as being in the background and "push.call" is saved.
	        		if (manager.getRunningTasks(1).isEmpty() || !manager.getRunningTasks(1).get(0).topActivity.getPackageName().equals(context.getPackageName())) {//位于后台
	        		    // Set only when the app is judged to be in the background; nothing here
	        		    // resets it to false.
	        		    AppPreference.getAppPreference(context).commitBoolean("push.call", true);
	        		}
	        		
	        		//根据用户是否存在跳转
	        		if (MyApplication.APP_USER != null) {
	        			intentTarget.setClass(context.getApplicationContext(), MainActivity.class);
					}else {
						intentTarget.setClass(context.getApplicationContext(), SplashActivity.class);
					}
	        		// NEW_TASK is needed because the intent is started from a receiver context
	        		// rather than an activity.
	        		intentTarget.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
							Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        		// Extras for the opened activity: a page index of 2 and callTags as the string
	        		// "true", not a boolean.
	        		intentTarget.putExtra("currentItem",2);
	        		intentTarget.putExtra("callTags", "true");
	    			
	        		getMusicName();
	        		Integer sndRaw = R.raw.p_001;
	        		try {
	    				// HashMap.get returns null for an unknown name rather than throwing, so
	    				// the null check below supplies the default.
	    				sndRaw = music_Name.get(music);
	    			} catch (Exception e) {
	    				sndRaw = R.raw.p_001;
	    			}
	        		// 未知的铃声名使用默认铃声
	        		if (sndRaw == null) {
	        			sndRaw = R.raw.p_001;
	        		}
					// The description is passed as both the title and the text of the
					// notification.
					NotificationTools.sendNotification(context, intentTarget, description, description,sndRaw);
				}
	        	
			} catch (JSONException e) {
				e.printStackTrace();
			}
	    }
	}

    /**
     * 接收通知到达的函数。
     * @param context   上下文
     * @param title     推送的通知的标题
     * @param description 推送的通知的描述
     * @param customContentString 自定义内容，为空或者json字符串
     */
	@Override
	public void onNotificationArrived(Context context, String title, String description,
			String customContentString) {

	}

    /**
     * 接收通知点击的函数。
     * @param context 上下文
     * @param title 推送的通知的标题
     * @param description 推送的通知的描述
     * @param customContentString 自定义内容，为空或者json字符串
     */
	@Override
	public void onNotificationClicked(Context context, String title,
			String description, String customContentString) {
		
		// 从自定义内容中获取id
	    if (!TextUtils.isEmpty(customContentString)) {
	        JSONObject customJson = null;
	        try {
	            customJson = new JSONObject(customContentString);
	            // The "id" value is read and logged, but nothing else is done with it.
	            String ID = (String) customJson.get("id");
	            MyLog.e("MyPushMessageReceiver","99999999999999999999999999999==="+ID);
	            if (!TextUtils.isEmpty(ID)) {
	            }
	        } catch (JSONException e) {
	            e.printStackTrace();
	        }
	    }
	    String responseString = "通知点击 title=\"" + title + "\" description=\"" + description
	            + "\" customContent=" + customContentString;
	    Log.d(TAG, responseString);
	    Log.e("ibb", "======="+customContentString);

	}

    /**
     * setTags() 的回调函数。
     * @param context 上下文
     * @param errorCode 错误码。0表示某些tag已经设置成功；非0表示所有tag的设置均失败。
     * @param successTags 设置成功的tag
     * @param failTags 设置失败的tag
     * @param requestId 分配给对云推送的请求的id
     */
	@Override
	public void onSetTags(Context context, int errorCode, List<String> successTags,
			List<String> failTags, String requestId) {

	}

    /**
     * delTags() 的回调函数。
     * @param context 上下文
     * @param errorCode 错误码。0表示某些tag已经删除成功；非0表示所有tag均删除失败。
     * @param successTags 成功删除的tag
     * @param failTags 删除失败的tag
     * @param requestId 分配给对云推送的请求的id
     */
	@Override
	public void onDelTags(Context context, int errorCode, List<String> successTags,
			List<String> failTags, String requestId) {

	}

    /**
     * listTags() 的回调函数。
     * @param context 上下文
     * @param errorCode 错误码。0表示列举tag成功；非0表示失败。
     * @param tags 当前应用设置的所有tag。
     * @param requestId 分配给对云推送的请求的id
     */
	@Override
	public void onListTags(Context context, int errorCode, List<String> tags, String requestId) {

	}

    /**
     * PushManager.stopWork() 的回调函数。
     * @param context 上下文
     * @param errorCode 错误码。0表示从云推送解绑定成功；非0表示失败。
     * @param requestId 分配给对云推送的请求的id
     */
	@Override
	public void onUnbind(Context context, int errorCode, String requestId) {
        String responseString = "onUnbind errorCode=" + errorCode + " requestId = " + requestId;
        Log.d(TAG, responseString);

        // 解绑定成功，设置未绑定flag，
        if (errorCode == 0) {
            // The bind flag is cleared only on a successful unbind; on failure it keeps its value.
            BaiduServiceUtils.setBind(context, false);
        }
        
	}
	/**
	 * Keys are the literal text "R.raw.p_001" to "R.raw.p_012", so a message's music value must
	 * match one exactly; re-putting the same keys keeps the map at 12 entries.
	 */
	private void getMusicName() {
		music_Name.put("R.raw.p_001", R.raw.p_001);
		music_Name.put("R.raw.p_002", R.raw.p_002);
		music_Name.put("R.raw.p_003", R.raw.p_003);
		music_Name.put("R.raw.p_004", R.raw.p_004);
		music_Name.put("R.raw.p_005", R.raw.p_005);
		music_Name.put("R.raw.p_006", R.raw.p_006);
		music_Name.put("R.raw.p_007", R.raw.p_007);
		music_Name.put("R.raw.p_008", R.raw.p_008);
		music_Name.put("R.raw.p_009", R.raw.p_009);
		music_Name.put("R.raw.p_010", R.raw.p_010);
		music_Name.put("R.raw.p_011", R.raw.p_011);
		music_Name.put("R.raw.p_012", R.raw.p_012);
	}
	
	
	/**
	 * Sends nothing unless a user is logged in and has a non-empty id.
	 */
	private void submitIdToServiceAction(String channelId , String userId) {
		
		// 用户未登录时不提交
		if (MyApplication.APP_USER == null) {
			return;
		}
		String UID = MyApplication.APP_USER.getId();
		if (UID != null && !TextUtils.isEmpty(UID)) {
			// Post fields: id is the app user's id, uid the push userId and cid the push
			// channelId, turned into the body by ParamsUtils.toPostStr.
			Map<String,String> map = new HashMap<String, String>();
			map.put("id", UID);
			map.put("uid", userId);
			map.put("cid", channelId);
			
			// Returns immediately; the server's answer only reaches setBaiduUserChannelCallBack on
			// a pool thread.
			mHttpClient.asyncUploadStr(Config.host_setBaiduUserChannel, ParamsUtils.toPostStr(map), setBaiduUserChannelCallBack);
		}
	}

}
