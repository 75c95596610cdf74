/*
 * Requests the current user's device list and hands the callback the entries. Each entry becomes a
 * SpeechInfoBean when its type is voi and a DiscoverListBean otherwise. A null list means the
 * request failed, the reply didn't parse or z wasn't 1; an empty list means success with no
 * entries.
 */
package com.brivelor.ibb.datas;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brivelor.ibb.Config;
import com.brivelor.ibb.MyApplication;
import com.brivelor.ibb.bean.DiscoverListBean;
import com.brivelor.ibb.bean.SpeechInfoBean;
import com.brivelor.ibb.net.HttpPostData;
import com.brivelor.ibb.net.HttpRequestResultCallback;
import com.brivelor.ibb.tools.MyLog;
import com.brivelor.ibb.tools.ParamsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** 获取用户的设备列表（回调在非 UI 线程，失败为 null） */
public class GetDiscoverData {
	private static final String TAG = "GetDiscoverData";

	public interface DataSourceCallBack {
		void dataCallBack(ArrayList<DiscoverListBean> adapterDatas);
	}

	private DataSourceCallBack callBack;

	public GetDiscoverData(Context context) {
	}

	/**
	 * Returns the callback set by setCallBack, or null.
	 */
	public DataSourceCallBack getCallBack() {
		return callBack;
	}

	public void setCallBack(DataSourceCallBack callBack) {
		this.callBack = callBack;
	}

	public void getDeviceListAction() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", MyApplication.APP_USER.getId());
		HttpPostData.getInstance().asyncUploadStr(Config.host_GetDeviceList, ParamsUtils.toPostStr(params),
				new HttpRequestResultCallback() {
					@Override
					public void requestSuccess(String urlStr, String resultStr) {
						ArrayList<DiscoverListBean> list = null;
						try {
							JSONObject obj = JSON.parseObject(resultStr);
							if (obj.getIntValue("z") == 1) {
								list = new ArrayList<DiscoverListBean>();
								JSONArray li = obj.getJSONArray("li");
								for (int i = 0; li != null && i < li.size(); i++) {
									JSONObject o = li.getJSONObject(i);
									// Both classes fit one list because SpeechInfoBean extends
									// DiscoverListBean; the type must match exactly, so "VOI"
									// gives a plain entry.
									list.add(o.toJavaObject("voi".equals(o.getString("type"))
											? SpeechInfoBean.class : DiscoverListBean.class));
								}
							}
						} catch (Exception e) {
							// An error partway through the loop discards the entries already
							// converted.
							list = null;
							MyLog.e(TAG, e.toString());
						}
						deliver(list);
					}

					@Override
					public void requestFail(String urlStr, int errCode, int httpResponseCode, String errMsg) {
						deliver(null);
					}
				});
	}

	private void deliver(ArrayList<DiscoverListBean> list) {
		if (callBack != null)
			callBack.dataCallBack(list);
	}
}
