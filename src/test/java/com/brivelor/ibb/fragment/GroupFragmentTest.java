/*
 * Logs in as 小明, opens the fourth tab and waits for the friend list to load from the stub. It
 * checks that the list holds one friend, 小红. Clicking that row opens GroupFriendsDetailActivity
 * with her name and account, and its send button starts FriendChatActivity with her Friend object,
 * uid "2", passed as a serializable extra.
 */
package com.brivelor.ibb.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.brivelor.ibb.MyApplication;
import com.brivelor.ibb.R;
import com.brivelor.ibb.ServerHelper;
import com.brivelor.ibb.activity.FriendChatActivity;
import com.brivelor.ibb.activity.GroupFriendsDetailActivity;
import com.brivelor.ibb.activity.MainActivity;
import com.brivelor.ibb.bean.Friend;
import com.brivelor.ibb.bean.User;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GroupFragmentTest {
	@After
	public void tearDown() {
		MyApplication.APP_USER = null;
	}

	@Test
	public void friendsListedDetailOpensChat() {
		ServerHelper.start();
		User u = new User();
		u.setId("1");
		u.setAt("13800000001");
		u.setNa("小明");
		// The user must be set before MainActivity is built.
		MyApplication.APP_USER = u;
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tab_four).performClick();
		ListView[] lv = new ListView[1];
		// The list view only exists after the tab's fragment is created, so the lookup happens
		// inside the wait and is kept in a one-element array.
		ServerHelper.waitUntil(() -> (lv[0] = (ListView) main.findViewById(R.id.friend_listview)) != null && lv[0].getCount() > 0);
		assertEquals(1, lv[0].getCount());
		// Builds row 0 straight from the adapter, so the check does not depend on rows being laid
		// out.
		assertEquals("小红", ((TextView) lv[0].getAdapter().getView(0, null, lv[0]).findViewById(R.id.friend_name)).getText().toString());
		// Clicks position 0 with no row view and id 0.
		lv[0].performItemClick(null, 0, 0);
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(GroupFriendsDetailActivity.class.getName(), i.getComponent().getClassName());
		Activity d = Robolectric.buildActivity(GroupFriendsDetailActivity.class, i).setup().get();
		assertEquals("小红", ((TextView) d.findViewById(R.id.friend_detail_name)).getText().toString());
		assertEquals("账号：13800000002", ((TextView) d.findViewById(R.id.friend_detail_account)).getText().toString());
		d.findViewById(R.id.friend_detail_send_bt).performClick();
		Intent c = shadowOf(d).getNextStartedActivity();
		assertEquals(FriendChatActivity.class.getName(), c.getComponent().getClassName());
		// The chat screen receives the friend as a serializable extra under CHAT_FLAG.
		assertEquals("2", ((Friend) c.getSerializableExtra(FriendChatActivity.CHAT_FLAG)).getUid());
	}
}
