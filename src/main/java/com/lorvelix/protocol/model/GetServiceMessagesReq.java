/*
 * Wraps the given service envelopes, unchanged, in a get-service-messages mailer that carries this
 * request's serial.
 */
package com.lorvelix.protocol.model;

import campus.protocol.messages.qd_mailer;
import campus.protocol.messages.qd_service_envelope;

import java.util.List;

public class GetServiceMessagesReq extends MailerReq {
    private final List<qd_service_envelope> envelopes;

    public GetServiceMessagesReq(List<qd_service_envelope> envelopes) {
        this.envelopes = envelopes;
    }

    @Override
    public qd_mailer toMailer() {
        return mailer(qd_mailer.TYPE_GET_SERVICE_MESSAGES).service_envelopes(envelopes).build();
    }
}
