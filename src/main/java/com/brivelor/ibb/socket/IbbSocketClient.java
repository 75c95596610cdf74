/*
 * Keeps a single TCP connection to Config.socket_host:Config.PORT, sends framed command messages
 * over it and hands received frames to registered listeners. Each frame has a 14-byte header with
 * a length field at offset 6 and a command code at offset 8. Connecting runs on a separate thread,
 * which starts a polling thread that reads every 30 ms and buffers partial frames. A repeating
 * Handler runnable sends heartbeats and reports the connection state. After 60 seconds without an
 * accepted heartbeat reply it asks for a reconnect, which closes the socket and connects again.
 */
package com.brivelor.ibb.socket;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.brivelor.ibb.Config;
import com.brivelor.ibb.MyApplication;
import com.brivelor.ibb.tools.MyLog;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONObject;
import org.json.JSONTokener;

public class IbbSocketClient {
    /**
     * Each code travels as the 16-bit command field of a frame, and message listeners pick frames
     * by it through supportCommand.
     */
    public static final short CMD_HEART = 3000;  //心跳响应指令
    public static final short CMD_SEND_MESSAGE = 3001;  //发送私信指令
    public static final short CMD_GET_HISTORY = 3002;  //拉取历史私信
    public static final short CMD_GET_UNREAD = 3003;  //拉取未读私信
    public static final short CMD_SET_READ = 3004;  //设置私信已读
    public static final short CMD_EXIT = 3005;  //退出
    public static final short CMD_RECEIVE = 3006;  //接收私信
    public static final short CMD_DESPOSE = 3007;  //被踢下线

    public static final short CMD_SLEEPDESPOSE = 3008;  //实时睡眠数据

    public static final short CMD_NOTIFIYUPDATE = 3200;  //通知前端私信未读数更新

    /**
     * The polling thread sleeps 1000 * DELAY_TIME / 1000 milliseconds, so 1000 * 30 / 1000 = 30 ms
     * between reads.
     */
    public static final long DELAY_TIME = 30;  //循环间隔时间
    /**
     * Set to true synchronously in ConnectToServer before the connect thread starts, and back to
     * false when that thread ends, whether or not it connected; restart() returns early while it
     * is true.
     */
    public static volatile boolean isConnectting = false; //是否正在连接


    /**
     * Static and shared by sends, heartbeats and status reports; the constructor and
     * ConnectToServer create it again if it was shut down.
     */
    private static ExecutorService mTaskPool = null;
    private Socket socketClient = null;
    private DataOutputStream socketOutputStrem = null;
    private volatile DataInputStream socketInputStrem = null;
    /**
     * Holds received bytes that do not yet make a complete frame; each new polling thread starts
     * with it set to null.
     */
    private ByteArrayOutputStream tmp_allbyte = null;

    // CopyOnWriteArraySet: screens may add or remove listeners while the polling thread dispatches.
    CopyOnWriteArraySet<IbbSocketMessageListener> msgListener = new CopyOnWriteArraySet<IbbSocketMessageListener>();//接收方式监听，方便添加多个
    CopyOnWriteArraySet<IbbSocketStateListener> stateListener = new CopyOnWriteArraySet<IbbSocketStateListener>();

