package com.lorvelix.protocol.model;

import campus.protocol.messages.qd_mailer;

import java.util.concurrent.atomic.AtomicInteger;

/** A request of the IM socket; its serial matches the server's reply to it. */
public abstract class MailerReq {
    private static final AtomicInteger SERIALS = new AtomicInteger();
    private final int serial = SERIALS.incrementAndGet();

    public int getMailerSerial() {
        return serial;
    }

    protected qd_mailer.Builder mailer(int type) {
        return new qd_mailer.Builder().mailer_type(type).serial(serial);
    }

    public abstract qd_mailer toMailer();
}
