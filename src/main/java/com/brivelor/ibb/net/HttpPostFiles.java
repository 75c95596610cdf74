/*
 * Sends text fields and local files to a URL as one multipart/form-data POST, run on a shared
 * fixed thread pool. asynUplaodFiles queues the work and returns at once. post writes each
 * non-null text field, then each existing file in chunks, then the closing boundary, and then
 * reads the reply. For each file the callback hears initUpload, then onUploadProcess, then
 * onUploadSuccessFile. After that it hears either uploadSuccess or uploadFail, all on the pool
 * thread.
 */
package com.brivelor.ibb.net;

import com.brivelor.ibb.tools.MyLog;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** multipart 方式上传文件和参数 */
public class HttpPostFiles {
	private final String TAG = getClass().getSimpleName();
	/**
	 * This string must not occur inside any field value or file body, or the server will split the
	 * body at that point.
	 */
	private static final String BOUNDARY = "----IbbFormBoundary7MA4YWxkTrZu0gW";
	private static final String LINE_END = "\r\n";
	private static HttpPostFiles instance = null;
	private final ExecutorService threadPool;

	private HttpPostFiles() {
		// One thread per available core, so up to that many uploads run at once; the pool lives as
		// long as the singleton.
		threadPool = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
	}

	public static synchronized HttpPostFiles getInstance() {
		if (instance == null)
			instance = new HttpPostFiles();
		return instance;
	}

	/** 异步上传 files(表单名 -> 本地路径) 与 params(表单名 -> 文本) */
	public void asynUplaodFiles(final String url, final Map<String, String> files,
			final Map<String, String> params, final HttpUploadFilesResultCallback callback) {
		threadPool.execute(new Runnable() {
			@Override
			public void run() {
				post(url, files, params, callback);
			}
		});
		MyLog.i(TAG, "上传文件：" + url);
	}

	private void post(String urlStr, Map<String, String> files, Map<String, String> params,
			HttpUploadFilesResultCallback callback) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(urlStr).openConnection();
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(35 * 1000);
			conn.setReadTimeout(30 * 1000);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("connection", "keep-alive");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			if (params != null) {
				for (Map.Entry<String, String> e : params.entrySet()) {
					// A field with a null value is left out rather than sent empty.
					if (e.getValue() == null)
						continue;
					out.write(("--" + BOUNDARY + LINE_END
							+ "Content-Disposition: form-data; name=\"" + e.getKey() + "\"" + LINE_END
							+ "Content-Type: text/plain; charset=UTF-8" + LINE_END + LINE_END
							+ e.getValue() + LINE_END).getBytes("UTF-8"));
				}
			}
			if (files != null) {
				for (Map.Entry<String, String> e : files.entrySet()) {
					String path = e.getValue();
					// Null or empty paths and files that do not exist are skipped, and the
					// callback hears nothing about them.
					if (path == null || "".equals(path))
						continue;
					File file = new File(path);
					if (!file.exists())
						continue;
					String key = e.getKey();
					// Called before any byte of the file is written, with the full size that later
					// progress counts are measured against.
					callback.initUpload(file.length(), key, urlStr);
					out.write(("--" + BOUNDARY + LINE_END
							+ "Content-Disposition: form-data; name=\"" + key + "\"; filename=\""
							+ file.getName() + "\"" + LINE_END
							+ "Content-Type: application/octet-stream" + LINE_END + LINE_END).getBytes("UTF-8"));
					InputStream in = new FileInputStream(file);
					try {
						byte[] buf = new byte[8192];
						long sent = 0;
						int n;
						while ((n = in.read(buf)) != -1) {
							out.write(buf, 0, n);
							sent += n;
							// sent is the running total for this file; a 20000-byte file reports
							// 8192, then 16384, then 20000.
							callback.onUploadProcess(sent, key, urlStr);
						}
					} finally {
						in.close();
					}
					// Ends the file part so that the next boundary line starts on a new line.
					out.write(LINE_END.getBytes());
					callback.onUploadSuccessFile(key, urlStr);
				}
			}
			// The closing boundary carries a trailing "--"; without it the server sees an
			// unfinished body.
			out.write(("--" + BOUNDARY + "--" + LINE_END).getBytes());
			out.flush();
			int code = conn.getResponseCode();
			if (code == HttpURLConnection.HTTP_OK) {
				BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
				StringBuilder sb = new StringBuilder();
				String line;
				// readLine drops line breaks, so a reply of several lines arrives joined into one
				// string.
				while ((line = reader.readLine()) != null)
					sb.append(line);
				reader.close();
				callback.uploadSuccess(urlStr, sb.toString().trim());
			} else {
				// Any status other than 200, including other 2xx codes, is reported as a failure
				// together with that status.
				callback.uploadFail(urlStr, HttpPostData.REQUEST_FAIL, code, "请求失败！");
				MyLog.e(TAG, "请求失败！" + code);
			}
		} catch (MalformedURLException e) {
			callback.uploadFail(urlStr, HttpPostData.URL_Exception, 0, e.toString());
			MyLog.e(TAG, e.toString());
		} catch (IOException e) {
			callback.uploadFail(urlStr, HttpPostData.IO_Exception, 0, e.toString());
			MyLog.e(TAG, e.toString());
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}
