/*
 * Reads the installed version name and turns file or MediaStore content URIs into local file
 * paths.
 */
package com.brivelor.ibb.tools;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class AppTools {

	/** versionName */
	public static String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Gives an empty string, not null, when the lookup fails.
			return "";
		}
	}

	/** file:// 或 content:// (MediaStore) 转文件路径 */
	public static String getPath(Context context, Uri uri) {
		if ("file".equalsIgnoreCase(uri.getScheme()))
			return uri.getPath();
		// For content URIs the DATA column is queried; path stays null if the provider returns no
		// cursor or no row.
		String path = null;
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst())
				path = cursor.getString(0);
			cursor.close();
		}
		return path;
	}
}
