/*
 * Renders the activity's whole window into a bitmap, writes it to the shared screenshot file, and
 * passes the bitmap to the listener.
 */
package com.brivelor.ibb.tools;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.IOException;

public class UIHelper {

	/** 截取整个界面，存到 TEMP_SHARE_FILE_NAME 后回调 */
	public static void addScreenShot(Activity activity, ScreenShotView.OnScreenShotListener listener) {
		View view = activity.getWindow().getDecorView();
		// Each side is at least 1 because createBitmap rejects a zero size, which a view has
		// before its first layout.
		Bitmap bm = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bm));
		try {
			ImageUtils.saveImageToSD(activity, ScreenShotView.TEMP_SHARE_FILE_NAME, bm, 100);
		} catch (IOException e) {
			MyLog.e("UIHelper", e.getMessage());
		}
		// The listener is called even when saving failed, so the file may be missing or out of
		// date.
		listener.onComplete(bm);
	}
}
