/*
 * Reads a group delivery reply, using -1 for a missing ret and the current epoch second for a
 * missing timestamp.
 */
package com.lorvelix.protocol.model;

import campus.protocol.messages.qd_mailer;

public class GroupDeliverMessageResp {
    public int ret;
    public long timestamp;

    public GroupDeliverMessageResp(qd_mailer mailer) {
        ret = mailer.ret == null ? -1 : mailer.ret;
        timestamp = mailer.timestamp == null ? System.currentTimeMillis() / 1000L : mailer.timestamp;
    }
}
