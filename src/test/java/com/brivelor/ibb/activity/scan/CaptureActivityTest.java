/*
 * Exercises QR scanning and device lookup against the backend stub. In the main path, a
 * ZXing-generated QR bitmap is returned as the camera result, and the capture screen passes the
 * decoded serial as the "seq" extra. The search screen then looks the serial up and opens a detail
 * screen chosen by device type. Other cases cover a blank photo, an unknown serial, a device type
 * that is not accepted, and a device with no stored name. After each test, reset destroys any
 * hosting activity and clears the user and the static camera list.
 */
package com.brivelor.ibb.activity.scan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.brivelor.ibb.MyApplication;
import com.brivelor.ibb.R;
import com.brivelor.ibb.ServerHelper;
import com.brivelor.ibb.activity.DeviceCallDetailActivity;
import com.brivelor.ibb.activity.DeviceCamDetailActivity;
import com.brivelor.ibb.activity.InputDidSearchDeviceActivity;
import com.brivelor.ibb.bean.User;
import com.brivelor.ibb.fragment.DiscoverFragment;
import com.brivelor.ibb.stub.BackendServer;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {
	/**
	 * This serial is encoded into the QR image, and the first test expects the stub to know it as
	 * a camera.
	 */
	static final String SEQ = "801080WXYZ9876MNOP5432QRST";
	/**
	 * Hosts DiscoverFragment in the first test and is kept so reset can tear it down; it is null
	 * in the other tests.
	 */
	private ActivityController<FragmentActivity> host;

	@After
	public void reset() {
		if (host != null)
			host.pause().stop().destroy();
		MyApplication.APP_USER = null;
		// The camera list is static, so it is cleared to stop devices from one test appearing in
		// the next.
		MyApplication.cameras.clear();
	}

	/** 发现页扫描 → 拍到二维码 → 按序列号找到云眼 → 命名添加 → 服务器上归小明，发现页重新加载出它 */
	@Test
	public void scanQrAddsCamera() throws Exception {
		// The server is kept so its device map can be checked after adding.
		BackendServer server = ServerHelper.start();
		MyApplication.APP_USER = JSON.parseObject("{\"id\":\"1\",\"at\":\"13800000001\",\"na\":\"小明\"}", User.class);
		host = Robolectric.buildActivity(FragmentActivity.class).setup();
		DiscoverFragment discover = new DiscoverFragment();
		host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, discover).commit();
		// Runs the commit at once so the fragment's view exists before getView is called.
		host.get().getSupportFragmentManager().executePendingTransactions();
		ViewPager pager = (ViewPager) discover.getView().findViewById(R.id.id_vp);
		// Waits for the four device pages seeded in the stub before scanning.
		ServerHelper.waitUntil(() -> pager.getAdapter().getCount() == 4);

		discover.getView().findViewById(R.id.main_right_icon).performClick();
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, shadowOf(host.get()).getNextStartedActivity()).setup().get();
		capture.findViewById(R.id.capture_scan).performClick();
		Intent photo = shadowOf(capture).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, photo.getAction());
		// The QR bitmap is returned under the "data" extra of the camera result, and the capture
		// screen must decode it and pass the text on as "seq".
		shadowOf(capture).receiveResult(photo, Activity.RESULT_OK, new Intent().putExtra("data", qr(SEQ)));
		Intent input = shadowOf(capture).getNextStartedActivity();
		assertEquals(SEQ, input.getStringExtra("seq"));

		InputDidSearchDeviceActivity search = Robolectric.buildActivity(InputDidSearchDeviceActivity.class, input).setup().get();
		search.findViewById(R.id.main_right_icon).performClick();
		Intent[] found = new Intent[1];
		// The lookup reply arrives asynchronously, so the test polls for the started detail
		// screen.
		ServerHelper.waitUntil(() -> (found[0] = shadowOf(search).getNextStartedActivity()) != null);
		assertEquals(DeviceCamDetailActivity.class.getName(), found[0].getComponent().getClassName());
		DeviceCamDetailActivity add = Robolectric.buildActivity(DeviceCamDetailActivity.class, found[0]).setup().get();
		// Before renaming, the detail screen shows the default name.
		assertEquals("摄像头", ((TextView) add.findViewById(R.id.customName)).getText().toString());
		add.findViewById(R.id.customName_layout).performClick();
		// The rename dialog is the most recent AlertDialog opened by the click.
		AlertDialog dlg = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) dlg.findViewById(R.id.customEditName)).setText("书房摄像头");
		dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TextView name = (TextView) add.findViewById(R.id.customName);
		// The label is not updated synchronously by the button click, so the test polls for it.
		ServerHelper.waitUntil(() -> "书房摄像头".equals(name.getText().toString()));
		add.findViewById(R.id.addDeviceLayout).performClick();
		// The discover pager growing from 4 to 5 pages shows that the fragment reloaded its device
		// list after the add.
		ServerHelper.waitUntil(() -> pager.getAdapter().getCount() == 5);
		// Reads the stub's device map while holding the server's monitor, the same lock the tests
		// take before changing it.
		synchronized (server) {
			assertEquals("1", server.devices.get(SEQ).getString("owner"));
			assertEquals("书房摄像头", server.devices.get(SEQ).getString("nm"));
		}
	}

	/** 照片里没有二维码 → capture_no_code；未知序列号 → finddev_notexist，不打开设备页 */
	@Test
	public void noCodeAndUnknownSerial() throws Exception {
		ServerHelper.start();
		MyApplication.APP_USER = JSON.parseObject("{\"id\":\"1\",\"at\":\"13800000001\",\"na\":\"小明\"}", User.class);
		// Built without an intent, so the capture screen is tested on its own.
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
		capture.findViewById(R.id.capture_scan).performClick();
		// A new ARGB_8888 bitmap is all transparent pixels, so it contains no code.
		shadowOf(capture).receiveResult(shadowOf(capture).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
		assertEquals(capture.getString(R.string.capture_no_code), ShadowToast.getTextOfLatestToast());
		// After a failed decode, no further screen is started.
		assertNull(shadowOf(capture).getNextStartedActivity());
		// Supplies the serial straight through the "seq" extra, skipping the scan.
		InputDidSearchDeviceActivity search = Robolectric.buildActivity(InputDidSearchDeviceActivity.class,
				new Intent().putExtra("seq", "801080NOSUCHDEVICE0000")).setup().get();
		search.findViewById(R.id.main_right_icon).performClick();
		// The not-found toast only appears after the server replies.
		ServerHelper.waitUntil(() -> search.getString(R.string.finddev_notexist).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(search).getNextStartedActivity());
	}

	/** 找到语音闹钟（不属三类）→ finddev_notexist，载入框关掉；没存名字的呼叫器 → 名称栏空 */
	@Test
	public void unsupportedTypeAndUnnamedCallBox() throws Exception {
		BackendServer server = ServerHelper.start();
		MyApplication.APP_USER = JSON.parseObject("{\"id\":\"1\",\"at\":\"13800000001\",\"na\":\"小明\"}", User.class);
		InputDidSearchDeviceActivity voice = Robolectric.buildActivity(InputDidSearchDeviceActivity.class,
				new Intent().putExtra("seq", "803010A1B2C3D4E5")).setup().get();
		voice.findViewById(R.id.main_right_icon).performClick();
		// Captured immediately after the click so the wait watches this request's loading dialog.
		Dialog loading = ShadowDialog.getLatestDialog();
		ServerHelper.waitUntil(() -> !loading.isShowing());
		assertEquals(voice.getString(R.string.finddev_notexist), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(voice).getNextStartedActivity());
		synchronized (server) {
			// Removes the stored name so the call box reaches the detail screen without one.
			server.devices.get("801020F6E5D4C3B2").remove("nm");
		}
		InputDidSearchDeviceActivity search = Robolectric.buildActivity(InputDidSearchDeviceActivity.class,
				new Intent().putExtra("seq", "801020F6E5D4C3B2")).setup().get();
		search.findViewById(R.id.main_right_icon).performClick();
		Intent[] found = new Intent[1];
		ServerHelper.waitUntil(() -> (found[0] = shadowOf(search).getNextStartedActivity()) != null);
		DeviceCallDetailActivity add = Robolectric.buildActivity(DeviceCallDetailActivity.class, found[0]).setup().get();
		// With no name stored, the field is empty rather than showing a default.
		assertEquals("", ((TextView) add.findViewById(R.id.customName)).getText().toString());
	}

	private static Bitmap qr(String text) throws Exception {
		// The matrix size is read back from the result, not assumed to be 300 × 300.
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
		Bitmap b = Bitmap.createBitmap(m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
		for (int y = 0; y < m.getHeight(); y++)
			for (int x = 0; x < m.getWidth(); x++)
				b.setPixel(x, y, m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
		return b;
	}
}
