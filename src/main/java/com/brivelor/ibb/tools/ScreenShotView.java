/*
 * Holds the shared screenshot file path under ibb on external storage and the callback type used
 * when a screenshot is ready.
 */
package com.brivelor.ibb.tools;

import android.graphics.Bitmap;
import android.os.Environment;

/** 截图分享：临时文件与完成回调 */
public class ScreenShotView {
	public static final String TEMP_SHARE_FILE_NAME = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/ibb/_share_tmp.jpg";

	public interface OnScreenShotListener {
		void onComplete(Bitmap bm);
	}
}
