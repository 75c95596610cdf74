// Stand-in for the old WeChat SDK (another app that can't be had here): creates an IWXAPI that checks whether package com.tencent.mm is
// installed and hands each request to it as an Intent carrying the request's fields.
package com.tencent.mm.sdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class WXAPIFactory {
	public static final String WECHAT_PACKAGE = "com.tencent.mm";
	public static final String WECHAT_ENTRY = "com.tencent.mm.plugin.base.stub.WXEntryActivity";
	public static final String KEY_APP_ID = "_wxapi_app_id";

	/**
	 * checkSignature is ignored in this stub, whereas in the WeChat SDK it makes the API check the
	 * signature of the installed WeChat app before it sends requests.
	 */
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new WXApiImpl(context.getApplicationContext() != null ? context.getApplicationContext() : context, appId);
	}

	private static class WXApiImpl implements IWXAPI {
		private final Context context;
		private String appId;

		WXApiImpl(Context context, String appId) {
			this.context = context;
			this.appId = appId;
		}

		@Override
		public boolean registerApp(String id) {
			appId = id;
			return isWXAppInstalled();
		}

		@Override
		public boolean isWXAppInstalled() {
			try {
				context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
				return true;
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
		}

		@Override
		public boolean sendReq(BaseReq req) {
			if (!isWXAppInstalled())
				return false;
			Bundle b = new Bundle();
			req.toBundle(b);
			b.putString(KEY_APP_ID, appId);
			Intent intent = new Intent().setClassName(WECHAT_PACKAGE, WECHAT_ENTRY).putExtras(b).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				context.startActivity(intent);
				return true;
			} catch (ActivityNotFoundException e) {
				return false;
			}
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || intent.getIntExtra(BaseReq.KEY_TYPE, 0) != SendMessageToWX.COMMAND_SENDMESSAGE_TO_WX
					|| !intent.hasExtra(BaseResp.KEY_ERRCODE))
				return false;
			SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
			resp.fromBundle(intent.getExtras());
			handler.onResp(resp);
			return true;
		}
	}
}
