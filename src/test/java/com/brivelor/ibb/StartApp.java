/*
 * Starts the stub backend, launches SplashActivity under Robolectric and keeps building each
 * activity it records as started, from that same intent, until no start is pending. It then prints
 * the class of the screen it reached and the visible text in its view tree, and draws the decor
 * view into a PNG under target.
 */
package com.brivelor.ibb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivelor.ibb.activity.SplashActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** 示例：在宿主 Robolectric 里启动应用（先在本进程启动后台替身），打印落到的界面并存一张 PNG */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		ServerHelper.start();
		Activity a = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The loop stops when no start is pending or when the recorded intent has no explicit
		// component, so implicit intents are not followed.
		for (Intent next; (next = shadowOf(a).getNextStartedActivity()) != null && next.getComponent() != null;)
			a = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		System.out.println("Screen: " + a.getClass().getName());
		View root = a.getWindow().getDecorView();
		print(root);
		// Both sizes are clamped to at least 1 because Bitmap.createBitmap rejects a zero width or
		// height, which a view that was never laid out reports.
		Bitmap bm = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bm));
		try (FileOutputStream out = new FileOutputStream("target/StartApp.png")) {
			bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture: target/StartApp.png");
	}

	private static void print(View v) {
		// A view that is not VISIBLE is skipped together with all of its children.
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			// Empty text falls back to the hint, so empty input fields still print their prompt.
			CharSequence s = t.length() > 0 ? t.getText() : t.getHint();
			if (s != null && s.length() > 0)
				System.out.println("  " + v.getClass().getSimpleName() + ": " + s);
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i));
	}
}
