/*
 * Reads a get-messages reply: messages is the mailer's list as is, and a missing last_message_id
 * becomes 0.
 */
package com.lorvelix.protocol.model;

import campus.protocol.messages.qd_mailer;
import campus.protocol.messages.qd_message;

import java.util.List;

public class GetMessagesResp {
    public List<qd_message> messages;
    public Long lastMessageId;

    public GetMessagesResp(qd_mailer mailer) {
        messages = mailer.messages;
        lastMessageId = mailer.last_message_id == null ? 0L : mailer.last_message_id;
    }
}
