/*
 * Asks for up to count messages starting from fromMessageId, sent as a get-messages mailer tagged
 * with this request's serial.
 */
package com.lorvelix.protocol.model;

import campus.protocol.messages.qd_mailer;

public class GetMessagesReq extends MailerReq {
    private final long fromMessageId;
    private final int count;

    public GetMessagesReq(long fromMessageId, int count) {
        this.fromMessageId = fromMessageId;
        this.count = count;
    }

    @Override
    public qd_mailer toMailer() {
        return mailer(qd_mailer.TYPE_GET_MESSAGES).message_id(fromMessageId).message_count(count).build();
    }
}
