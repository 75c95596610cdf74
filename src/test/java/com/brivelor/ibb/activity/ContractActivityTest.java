/*
 * Tests the contacts screen, which is built from a ContractBean list passed as the contracts
 * extra. Each row shows a status chosen by the bean's S value, and tapping a row opens the
 * add-friend, invite or friend-detail screen. The helpers build beans, sign in user 1, tap rows
 * and return the started intent. They also drive the add-friend dialog and the invite popup, and
 * read the newest request the stub backend recorded.
 */
package com.brivelor.ibb.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.brivelor.ibb.Config;
import com.brivelor.ibb.MyApplication;
import com.brivelor.ibb.R;
import com.brivelor.ibb.ServerHelper;
import com.brivelor.ibb.bean.ContractBean;
import com.brivelor.ibb.bean.Friend;
import com.brivelor.ibb.bean.User;
import com.brivelor.ibb.stub.BackendServer;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ContractActivityTest {
	@After
	public void tearDown() {
		// contacts() sets the static APP_USER, so it is cleared after each test.
		MyApplication.APP_USER = null;
	}

	/**
	 * at is stored through setEnglishName; the add-friend account row shows it, or nm when it is
	 * null, as the second test checks.
	 */
	private static ContractBean bean(int s, String oid, String nm, String at, String name, String number) {
		ContractBean b = new ContractBean();
		b.setS(s);
		b.setOid(oid);
		b.setNm(nm);
		b.setEnglishName(at);
		b.setContractName(name);
		b.setContractNumber(number);
		return b;
	}

	private static ContractActivity contacts() {
		ArrayList<ContractBean> li = new ArrayList<>();
		// S values 0, 1 and 2 must give the statuses invite, add and already friends; row 0 has no
		// oid, nm or account, only a contact name and number.
		li.add(bean(0, null, null, null, "王阿姨", "13912345678"));
		li.add(bean(1, "3", "小刚", "13800000003", "刚子", "13800000003"));
		li.add(bean(2, "2", "小红", "13800000002", "红红", "13800000002"));
		User u = new User();
		u.setId("1");
		MyApplication.APP_USER = u;
		return Robolectric.buildActivity(ContractActivity.class, new Intent().putParcelableArrayListExtra("contracts", li)).setup().get();
	}

	private static Intent tap(ContractActivity a, int row) {
		ListView lv = a.findViewById(R.id.contactList);
		// The row index is passed as both position and id, with a null view.
		lv.performItemClick(null, row, row);
		return shadowOf(a).getNextStartedActivity();
	}

	/** 标签和同一行的值 */
	private static String row(Activity a, int label) {
		// The given id only locates the row: on the add-friend screen R.id.number sits in the
		// nickname row and R.id.name in the account row, and the label and value are the row's
		// first two children.
		ViewGroup r = (ViewGroup) a.findViewById(label).getParent();
		return ((TextView) r.getChildAt(0)).getText() + " " + ((TextView) r.getChildAt(1)).getText();
	}

	/** 弹出邀请菜单并点其中一项 */
	private static CallForActivity invite(Intent i, int button) {
		CallForActivity c = Robolectric.buildActivity(CallForActivity.class, i).setup().get();
		c.findViewById(R.id.friendsdetail_initiate_chat_bt).performClick();
		// The popup is reached through the application's latest popup window, then the chosen
		// button inside it is clicked.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
		return c;
	}

	/** 添加好友：填验证信息并确定，等服务器记下请求 */
	private static JSONObject add(BackendServer server, Intent i, String mes) {
		AddFriendsActivity add = Robolectric.buildActivity(AddFriendsActivity.class, i).setup().get();
		assertEquals("昵称 小刚", row(add, R.id.number));
		assertEquals("账号 13800000003", row(add, R.id.name));
		add.findViewById(R.id.friendsdetail_initiate_chat_bt).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.customEditName)).setText(mes);
		// The positive button sends the request; the helper waits for the screen to finish before
		// it reads the server.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ServerHelper.waitUntil(add::isFinishing);
		// The newest request is read while holding the server's lock; the list must not be empty,
		// or get(size - 1) throws.
		synchronized (server) {
			return server.requests.get(server.requests.size() - 1);
		}
	}

	@Test
	public void rowsAddInviteAndFriend() {
		BackendServer server = ServerHelper.start();
		ContractActivity a = contacts();
		ListView lv = a.findViewById(R.id.contactList);
		String rows = "";
		for (int i = 0; i < 3; i++)
			rows += ((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.status)).getText() + ",";
		// Row views are built straight from the adapter, so no layout pass is needed.
		assertEquals("邀请,添加,已成为好友,", rows);
		Intent i = tap(a, 1);
		assertEquals(AddFriendsActivity.class.getName(), i.getComponent().getClassName());
		JSONObject r = add(server, i, "我是小明");
		// The request must carry id as the signed-in user, oid as the contact's oid and mes as the
		// typed text.
		assertEquals("1>3:我是小明", r.getString("id") + ">" + r.getString("oid") + ":" + r.getString("mes"));
		i = tap(a, 0);
		assertEquals(CallForActivity.class.getName(), i.getComponent().getClassName());
		// The invite screen must show the contact's name and number, and the SMS button must start
		// ACTION_SENDTO to smsto: plus that number, with a body holding the fixed invite text.
		CallForActivity c = invite(i, R.id.btn_short_message);
		assertEquals("名字 王阿姨", row(c, R.id.name));
		assertEquals("电话号码 13912345678", row(c, R.id.number));
		Intent sms = shadowOf(c).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13912345678", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").contains("这个应用好有爱"));
		i = tap(a, 2);
		assertEquals(GroupFriendsDetailActivity.class.getName(), i.getComponent().getClassName());
		// The friend screen receives a Friend whose uid, at and nm come from the bean's oid,
		// account and nm.
		Friend f = (Friend) i.getSerializableExtra("friend");
		assertEquals("2/13800000002/小红", f.getUid() + "/" + f.getAt() + "/" + f.getNm());
	}

	/** 没有英文名时账号栏显示名字；取消验证信息不留等待框；回的不是 JSON 对象 → request_fail */
	@Test
	public void addWithoutEnglishNameCancelAndBadReply() {
		ServerHelper.start();
		contacts();
		AddFriendsActivity add = Robolectric.buildActivity(AddFriendsActivity.class,
				new Intent().putExtra("contractBean", bean(1, "3", "小刚", null, "刚子", "13800000003"))).setup().get();
		assertEquals("账号 小刚", row(add, R.id.name));
		add.findViewById(R.id.friendsdetail_initiate_chat_bt).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling the main looper lets any pending dismiss run before checking that no shown dialog
		// is still showing.
		ShadowLooper.idleMainLooper();
		assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
		// Pointing the add-friend endpoint at the download URL yields a reply that is not a JSON
		// object, so the failure toast path runs.
		Config.host_addFrends2 = Config.host_downloadApp;
		add.findViewById(R.id.friendsdetail_initiate_chat_bt).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ServerHelper.waitUntil(() -> add.getString(R.string.request_fail).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void weChatInviteAndDefaultGreeting() {
		BackendServer server = ServerHelper.start();
		ContractActivity a = contacts();
		PackageInfo wx = new PackageInfo();
		wx.packageName = "com.tencent.mm";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wx);
		// With the com.tencent.mm package installed, the weixin button must start that package
		// through the application and finish the invite screen.
		CallForActivity c = invite(tap(a, 0), R.id.btn_weixin);
		Intent w = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("com.tencent.mm", w.getComponent().getPackageName());
		assertTrue(c.isFinishing());
		// An empty message must be replaced by the default greeting in the request.
		assertEquals("我是你的朋友，请加我为好友吧！", add(server, tap(a, 1), "").getString("mes"));
	}
}
