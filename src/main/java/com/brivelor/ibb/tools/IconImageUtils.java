/*
 * Returns a thumbnail cropped to w by h; Util takes the height before the width.
 */
package com.brivelor.ibb.tools;

import android.graphics.Bitmap;

public class IconImageUtils {

	/** 读取图片缩略图，失败返回 null */
	public static Bitmap loadImgThumbnail(String path, int w, int h) {
		return Util.extractThumbNail(path, h, w, true);
	}
}