    /**
     * Kept in seconds; it is refreshed on a successful connect and when a heartbeat reply carries
     * z == 1.
     */
    private long last_hearttime = System.currentTimeMillis() / 1000;
    private static IbbSocketClient ibbSocketClient = null;
    /**
     * new Handler() binds to the Looper of the thread running the constructor, so the first
     * getInstance call must come from a thread that has one; myRunnable runs on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Reposts itself every 30 seconds. After 60 seconds without an accepted heartbeat reply, it
     * drops the socket reference and asks for a restart. Otherwise it sends a heartbeat and
     * reports the connection state on mTaskPool, off the main thread.
     */
    private Runnable myRunnable = new Runnable() {
        public void run() {
            // The post is made before anything else; if restart below closes the socket,
            // closeSocketClent removes this post and the connect thread posts the runnable again.
            handler.postDelayed(this, 30 * 1000);
            long curtime = System.currentTimeMillis() / 1000;
            // Example: a reply accepted at second 100 and a check at second 160 give 60 >= 60, so
            // a reconnect is asked for; restart still ignores its first eleven calls.
            if (curtime - last_hearttime >= 60) {  //一分钟内没收着回复，重连
                socketClient = null;
                restart();
            } else {
                if (socketClient != null) {
                    mTaskPool.execute(new Runnable() {
                        public void run() {
                            writeHeart();
                            connectionCallback();
                        }
                    });
                }
            }
        }
    };
    /**
     * Counts restart() calls and is never reset, so once it has passed 10 every later call
     * reconnects.
     */
    private int count = 0;
    boolean isRestart = false;
    private Thread connectThread;
    private Thread getMessageThread;

    private IbbSocketClient() {
        if (mTaskPool == null || mTaskPool.isShutdown()) {
            mTaskPool = Executors.newFixedThreadPool(5);
        }
        //第一步：开启socket
        ConnectToServer();
        // Field initializers run before the constructor body, so heart_listener is already set
        // here.
        addSocketMessageListener(heart_listener);
    }

    /**
     * Synchronized so concurrent first calls cannot build two instances, each with its own
     * connection.
     */
    public static synchronized IbbSocketClient getInstance() {
        if (ibbSocketClient == null) {
            ibbSocketClient = new IbbSocketClient();
        }
        return ibbSocketClient;
    }

    private synchronized void ConnectToServer() {
        if (mTaskPool == null || mTaskPool.isShutdown()) {
            mTaskPool = Executors.newFixedThreadPool(5);
        }

        isConnectting = true;
        connectThread = new Thread(new Runnable() {
            @Override
            public synchronized void run() {
                // If a socket is still held, the thread only clears isConnectting;
                // restartSocketClient closes the socket first so that this branch connects again.
                if (socketClient == null) {
                    try {
                        //第二步：连接到服务器端
                        socketClient = new Socket(Config.socket_host, Config.PORT);
                        System.out.println("正在建立  Socket 连接....");
                        if (socketClient.isConnected()) {
                            socketClient.setKeepAlive(true);// 长连接
                            //第四步：打开输出流
                            socketOutputStrem = new DataOutputStream(socketClient.getOutputStream());
                            //第五步：打开输入流
                            socketInputStrem = new DataInputStream(socketClient.getInputStream());
                            // A new link starts the 60-second heartbeat count afresh.
                            last_hearttime = System.currentTimeMillis() / 1000;
                            //连接成功，开始接收服务器返回的 数据
                            getMessageFromServer();
                            // The polling thread is already running; the state listeners then get
                            // the probed status, and the watchdog is restarted with any pending
                            // post removed so only one copy cycles.
                            connectionCallback();
                            handler.removeCallbacks(myRunnable);
                            handler.post(myRunnable);
                        }
                    } catch (Exception ex) {
                        //异常
                        Log.e("tag", "连接异常 exception:" + ex.getMessage());
                        // The watchdog runs on, so restart() tries again later.
                        handler.removeCallbacks(myRunnable);
                        handler.post(myRunnable);
                    }
                }
                // Runs after both success and failure, so restart() can act again once this
                // attempt is over.
                isConnectting = false;
            }
        });
        connectThread.start();
    }


    /**
     * 客户端向 socket 写数据
     */
    public void asyncSendMessage(short cmd, String msg) {
        SendMessageTask mTask = new SendMessageTask(cmd, msg);
        mTaskPool.execute(mTask);
    }

    private class SendMessageTask implements Runnable {
        private short cmd;
        private String msg;

        public SendMessageTask(short cmd, String msg) {
            this.cmd = cmd;
            this.msg = msg;
        }

        @Override
        public void run() {
            writeMessageToServer(cmd, msg);
        }
    }

