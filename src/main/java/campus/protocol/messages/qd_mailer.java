package campus.protocol.messages;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.ByteString;

/**
 * One packet of the IM socket: a request of the client or the server's reply (same mailer_type and
 * serial), or a push of the server (serial 0). On the socket each packet is its length (4 bytes, big
 * endian) followed by its encoding.
 */
public final class qd_mailer {
    /** The client names its account (jid); the reply's ret is 0. */
    public static final int TYPE_BIND = 1;
    /** One-to-one message (messages[0], receiver_jid set); the reply has ret, timestamp, message_id. */
    public static final int TYPE_DELIVER = 2;
    /** The account's messages after message_id, at most message_count; reply: messages, last_message_id. */
    public static final int TYPE_GET_MESSAGES = 3;
    /** Group message (messages[0], gid set); the reply has ret, timestamp, message_id. */
    public static final int TYPE_GROUP_DELIVER = 4;
    /** Group pages asked and answered in service_envelopes. */
    public static final int TYPE_GET_SERVICE_MESSAGES = 5;
    /** Push: new messages for the account (no envelope) or for the groups named in service_envelopes. */
    public static final int TYPE_NOTIFY = 6;

    private static final int MAX_PACKET = 16 * 1024 * 1024;

    public final Integer mailer_type;
    public final Integer serial;
    public final Integer ret;
    public final String jid;
    public final Long timestamp;
    public final Long message_id;
    public final Integer message_count;
    public final Long last_message_id;
    public final List<qd_message> messages;
    public final List<qd_service_envelope> service_envelopes;

    private qd_mailer(Builder b) {
        mailer_type = b.mailer_type;
        serial = b.serial;
        ret = b.ret;
        jid = b.jid;
        timestamp = b.timestamp;
        message_id = b.message_id;
        message_count = b.message_count;
        last_message_id = b.last_message_id;
        messages = Collections.unmodifiableList(new ArrayList<>(b.messages));
        service_envelopes = Collections.unmodifiableList(new ArrayList<>(b.service_envelopes));
    }

    public ByteString encode() {
        Buffer out = new Buffer();
        ProtoIO.write(out, 1, mailer_type);
        ProtoIO.write(out, 2, serial);
        ProtoIO.write(out, 3, ret);
        ProtoIO.write(out, 4, jid);
        ProtoIO.write(out, 5, timestamp);
        ProtoIO.write(out, 6, message_id);
        ProtoIO.write(out, 7, message_count);
        ProtoIO.write(out, 8, last_message_id);
        ProtoIO.writeMessages(out, 9, messages);
        ProtoIO.writeMessages(out, 10, service_envelopes);
        return out.readByteString();
    }

    public static qd_mailer decode(ByteString bytes) throws IOException {
        Buffer in = new Buffer().write(bytes);
        Builder b = new Builder();
        while (!in.exhausted()) {
            long key = ProtoIO.readVarint(in);
            Object v = ProtoIO.readValue(in, (int) (key & 7));
            switch ((int) (key >>> 3)) {
                case 1: b.mailer_type(ProtoIO.toInt(v)); break;
                case 2: b.serial(ProtoIO.toInt(v)); break;
                case 3: b.ret(ProtoIO.toInt(v)); break;
                case 4: b.jid(((ByteString) v).utf8()); break;
                case 5: b.timestamp((Long) v); break;
                case 6: b.message_id((Long) v); break;
                case 7: b.message_count(ProtoIO.toInt(v)); break;
                case 8: b.last_message_id((Long) v); break;
                case 9: b.messages.add(qd_message.decode((ByteString) v)); break;
                case 10: b.service_envelopes.add(qd_service_envelope.decode((ByteString) v)); break;
                default: break;
            }
        }
        return b.build();
    }

    /** Writes one framed packet and flushes. */
    public void writeTo(BufferedSink sink) throws IOException {
        ByteString body = encode();
        sink.writeInt(body.size());
        sink.write(body);
        sink.flush();
    }

    /** Reads one framed packet; blocks until it is there. */
    public static qd_mailer readFrom(BufferedSource source) throws IOException {
        int size = source.readInt();
        if (size < 0 || size > MAX_PACKET) {
            throw new IOException("bad packet size " + size);
        }
        return decode(source.readByteString(size));
    }

    public Builder newBuilder() {
        return new Builder().mailer_type(mailer_type).serial(serial).ret(ret).jid(jid).timestamp(timestamp)
                .message_id(message_id).message_count(message_count).last_message_id(last_message_id)
                .messages(messages).service_envelopes(service_envelopes);
    }

    public static final class Builder {
        private Integer mailer_type;
        private Integer serial;
        private Integer ret;
        private String jid;
        private Long timestamp;
        private Long message_id;
        private Integer message_count;
        private Long last_message_id;
        private final List<qd_message> messages = new ArrayList<>();
        private final List<qd_service_envelope> service_envelopes = new ArrayList<>();

        public Builder mailer_type(Integer v) { mailer_type = v; return this; }
        public Builder serial(Integer v) { serial = v; return this; }
        public Builder ret(Integer v) { ret = v; return this; }
        public Builder jid(String v) { jid = v; return this; }
        public Builder timestamp(Long v) { timestamp = v; return this; }
        public Builder message_id(Long v) { message_id = v; return this; }
        public Builder message_count(Integer v) { message_count = v; return this; }
        public Builder last_message_id(Long v) { last_message_id = v; return this; }
        public Builder messages(List<qd_message> v) { messages.clear(); messages.addAll(v); return this; }
        public Builder service_envelopes(List<qd_service_envelope> v) {
            service_envelopes.clear();
            service_envelopes.addAll(v);
            return this;
        }

        public qd_mailer build() {
            return new qd_mailer(this);
        }
    }
}
