/*
 * Receives the progress and final outcome of a multipart upload; key names the form field of the
 * file that the per-file calls refer to.
 */
package com.brivelor.ibb.net;

/** 文件上传回调（在线程池线程中调用） */
public interface HttpUploadFilesResultCallback {
	void uploadSuccess(String urlStr, Object resultData);

	void uploadFail(String urlStr, int errCode, int httpResponseCode, String errMsg);

	void onUploadSuccessFile(String key, String url);

	void onUploadProcess(long uploadSize, String key, String url);

	void initUpload(long fileSize, String key, String url);

	void fileUrl(String key, String url, String msg);
}
