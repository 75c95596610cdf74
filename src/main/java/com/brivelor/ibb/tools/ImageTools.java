/*
 * Deletes a photo file and saves bitmaps as quality-100 JPEGs, logging write errors instead of
 * throwing.
 */
package com.brivelor.ibb.tools;

import android.graphics.Bitmap;

import java.io.File;
import java.io.IOException;

public class ImageTools {

	public static void deletePhotoAtPathAndName(String dir, String fileName) {
		File f = new File(dir, fileName);
		// Only a regular file is deleted; a missing path or a directory is left alone.
		if (f.isFile())
			f.delete();
	}

	/** 保存为 dir/name.jpg */
	public static void savePhotoToSDCard(Bitmap photo, String dir, String name) {
		if (photo == null)
			return;
		try {
			ImageUtils.saveImageToSD(null, dir + File.separator + name + ".jpg", photo, 100);
		} catch (IOException e) {
			MyLog.e("ImageTools", e.getMessage());
		}
	}
}