    /**
     * Synchronized so frames from the pool threads and heartbeats never interleave their bytes on
     * the stream.
     */
    private synchronized void writeMessageToServer(short cmd, String msg) {
        //将字符串发送到服务器
        if (socketOutputStrem != null) {
            byte[] msgBytes = new byte[10];
            int len = 6;
            // A null or empty msg yields a header-only frame whose length field is 6.
            if (msg != null && msg.length() > 0) {
                msgBytes = msg.getBytes();
                len += msgBytes.length;
            }
            try {
                // Frame: byte 1, five zero bytes, length, command, four zero bytes, payload.
                // Example: heartbeat {"id":"7"} is 10 bytes, so length is 16 and 24 bytes go out.
                socketOutputStrem.writeByte(1);
                socketOutputStrem.writeByte(0);
                socketOutputStrem.writeByte(0);
                socketOutputStrem.writeByte(0);
                socketOutputStrem.writeByte(0);
                socketOutputStrem.writeByte(0);
                // writeShort keeps only the low 16 bits, so payloads above 65529 bytes produce a
                // length that does not match the bytes sent.
                socketOutputStrem.writeShort(len);
                socketOutputStrem.writeShort(cmd);
                socketOutputStrem.writeByte(0);
                socketOutputStrem.writeByte(0);
                socketOutputStrem.writeByte(0);
                socketOutputStrem.writeByte(0);
                if (len > 6) {
                    socketOutputStrem.write(msgBytes);
                }
                socketOutputStrem.flush();
                Log.i(Config.socket_host, "向服务器发送数据: " + new String(msgBytes, "UTF-8"));
            } catch (IOException e) {
                // A failed write is only logged; the message is not kept or sent again.
                Log.e(Config.socket_host, e.getMessage());
            }
        } else {
            Log.e(Config.socket_host, "输出流为空");
        }
    }

    /**
     * Polls only what available() reports, so one call may see part of a frame, several frames, or
     * nothing. Every complete frame is dispatched; an incomplete tail stays in tmp_allbyte for the
     * next poll.
     */
    private synchronized void getMsgFromServer() {
        // Stays 0 in onFail calls when the failure comes before any frame's command is read.
        short cmd = 0;
        try {
            if (socketInputStrem != null) {
                // available() does not block, so a poll with no pending bytes returns at once.
                int outCnt = socketInputStrem.available();
                if (outCnt > 0) {
                    // The new bytes are appended to the remainder from earlier polls.
                    if (tmp_allbyte == null) {
                        tmp_allbyte = new ByteArrayOutputStream(outCnt);
                    }
                    byte[] leftbyte = new byte[outCnt];
                    // Only the count read() actually returned is appended; it may be less than
                    // outCnt.
                    tmp_allbyte.write(leftbyte, 0, socketInputStrem.read(leftbyte));
                    byte[] allbyte = tmp_allbyte.toByteArray();
                    outCnt = allbyte.length;
                    int start = 0;
                    // 14 is the full header. Example: 30 buffered bytes holding a 24-byte frame
                    // give lenInt 16 <= 22, so the frame goes out, start becomes 24, and the 6
                    // left bytes wait.
                    while (outCnt - start >= 14) {
                        byte[] lenByte = subBytes(allbyte, start + 6, 2);
                        // Unsigned big-endian; it counts the bytes after offset 8.
                        int lenInt = new BigInteger(1, lenByte).intValue();
                        // An incomplete frame stays in tmp_allbyte for the next poll to append to.
                        if (lenInt > outCnt - start - 8) {
                            break;
                        }
                        // The frame is taken out of the buffer before it is dispatched.
                        tmp_allbyte = new ByteArrayOutputStream();
                        tmp_allbyte.write(allbyte, start + 8 + lenInt, outCnt - start - 8 - lenInt);
                        byte[] cmdByte = subBytes(allbyte, start + 8, 2);
                        // Read as signed, so codes above 32767 come out negative; all the defined
                        // codes fit.
                        short cmdInt = new BigInteger(cmdByte).shortValue();
                        cmd = cmdInt;
                        // The payload is the frame's bytes after its header.
                        byte[] strbyte = subBytes(allbyte, start + 14, lenInt - 6);
                        String msg = new String(strbyte, "UTF-8");
                        Log.i(Config.socket_host, "GetMsgFromServer :cmd =" + cmd + "\n" + msg);
                        // Listeners run on the polling thread while this object's lock is held, so
                        // a slow listener delays sends and reconnects.
                        for (IbbSocketMessageListener listener : msgListener) {
                            if (listener.supportCommand(cmdInt)) {
                                listener.onRecevice(msg, cmdInt);
                            }
                        }
                        start += 8 + lenInt;
                    }
                }
            } else {
                Log.e(Config.socket_host, "socketInputStrem ：  为空");
                // Every listener gets onFail on each poll while the stream is null.
                for (IbbSocketMessageListener listener : msgListener) {
                    listener.onFail(cmd, "socketInputStrem ：  为空");
                }
            }
        } catch (Exception ex) {
            Log.e(Config.socket_host, "收数据  Exception ： " + ex.getMessage());
            for (IbbSocketMessageListener listener : msgListener) {
                listener.onFail(cmd, ex.getMessage());
            }
        }
    }

