package com.lorvelix.protocol.model;

import campus.protocol.messages.qd_mailer;

/** Names the account of the connection; sent first on every connection. */
public class BindReq extends MailerReq {
    private final String jid;

    public BindReq(String jid) {
        this.jid = jid;
    }

    @Override
    public qd_mailer toMailer() {
        return mailer(qd_mailer.TYPE_BIND).jid(jid).build();
    }
}
