/*
 * Posts new device settings for the current user and reports the outcome to one optional callback.
 * A reply succeeds only when it parses and its z is 1. On success a DiscoverFragment.ADDDEVICE
 * message goes out through AppMessageCenter before the callback runs. Any parse error or request
 * failure gives fail.
 */
package com.brivelor.ibb.datas;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.brivelor.ibb.AppMessageCenter;
import com.brivelor.ibb.Config;
import com.brivelor.ibb.MyApplication;
import com.brivelor.ibb.fragment.DiscoverFragment;
import com.brivelor.ibb.net.HttpPostData;
import com.brivelor.ibb.net.HttpRequestResultCallback;
import com.brivelor.ibb.tools.MyLog;
import com.brivelor.ibb.tools.ParamsUtils;

import java.util.HashMap;
import java.util.Map;

/** 关注（添加）设备或修改设备名称、铃声；回调在非 UI 线程，结果 "success" / "fail" */
public class AttentionDeviceData {
	private static final String TAG = "AttentionDeviceData";

	public interface DataSourceAttentionCallBack {
		void dataSleepCallBack(String result);
	}

	private DataSourceAttentionCallBack callBack;

	public AttentionDeviceData(Context context) {
	}

	public void setCallBack(DataSourceAttentionCallBack callBack) {
		this.callBack = callBack;
	}

	public void modifyDeviceAction(String sourseOid, String did, String dnm, String vc) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", MyApplication.APP_USER.getId());
		params.put("oid", sourseOid);
		params.put("did", did);
		params.put("dnm", dnm);
		params.put("vc", vc);
		// Reads MyApplication.APP_USER, so a user must be logged in; the parameters are encoded by
		// ParamsUtils.toPostStr.
		HttpPostData.getInstance().asyncUploadStr(Config.host_setDeviceInfo, ParamsUtils.toPostStr(params),
				new HttpRequestResultCallback() {
					@Override
					public void requestSuccess(String urlStr, String resultStr) {
						boolean ok = false;
						try {
							ok = JSON.parseObject(resultStr).getIntValue("z") == 1;
						} catch (Exception e) {
							MyLog.e(TAG, e.toString());
						}
						if (ok)
							AppMessageCenter.getInstance().sendMessage(DiscoverFragment.ADDDEVICE, null);
						deliver(ok ? "success" : "fail");
					}

					@Override
					public void requestFail(String urlStr, int errCode, int httpResponseCode, String errMsg) {
						deliver("fail");
					}
				});
	}

	private void deliver(String result) {
		// With no callback set, the result is dropped.
		if (callBack != null)
			callBack.dataSleepCallBack(result);
	}
}