    IbbSocketMessageListener heart_listener = new IbbSocketMessageListener() {
        @Override
        public void onRecevice(Object result, short cmd) {
            if (cmd == CMD_HEART) {
                try {
                    JSONTokener jsonParser = new JSONTokener((String) result);
                    JSONObject obj = (JSONObject) jsonParser.nextValue();
                    int z = obj.getInt("z");
                    // Only z == 1 counts as a live reply; other values or unparsable text are
                    // ignored, so the 60-second count keeps running.
                    if (z == 1) {
                        last_hearttime = System.currentTimeMillis() / 1000;
                    }
                } catch (Exception e) {
                }
            }
        }

        @Override
        public void onFail(short cmd, String err) {

        }

        @Override
        public boolean supportCommand(short cmd) {
            return cmd == CMD_HEART;
        }
    };

    private void writeHeart() {
        // With no user or an empty id nothing is sent, no reply can come, and the watchdog's
        // 60-second check will fire.
        if (MyApplication.APP_USER != null && !TextUtils.isEmpty(MyApplication.APP_USER.getId())) {
            String str = "{\"id\":\"" + MyApplication.APP_USER.getId() + "\"}";
            writeMessageToServer(CMD_HEART, str);
            Log.i(Config.socket_host, str);
        }
    }

    /**
     * 底层读数据出错：重连
     */
    private synchronized void restart() {
        // isRestart and isConnectting block re-entry while a reconnect or a connect is running.
        if (isRestart || isConnectting) {
            return;
        }
        if (count++ > 10) {
            restartSocketClient();
        }
    }

    synchronized void restartSocketClient() {
        isRestart = true;
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Closing nulls socketClient so the new connect thread builds a fresh socket.
        // ConnectToServer returns as soon as its thread starts, but isConnectting is already true
        // and blocks further restarts.
        closeSocketClent();
        ConnectToServer();
        isRestart = false;
    }

    /**
     * 接收服务器回复的消息<br/>
     * 循环不停的接收服务器返回的数据
     */
    private synchronized void getMessageFromServer() {
        // A new polling thread is started on every successful connect, with an empty buffer. It
        // ends once the input stream it was started for is closed or replaced.
        tmp_allbyte = null;
        getMessageThread = new Thread(new Runnable() {
            boolean isRuning = true;
            DataInputStream myStream = socketInputStrem;

            @Override
            public void run() {
                // myStream is captured at start; once socketInputStrem is closed or replaced, this
                // older thread stops after its current pass.
                while (isRuning && myStream == socketInputStrem) {
                    try {
                        Thread.sleep(1000 * DELAY_TIME / 1000);
                    } catch (InterruptedException e) {
                        // An interrupt ends the loop, though the current pass still polls or
                        // restarts once.
                        isRuning = false;
                    }
                    // Either the socket or the input stream being non-null is enough to keep
                    // polling; if both were dropped during the sleep, a restart is asked for.
                    if (socketClient != null || socketInputStrem != null) {
                        getMsgFromServer();// 收消息
                    } else {
                        restart();
                    }
                }
            }
        });
        getMessageThread.start();
    }

