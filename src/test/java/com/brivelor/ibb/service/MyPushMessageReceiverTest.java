/*
 * Feeds push broadcasts shaped like the Baidu SDK's to the app's receiver and checks what comes
 * out: a local push.call broadcast, a notification with its sound and open intent, and the bind
 * and unbind state. Each test's local receiver collects the deviceid extra of push.call broadcasts
 * into calls, and notifications are picked out by their title. In the test that signs in and
 * starts MainActivity, the notification opens MainActivity on item 2. In the one that does
 * neither, it opens SplashActivity.
 */
package com.brivelor.ibb.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.support.v4.content.LocalBroadcastManager;

import com.baidu.android.pushservice.*;
import com.brivelor.ibb.*;
import com.brivelor.ibb.R;
import com.brivelor.ibb.activity.*;
import com.brivelor.ibb.fragment.MemoryFragmentTest;
import com.brivelor.ibb.stub.BackendServer;
import com.brivelor.ibb.tools.AppPreference;

import java.util.*;
import java.util.stream.Collectors;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class MyPushMessageReceiverTest {
	private Context app;
	private final List<String> calls = new ArrayList<String>();
	private final BroadcastReceiver local = new BroadcastReceiver() {
		public void onReceive(Context c, Intent i) {
			calls.add(i.getStringExtra("deviceid"));
		}
	};

	@Before
	public void host() {
		app = RuntimeEnvironment.getApplication();
		LocalBroadcastManager.getInstance(app).registerReceiver(local, new IntentFilter("push.call"));
	}

	@After
	public void reset() {
		// Unregistering keeps this test's receiver, and the calls list it fills, out of the shared
		// LocalBroadcastManager.
		LocalBroadcastManager.getInstance(app).unregisterReceiver(local);
		MyApplication.APP_USER = null;
		MyApplication.userId = MyApplication.channelId = "";
	}

	private void push(String music, String did) {
		app.sendBroadcast(new Intent(PushConstants.ACTION_MESSAGE).putExtra(PushConstants.EXTRA_PUSH_MESSAGE_STRING,
				"{\"music\":\"" + music + "\",\"description\":\"门口有人按铃\",\"did\":\"" + did + "\"}"));
		// sendBroadcast only queues delivery; this otherwise empty wait gives the receiver time to
		// run before the caller checks calls and notifications.
		ServerHelper.waitUntil(() -> true);
	}

	private List<Notification> notes() {
		return shadowOf(nm()).getAllNotifications().stream().filter(n -> "门口有人按铃".equals(n.extras.getString(Notification.EXTRA_TITLE))).collect(Collectors.toList());
	}

	private NotificationManager nm() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private String sound(Notification n) {
		// The sound is read from the notification's channel and comes back as an android.resource
		// URI ending in the raw resource id.
		return nm().getNotificationChannel(n.getChannelId()).getSound().toString();
	}

	private boolean bound() {
		return app.getSharedPreferences("baidu_push", Context.MODE_PRIVATE).getBoolean("bind_flag", false);
	}

	@Test
	public void bindMessageUnbind() {
		BackendServer server = ServerHelper.start();
		MainActivity main = MemoryFragmentTest.startAsXiaoming();
		// startAsXiaoming triggers push binding, which the stub answers at once. The app then
		// reports the ids to the server under user 1, which this waits for.
		ServerHelper.waitUntil(() -> server.channels.containsKey("1"));
		assertFalse(MyApplication.userId.isEmpty());
		assertEquals(MyApplication.userId, server.channels.get("1").getString("uid"));
		assertEquals(MyApplication.channelId, server.channels.get("1").getString("cid"));
		assertTrue(bound());
		push("R.raw.p_003", "801020A1B2C3D4E5");
		assertEquals(List.of("801020A1B2C3D4E5"), calls);
		assertEquals(1, notes().size());
		Notification n = notes().get(0);
		assertEquals("android.resource://com.brivelor.ibb/" + R.raw.p_003, sound(n));
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(2, open.getIntExtra("currentItem", -1));
		PushManager.stopWork(main);
		ServerHelper.waitUntil(() -> !bound());
	}

	@Test
	public void switchedOffDeviceIsSilentUnknownSoundFallsBack() {
		ServerHelper.start();
		// Switches notifications off for device 801020A1B2C3D4E5 through the key notifible
		// followed by its id.
		AppPreference.getAppPreference(app).commitBoolean("notifible801020A1B2C3D4E5", false);
		push("R.raw.p_003", "801020A1B2C3D4E5");
		assertTrue(calls.isEmpty());
		assertTrue(notes().isEmpty());
		// The test treats p_099 as unknown: the sound checked below is p_001.
		push("R.raw.p_099", "801020F6E5D4C3B2");
		assertEquals(List.of("801020F6E5D4C3B2"), calls);
		assertEquals("android.resource://com.brivelor.ibb/" + R.raw.p_001, sound(notes().get(0)));
		assertEquals(SplashActivity.class.getName(), shadowOf(notes().get(0).contentIntent).getSavedIntent().getComponent().getClassName());
		assertTrue(AppPreference.getAppPreference(app).getBoolean("push.call", false));
	}
}
