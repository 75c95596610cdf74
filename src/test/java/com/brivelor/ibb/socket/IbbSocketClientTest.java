/*
 * Tests IbbSocketClient directly against a loopback ServerSocket the test opens, by pointing the
 * static Config host and port at it and restoring them afterwards. One test writes hand-built
 * frames in awkward pieces. The other makes the first connect fail, then drives the watchdog with
 * fake main-looper time.
 */
package com.brivelor.ibb.socket;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brivelor.ibb.Config;
import com.brivelor.ibb.ServerHelper;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** 客户端本身（不用单例），对着自己开的 ServerSocket */
@RunWith(RobolectricTestRunner.class)
public class IbbSocketClientTest {
	/**
	 * Captured when the instance is made, before open() changes them, so close() can put them
	 * back.
	 */
	private final String host = Config.socket_host;
	private final int port = Config.PORT;
	private ServerSocket ss;
	private IbbSocketClient c;

	@Before
	public void open() throws Exception {
		// Port 0 picks a free port, and the 5 s timeout makes accept throw instead of hanging if
		// the client never connects.
		ss = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
		ss.setSoTimeout(5000);
		Config.socket_host = "127.0.0.1";
		Config.PORT = ss.getLocalPort();
	}

	@After
	public void close() throws Exception {
		if (c != null)
			c.closeSocketClent();
		ss.close();
		Config.socket_host = host;
		Config.PORT = port;
	}

	/**
	 * The 14-byte header is a 1, five zeros, a big-endian length of 6 plus the payload, the
	 * command and four zeros. For {"z":1}, 7 bytes, the length is 13 and the frame is 21 bytes.
	 */
	private static byte[] frame(int cmd, String json) {
		byte[] p = json.getBytes(StandardCharsets.UTF_8);
		return ByteBuffer.allocate(14 + p.length).put((byte) 1).put(new byte[5]).putShort((short) (6 + p.length))
				.putShort((short) cmd).put(new byte[4]).put(p).array();
	}

	/** 一帧分几次到（先不足 14 字节，再差最后一字节），两帧一次到：每帧完整地各派发一次 */
	@Test
	public void splitAndJoinedFramesDispatchedWhole() throws Exception {
		c = ReflectionHelpers.callConstructor(IbbSocketClient.class);
		List<String> got = new CopyOnWriteArrayList<String>();
		c.addSocketMessageListener(new IbbSocketMessageListener() {
			public boolean supportCommand(short cmd) { return cmd != IbbSocketClient.CMD_HEART; }
			public void onRecevice(Object r, short cmd) { got.add(cmd + r.toString()); }
			public void onFail(short cmd, String err) {}
		});
		try (Socket s = ss.accept()) {
			OutputStream out = s.getOutputStream();
			byte[] a = frame(3006, "{\"msg\":\"晚上一起吃饭\"}"), b = frame(3001, "{\"z\":1}");
			// Frame a is 42 bytes with a 28-byte payload. It is sent as 10 bytes, which is short
			// of a header, then bytes 10 to 40, one short of the frame. The tail is a's last byte
			// followed by b twice, 43 bytes.
			byte[] tail = ByteBuffer.allocate(1 + 2 * b.length).put(a[a.length - 1]).put(b).put(b).array();
			for (byte[] part : new byte[][] { Arrays.copyOf(a, 10), Arrays.copyOfRange(a, 10, a.length - 1), tail }) {
				out.write(part);
				out.flush();
				Thread.sleep(150);
			}
			ServerHelper.waitUntil(() -> got.size() >= 3);
			assertEquals(List.of("3006{\"msg\":\"晚上一起吃饭\"}", "3001{\"z\":1}", "3001{\"z\":1}"), got);
		}
	}

	/** 首次连不上：看门狗照常运行，心跳过期后重连；关掉后旧的收消息线程结束 */
	@Test
	public void firstConnectFailureIsRetried() throws Exception {
		// Opening and closing this socket gives a port that nothing listens on, so the first
		// connect fails.
		ServerSocket gone = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		Config.PORT = gone.getLocalPort();
		gone.close();
		c = ReflectionHelpers.callConstructor(IbbSocketClient.class);
		((Thread) ReflectionHelpers.getField(c, "connectThread")).join();
		Config.PORT = ss.getLocalPort();
		// A zero heartbeat time looks long expired, and 13 × 30 s of looper time lets the watchdog
		// run and reconnect to ss.
		ReflectionHelpers.setField(c, "last_hearttime", 0L);
		for (int i = 0; i < 13; i++)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		ss.accept().close();
		((Thread) ReflectionHelpers.getField(c, "connectThread")).join();
		assertNotNull(ReflectionHelpers.getField(c, "socketClient"));
		Thread poll = ReflectionHelpers.getField(c, "getMessageThread");
		c.closeSocketClent();
		poll.join(1000);
		assertFalse(poll.isAlive());
	}
}
