/*
 * Listens for long-connection messages by command number; supportCommand reports which commands
 * this listener handles.
 */
package com.brivelor.ibb.socket;

/** 长连接消息监听（在 socket 线程中调用） */
public interface IbbSocketMessageListener {
	boolean supportCommand(short cmd);

	void onRecevice(Object result, short cmd);

	void onFail(short cmd, String err);
}
