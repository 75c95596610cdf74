/*
 * Drives SettingCamActivity for a device held in MyApplication's static maps and served by a
 * BackendServer. The first test renames the device, replaces its picture through the album and
 * crop steps, sends quality and Wi-Fi settings to the registered MyCamera through the quality and
 * Wi-Fi pages, and deletes the device. The second test covers a camera result with no uri, a crop
 * result with no image and a server reply that is not a JSON object. reset empties the static maps
 * after each test so devices and cameras never leak between tests.
 */
package com.brivelor.ibb.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.widget.EditText;
import android.widget.RadioButton;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.brivelor.ibb.Config;
import com.brivelor.ibb.MyApplication;
import com.brivelor.ibb.R;
import com.brivelor.ibb.ServerHelper;
import com.brivelor.ibb.bean.DiscoverListBean;
import com.brivelor.ibb.bean.MyCamera;
import com.brivelor.ibb.bean.User;
import com.brivelor.ibb.stub.BackendServer;
import com.tutk.IOTC.Camera;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Native graphics mode makes Bitmap.compress write real JPEG bytes for the upload check.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingCamActivityTest {
	/**
	 * UID is DID with its first six characters dropped: 26 characters become 20.
	 */
	static final String DID = "801080ABCD1234EFGH5678IJKL", UID = "ABCD1234EFGH5678IJKL";

	@After
	public void reset() {
		MyApplication.APP_USER = null;
		MyApplication.cameras.clear();
		MyApplication.share_devices.clear();
	}

	/** 云眼设置：改名、换图（服务器存下文件）、画质和 WiFi 发给摄像头（空 SSID 只提示）、删除 */
	@Test
	public void renamePictureQualityWifiDelete() throws Exception {
		BackendServer server = ServerHelper.start();
		MyApplication.APP_USER = JSON.parseObject("{\"id\":\"1\",\"at\":\"13800000001\",\"na\":\"小明\"}", User.class);
		// The bean is parsed from the server's JSON text, so the activity's copy is separate from
		// the server's live object.
		MyApplication.share_devices.put(DID, JSON.parseObject(server.devices.get(DID).toJSONString(), DiscoverListBean.class));
		MyCamera camera = new MyCamera("root", UID, "root");
		MyApplication.cameras.put(UID, camera);
		// tmpdid carries the full DID for server calls; did carries the UID under which the
		// MyCamera was put in MyApplication.cameras.
		SettingCamActivity set = Robolectric.buildActivity(SettingCamActivity.class,
				new Intent().putExtra("tmpdid", DID).putExtra("did", UID)).setup().get();
		ShadowActivity s = shadowOf(set);
		// dev is the server's live object, which is why reads of it below take the server's lock.
		JSONObject dev = server.devices.get(DID);

		set.findViewById(R.id.customName_layout).performClick();
		AlertDialog dlg = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) dlg.findViewById(R.id.customEditName)).setText("阳台摄像头");
		dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ServerHelper.waitUntil(() -> "修改信息成功！".equals(ShadowToast.getTextOfLatestToast()));
		synchronized (server) {
			assertEquals("阳台摄像头", dev.getString("nm"));
		}
		// The rename also sets an OK result whose deviceName extra holds the new name.
		assertEquals(Activity.RESULT_OK, s.getResultCode());
		assertEquals("阳台摄像头", s.getResultIntent().getStringExtra("deviceName"));

		set.findViewById(R.id.img).performClick();
		// Item 1 of the picture chooser is the album, as the ACTION_GET_CONTENT check confirms.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowActivity.IntentForResult album = s.getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, album.intent.getAction());
		File photo = new File(Environment.getExternalStorageDirectory(), "photo.jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			// A 200x200 bitmap at JPEG quality 90 gives a real image for the crop step.
			Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		s.receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		// The album result leads straight into a crop request, whose result then triggers the
		// upload.
		ShadowActivity.IntentForResult crop = s.getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		s.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		ServerHelper.waitUntil(() -> {
			synchronized (server) {
				return dev.getString("pic").endsWith("ibbIcon.jpg");
			}
		});
		try (InputStream in = new URL(dev.getString("pic")).openStream()) {
			// The uploaded bytes must match ibbIcon.jpg under ROOT_PATH, the file the cropped
			// image was saved to.
			assertArrayEquals(Files.readAllBytes(new File(SettingCamActivity.ROOT_PATH, "ibbIcon.jpg").toPath()), in.readAllBytes());
		}

		set.findViewById(R.id.customQuality_layout).performClick();
		Intent q = s.getNextStartedActivity();
		// The quality page receives the UID, which is how it reaches the registered camera.
		assertEquals(UID, q.getStringExtra("did"));
		SettingCameraQualityActivity quality = Robolectric.buildActivity(SettingCameraQualityActivity.class, q).setup().get();
		((RadioButton) quality.findViewById(R.id.quality_normal)).setChecked(true);
		quality.findViewById(R.id.main_right_text).performClick();
		// Saving a quality choice finishes the quality page.
		assertTrue(quality.isFinishing());

		set.findViewById(R.id.customWIFI_layout).performClick();
		SettingCameraWifiActivity wifi = Robolectric.buildActivity(SettingCameraWifiActivity.class, s.getNextStartedActivity()).setup().get();
		wifi.findViewById(R.id.main_right_text).performClick();
		assertEquals(wifi.getString(R.string.camset_wifi_ssid_empty), ShadowToast.getTextOfLatestToast());
		// An empty SSID only shows a toast; the camera still holds one IOCtrl, the quality
		// command.
		assertEquals(1, camera.getIOCtrls().size());
		((EditText) wifi.findViewById(R.id.wifiSsid)).setText("家里的WiFi");
		((EditText) wifi.findViewById(R.id.wifiPwd)).setText("12345678");
		wifi.findViewById(R.id.main_right_text).performClick();
		List<Camera.IOCtrl> sent = camera.getIOCtrls();
		assertEquals(SettingCameraQualityActivity.IOCTRL_SET_QUALITY, sent.get(0).type);
		// Normal quality is sent as the single byte 2.
		assertArrayEquals(new byte[] { 2 }, sent.get(0).data);
		assertEquals(SettingCameraWifiActivity.IOCTRL_SET_WIFI, sent.get(1).type);
		byte[] ssid = "家里的WiFi".getBytes("UTF-8");
		// The SSID's UTF-8 bytes start the Wi-Fi payload: "家里的WiFi" is 3 three-byte characters
		// plus 4 ASCII, 13 bytes.
		assertArrayEquals(ssid, Arrays.copyOf(sent.get(1).data, ssid.length));
		// The password's 8 bytes sit at offsets 32 to 39, after the SSID area.
		assertArrayEquals("12345678".getBytes("UTF-8"), Arrays.copyOfRange(sent.get(1).data, 32, 40));

		set.findViewById(R.id.deleteDeviceLayout).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ServerHelper.waitUntil(set::isFinishing);
		assertEquals("删除设备成功！", ShadowToast.getTextOfLatestToast());
		// Deleting finishes the page, starts MainActivity and clears the owner field on the
		// server.
		assertEquals(MainActivity.class.getName(), s.getNextStartedActivity().getComponent().getClassName());
		synchronized (server) {
			assertEquals("", dev.getString("owner"));
		}
	}

	/** 相机结果无 URI → 裁剪记下的文件；裁剪无图 → 头像不变；回复不是 JSON 对象 → 修改信息失败 */
	@Test
	public void photoWithoutUriCropWithoutBitmapAndNonJsonReply() throws Exception {
		BackendServer server = ServerHelper.start();
		MyApplication.APP_USER = JSON.parseObject("{\"id\":\"1\",\"at\":\"13800000001\",\"na\":\"小明\"}", User.class);
		MyApplication.share_devices.put(DID, JSON.parseObject(server.devices.get(DID).toJSONString(), DiscoverListBean.class));
		// No "did" extra here, so no camera is involved.
		SettingCamActivity set = Robolectric.buildActivity(SettingCamActivity.class, new Intent().putExtra("tmpdid", DID)).setup().get();
		ShadowActivity s = shadowOf(set);
		// 相机已把照片存到 bigIcon 记下的文件
		set.getSharedPreferences("ibbTemp", Context.MODE_PRIVATE).edit().putString("bigIcon", "shot.jpg").commit();
		// Request code 2 with an empty intent takes the path that crops the remembered file under
		// external storage.
		set.onActivityResult(2, Activity.RESULT_OK, new Intent());
		ShadowActivity.IntentForResult crop = s.getNextStartedActivityForResult();
		assertEquals(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "shot.jpg")), crop.intent.getData());
		s.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtras(new Bundle()));
		// A crop result with an empty bundle leaves the device picture at "".
		assertEquals("", MyApplication.share_devices.get(DID).getPic());
		// Pointing the set-info endpoint at DownloadApp makes the reply something other than a
		// JSON object, which must produce the failure toast.
		Config.host_setDeviceInfo2 = Config.host + "DownloadApp";
		set.findViewById(R.id.customName_layout).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ServerHelper.waitUntil(() -> "修改信息失败！".equals(ShadowToast.getTextOfLatestToast()));
		// Config.reload restores the endpoints after the override.
		Config.reload();
	}
}
