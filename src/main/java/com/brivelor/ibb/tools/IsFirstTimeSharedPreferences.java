/*
 * Stores one flag under isFirst in the "first_time" preferences and commits it synchronously.
 */
package com.brivelor.ibb.tools;

import android.content.Context;

/** 首次使用标记 */
public class IsFirstTimeSharedPreferences {

	public static void putBoolean(Context context, boolean value) {
		context.getSharedPreferences("first_time", Context.MODE_PRIVATE).edit()
				.putBoolean("isFirst", value).commit();
	}
}
