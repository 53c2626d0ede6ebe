/*
 * Builds a one-to-one delivery request: the constructor packs a single qd_message, and toMailer
 * wraps it in a deliver-type mailer that carries this request's serial.
 */
package com.lorvelix.protocol.model;

import campus.protocol.messages.qd_mailer;
import campus.protocol.messages.qd_message;

import java.util.Collections;

import okio.ByteString;

public class DeliverMessageReq extends MailerReq {
    private final qd_message message;

    public DeliverMessageReq(byte[] body, String reserve, int msgtype, String fromJid, String toJid) {
        // A null body is sent as zero bytes, a null reserve leaves message_extra unset, and any
        // other reserve travels as UTF-8 bytes.
        message = new qd_message.Builder()
                .message_type(msgtype)
                .sender_jid(fromJid)
                .receiver_jid(toJid)
                .message_body(ByteString.of(body == null ? new byte[0] : body))
                .message_extra(reserve == null ? null : ByteString.encodeUtf8(reserve))
                .build();
    }

    @Override
    public qd_mailer toMailer() {
        return mailer(qd_mailer.TYPE_DELIVER).messages(Collections.singletonList(message)).build();
    }
}
