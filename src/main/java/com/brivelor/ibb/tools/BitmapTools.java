/*
 * Saves a bitmap as a quality-100 JPEG; dir and name are joined with no separator, so dir must end
 * with one.
 */
package com.brivelor.ibb.tools;

import android.graphics.Bitmap;

import java.io.IOException;

public class BitmapTools {

	/** 保存为 dir + name + ".jpg" */
	public static void saveBitmapToSDCard(Bitmap bitmap, String dir, String name) throws IOException {
		ImageUtils.saveImageToSD(null, dir + name + ".jpg", bitmap, 100);
	}
}