    /**
     * 切byte数组
     */
    private byte[] subBytes(byte[] src, int begin, int count) {
        // Throws if begin + count passes the end of src or if count is negative;
        // getMsgFromServer's catch handles both.
        byte[] bs = new byte[count];
        for (int i = begin; i < begin + count; i++)
            bs[i - begin] = src[i];
        return bs;
    }

    /**
     * 连接状态的监听
     */

    private void connectionCallback() {
        Log.i(Config.socket_host, "连接状态的监听");
        // The status probe sends data on the socket, so this is called from the connect thread and
        // the pool, not from the Handler thread.
        boolean tag = getConnectionStatus();
        for (IbbSocketStateListener c : stateListener) {
            c.connectionStatus(tag);
        }
    }

    /**
     * 获取连接状态到接口
     */
    private synchronized Boolean getConnectionStatus() {
        Boolean b = false;
        try {
            if (socketClient != null && socketClient.isConnected() == true) {
                // isConnected stays true after a connect even if the link later drops; the
                // one-byte urgent write throws on a broken link and gives false.
                socketClient.sendUrgentData(0);
                Log.i(Config.socket_host, "ConnectionStatus : true");
                b = true;
            } else {
                Log.i(Config.socket_host, "ConnectionStatus : false");
                b = false;
            }
        } catch (Exception e) {
            Log.i(Config.socket_host, "ConnectionStatus : false");
            b = false;
        }
        return b;
    }

    /**
     * socket连接接收到的数据 监听数据接口.
     * 务必注意：多次添加只保存一次，移除一次后这个监听实例就没了
     */
    public void addSocketMessageListener(IbbSocketMessageListener listener) {
        // Re-adding the same instance keeps a single entry, so one remove drops it completely.
        if (!msgListener.contains(listener)) {
            msgListener.add(listener);
        }
        MyLog.e("socket", "addSocketMessageListener\nsize=" + msgListener.size());
    }

    /**
     * 移除Message监听实例接口.
     *
     * @param listener IbbSocketMessageListener
     */
    public void removeSocketMessageListener(IbbSocketMessageListener listener) {
        if (msgListener.contains(listener)) {
            msgListener.remove(listener);
        }
    }

    /**
     * socket连接状态监听数据接口.
     */
    public void addSocketStateListener(IbbSocketStateListener listener) {
        if (!stateListener.contains(listener)) {
            stateListener.add(listener);
        }
    }

    /**
     * 移除状态监听.
     *
     * @param listener IbbSocketStateListener
     */
    public void removeSocketStateListener(IbbSocketStateListener listener) {
        if (stateListener.contains(listener)) {
            stateListener.remove(listener);
        }
    }

    /**
     * 关闭 socket
     */
    public void closeSocketClent() {
        // Stops the watchdog; only a successful or failed connect attempt posts it again.
        handler.removeCallbacks(myRunnable);

        try {
            if (socketOutputStrem != null) {
                socketOutputStrem.close();
                socketOutputStrem = null;
            }
        } catch (Exception e) {
            socketOutputStrem = null;
        }

        try {
            if (socketInputStrem != null) {
                // Nulling the input stream fails the polling thread's stream check and ends that
                // thread.
                socketInputStrem.close();
                socketInputStrem = null;
            }
        } catch (Exception e) {
            socketInputStrem = null;
        }

        try {
            if (socketClient != null) {
                // These calls throw once the socket is already closed; the catches and finally
                // still leave socketClient null.
                socketClient.shutdownInput();
                socketClient.shutdownOutput();
                if (!socketClient.isClosed()) {
                    socketClient.close();
                }
                socketClient = null;
            }
        } catch (IOException e) {
            socketClient = null;
        } catch (NullPointerException e) {
        } finally {
            socketClient = null;
        }
        socketClient = null;
    }
}
