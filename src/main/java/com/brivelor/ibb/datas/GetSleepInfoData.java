/*
 * Fetches the latest sleep sample, or the samples in a time range, for a device. Results go to a
 * callback that may be set after the request was sent. Each reply is wrapped in a Runnable, which
 * deliver runs at once if a callback exists or otherwise keeps in pending until setCallBack runs
 * it. deliver and setCallBack are synchronized on this object, so a reply and a new callback can't
 * interleave.
 */
package com.brivelor.ibb.datas;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.brivelor.ibb.Config;
import com.brivelor.ibb.MyApplication;
import com.brivelor.ibb.bean.SleepInfoBean;
import com.brivelor.ibb.net.HttpPostData;
import com.brivelor.ibb.net.HttpRequestResultCallback;
import com.brivelor.ibb.tools.MyLog;
import com.brivelor.ibb.tools.ParamsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 获取睡眠数据（回调在非 UI 线程；失败时最后一条为 null，列表为空） */
public class GetSleepInfoData {
	private static final String TAG = "GetSleepInfoData";

	public interface DataSourceSleepCallBack {
		void dataSleepCallBack(List<?> sleepLists);

		void lastSleepCallBack(SleepInfoBean lastSleep);
	}

	private DataSourceSleepCallBack callBack;
	/**
	 * A single slot: a second reply arriving before any callback replaces the first, so only the
	 * latest undelivered reply survives.
	 */
	private Runnable pending;

	public GetSleepInfoData(Context context) {
	}

	public synchronized void setCallBack(DataSourceSleepCallBack callBack) {
		this.callBack = callBack;
		if (callBack != null && pending != null) {
			// Runs on the thread that calls setCallBack, while that thread holds the lock.
			pending.run();
			pending = null;
		}
	}

	// SleepDetailActivity 先发请求后设回调：回复先到时暂存，到 setCallBack 再交付
	private synchronized void deliver(Runnable r) {
		if (callBack != null)
			r.run();
		else
			pending = r;
	}

	/** 最近一条睡眠数据，回复顶层即 SleepInfoBean 的字段 */
	public void getLastSleepAction(String did) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", MyApplication.APP_USER.getId());
		params.put("did", did);
		HttpPostData.getInstance().asyncUploadStr(Config.host_GetLastSleep, ParamsUtils.toPostStr(params),
				new HttpRequestResultCallback() {
					@Override
					public void requestSuccess(String urlStr, String resultStr) {
						SleepInfoBean last = null;
						try {
							JSONObject obj = JSON.parseObject(resultStr);
							// Fields come straight from the top-level reply; z other than 1, or a
							// parse error, gives null.
							if (obj.getIntValue("z") == 1)
								last = obj.toJavaObject(SleepInfoBean.class);
						} catch (Exception e) {
							MyLog.e(TAG, e.toString());
						}
						final SleepInfoBean result = last;
						deliver(new Runnable() {
							@Override
							public void run() {
								// Reads callBack at run time; deliver and setCallBack run this
								// only while it is non-null.
								callBack.lastSleepCallBack(result);
							}
						});
					}

					@Override
					public void requestFail(String urlStr, int errCode, int httpResponseCode, String errMsg) {
						deliver(new Runnable() {
							@Override
							public void run() {
								callBack.lastSleepCallBack(null);
							}
						});
					}
				});
	}

	/** st、et：起止时间（秒） */
	public void getSleepInfosAction(String did, String st, String et) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", MyApplication.APP_USER.getId());
		params.put("did", did);
		params.put("st", st);
		params.put("et", et);
		HttpPostData.getInstance().asyncUploadStr(Config.host_GetSleepInfos, ParamsUtils.toPostStr(params),
				new HttpRequestResultCallback() {
					@Override
					public void requestSuccess(String urlStr, String resultStr) {
						// Never null: a failure or a z other than 1 also gives an empty list, so
						// callers can't tell these from a range with no samples.
						final List<SleepInfoBean> list = new ArrayList<SleepInfoBean>();
						try {
							JSONObject obj = JSON.parseObject(resultStr);
							String li = obj.getString("li");
							if (obj.getIntValue("z") == 1 && li != null)
								list.addAll(JSON.parseArray(li, SleepInfoBean.class));
						} catch (Exception e) {
							// Makes a reply that fails to parse deliver an empty list.
							list.clear();
							MyLog.e(TAG, e.toString());
						}
						deliver(new Runnable() {
							@Override
							public void run() {
								callBack.dataSleepCallBack(list);
							}
						});
					}

					@Override
					public void requestFail(String urlStr, int errCode, int httpResponseCode, String errMsg) {
						deliver(new Runnable() {
							@Override
							public void run() {
								callBack.dataSleepCallBack(new ArrayList<SleepInfoBean>());
							}
						});
					}
				});
	}
}
