package com.lorvelix.callback;

/**
 * The outcome of one IM request, matched to it by serial: the server's reply (a qd_mailer), an
 * error (the connection is down or broke), or no reply in time.
 */
public abstract class SerialCallback {
    public final int serial;
    public final long rowid;

    public SerialCallback(int serial) {
        this(serial, 0L);
    }

    public SerialCallback(int serial, long rowid) {
        this.serial = serial;
        this.rowid = rowid;
    }

    public abstract void onTimeout();

    public abstract void onResponse(Object mailer);

    public abstract void onError(Object error);
}
