/*
 * Holds app-wide static state: the logged-in user, push ids, shared devices and cameras. It also
 * keeps a list of open activities so exit can close them together. onCreate records the instance
 * and initializes ImageLoader and the camera library before any activity runs.
 */
package com.brivelor.ibb;

import android.app.Activity;
import android.app.Application;

import com.brivelor.ibb.bean.DiscoverListBean;
import com.brivelor.ibb.bean.MyCamera;
import com.brivelor.ibb.bean.User;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tutk.IOTC.Camera;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyApplication extends Application {
	private static MyApplication instance;
	/** 当前登录用户，null 表示未登录 */
	public static User APP_USER;
	/** 百度推送 id */
	public static String channelId = "";
	public static String userId = "";
	/** did -> 设备 */
	public static HashMap<String, DiscoverListBean> share_devices = new HashMap<String, DiscoverListBean>();
	/** 摄像头 UID -> 摄像头 */
	public static HashMap<String, MyCamera> cameras = new HashMap<String, MyCamera>();
	public static HashMap<String, String> flagMap = new HashMap<String, String>();
	private final List<Activity> activities = new ArrayList<Activity>();

	/**
	 * Returns null until onCreate has run.
	 */
	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// Uses the default configuration and must come before any displayImage call made by the
		// activities.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		Camera.init();
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	/** 关闭所有界面 */
	public void exit() {
		// Finishes every activity registered through addActivity, then empties the list so a later
		// exit starts fresh.
		for (Activity a : activities)
			a.finish();
		activities.clear();
	}
}
