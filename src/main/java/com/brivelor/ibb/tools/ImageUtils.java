/*
 * Writes a bitmap as JPEG at the given quality to filePath, creating the parent folders first.
 */
package com.brivelor.ibb.tools;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

	/** 以 JPEG 保存到 filePath（自动建目录） */
	public static void saveImageToSD(Context ctx, String filePath, Bitmap bitmap, int quality) throws IOException {
		File file = new File(filePath);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		} finally {
			// The stream is closed even when compress throws.
			out.close();
		}
	}
}
