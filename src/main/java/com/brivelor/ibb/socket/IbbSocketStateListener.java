/*
 * Receives the long connection's up or down state as a boxed Boolean.
 */
package com.brivelor.ibb.socket;

/** 长连接状态监听 */
public interface IbbSocketStateListener {
	void connectionStatus(Boolean status);
}
