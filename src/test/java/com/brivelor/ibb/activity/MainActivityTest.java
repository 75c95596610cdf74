/*
 * Runs MainActivity against a BackendServer started by start(), which sets the server's reported
 * version under the server's own lock and then logs in through MemoryFragmentTest.startAsXiaoming.
 * The tests cover tab switching, the discover and group hint dots raised by push events, the exit
 * confirmation, the home-key broadcast handled differently per manufacturer, and the update dialog
 * whose appearance depends on that version. Dialog checks go through ShadowDialog, so counts cover
 * every dialog shown during one test. reset clears MyApplication.APP_USER after each test, so a
 * login never carries into the next test.
 */
package com.brivelor.ibb.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.brivelor.ibb.*;
import com.brivelor.ibb.R;
import com.brivelor.ibb.fragment.*;
import com.brivelor.ibb.service.UpdateAppService;
import com.brivelor.ibb.stub.BackendServer;
import com.brivelor.ibb.tools.AppPreference;

import java.io.File;
import java.nio.file.Files;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Replaced on every start call, so it always refers to the server behind the most recently
	 * started MainActivity.
	 */
	private BackendServer server;

	/**
	 * The version is written inside synchronized(server), the same monitor the other tests take
	 * when they read server state, before the activity that will query it is created.
	 */
	private MainActivity start(int version) {
		server = ServerHelper.start();
		synchronized (server) {
			server.version = version;
		}
		return MemoryFragmentTest.startAsXiaoming();
	}

	@After
	public void reset() {
		MyApplication.APP_USER = null;
	}

	private static Dialog updateDialog() {
		// Only a dialog that is still showing and contains the findNewVersion view counts;
		// dismissed update dialogs are skipped and null means none is open.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && d.findViewById(R.id.findNewVersion) != null)
				return d;
		return null;
	}

	/** 等记忆页加载完（在版本检查之后发出），返回出现过的更新框个数 */
	private static long updateDialogsAfterLoad(MainActivity main) {
		// The memory count reaching "2" marks the memory page as loaded, which happens after the
		// version check has been sent.
		ServerHelper.waitUntil(() -> "2".equals(((TextView) main.findViewById(R.id.memory_contentcount_textview)).getText().toString()));
		// Ten more waitUntil passes with a condition that already holds run after the page has
		// loaded, so a dialog that opens late is still counted below.
		for (int i = 0; i < 10; i++)
			ServerHelper.waitUntil(() -> true);
		// Unlike updateDialog, this counts dismissed dialogs too, so within one test the number is
		// cumulative across start calls.
		return ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.findNewVersion) != null).count();
	}

	@Test
	public void tabsDotsAndExit() {
		MainActivity main = start(1);
		Class<?>[] frags = { MemoryFragment.class, CollectFragment.class, DiscoverFragment.class, GroupFragment.class, SettingFragment.class };
		int[] tabs = { R.id.tab_one, R.id.tab_two, R.id.tab_three, R.id.tab_four, R.id.tab_five };
		// The loop runs from the last tab down to the first, checking after each click which
		// fragment class fills mian_layout, and finishes on the first tab.
		for (int i = 4; i >= 0; i--) {
			main.findViewById(tabs[i]).performClick();
			ServerHelper.waitUntil(() -> true);
			assertEquals(frags[i], main.getSupportFragmentManager().findFragmentById(R.id.mian_layout).getClass());
		}
		View discoverDot = main.findViewById(R.id.red_discover_hint), groupDot = main.findViewById(R.id.red_group_hint);
		// Two separate events are sent, a local "push.call" broadcast carrying a deviceid and a
		// notifyPush code, and the wait needs both dots visible.
		LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("push.call").putExtra("deviceid", "801020A1B2C3D4E5"));
		PushRefrashObserve.getInstance(main.getApplication()).notifyPush(4414);
		ServerHelper.waitUntil(() -> discoverDot.getVisibility() == View.VISIBLE && groupDot.getVisibility() == View.VISIBLE);
		main.findViewById(R.id.tab_three).performClick();
		ServerHelper.waitUntil(() -> true);
		// Opening a tab hides that tab's own dot: discover here, group just below.
		assertEquals(View.GONE, discoverDot.getVisibility());
		main.findViewById(R.id.tab_four).performClick();
		assertEquals(View.GONE, groupDot.getVisibility());
		// The lookup default is true, so false proves the activity itself wrote the "push.call"
		// preference.
		assertFalse(AppPreference.getAppPreference(main).getBoolean("push.call", true));
		// A second activity is opened so that confirming the exit can be shown to finish it as
		// well as MainActivity.
		MemoryPublishContentActivity other = Robolectric.buildActivity(MemoryPublishContentActivity.class).setup().get();
		main.onBackPressed();
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.if_exit_activity), shadowOf(exit).getMessage());
		exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Confirming the exit finishes both main and other; the dialog's message must be the
		// if_exit_activity string.
		ServerHelper.waitUntil(() -> main.isFinishing() && other.isFinishing());
	}

	/** 应用在最上层时按 Home：魅族上退出，其他机器留着；多任务键不做事 */
	@Test
	public void homeKeyExitsOnlyOnMeizu() {
		MainActivity main = start(1);
		// The ActivityManager shadow reports a single task with MainActivity on top, which puts
		// the app in the foreground for the home-key check.
		ActivityManager.RunningTaskInfo t = new ActivityManager.RunningTaskInfo();
		t.topActivity = new ComponentName(main, MainActivity.class);
		shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(java.util.List.of(t));
		Intent home = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey");
		// A "recentapps" reason is sent first and the activity stays open, so only the "homekey"
		// reason is acted on.
		main.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
		main.sendBroadcast(home);
		ServerHelper.waitUntil(() -> true);
		assertFalse(main.isFinishing());
		// Under the default manufacturer the same homekey broadcast left the activity open; after
		// switching to "Meizu" it finishes.
		ShadowBuild.setManufacturer("Meizu");
		main.sendBroadcast(home);
		ServerHelper.waitUntil(main::isFinishing);
	}

	@Test
	public void updateDialogDownloadsAndInstalls() throws Exception {
		start(203);
		ServerHelper.waitUntil(() -> updateDialog() != null);
		Dialog d = updateDialog();
		// Version code 203 is shown as "2.0.3", one dot between each digit.
		assertEquals("发现新版本：2.0.3", ((TextView) d.findViewById(R.id.findNewVersion)).getText().toString());
		assertTrue(((TextView) d.findViewById(R.id.newVersionFeature)).getText().toString().endsWith("修复了一些问题，提升了稳定性。"));
		d.findViewById(R.id.updateSubmit).performClick();
		Intent svc;
		while (!(svc = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).getComponent().getClassName().equals(UpdateAppService.class.getName()));
		// Robolectric does not run a started service by itself, so it is built from the captured
		// intent and given one start command.
		Robolectric.buildService(UpdateAppService.class, svc).create().startCommand(0, 1);
		Intent[] install = new Intent[1];
		// The install step is an ACTION_VIEW activity start; other activity starts before it are
		// skipped.
		ServerHelper.waitUntil(() -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
				&& Intent.ACTION_VIEW.equals(install[0].getAction()));
		File apk = new File(Environment.getExternalStorageDirectory(), "ibb/ibb.apk");
		assertEquals(Uri.fromFile(apk), install[0].getData());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// The saved file holds exactly the bytes the server returned for version 203.
		assertEquals("stand-in apk, versionCode 203", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
	}

	@Test
	public void neverShowAgainAndNoNewerVersionSkipTheDialog() {
		start(203);
		ServerHelper.waitUntil(() -> updateDialog() != null);
		Dialog d = updateDialog();
		// The never-show-again box is ticked before cancelling, so the preference is written on
		// dismiss.
		d.findViewById(R.id.neverShowAgain).performClick();
		d.findViewById(R.id.updateCancel).performClick();
		assertFalse(d.isShowing());
		ServerHelper.waitUntil(() -> AppPreference.getAppPreference(d.getContext()).getBoolean("neverShowAgain", false));
		// The count is cumulative within the test: still 1 means restarting with version 203
		// opened no second dialog.
		assertEquals(1, updateDialogsAfterLoad(start(203)));
		AppPreference.getAppPreference(d.getContext()).commitBoolean("neverShowAgain", false);
		// With the flag cleared, version 1 still opens none, so count stays 1; version 2 then
		// opens one, taking it to 2.
		assertEquals(1, updateDialogsAfterLoad(start(1)));
		assertEquals(2, updateDialogsAfterLoad(start(2)));
	}
}
