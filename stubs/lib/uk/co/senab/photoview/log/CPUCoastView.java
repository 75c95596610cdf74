// Stand-in for the app maker's CPUCoastView overlay (a debug overlay not in PhotoView, not available here):
// a floating TextView showing this process's CPU time, refreshed every second while it is attached.
// The time is utime + stime of /proc/self/stat (as Android makes its own value); where the host has no such file,
// Process.getElapsedCpuTime().
package uk.co.senab.photoview.log;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileReader;

public class CPUCoastView extends TextView {
	public boolean isShowing;

	private final Runnable refresh = new Runnable() {
		@Override
		public void run() {
			setText("CPU时间: " + cpuTime() + " ms");
			postDelayed(this, 1000);
		}
	};

	public CPUCoastView(Context context) {
		super(context);
		setTextColor(Color.WHITE);
		setBackgroundColor(0x80000000);
	}

	// /proc/self/stat 的第 14、15 项（utime、stime）以 USER_HZ（100）为单位，一个滴答 10 ms
	private static long cpuTime() {
		try (BufferedReader r = new BufferedReader(new FileReader("/proc/self/stat"))) {
			String line = r.readLine();
			String[] f = line.substring(line.lastIndexOf(')') + 2).split(" ");
			return (Long.parseLong(f[11]) + Long.parseLong(f[12])) * 10;
		} catch (Exception e) {
			return Process.getElapsedCpuTime();
		}
	}

	// 需要悬浮窗权限，没有时不显示
	public boolean show() {
		if (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(getContext()))
			return false;
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT);
		lp.gravity = Gravity.TOP | Gravity.START;
		((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).addView(this, lp);
		isShowing = true;
		return true;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		post(refresh);
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(refresh);
		super.onDetachedFromWindow();
	}
}
