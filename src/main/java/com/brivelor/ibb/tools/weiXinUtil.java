/*
 * Encodes a bitmap as PNG bytes, with the quality value ignored since PNG is lossless. The bitmap
 * is recycled only after compress has read it.
 */
package com.brivelor.ibb.tools;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class weiXinUtil {

	/** Bitmap -> PNG 字节（微信缩略图） */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		if (needRecycle)
			bmp.recycle();
		return out.toByteArray();
	}
}
