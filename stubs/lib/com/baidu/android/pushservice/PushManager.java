// Stand-in for the Baidu push SDK (a push cloud that can't be had here): binding answers at once with a
// RECEIVE broadcast to the app's own package; the ids are derived from the api key and the device.
package com.baidu.android.pushservice;

import java.math.BigInteger;
import java.security.MessageDigest;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

public class PushManager {
	public static synchronized void startWork(Context context, int loginType, String key) {
		Intent intent = result(context, PushConstants.METHOD_BIND);
		if (key == null || key.length() == 0) {
			intent.putExtra(PushConstants.EXTRA_ERROR_CODE, PushConstants.ERROR_NO_API_KEY);
		} else {
			String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			intent.putExtra(PushConstants.EXTRA_ERROR_CODE, 0);
			intent.putExtra(PushConstants.EXTRA_APP_ID, digits("app" + key, 7));
			intent.putExtra(PushConstants.EXTRA_USER_ID, digits("user" + key + device, 18));
			intent.putExtra(PushConstants.EXTRA_CHANNEL_ID, digits("channel" + key + device + context.getPackageName(), 19));
		}
		context.sendBroadcast(intent);
	}

	/**
	 * Unbinding reports success at once in this stub, while the SDK reports it later through its
	 * push service.
	 */
	public static synchronized void stopWork(Context context) {
		Intent intent = result(context, PushConstants.METHOD_UNBIND);
		intent.putExtra(PushConstants.EXTRA_ERROR_CODE, 0);
		context.sendBroadcast(intent);
	}

	/**
	 * This stub drops the builder, while the SDK keeps it to style the notifications it shows for
	 * that id.
	 */
	public static void setNotificationBuilder(Context context, int id, CustomPushNotificationBuilder builder) {
	}

	private static Intent result(Context context, String method) {
		Intent intent = new Intent(PushConstants.ACTION_RECEIVE).setPackage(context.getPackageName());
		intent.putExtra(PushConstants.EXTRA_METHOD, method);
		intent.putExtra(PushConstants.EXTRA_REQUEST_ID, Long.toString(System.currentTimeMillis()));
		return intent;
	}

	private static String digits(String s, int n) {
		try {
			byte[] h = MessageDigest.getInstance("SHA-256").digest(s.getBytes("UTF-8"));
			return new BigInteger(1, h).toString().substring(0, n);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
