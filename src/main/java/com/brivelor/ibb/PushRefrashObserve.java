/*
 * Lazily created singleton holding push observers. notifyPush may be called from any thread and
 * delivers onPush to each observer on the main thread. destroy clears the observers and drops the
 * singleton, so the next getInstance builds a new one.
 */
package com.brivelor.ibb;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/** 推送刷新观察者：notifyPush 在主线程通知所有观察者 */
public class PushRefrashObserve {
	public interface PushObserver {
		void onPush(int cmd);
	}

	private static PushRefrashObserve instance;
	private final List<PushObserver> observers = new ArrayList<PushObserver>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * The Application argument is not used.
	 */
	public static synchronized PushRefrashObserve getInstance(Application app) {
		if (instance == null)
			instance = new PushRefrashObserve();
		return instance;
	}

	public synchronized void addObserver(PushObserver observer) {
		if (!observers.contains(observer))
			observers.add(observer);
	}

	public synchronized void removeObserver(PushObserver observer) {
		observers.remove(observer);
	}

	public void destroy() {
		synchronized (PushRefrashObserve.class) {
			synchronized (this) {
				observers.clear();
			}
			instance = null;
		}
	}

	public void notifyPush(final int cmd) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				List<PushObserver> copy;
				// The snapshot is taken when the posted task runs, not when notifyPush is called,
				// so an observer added in between still receives cmd.
				synchronized (PushRefrashObserve.this) {
					copy = new ArrayList<PushObserver>(observers);
				}
				for (PushObserver o : copy)
					o.onPush(cmd);
			}
		});
	}
}
