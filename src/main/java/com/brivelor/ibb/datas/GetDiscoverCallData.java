/*
 * Requests a device's call records for the current user and hands the callback a list of
 * CallDetailBean. null means failure, including a parse error or z other than 1. An empty list
 * means success with no li in the reply, so callers can tell the two cases apart.
 */
package com.brivelor.ibb.datas;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.brivelor.ibb.Config;
import com.brivelor.ibb.MyApplication;
import com.brivelor.ibb.bean.CallDetailBean;
import com.brivelor.ibb.net.HttpPostData;
import com.brivelor.ibb.net.HttpRequestResultCallback;
import com.brivelor.ibb.tools.MyLog;
import com.brivelor.ibb.tools.ParamsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** 获取设备的呼叫记录（回调在非 UI 线程，失败为 null） */
public class GetDiscoverCallData {
	private static final String TAG = "GetDiscoverCallData";

	public interface DataSourceCallBack {
		void dataCallBack(ArrayList<CallDetailBean> datas);
	}

	private DataSourceCallBack callBack;

	public GetDiscoverCallData(Context context) {
	}

	public void setCallBack(DataSourceCallBack callBack) {
		this.callBack = callBack;
	}

	/** cid：分页位置，cnt：条数（可为 ""） */
	public void getCallDetailAction(String cid, String cnt, String did) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", MyApplication.APP_USER.getId());
		params.put("did", did);
		params.put("cid", cid);
		params.put("cnt", cnt);
		HttpPostData.getInstance().asyncUploadStr(Config.host_GetCallDetail, ParamsUtils.toPostStr(params),
				new HttpRequestResultCallback() {
					@Override
					public void requestSuccess(String urlStr, String resultStr) {
						ArrayList<CallDetailBean> list = null;
						try {
							JSONObject obj = JSON.parseObject(resultStr);
							// Only z equal to 1 creates a list; any other value leaves it null.
							if (obj.getIntValue("z") == 1) {
								list = new ArrayList<CallDetailBean>();
								String li = obj.getString("li");
								if (li != null)
									list.addAll(JSON.parseArray(li, CallDetailBean.class));
							}
						} catch (Exception e) {
							// Makes a reply that fails to parse always read as failure.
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

	private void deliver(ArrayList<CallDetailBean> list) {
		// With no callback set, the result is dropped.
		if (callBack != null)
			callBack.dataCallBack(list);
	}
}
