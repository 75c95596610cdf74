// Starts the stand-in for the app's backend (which can't be had) for tests and points Config at it.
package com.brivelor.ibb;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brivelor.ibb.db.DBConfig;
import com.brivelor.ibb.stub.BackendServer;

import java.io.File;
import java.util.function.BooleanSupplier;

public class ServerHelper {
	private static BackendServer server;

	/** 每个 JVM（类加载器）启动一次，空闲端口；每次调用回到种子数据，并清空本机数据库 */
	public static synchronized BackendServer start() {
		try {
			// Port 0 lets the system pick free ports; later calls reset the running server instead
			// of binding again.
			if (server == null)
				server = BackendServer.start(0, 0);
			else
				server.reset();
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
		// Removing the database file makes the next DaoHelper create every table empty.
		new File(DBConfig.getFilePath()).delete();
		Config.socket_host = "127.0.0.1";
		Config.PORT = server.socketPort;
		Config.host = "http://127.0.0.1:" + server.httpPort + "/app/";
		// reload runs only after the host and both ports have been set.
		Config.reload();
		return server;
	}

	/** 让主线程处理消息，直到条件成立（最多 10 秒） */
	public static void waitUntil(BooleanSupplier done) {
		for (int i = 0; i < 500; i++) {
			// idle runs queued main-looper work, such as Handler messages, before each check; 500
			// rounds with a 20 ms sleep set the limit.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		throw new AssertionError("timed out");
	}
}
