/*
 * Tests the call-device detail screen and its settings screen, reached from the discover page that
 * DiscoverFragmentTest opens with its own stub server. The single test checks the call records,
 * then renames the device, changes its ring, turns off its notification and deletes it. It checks
 * each change on the server record and on the screens. The menu, rename and delete helpers are
 * package-visible statics.
 */
package com.brivelor.ibb.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brivelor.ibb.R;
import com.brivelor.ibb.ServerHelper;
import com.brivelor.ibb.fragment.DiscoverFragmentTest;
import com.brivelor.ibb.stub.BackendServer;
import com.brivelor.ibb.tools.AppPreference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DiscoverCallDetailActivityTest {
	static final String DID = "801020A1B2C3D4E5";

	@After
	public void tearDown() {
		// Cleanup goes to DiscoverFragmentTest.close, the counterpart of its openDiscover.
		DiscoverFragmentTest.close();
	}

	/** 打开右上角菜单，点 position 项 */
	static void menu(Activity a, int position) {
		a.findViewById(R.id.main_right_icon).performClick();
		// Here the ListView is looked up as listView_select inside the popup's content view.
		ListView l = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listView_select);
		l.performItemClick(null, position, position);
	}

	/** 在设置页改名：对话框里输入新名字并确定 */
	static void rename(Activity setting, String name) {
		setting.findViewById(R.id.customName_layout).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.customEditName)).setText(name);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Polls until the customName view shows the new name.
		ServerHelper.waitUntil(() -> name.equals(((TextView) setting.findViewById(R.id.customName)).getText().toString()));
	}

	/** 删除设备并确认，等到设置页结束 */
	static void delete(Activity setting) {
		setting.findViewById(R.id.deleteDeviceLayout).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The settings screen must finish once deletion is confirmed.
		ServerHelper.waitUntil(setting::isFinishing);
	}

	@Test
	public void recordsRenameRingNotifyDelete() {
		MainActivity main = DiscoverFragmentTest.openDiscover();
		BackendServer server = DiscoverFragmentTest.server;
		ListView calls = (ListView) DiscoverFragmentTest.page(main).findViewById(R.id.callList);
		// The discover page's call list must hold five records before the detail is opened.
		ServerHelper.waitUntil(() -> calls.getAdapter() != null && calls.getAdapter().getCount() == 5);
		DiscoverFragmentTest.page(main).findViewById(R.id.big_device_img).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		DiscoverCallDetailActivity detail = Robolectric.buildActivity(DiscoverCallDetailActivity.class, next).setup().get();
		TextView title = (TextView) detail.findViewById(R.id.tx_TopBarTitle);
		assertEquals("门口呼叫器", title.getText().toString());
		ListView list = (ListView) detail.findViewById(R.id.callDetailList);
		ServerHelper.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
		assertEquals("有人按了门铃", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.item_text)).getText().toString());
		menu(detail, 3);
		Intent set = shadowOf(detail).getNextStartedActivity();
		SettingCallActivity setting = Robolectric.buildActivity(SettingCallActivity.class, set).setup().get();
		rename(setting, "大门呼叫器");
		assertEquals("大门呼叫器", server.devices.get(DID).getString("nm"));
		// Robolectric does not pass results between separately built activities, so the settings
		// result is handed to the detail screen by hand.
		shadowOf(detail).receiveResult(set, Activity.RESULT_OK, shadowOf(setting).getResultIntent());
		assertEquals("大门呼叫器", title.getText().toString());
		// The new name must also reach the discover page's first pager title.
		ServerHelper.waitUntil(() -> "大门呼叫器".equals(DiscoverFragmentTest.title(main, 0)));
		setting.findViewById(R.id.customMusic_layout).performClick();
		// Picking item 2 must show the third ring and store R.raw.p_003 as vc on the server.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		ServerHelper.waitUntil(() -> "铃声3".equals(((TextView) setting.findViewById(R.id.customMusic)).getText().toString()));
		assertEquals("R.raw.p_003", server.devices.get(DID).getString("vc"));
		CheckBox notify = (CheckBox) setting.findViewById(R.id.notifyCheck);
		assertTrue(notify.isChecked());
		notify.performClick();
		// The notify flag lives in AppPreference under notifible plus the did, and defaults to
		// true.
		assertFalse(AppPreference.getAppPreference(setting).getBoolean("notifible" + DID, true));
		delete(setting);
		// Deleting must set the server's owner to an empty string and shrink the pager to 3 pages,
		// with the camera first.
		assertEquals("", server.devices.get(DID).getString("owner"));
		ServerHelper.waitUntil(() -> DiscoverFragmentTest.pager(main).getAdapter().getCount() == 3);
		assertEquals("客厅摄像头", DiscoverFragmentTest.title(main, 0));
		// 旧通知指向已不在列表中的设备：页面直接关闭
		assertTrue(Robolectric.buildActivity(DiscoverCallDetailActivity.class, new Intent().putExtra("did", "801020000000GONE")).setup().get().isFinishing());
	}
}
