/*
 * Reads a delivery reply: a missing ret becomes -1, and a missing timestamp falls back to the
 * current time in seconds.
 */
package com.lorvelix.protocol.model;

import campus.protocol.messages.qd_mailer;

public class DeliverMessageResp {
    public int ret;
    public Long serverTimestamp;

    public DeliverMessageResp(qd_mailer mailer) {
        ret = mailer.ret == null ? -1 : mailer.ret;
        serverTimestamp = mailer.timestamp == null ? System.currentTimeMillis() / 1000L : mailer.timestamp;
    }
}
