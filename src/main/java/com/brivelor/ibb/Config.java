/*
 * Holds the server addresses as mutable statics. reload builds every endpoint URL by appending a
 * fixed path to host, and the static block runs it once when the class loads, so the fields are
 * set before first use. After host changes, reload must be called again or the endpoint fields
 * keep the old base; socket_host and PORT are not part of reload.
 */
package com.brivelor.ibb;

/** 服务器地址配置，DialogFactory 可修改后调用 reload() */
public class Config {
	public static String socket_host = "127.0.0.1";
	public static int PORT = 9000;
	public static String host = "http://127.0.0.1:8080/app/";

	public static String host_login, host_register, host_resetPassword, host_setBaiduUserChannel,
			host_DelBaiduUserChannel, host_GetAppLastInfo, host_downloadApp, host_GetDeviceList,
			host_findDevice, host_setDeviceInfo, host_setDeviceInfo2, host_delDevice, host_shareDevice,
			host_GetCallDetail, host_GetLastSleep, host_GetSleepInfos, host_GetSleepReport,
			host_speech_getTiming, host_getFriends, host_addFrends, host_addFrends2, host_publishContent;

	static {
		reload();
	}

	/** 根据 host 重建所有接口地址 */
	public static void reload() {
		// No separator is added, so host must end with a slash: a host ending in /app/ gives a
		// login URL ending in /app/Login.
		host_login = host + "Login";
		host_register = host + "Register";
		host_resetPassword = host + "ResetPassword";
		host_setBaiduUserChannel = host + "SetBaiduUserChannel";
		host_DelBaiduUserChannel = host + "DelBaiduUserChannel";
		host_GetAppLastInfo = host + "GetAppLastInfo";
		host_downloadApp = host + "DownloadApp";
		host_GetDeviceList = host + "GetDeviceList";
		host_findDevice = host + "FindDevice";
		host_setDeviceInfo = host + "SetDeviceInfo";
		host_setDeviceInfo2 = host + "SetDeviceInfo2";
		host_delDevice = host + "DelDevice";
		host_shareDevice = host + "ShareDevice";
		host_GetCallDetail = host + "GetCallDetail";
		host_GetLastSleep = host + "GetLastSleep";
		host_GetSleepInfos = host + "GetSleepInfos";
		host_GetSleepReport = host + "GetSleepReport";
		host_speech_getTiming = host + "SpeechGetTiming";
		host_getFriends = host + "GetFriends";
		host_addFrends = host + "AddFrends";
		host_addFrends2 = host + "AddFrends2";
		host_publishContent = host + "PublishContent";
	}
}
