// Starts the stand-in for the app's backend (which can't be had) for tests and points Config at it.
package com.brivelor.ibb;

import com.brivelor.ibb.stub.BackendServer;

public class ServerHelper {
	private static BackendServer server;

	/** 每个 JVM（类加载器）启动一次，空闲端口 */
	public static synchronized BackendServer start() {
		try {
			if (server == null)
				server = BackendServer.start(0, 0);
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
		Config.socket_host = "127.0.0.1";
		Config.PORT = server.socketPort;
		Config.host = "http://127.0.0.1:" + server.httpPort + "/app/";
		Config.reload();
		return server;
	}
}
