/*
 * Sharing a device with a friend through ShareDevieToFriendsActivity against a BackendServer.
 * share opens the page for a device id, waits for the one-friend list, taps the friend and waits
 * for the expected toast. The test logs in as user "1" and checks each device's "shared" array on
 * the server under its lock: an owned device gains the friend and a device not owned by user "1"
 * stays unshared.
 */
package com.brivelor.ibb.activity;

import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.brivelor.ibb.MyApplication;
import com.brivelor.ibb.R;
import com.brivelor.ibb.ServerHelper;
import com.brivelor.ibb.bean.User;
import com.brivelor.ibb.stub.BackendServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareDevieToFriendsActivityTest {
	@After
	public void tearDown() {
		MyApplication.APP_USER = null;
	}

	/** 点好友 → ShareDevice，结果以提示显示 */
	static void share(String did, int toast) {
		ShareDevieToFriendsActivity a = Robolectric.buildActivity(ShareDevieToFriendsActivity.class, new Intent().putExtra("did", did)).setup().get();
		ListView list = (ListView) a.findViewById(R.id.share_friend_list);
		// The friend list loads asynchronously; the wait needs exactly one friend before the item
		// is checked.
		ServerHelper.waitUntil(() -> list.getCount() == 1);
		assertEquals("小红", list.getAdapter().getItem(0));
		// The item click is sent with a null view, position 0 and id 0; the handler acts on the
		// position.
		list.performItemClick(null, 0, 0);
		ServerHelper.waitUntil(() -> a.getString(toast).equals(ShadowToast.getTextOfLatestToast()));
	}

	/** 小明把呼叫器分享给小红，小红就有了它；不是自己的设备 → 分享失败 */
	@Test
	public void shareOwnDeviceToFriend() {
		BackendServer server = ServerHelper.start();
		MyApplication.APP_USER = JSON.parseObject("{\"id\":\"1\",\"at\":\"13800000001\",\"na\":\"小明\"}", User.class);
		share("801020A1B2C3D4E5", R.string.share_device_ok);
		synchronized (server) {
			// After sharing, the device's "shared" array holds "2", the friend's user id.
			assertTrue(server.devices.get("801020A1B2C3D4E5").getJSONArray("shared").contains("2"));
		}
		// A device not owned by user "1" is refused with share_device_fail and its "shared" array
		// stays empty.
		share("801020F6E5D4C3B2", R.string.share_device_fail);
		synchronized (server) {
			assertTrue(server.devices.get("801020F6E5D4C3B2").getJSONArray("shared").isEmpty());
		}
	}
}
