/*
 * Wraps the private "ibb_pref" preference file. Each write is committed synchronously on the
 * calling thread.
 */
package com.brivelor.ibb.tools;

import android.content.Context;
import android.content.SharedPreferences;

/** 应用配置 (SharedPreferences) */
public class AppPreference {
	private SharedPreferences sp;

	private AppPreference(Context context) {
		sp = context.getSharedPreferences("ibb_pref", Context.MODE_PRIVATE);
	}

	public static AppPreference getAppPreference(Context context) {
		// Every call builds a new wrapper, but all of them use the same preference file by name.
		return new AppPreference(context);
	}

	public boolean getBoolean(String key, boolean def) {
		return sp.getBoolean(key, def);
	}

	public void commitBoolean(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}

	public String getString(String key, String def) {
		return sp.getString(key, def);
	}

	// value null removes the key
	public void commitString(String key, String value) {
		sp.edit().putString(key, value).commit();
	}
}
