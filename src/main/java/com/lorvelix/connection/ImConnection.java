/*
 * One TCP connection to the IM server, with a daemon reader thread started by the constructor.
 * send records the callback by serial in pending, schedules a timeout on a shared timer and writes
 * the framed request. The reader matches each incoming reply to pending by serial and passes
 * unmatched notify packets to the listener. Whichever of reply, timeout, write error or disconnect
 * first removes a serial from pending is the only one that calls its callback. disconnect closes
 * the socket once, fails all pending callbacks and tells the listener.
 */
package com.lorvelix.connection;

import campus.protocol.messages.qd_mailer;

import com.lorvelix.callback.SerialCallback;
import com.lorvelix.engine.SyncTime;
import com.lorvelix.protocol.model.MailerReq;
import com.lorvelix.util.Logger;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

/**
 * The socket to the IM server of one signed-in account. Requests are written as framed qd_mailers;
 * a reader thread hands each reply to the callback of its serial and each push to the listener.
 */
public class ImConnection {
    private static final String TAG = "ImConnection";
    private static final long TIMEOUT_SECONDS = 15;
    /**
     * One daemon thread shared by all connections, so pending timeouts do not keep the process
     * alive.
     */
    private static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(
            new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "im-timeout");
                    t.setDaemon(true);
                    return t;
                }
            });

    public interface Listener {
        void onPush(qd_mailer mailer);

        void onClosed(ImConnection connection);
    }

    private final Socket socket;
    private final BufferedSink sink;
    private final BufferedSource source;
    private final Listener listener;
    private final Map<Integer, SerialCallback> pending = new ConcurrentHashMap<>();
    private volatile boolean closed;

    public ImConnection(String host, int port, Listener listener) throws IOException {
        this.listener = listener;
        socket = new Socket();
        // Connects with a 10 second timeout; a failure throws before the reader thread starts.
        socket.connect(new InetSocketAddress(host, port), 10000);
        sink = Okio.buffer(Okio.sink(socket));
        source = Okio.buffer(Okio.source(socket));
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                readLoop();
            }
        }, "im-reader");
        reader.setDaemon(true);
        reader.start();
    }

    public boolean isConnected() {
        return !closed && socket.isConnected();
    }

    public void send(MailerReq req, final SerialCallback callback) {
        final int serial = req.getMailerSerial();
        if (callback != null) {
            // Registered before writing, so a reply that arrives while the write is still running
            // still finds its callback.
            pending.put(serial, callback);
            TIMER.schedule(new Runnable() {
                @Override
                public void run() {
                    SerialCallback cb = pending.remove(serial);
                    if (cb != null) {
                        cb.onTimeout();
                    }
                }
            }, TIMEOUT_SECONDS, TimeUnit.SECONDS);
        }
        try {
            // Writes from several threads are serialized so that frames do not interleave.
            synchronized (sink) {
                req.toMailer().writeTo(sink);
            }
        } catch (IOException e) {
            Logger.error(TAG, "send failed: " + e);
            SerialCallback cb = pending.remove(serial);
            if (cb != null) {
                cb.onError(e);
            }
            disconnect();
        }
    }

    private void readLoop() {
        try {
            while (!closed) {
                qd_mailer mailer = qd_mailer.readFrom(source);
                // Any packet carrying a timestamp updates the server clock, replies and pushes
                // alike.
                if (mailer.timestamp != null) {
                    SyncTime.onServerTime(mailer.timestamp);
                }
                // A reply whose serial already timed out finds no callback and, unless it is a
                // notify, is dropped.
                SerialCallback cb = mailer.serial == null ? null : pending.remove(mailer.serial);
                if (cb != null) {
                    cb.onResponse(mailer);
                } else if (mailer.mailer_type != null && mailer.mailer_type == qd_mailer.TYPE_NOTIFY) {
                    listener.onPush(mailer);
                }
            }
        } catch (IOException e) {
            if (!closed) {
                Logger.error(TAG, "connection lost: " + e);
            }
        } catch (RuntimeException e) {
            Logger.error(TAG, "packet handling failed: " + e);
        }
        // Reached after a read error, a packet handling error or closed being set, so each of
        // these exits leaves the connection closed.
        disconnect();
    }

    public void disconnect() {
        synchronized (this) {
            // Checking and setting the flag under the lock makes a second call, such as the
            // reader's after an explicit disconnect, do nothing.
            if (closed) {
                return;
            }
            closed = true;
        }
        try {
            // Closing the socket makes the blocked read in readLoop throw, which ends the reader
            // thread.
            socket.close();
        } catch (IOException ignored) {
        }
        List<SerialCallback> failed = new ArrayList<>(pending.values());
        pending.clear();
        for (SerialCallback cb : failed) {
            cb.onError("disconnected");
        }
        listener.onClosed(this);
    }
}
