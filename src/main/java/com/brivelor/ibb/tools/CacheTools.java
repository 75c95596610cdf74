/*
 * Empties the app's cache directory recursively but keeps the directory itself.
 */
package com.brivelor.ibb.tools;

import android.content.Context;

import java.io.File;

public class CacheTools {

	/** 清除应用缓存目录 */
	public static void clearAppCache(Context context) {
		delete(context.getCacheDir(), false);
	}

	private static void delete(File f, boolean self) {
		File[] files = f.listFiles();
		if (files != null)
			for (File c : files)
				delete(c, true);
		// self is false only at the top call, so the cache folder survives; children go first
		// because a directory must be empty to delete.
		if (self)
			f.delete();
	}
}
