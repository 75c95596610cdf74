/*
 * Signs in as user 1, runs PushRefrashDeviceService by hand and binds the socket connection to
 * user 1 with a heartbeat. It then has the server stub send a chat message from user 2. It checks
 * the stored message row, the notification titled with the sender's name and the red dot on the
 * group tab. It also checks that the notification's intent selects the group tab through
 * onNewIntent.
 */
package com.brivelor.ibb.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.Looper;
import android.view.View;

import com.brivelor.ibb.*;
import com.brivelor.ibb.R;
import com.brivelor.ibb.activity.MainActivity;
import com.brivelor.ibb.bean.MessageBean;
import com.brivelor.ibb.db.DaoHelper;
import com.brivelor.ibb.fragment.MemoryFragmentTest;
import com.brivelor.ibb.socket.*;
import com.brivelor.ibb.stub.BackendServer;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PushRefrashDeviceServiceTest {
	private ServiceController<PushRefrashDeviceService> service;

	@After
	public void reset() {
		if (service != null)
			service.destroy();
		MyApplication.APP_USER = null;
	}

	/** 应用每 30 秒的心跳把本机连接绑到用户 1；等到服务器回应 */
	private static void heartbeat() {
		IbbSocketClient c = IbbSocketClient.getInstance();
		// A one-element array, because the listener and the lambda cannot assign a captured local.
		boolean[] ok = { false };
		IbbSocketMessageListener l = new IbbSocketMessageListener() {
			public boolean supportCommand(short cmd) {
				return cmd == IbbSocketClient.CMD_HEART;
			}

			public void onRecevice(Object r, short cmd) {
				ok[0] = true;
			}

			public void onFail(short cmd, String err) {
			}
		};
		c.addSocketMessageListener(l);
		ServerHelper.waitUntil(() -> {
			// Resends the heartbeat on each poll until a reply arrives, so a heartbeat sent before
			// the connection is up is not the only try.
			if (!ok[0])
				c.asyncSendMessage(IbbSocketClient.CMD_HEART, "{\"id\":\"1\"}");
			return ok[0];
		});
		// Removed afterwards because the client is a singleton that outlives this test.
		c.removeSocketMessageListener(l);
	}

	@Test
	public void messageWhileNoChatIsStoredNotifiedAndDotted() throws Exception {
		BackendServer server = ServerHelper.start();
		PushRefrashDeviceService.REC_FLAG = true;
		MainActivity main = MemoryFragmentTest.startAsXiaoming();
		// Pops started-service intents until the one for PushRefrashDeviceService, which is then
		// built and started by hand. If it was never started, getNextStartedService returns null
		// and the loop throws.
		Intent svc;
		while (!(svc = shadowOf(main).getNextStartedService()).getComponent().getClassName().equals(PushRefrashDeviceService.class.getName()));
		service = Robolectric.buildService(PushRefrashDeviceService.class, svc).create().startCommand(0, 1);
		heartbeat();
		server.sendMessage("2", "1", "晚上一起吃饭吗？");
		DaoHelper<MessageBean> dao = new DaoHelper<MessageBean>(main, MessageBean.class);
		View groupDot = main.findViewById(R.id.red_group_hint);
		// 服务先存库，再点亮好友页的红点
		ServerHelper.waitUntil(() -> groupDot.getVisibility() == View.VISIBLE);
		assertEquals("2", dao.getDao().queryForEq("msg", "晚上一起吃饭吗？").get(0).getSid());
		List<Notification> ns = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().stream()
				.filter(n -> "晚上一起吃饭吗？".equals(n.extras.getString(Notification.EXTRA_TEXT))).collect(Collectors.toList());
		assertEquals(1, ns.size());
		assertEquals("小红", ns.get(0).extras.getString(Notification.EXTRA_TITLE));
		Intent open = shadowOf(ns.get(0).contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(3, open.getIntExtra("currentItem", -1));
		// 点通知：运行中的主页（singleTask）换到好友页
		ReflectionHelpers.callInstanceMethod(main, "onNewIntent", ReflectionHelpers.ClassParameter.from(Intent.class, open));
		// onNewIntent is called through reflection, and idling the main looper runs any work it
		// posted before the tab is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.findViewById(R.id.tab_img_group).isSelected());
	}
}
