/*
 * Receives the outcome of one HTTP request: either the reply text, or an error code with the HTTP
 * status and a message.
 */
package com.brivelor.ibb.net;

/** 请求结果回调（在线程池线程中调用） */
public interface HttpRequestResultCallback {
	void requestSuccess(String urlStr, String resultStr);

	void requestFail(String urlStr, int errCode, int httpResponseCode, String errMsg);
}
