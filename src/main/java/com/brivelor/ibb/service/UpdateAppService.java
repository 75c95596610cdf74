/*
 * Downloads the new apk to ibb/ibb.apk on external storage and opens the system installer for it.
 * onStartCommand runs download on a plain thread and posts 1 for success or 0 for failure to the
 * Handler. The Handler then starts the install screen or shows a toast. apkFile is the one path
 * that the download writes and the install intent points to.
 */
package com.brivelor.ibb.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import com.brivelor.ibb.Config;
import com.brivelor.ibb.R;
import com.brivelor.ibb.tools.MyLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** 下载新版本 apk 到 ibb/ibb.apk 并打开安装界面 */
@SuppressLint("HandlerLeak")
public class UpdateAppService extends Service {
	private static final String TAG = "UpdateAppService";
	private final File apkFile = new File(Environment.getExternalStorageDirectory(), "ibb/ibb.apk");

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			} else {
				Toast.makeText(UpdateAppService.this, R.string.update_download_fail, Toast.LENGTH_SHORT).show();
			}
			// The service stops after either outcome, so one start covers one download.
			stopSelf();
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The network work stays off the main thread; its result returns through handler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				handler.sendEmptyMessage(download() ? 1 : 0);
			}
		}).start();
		// The service is not restarted if killed, so an interrupted download is not retried.
		return START_NOT_STICKY;
	}

	private boolean download() {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(Config.host_downloadApp).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setConnectTimeout(35 * 1000);
			conn.setReadTimeout(30 * 1000);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream os = conn.getOutputStream();
			// The body is a single form field naming the platform whose package the server should
			// send.
			os.write("type=android".getBytes("UTF-8"));
			os.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return false;
			// Creates the ibb folder if needed, since FileOutputStream fails when the parent
			// directory is missing.
			apkFile.getParentFile().mkdirs();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(apkFile);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0)
				out.write(buf, 0, n);
			out.close();
			in.close();
			return true;
		} catch (IOException e) {
			MyLog.e(TAG, e.toString());
			return false;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}
