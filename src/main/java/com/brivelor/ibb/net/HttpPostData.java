/*
 * Sends string bodies as HTTP POST requests on a shared fixed-size thread pool and reports each
 * outcome through a HttpRequestResultCallback. getInstance builds the single instance lazily, and
 * the private constructor sizes the pool and stores it in a static field. asyncUploadStr hands a
 * Runnable from getPostThread to the pool and returns at once. The Runnable opens the connection,
 * writes the body, reads the reply on HTTP 200 and calls requestSuccess or requestFail with one of
 * the negative codes below, all on a pool thread rather than the caller's.
 */
package com.brivelor.ibb.net;

import com.brivelor.ibb.tools.MyLog;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** 请求数据  */
public class HttpPostData {
	private final String TAG = getClass().getSimpleName();
	
	/**
	 * Single shared instance, created lazily by getInstance(); volatile so the unsynchronized check
	 * there never sees a half-built instance.
	 */
	private static volatile HttpPostData instance = null;
	/** 空输入流 */
	public static final int NULL_INPUTSTREAM = -1;
	/** 请求失败 */
	public static final int REQUEST_FAIL = -2;
	/** 网址,创建URL异常 */
	public static final int URL_Exception = -3;
	/** io打开连接异常 */
	public static final int IO_Exception = -4;
	
	
	/**
	 * Static but only assigned in the constructor; any call to asyncUploadStr needs an instance,
	 * so the pool is always set by then.
	 */
	private static ExecutorService threadPool = null;
	
	/** 获取当前硬件线程并发数 创建线程池 */
	private HttpPostData() {
		// The pool size equals the processor count: with 4 cores, 4 requests run at once and
		// further ones wait in the queue.
		int currentThreadSum = Runtime.getRuntime().availableProcessors();
		threadPool = Executors.newFixedThreadPool(currentThreadSum);// 创建线程池 
	}
	
	/**
	 * Re-checks under the class lock, so two threads that both passed the unlocked check in
	 * getInstance still build only one instance.
	 */
	private static synchronized void sycInit(){
		if(instance == null)
			instance = new HttpPostData();
	}
	
	public static HttpPostData getInstance(){
		if(instance == null)
			sycInit();
		return instance;
	}
	
	/**
	 *  异步提交String数据
	 * @param urlStr 服务端url
	 * @param uploadStrData 上传字符串数据
	 * @param callBack 回调
	 */
	public void asyncUploadStr(String urlStr,String uploadStrData,HttpRequestResultCallback callBack) {
		// execute only queues the task, so the log line below can appear before the request has
		// started.
		threadPool.execute(getPostThread(urlStr, uploadStrData, callBack));// 发送请求
		MyLog.i(TAG,"发送请求："+ urlStr);
	}
	
	private Runnable getPostThread(final String urlStr,final String uploadStrData,final HttpRequestResultCallback callback) {
		return new Runnable() {
			
			// Both timeouts are in milliseconds: 35*1000 = 35000 ms to connect, 30000 ms between
			// reads.
			private int connectTimeout = 35*1000;
			private int readTimeout = 30*1000;
			private InputStream inputStream = null;
			private HttpURLConnection httpConn = null;
			private BufferedReader reader = null;
			private DataOutputStream outStream = null;
			private int httpServerResCode = -1;
			
			
			
			@Override
			public void run() {
				
				try {
					URL url = new URL(urlStr);
					httpConn = (HttpURLConnection) url.openConnection();
					
					// 设置配置说明
					httpConn.setRequestMethod("POST");// 以post方式提交, 默认get
					httpConn.setConnectTimeout(connectTimeout); // 设置连接主机超时为35秒  
					httpConn.setReadTimeout(readTimeout); //设置读取服务端数据超时为30秒
					httpConn.setDoInput(true); // 可读true
					httpConn.setDoOutput(true); // 可写true
					httpConn.setUseCaches(false);
					
					httpConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					httpConn.setRequestProperty("connection", "keep-alive");
					httpConn.setRequestProperty("Charsert","UTF-8");
					
					outStream = new DataOutputStream( httpConn.getOutputStream());//数据输出流
					outStream.write(uploadStrData.getBytes());// 写入数据
					outStream.flush();
					
					// Blocks until the status line arrives or the read timeout fires; a timeout
					// surfaces as an IOException in the catch below.
					httpServerResCode = httpConn.getResponseCode();
					// Only 200 counts as success; any other status, 201 or 204 included, goes to
					// REQUEST_FAIL with the real status code.
					if(httpServerResCode == HttpURLConnection.HTTP_OK){
						inputStream = httpConn.getInputStream();
						if(inputStream != null){
							reader = new BufferedReader(new InputStreamReader(inputStream));// 读取输入流
							StringBuilder strBuilder = new StringBuilder();
							String line;
							// readLine drops line terminators, so a reply "a\nb" is delivered as
							// "ab".
							while ((line = reader.readLine()) != null) {  //循环读取
								strBuilder.append(line);
							}
							callback.requestSuccess(urlStr,strBuilder.toString().trim());
						}else{ //返回异常失败信息
							callback.requestFail(urlStr, NULL_INPUTSTREAM, httpServerResCode,"获取输入流失败！");
							MyLog.e(TAG,"获取输入流失败!");
						}
					}else{
						callback.requestFail(urlStr,REQUEST_FAIL, httpServerResCode,"请求失败！");
						MyLog.e(TAG,"请求失败！" + httpServerResCode);
					}
				} catch (MalformedURLException e) {
					// Both exception paths report 0 as the HTTP code, even when getResponseCode
					// had already returned.
					callback.requestFail(urlStr, URL_Exception, 0, e.toString());
					MyLog.e(TAG,e.toString());
				}catch (IOException e) {
					callback.requestFail(urlStr,IO_Exception,0,e.toString());
					MyLog.e(TAG,e.toString());
				}finally{
					// Each close has its own try, so a failure closing the reader still lets the
					// raw stream be closed.
					try {
						if(reader != null)
							reader.close();
						
					} catch (IOException e) {
					}
					try {
						if(inputStream != null)
							inputStream.close();
					} catch (IOException e) {
					}
				}
				
				
				if(httpConn!= null){
					httpConn.disconnect();
				}
			}
		};
	}
	
	
}
