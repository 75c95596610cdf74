/*
 * Listens on the shared socket client for received-message commands while the service runs. Each
 * message is parsed, stored through a DaoHelper, and shown as a notification that opens
 * MainActivity with currentItem 3. PushRefrashObserve is then told about it. The listener is added
 * in onCreate and removed in onDestroy, and REC_FLAG switches handling off without stopping the
 * service.
 */
package com.brivelor.ibb.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.alibaba.fastjson.JSON;
import com.brivelor.ibb.PushRefrashObserve;
import com.brivelor.ibb.R;
import com.brivelor.ibb.activity.MainActivity;
import com.brivelor.ibb.bean.MessageBean;
import com.brivelor.ibb.db.DaoHelper;
import com.brivelor.ibb.socket.IbbSocketClient;
import com.brivelor.ibb.socket.IbbSocketMessageListener;
import com.brivelor.ibb.tools.MyLog;
import com.brivelor.ibb.tools.NotificationTools;

/** 聊天界面不在前台时接收私信 (3006)：存库、通知、刷新红点 */
public class PushRefrashDeviceService extends Service {
	private static final String TAG = "PushRefrashDeviceService";

	/** FriendChatActivity 在前台时为 false */
	public static boolean REC_FLAG = true;

	private DaoHelper<MessageBean> msgDao;

	private IbbSocketMessageListener listener = new IbbSocketMessageListener() {
		@Override
		public boolean supportCommand(short cmd) {
			return cmd == IbbSocketClient.CMD_RECEIVE;
		}

		@Override
		public void onRecevice(Object result, short cmd) {
			// When the flag is false, this service neither stores nor notifies the message.
			if (!REC_FLAG)
				return;
			try {
				// Concatenating with "" turns any payload, even null, into a string before
				// fastjson parses it.
				MessageBean msg = JSON.parseObject("" + result, MessageBean.class);
				msgDao.createOrUpdate(msg);
				Intent target = new Intent(getApplicationContext(), MainActivity.class);
				// NEW_TASK is needed when the activity is launched from outside an activity;
				// CLEAR_TOP brings an existing MainActivity forward instead of stacking another.
				target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				target.putExtra("currentItem", 3);
				NotificationTools.sendNotification(getApplicationContext(), target, msg.getSnm(),
						msg.getMsg(), R.raw.p_001);
				PushRefrashObserve.getInstance(getApplication()).notifyPush(4414);
			} catch (Exception e) {
				// A parse, database or notification failure skips the remaining steps for this
				// message only.
				MyLog.e(TAG, e.getMessage());
			}
		}

		@Override
		public void onFail(short cmd, String err) {
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		msgDao = new DaoHelper<MessageBean>(this, MessageBean.class);
		IbbSocketClient.getInstance().addSocketMessageListener(listener);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		IbbSocketClient.getInstance().removeSocketMessageListener(listener);
		super.onDestroy();
	}
}
