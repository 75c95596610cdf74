/*
 * Tests the camera device page and the camera detail screen under Robolectric with the in-process
 * stub backend. The first test hosts a VpSimpleFragment in a bare FragmentActivity and waits for
 * the connected status. It then opens the detail screen from the page's play button and drives pan
 * swipes, the listen toggle and push-to-talk against the MyCamera held in MyApplication.cameras,
 * and finally checks the thumbnail saved after that screen closes. The second test covers the
 * share menu with and without the com.tencent.mm package installed, and the low-memory exit;
 * static application state is cleared after each test.
 */
package com.brivelor.ibb.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.brivelor.ibb.MyApplication;
import com.brivelor.ibb.R;
import com.brivelor.ibb.ServerHelper;
import com.brivelor.ibb.bean.DiscoverListBean;
import com.brivelor.ibb.bean.MyCamera;
import com.brivelor.ibb.bean.User;
import com.brivelor.ibb.fragment.VpSimpleFragment;
import com.brivelor.ibb.stub.BackendServer;
import com.brivelor.ibb.tools.ScreenShotView;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tutk.IOTC.Camera;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CameraDetailActivityTest {
	/**
	 * DID keys the device in the stub server's devices table; UID keys the camera in
	 * MyApplication.cameras and names the thumbnail file, and it equals DID without its first six
	 * characters.
	 */
	static final String DID = "801080ABCD1234EFGH5678IJKL", UID = "ABCD1234EFGH5678IJKL";
	/**
	 * Kept so reset can pause, stop and destroy the host; it stays null in the share test, which
	 * builds only the detail screen.
	 */
	private ActivityController<FragmentActivity> hostc;

	@After
	public void reset() {
		// Null when the test never built a host activity.
		if (hostc != null)
			hostc.pause().stop().destroy();
		// These MyApplication fields are static and would otherwise carry a user, cameras and
		// shared devices into the next test.
		MyApplication.APP_USER = null;
		MyApplication.cameras.clear();
		MyApplication.share_devices.clear();
	}

	/** 设备页的云眼：状态来自摄像头；详情页滑动转云台、监听开关、按住说话；离开后存下最后一帧，页面显示为缩略图 */
	@Test
	public void camPageLiveViewAndThumbnail() {
		BackendServer server = ServerHelper.start();
		// Signs in directly by parsing a User into the static APP_USER instead of going through
		// the login screen.
		MyApplication.APP_USER = JSON.parseObject("{\"id\":\"1\",\"at\":\"13800000001\",\"na\":\"小明\"}", User.class);
		FragmentActivity host = (hostc = Robolectric.buildActivity(FragmentActivity.class).setup()).get();
		// Converting the server's record to a JSON string and parsing it again gives the page its
		// own DiscoverListBean object rather than the server's JSON object.
		VpSimpleFragment page = new VpSimpleFragment(JSON.parseObject(server.devices.get(DID).toJSONString(), DiscoverListBean.class));
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commit();
		// Runs the commit immediately, so page.getView() is non-null on the next line.
		host.getSupportFragmentManager().executePendingTransactions();
		TextView status = (TextView) page.getView().findViewById(R.id.connect_status_text);
		// The status text changes asynchronously, so the test polls until it equals the connected
		// string.
		ServerHelper.waitUntil(() -> host.getString(R.string.connected).equals(status.getText().toString()));
		// getCreatedFromResId tells which drawable resource the status icon was loaded from.
		assertEquals(R.drawable.strong, shadowOf(((ImageView) page.getView().findViewById(R.id.connect_status_icon)).getDrawable()).getCreatedFromResId());

		page.getView().findViewById(R.id.play_video_img).performClick();
		// The click only records the start; the detail activity is then built by hand from that
		// intent.
		Intent next = shadowOf(host).getNextStartedActivity();
		assertEquals(CameraDetailActivity.class.getName(), next.getComponent().getClassName());
		ActivityController<CameraDetailActivity> c = Robolectric.buildActivity(CameraDetailActivity.class, next).setup();
		CameraDetailActivity cam = c.get();
		MyCamera camera = MyApplication.cameras.get(UID);
		// The detail screen must use the very MyCamera instance registered under UID, not a new
		// one.
		assertSame(camera, cam.mCamera);
		View monitor = cam.findViewById(R.id.monitor);
		assertTrue(camera.getListeners().contains(monitor));
		// Swipes are sent only once the monitor holds at least one frame.
		ServerHelper.waitUntil(() -> ((com.tutk.IOTC.Monitor) monitor).getLastFrame() != null);
		swipe(monitor, -200, 0);
		swipe(monitor, 200, 0);
		swipe(monitor, 0, -60);
		swipe(monitor, 0, 60);
		List<Camera.IOCtrl> sent = camera.getIOCtrls();
		// Exactly one IO control is expected per swipe, so the 60 px vertical swipes must register
		// as well as the 200 px horizontal ones.
		assertEquals(4, sent.size());
		byte[] dirs = new byte[4];
		for (int i = 0; i < 4; i++) {
			assertEquals(4097, sent.get(i).type);
			dirs[i] = sent.get(i).data[0];
		}
		// For swipes in the order left, right, up, down, the first data bytes must be 3, 6, 2, 1,
		// each with type 4097.
		assertArrayEquals(new byte[] { 3, 6, 2, 1 }, dirs);

		// Listening comes on without any click once the screen is up; only after that is the
		// toggle clicked twice.
		ServerHelper.waitUntil(camera::isListening);
		cam.findViewById(R.id.turnOn).performClick();
		assertFalse(camera.isListening());
		cam.findViewById(R.id.turnOn).performClick();
		assertTrue(camera.isListening());
		View speak = cam.findViewById(R.id.speak_bt);
		// Speaking must last exactly from ACTION_DOWN to ACTION_UP on the button.
		speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertTrue(camera.isSpeaking());
		speak.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
		assertFalse(camera.isSpeaking());

		// The thumbnail is expected at ibb/images/UID.jpg under external storage.
		File thumb = new File(Environment.getExternalStorageDirectory(), "ibb/images/" + UID + ".jpg");
		c.pause().stop().destroy();
		// Destroying the detail screen must both write the last frame to that file and close the
		// camera session; the test polls for both.
		ServerHelper.waitUntil(() -> thumb.length() > 0 && !camera.isSessionConnected());
		// Detaching and reattaching the fragment rebuilds its view, which is how the page picks up
		// the new thumbnail.
		host.getSupportFragmentManager().beginTransaction().detach(page).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		host.getSupportFragmentManager().beginTransaction().attach(page).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		ImageView img = (ImageView) page.getView().findViewById(R.id.thumb_img);
		// The shown bitmap must have the full frame width, Camera.FRAME_WIDTH.
		assertEquals(Camera.FRAME_WIDTH, ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth());
		// 设备删掉后页面被移除，之后才到的状态（断线报告）不再处理
		page.receiveSessionInfo(camera, 8);
		host.getSupportFragmentManager().beginTransaction().remove(page).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		// Idling the main looper runs whatever the late report posted, so an error from handling
		// it on the removed page would surface here.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 分享菜单：没装微信 → 提示；装了 → 请求带截屏缩略图交给微信；记忆 → 发布页带截屏文件 */
	@Test
	public void shareMenuSendsScreenshot() {
		BackendServer server = ServerHelper.start();
		// The detail screen gets only a did extra here, and the device record is put in
		// MyApplication.share_devices, not in cameras.
		MyApplication.share_devices.put(DID, JSON.parseObject(server.devices.get(DID).toJSONString(), DiscoverListBean.class));
		CameraDetailActivity cam = Robolectric.buildActivity(CameraDetailActivity.class, new Intent().putExtra("did", DID)).setup().get();
		Application app = RuntimeEnvironment.getApplication();
		// Menu item 2 with no com.tencent.mm package installed must only show the not-installed
		// toast and start nothing.
		menu(cam, 2);
		assertEquals(cam.getString(R.string.tip_wx_notinstall), ShadowToast.getTextOfLatestToast());
		// Checked on the application's shadow, where starts made through the application context
		// are recorded.
		assertNull(shadowOf(app).getNextStartedActivity());
		PackageInfo wx = new PackageInfo();
		wx.packageName = "com.tencent.mm";
		// Registering a PackageInfo with that package name is enough for the installed check to
		// pass.
		shadowOf(app.getPackageManager()).installPackage(wx);
		menu(cam, 2);
		Intent req = shadowOf(app).getNextStartedActivity();
		assertEquals("com.tencent.mm", req.getComponent().getPackageName());
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.getIntExtra(SendMessageToWX.Req.KEY_SCENE, -1));
		byte[] thumb = req.getByteArrayExtra(WXMediaMessage.KEY_THUMBDATA);
		// The thumbnail bytes must decode to an image 150 px wide.
		assertEquals(150, BitmapFactory.decodeByteArray(thumb, 0, thumb.length).getWidth());
		// Menu item 0 must start MemoryPublishContentActivity with SELECT_PHOTO_PATH set to
		// ScreenShotView.TEMP_SHARE_FILE_NAME, and that file must be non-empty.
		menu(cam, 0);
		Intent memory = shadowOf(cam).getNextStartedActivity();
		assertEquals(MemoryPublishContentActivity.class.getName(), memory.getComponent().getClassName());
		assertEquals(ScreenShotView.TEMP_SHARE_FILE_NAME, memory.getStringExtra("SELECT_PHOTO_PATH"));
		assertTrue(new File(ScreenShotView.TEMP_SHARE_FILE_NAME).length() > 0);
		// 内存紧张：会话断开，载入框关掉，页面关闭
		cam.onLowMemory();
		assertTrue(cam.isFinishing());
		// waitDialog is a static field, so it is read through the class after the activity
		// finishes.
		assertFalse(CameraDetailActivity.waitDialog.isShowing());
	}

	/**
	 * The popup's content view is itself the ListView here, and item is used as both position and
	 * id.
	 */
	private static void menu(CameraDetailActivity cam, int item) {
		cam.findViewById(R.id.main_right_icon).performClick();
		ListView list = (ListView) shadowOf(cam.getApplication()).getLatestPopupWindow().getContentView();
		list.performItemClick(null, item, item);
	}

	// 一次快速滑动：按下、两次移动、抬起，共 30 ms
	private static void swipe(View v, float dx, float dy) {
		// All events share downTime t, so the view sees one gesture; it starts at (320, 180) and
		// moves by thirds of dx and dy.
		long t = SystemClock.uptimeMillis();
		float x = 320, y = 180;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + dx / 3, y + dy / 3, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x + dx * 2 / 3, y + dy * 2 / 3, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
	}
}
