/*
 * Keeps one shared list of MessageInterface receivers; sendMessage calls recvMsg on each of them
 * on the sender's thread.
 */
package com.brivelor.ibb;

import java.util.ArrayList;
import java.util.List;

/** 应用内消息中心 */
public class AppMessageCenter {
	private static AppMessageCenter instance;
	private final List<MessageInterface> passages = new ArrayList<MessageInterface>();

	public static synchronized AppMessageCenter getInstance() {
		if (instance == null)
			instance = new AppMessageCenter();
		return instance;
	}

	public synchronized void addPassage(MessageInterface passage) {
		if (!passages.contains(passage))
			passages.add(passage);
	}

	public synchronized void removePassage(MessageInterface passage) {
		passages.remove(passage);
	}

	public void sendMessage(int what, Object data) {
		List<MessageInterface> copy;
		// Copy under the lock, then dispatch outside it, so a receiver can add or remove receivers
		// inside recvMsg without disturbing the loop.
		synchronized (this) {
			copy = new ArrayList<MessageInterface>(passages);
		}
		for (MessageInterface p : copy)
			p.recvMsg(what, data);
	}
}
