/*
 * Covers publishing a memory post from the memory page's header entries. Media, a ContentProvider
 * registered under the "media" authority, answers every query with the path of a small JPEG
 * written by startWithPhoto to external storage. pick clicks an entry, returns a result to
 * MainActivity and yields the intent that opens MemoryPublishContentActivity, which the tests
 * build and drive. Checks cover the server's content list, the uploaded picture bytes, the post
 * showing in a fresh memory list, and a blank post that sends nothing.
 */
package com.brivelor.ibb.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.database.*;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.brivelor.ibb.R;
import com.brivelor.ibb.*;
import com.brivelor.ibb.customview.XExListView;
import com.brivelor.ibb.fragment.MemoryFragmentTest;
import com.brivelor.ibb.stub.BackendServer;

import java.awt.image.BufferedImage;
import java.io.*;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class MemoryPublishContentActivityTest {
	/**
	 * Static so that the Media provider, which Robolectric instantiates itself, can read the path;
	 * startWithPhoto sets it before registering the provider.
	 */
	static File photo;

	/** 相册/相机的 MediaStore：每个 uri 的 _data 都是 photo */
	public static class Media extends ContentProvider {
		public boolean onCreate() { return true; }
		/**
		 * Ignores the uri, projection and selection: every query yields one row with one "_data"
		 * column holding photo's path, so any picked image resolves to the same file.
		 */
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] { "_data" });
			c.addRow(new Object[] { photo.getPath() });
			return c;
		}
		/**
		 * Insert returns the given uri with "7" appended, the same id the gallery test passes in.
		 */
		public Uri insert(Uri uri, ContentValues v) { return Uri.withAppendedPath(uri, "7"); }
		public String getType(Uri uri) { return "image/jpeg"; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@After
	public void reset() {
		com.brivelor.ibb.MyApplication.APP_USER = null;
	}

	private MainActivity startWithPhoto() throws Exception {
		// External storage is marked mounted before anything is written under it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		photo = new File(Environment.getExternalStorageDirectory(), "DCIM/baby.jpg");
		photo.getParentFile().mkdirs();
		// An 8x8 RGB image encoded to JPEG with desktop ImageIO gives a real file whose bytes the
		// upload check compares against.
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		Robolectric.setupContentProvider(Media.class, "media");
		return MemoryFragmentTest.startAsXiaoming();
	}

	/** 点一个头部入口，把照片结果交回，得到打开的发布页 */
	private static Intent pick(MainActivity main, int entry, Intent data) {
		main.findViewById(entry).performClick();
		// The first started activity is the gallery or camera request; its result goes back to
		// MainActivity, which then starts the publisher, read by the second call.
		Intent req = shadowOf(main).getNextStartedActivity();
		shadowOf(main).receiveResult(req, Activity.RESULT_OK, data);
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void galleryPhotoAndTextArePostedAndListed() throws Exception {
		BackendServer server = ServerHelper.start();
		MainActivity main = startWithPhoto();
		Intent open = pick(main, R.id.memory_pic_content_layout, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		// The gallery uri resolves through Media's query to photo's path, which reaches the
		// publisher as the SELECT_PHOTO_PATH extra.
		assertEquals(photo.getPath(), open.getStringExtra("SELECT_PHOTO_PATH"));
		MemoryPublishContentActivity pub = Robolectric.buildActivity(MemoryPublishContentActivity.class, open).setup().get();
		((EditText) pub.findViewById(R.id.publish_content_et)).setText("宝宝第一次走路");
		pub.findViewById(R.id.publish_bt).performClick();
		ServerHelper.waitUntil(pub::isFinishing);
		assertEquals(pub.getString(R.string.publish_success), ShadowToast.getTextOfLatestToast());
		// The last entry in server.contents is the newest post; uid "1" is the user that
		// startAsXiaoming logs in.
		JSONObject posted = server.contents.get(server.contents.size() - 1);
		assertEquals("宝宝第一次走路", posted.getString("txt"));
		assertEquals("1", posted.getString("uid"));
		// The pic field is a URL; reading it must give back the photo's exact bytes.
		try (InputStream in = new URL(posted.getString("pic")).openStream()) {
			assertArrayEquals(Files.readAllBytes(photo.toPath()), in.readAllBytes());
		}
		MainActivity next = MemoryFragmentTest.startAsXiaoming();
		XExListView list = (XExListView) next.findViewById(R.id.contentListView);
		// A new MainActivity must list the post, and its row must show the picture view.
		ServerHelper.waitUntil(() -> MemoryFragmentTest.row(list, "宝宝第一次走路") != null);
		assertEquals(View.VISIBLE, MemoryFragmentTest.row(list, "宝宝第一次走路").findViewById(R.id.memory_group_pic).getVisibility());
	}

	@Test
	public void emptyPostSendsNothingAndCameraPhotoOpensPublisher() throws Exception {
		BackendServer server = ServerHelper.start();
		MainActivity main = startWithPhoto();
		// The right header icon opens the publisher directly, with no photo step.
		main.findViewById(R.id.main_right_icon).performClick();
		MemoryPublishContentActivity pub = Robolectric.buildActivity(MemoryPublishContentActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		((EditText) pub.findViewById(R.id.publish_content_et)).setText("   ");
		pub.findViewById(R.id.publish_bt).performClick();
		// Whitespace-only text counts as empty: a publish_empty toast, the page stays open, and
		// the server still holds the 4 entries it began with.
		assertEquals(pub.getString(R.string.publish_empty), ShadowToast.getTextOfLatestToast());
		assertFalse(pub.isFinishing());
		assertEquals(4, server.contents.size());
		// With null result data from the camera entry, the path still comes from Media, so the
		// publisher gets the same photo path.
		assertEquals(photo.getPath(), pick(main, R.id.memory_camera_content_layout, null).getStringExtra("SELECT_PHOTO_PATH"));
	}
}
