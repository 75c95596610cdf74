/*
 * Stores a bind flag in the "baidu_push" preferences and reads string meta-data from this app's
 * manifest entry.
 */
package com.brivelor.ibb.tools;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class BaiduServiceUtils {

	public static void setBind(Context context, boolean flag) {
		context.getSharedPreferences("baidu_push", Context.MODE_PRIVATE).edit()
				.putBoolean("bind_flag", flag).commit();
	}

	/** 读取 manifest 中的 meta-data */
	public static String getMetaValue(Context context, String key) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			// Null when the app has no meta-data bundle, when the key is absent, or when its value
			// is not a string.
			return ai.metaData == null ? null : ai.metaData.getString(key);
		} catch (PackageManager.NameNotFoundException e) {
			MyLog.e("BaiduServiceUtils", e.getMessage());
			return null;
		}
	}
}
