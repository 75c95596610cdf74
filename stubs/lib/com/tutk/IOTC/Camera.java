// Stand-in for the TUTK IOTC camera SDK (a device that can't be had here): a camera session that connects
// on a short thread (reports 1 then 2, or 8 for an empty UID), delivers one blank frame per startShow and
// records the IO controls it is sent. No sockets are opened.
package com.tutk.IOTC;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import android.graphics.Bitmap;

public class Camera {
	public static final int CONNECTION_STATE_CONNECTING = 1;
	public static final int CONNECTION_STATE_CONNECTED = 2;
	public static final int CONNECTION_STATE_CONNECT_FAILED = 8;
	public static final int FRAME_WIDTH = 640, FRAME_HEIGHT = 360;

	private final List<IRegisterIOTCListener> listeners = new CopyOnWriteArrayList<IRegisterIOTCListener>();
	private final List<IOCtrl> ioCtrls = new CopyOnWriteArrayList<IOCtrl>();
	private volatile int mSID = -1;
	private volatile int sessionMode = -1;
	private volatile int startedChannel = -1;
	private volatile boolean showing, listening, speaking;

	public static class IOCtrl {
		public final int avChannel, type;
		public final byte[] data;

		IOCtrl(int avChannel, int type, byte[] data) {
			this.avChannel = avChannel;
			this.type = type;
			this.data = data;
		}
	}

	public Camera() {
	}

	/**
	 * Returns 0 without setting anything up, unlike the SDK, whose init starts the IOTC and AV
	 * modules.
	 */
	public static int init() {
		return 0;
	}

	public static int uninit() {
		return 0;
	}

	public boolean registerIOTCListener(IRegisterIOTCListener listener) {
		synchronized (listeners) {
			if (listeners.contains(listener))
				return false;
			return listeners.add(listener);
		}
	}

	public boolean unregisterIOTCListener(IRegisterIOTCListener listener) {
		return listeners.remove(listener);
	}

	public List<IRegisterIOTCListener> getListeners() {
		return new ArrayList<IRegisterIOTCListener>(listeners);
	}

	public boolean isSessionConnected() {
		return mSID >= 0;
	}

	public int getSessionMode() {
		return sessionMode;
	}

	public void connect(final String uid) {
		if (isSessionConnected())
			return;
		new Thread("IOTC-connect") {
			@Override
			public void run() {
				reportSession(CONNECTION_STATE_CONNECTING);
				if (uid == null || uid.length() == 0) {
					reportSession(CONNECTION_STATE_CONNECT_FAILED);
					return;
				}
				sessionMode = 2; // LAN
				mSID = Math.abs(uid.hashCode() % 1024);
				reportSession(CONNECTION_STATE_CONNECTED);
				if (showing)
					sendFrame(startedChannel);
			}
		}.start();
	}

	public void disconnect() {
		mSID = -1;
		sessionMode = -1;
		startedChannel = -1;
		showing = listening = speaking = false;
		reportSession(CONNECTION_STATE_CONNECT_FAILED);
	}

	public void start(int avChannel, String account, String password) {
		startedChannel = avChannel;
		for (IRegisterIOTCListener l : listeners)
			l.receiveChannelInfo(this, avChannel, CONNECTION_STATE_CONNECTED);
	}

	public void stop(int avChannel) {
		if (startedChannel == avChannel)
			startedChannel = -1;
	}

	public void startShow(final int avChannel) {
		showing = true;
		if (isSessionConnected()) {
			new Thread("IOTC-frame") {
				@Override
				public void run() {
					sendFrame(avChannel);
				}
			}.start();
		}
	}

	public void stopShow(int avChannel) {
		showing = false;
	}

	/**
	 * Only a flag is set here, and no audio is received or played, whereas the SDK's listening and
	 * speaking carry real audio from and to the device.
	 */
	public void startListening(int avChannel) {
		listening = true;
	}

	public void stopListening(int avChannel) {
		listening = false;
	}

	public void startSpeaking(int avChannel) {
		speaking = true;
	}

	public void stopSpeaking(int avChannel) {
		speaking = false;
	}

	public boolean isShowing() {
		return showing;
	}

	public boolean isListening() {
		return listening;
	}

	public boolean isSpeaking() {
		return speaking;
	}

	public void sendIOCtrl(int avChannel, int type, byte[] data) {
		ioCtrls.add(new IOCtrl(avChannel, type, data));
	}

	public List<IOCtrl> getIOCtrls() {
		return new ArrayList<IOCtrl>(ioCtrls);
	}

	private void reportSession(int state) {
		for (IRegisterIOTCListener l : listeners)
			l.receiveSessionInfo(this, state);
	}

	// 一帧空白画面
	private void sendFrame(int avChannel) {
		Bitmap frame = Bitmap.createBitmap(FRAME_WIDTH, FRAME_HEIGHT, Bitmap.Config.RGB_565);
		for (IRegisterIOTCListener l : listeners)
			l.receiveFrameData(this, avChannel, frame);
	}
}
