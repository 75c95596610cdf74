package com.brivelor.ibb.tools;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapTools {

	/** 保存为 dir + name + ".jpg" */
	public static void saveBitmapToSDCard(Bitmap bitmap, String dir, String name) throws IOException {
		new File(dir).mkdirs();
		FileOutputStream out = new FileOutputStream(dir + name + ".jpg");
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} finally {
			out.close();
		}
	}
}
