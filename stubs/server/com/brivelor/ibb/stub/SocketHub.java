// Stands in for the app's backend, which can't be had: the socket side (IbbSocketClient's framed JSON: chat, heartbeat, live sleep).
package com.brivelor.ibb.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

class SocketHub {
	private final BackendServer srv;
	private final ServerSocket ss;
	private final Map<String, List<Conn>> byUser = new ConcurrentHashMap<String, List<Conn>>();

	SocketHub(BackendServer srv, int port) throws IOException {
		this.srv = srv;
		ss = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		daemon(() -> {
			try {
				while (true)
					new Conn(ss.accept());
			} catch (IOException e) {
			}
		});
	}

	int port() {
		return ss.getLocalPort();
	}

	void close() {
		try {
			ss.close();
		} catch (IOException e) {
		}
	}

	static Thread daemon(Runnable r) {
		Thread t = new Thread(r);
		t.setDaemon(true);
		t.start();
		return t;
	}

	/** 帧：0x01, 5×0, u16 长度 (= 6 + 负载字节), i16 命令, 4×0, UTF-8 JSON */
	static byte[] frame(int cmd, String json) {
		byte[] p = json.getBytes(StandardCharsets.UTF_8);
		return ByteBuffer.allocate(14 + p.length).put((byte) 1).put(new byte[5]).putShort((short) (6 + p.length))
				.putShort((short) cmd).put(new byte[4]).put(p).array();
	}

	void send(String uid, int cmd, String json) {
		for (Conn c : byUser.getOrDefault(uid, List.of()))
			c.q.add(frame(cmd, json));
	}

	class Conn {
		final Socket s;
		final BlockingQueue<byte[]> q = new LinkedBlockingQueue<byte[]>();
		Thread writer;
		String uid;

		Conn(Socket s) throws IOException {
			this.s = s;
			s.setTcpNoDelay(true);
			writer = daemon(this::write);
			daemon(this::read);
		}

		/** 每次写一帧，同一连接两帧间隔至少 100 ms */
		void write() {
			try {
				OutputStream out = s.getOutputStream();
				while (true) {
					out.write(q.take());
					out.flush();
					Thread.sleep(100);
				}
			} catch (Exception e) {
			}
		}

		void read() {
			try {
				DataInputStream in = new DataInputStream(s.getInputStream());
				int b;
				while ((b = in.read()) >= 0) {
					if (b != 1)
						continue;
					in.readFully(new byte[5]);
					int len = in.readUnsignedShort();
					int cmd = in.readShort();
					in.readFully(new byte[4]);
					byte[] p = new byte[Math.max(0, len - 6)];
					in.readFully(p);
					try {
						on(cmd, JSON.parseObject(new String(p, StandardCharsets.UTF_8)));
					} catch (RuntimeException e) {
						e.printStackTrace();
					}
				}
			} catch (IOException e) {
			}
			if (uid != null)
				byUser.get(uid).remove(this);
			writer.interrupt();
			try {
				s.close();
			} catch (IOException e) {
			}
		}

		void on(int cmd, JSONObject o) {
			if (cmd == 3000) {
				if (!o.getString("id").equals(uid)) {
					if (uid != null)
						byUser.get(uid).remove(this);
					uid = o.getString("id");
					byUser.computeIfAbsent(uid, k -> new CopyOnWriteArrayList<Conn>()).add(this);
				}
				q.add(frame(3000, "{\"z\":1}"));
			} else if (cmd == 3001) {
				JSONObject m = srv.sendMessage(o.getString("uid"), o.getString("rid"), o.getString("msg"), o.getString("tag"));
				q.add(frame(3001, BackendServer.o("z", 1, "mid", m.get("mid"), "id", o.get("id")).toJSONString()));
			} else if (cmd == 3002) {
				q.add(frame(3002, srv.history(o.getString("sid"), o.getString("rid"), o.getString("mid"), o.getString("cnt")).toJSONString()));
			} else if (cmd == 3008) {
				q.add(frame(3008, srv.live(o.getString("id"), o.getString("did")).toJSONString()));
			}
		}
	}
}
