/*
 * Forwards to android.util.Log; String.valueOf turns a null tag or message into the text "null".
 */
package com.brivelor.ibb.tools;

import android.util.Log;

/** 日志（tag/msg 可为 null） */
public class MyLog {

	public static void d(String tag, String msg) {
		Log.d(String.valueOf(tag), String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(String.valueOf(tag), String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(String.valueOf(tag), String.valueOf(msg));
	}
}
