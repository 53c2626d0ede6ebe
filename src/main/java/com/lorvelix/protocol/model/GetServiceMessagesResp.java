/*
 * Reads a service-messages reply: a missing ret becomes -1, and the envelope list is taken
 * straight from the mailer.
 */
package com.lorvelix.protocol.model;

import campus.protocol.messages.qd_mailer;
import campus.protocol.messages.qd_service_envelope;

import java.util.List;

public class GetServiceMessagesResp {
    public int ret;
    public List<qd_service_envelope> serviceEnvelopes;

    public GetServiceMessagesResp(qd_mailer mailer) {
        ret = mailer.ret == null ? -1 : mailer.ret;
        serviceEnvelopes = mailer.service_envelopes;
    }
}
