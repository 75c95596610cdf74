/*
 * Starts MainActivity.MyService with overlay drawing allowed, checks that its cpuCoastView was
 * added to the window manager, and polls until the view shows a positive CPU time.
 */
package com.brivelor.ibb.activity;

import static org.junit.Assert.*;
import android.content.Context;
import android.view.WindowManagerImpl;

import com.brivelor.ibb.ServerHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class MainActivityMyServiceTest {
	@Test
	public void startedServiceShowsCpuOverlay() {
		// Overlay drawing is allowed before the service is created.
		ShadowSettings.setCanDrawOverlays(true);
		MainActivity.MyService s = Robolectric.buildService(MainActivity.MyService.class).create().startCommand(0, 1).get();
		WindowManagerImpl wm = (WindowManagerImpl) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
		assertTrue(((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().contains(s.cpuCoastView));
		// The pattern needs a first digit from 1 to 9, so "CPU时间: 0 ms" never matches.
		ServerHelper.waitUntil(() -> s.cpuCoastView.getText().toString().matches("CPU时间: [1-9]\\d* ms"));
	}
}
