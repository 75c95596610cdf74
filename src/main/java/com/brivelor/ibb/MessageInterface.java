/*
 * Callback for AppMessageCenter.sendMessage, given each message's code and optional payload.
 */
package com.brivelor.ibb;

/** 应用内消息接收者 */
public interface MessageInterface {
	void recvMsg(int what, Object data);
}
