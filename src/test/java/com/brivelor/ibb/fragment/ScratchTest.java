package com.brivelor.ibb.fragment;

import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScratchTest {
	@Test
	public void t() throws Exception {
		android.app.Application app = RuntimeEnvironment.getApplication();
		android.content.pm.PackageInfo pi = app.getPackageManager().getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_RECEIVERS | android.content.pm.PackageManager.GET_META_DATA);
		System.out.println("XX pkg=" + app.getPackageName() + " vc=" + pi.versionCode + " app=" + app.getClass() + " receivers=" + (pi.receivers == null ? null : pi.receivers.length));
		System.out.println("XX query=" + app.getPackageManager().queryBroadcastReceivers(new Intent("com.baidu.android.pushservice.action.RECEIVE").setPackage(app.getPackageName()), 0));
		System.out.println("XX registered=" + org.robolectric.Shadows.shadowOf(app).getRegisteredReceivers().size());
	}
}
