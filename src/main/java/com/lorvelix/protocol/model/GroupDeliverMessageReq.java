/*
 * Builds a group delivery request: one qd_message addressed by gid instead of sender and receiver
 * jids, sent in a group-deliver mailer with this request's serial.
 */
package com.lorvelix.protocol.model;

import campus.protocol.messages.qd_mailer;
import campus.protocol.messages.qd_message;

import java.util.Collections;

import okio.ByteString;

public class GroupDeliverMessageReq extends MailerReq {
    private final qd_message message;

    public GroupDeliverMessageReq(String gid, int msgtype, byte[] body, int gstat, String reserve) {
        // A null body becomes zero bytes and a null reserve leaves message_extra unset; gstat is
        // passed through as given.
        message = new qd_message.Builder()
                .gid(gid)
                .message_type(msgtype)
                .message_body(ByteString.of(body == null ? new byte[0] : body))
                .gstat(gstat)
                .message_extra(reserve == null ? null : ByteString.encodeUtf8(reserve))
                .build();
    }

    @Override
    public qd_mailer toMailer() {
        return mailer(qd_mailer.TYPE_GROUP_DELIVER).messages(Collections.singletonList(message)).build();
    }
}
