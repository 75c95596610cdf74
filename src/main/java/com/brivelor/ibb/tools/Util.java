/*
 * Helpers that read file bytes, decode downscaled thumbnails, read the screen width and check
 * connectivity.
 */
package com.brivelor.ibb.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class Util {

	/** 读取文件，len 为 -1 时读到末尾；失败返回 null */
	public static byte[] readFromFile(String path, int offset, int len) {
		File file = new File(path);
		if (!file.isFile())
			return null;
		if (len == -1)
			len = (int) file.length() - offset;
		try {
			RandomAccessFile in = new RandomAccessFile(file, "r");
			byte[] b = new byte[len];
			in.seek(offset);
			// readFully throws if the file ends before offset plus len, and that case returns
			// null.
			in.readFully(b);
			in.close();
			return b;
		} catch (IOException e) {
			MyLog.e("Util", e.getMessage());
			return null;
		}
	}

	/** 缩略图，crop 为 true 时居中裁剪到 width x height；失败返回 null */
	public static Bitmap extractThumbNail(String path, int height, int width, boolean crop) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions, not the pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0)
			return null;
		int sample = 1;
		// sample doubles while the halved image still covers the target. For 4000x3000 down to
		// 200x200 it goes 1, 2, 4, 8 and stops, because 3000/16 is 187. Decoding then gives
		// 500x375.
		while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height)
			sample *= 2;
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bm = BitmapFactory.decodeFile(path, options);
		if (bm == null)
			return null;
		if (crop)
			return ThumbnailUtils.extractThumbnail(bm, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		// Otherwise the bitmap is scaled to fit inside width by height, keeping its aspect ratio,
		// with each side at least 1 pixel.
		float scale = Math.min((float) width / bm.getWidth(), (float) height / bm.getHeight());
		return Bitmap.createScaledBitmap(bm, Math.max(1, (int) (bm.getWidth() * scale)),
				Math.max(1, (int) (bm.getHeight() * scale)), true);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
