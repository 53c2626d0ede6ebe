/*
 * Holds one message's nine optional fields in an immutable object made by its Builder. encode
 * writes the fields that are set, in field-number order, through ProtoIO, and decode reads key and
 * value pairs until the bytes run out, setting the Builder field that matches each field number.
 * Both are package-private, so code outside the package gets a message's bytes only inside a
 * qd_mailer or a qd_service_envelope, whose encode and decode call these.
 */
package campus.protocol.messages;

import java.io.IOException;

import okio.Buffer;
import okio.ByteString;

/** One IM message. message_time is in seconds; message_extra is the JSON "reserve". */
public final class qd_message {
    /**
     * A field is null when it was never set or never arrived; null fields are left out of the
     * encoding.
     */
    public final Long message_id;
    public final Integer message_type;
    public final String sender_jid;
    public final String receiver_jid;
    public final ByteString message_body;
    public final ByteString message_extra;
    public final Long message_time;
    public final String gid;
    public final Integer gstat;

    private qd_message(Builder b) {
        message_id = b.message_id;
        message_type = b.message_type;
        sender_jid = b.sender_jid;
        receiver_jid = b.receiver_jid;
        message_body = b.message_body;
        message_extra = b.message_extra;
        message_time = b.message_time;
        gid = b.gid;
        gstat = b.gstat;
    }

    /**
     * Copies all nine fields into a new Builder, so a caller can change one field and build a
     * second message without touching this one.
     */
    public Builder newBuilder() {
        return new Builder().message_id(message_id).message_type(message_type).sender_jid(sender_jid)
                .receiver_jid(receiver_jid).message_body(message_body).message_extra(message_extra)
                .message_time(message_time).gid(gid).gstat(gstat);
    }

    ByteString encode() {
        Buffer out = new Buffer();
        ProtoIO.write(out, 1, message_id);
        ProtoIO.write(out, 2, message_type);
        ProtoIO.write(out, 3, sender_jid);
        ProtoIO.write(out, 4, receiver_jid);
        // Body bytes go out as they are, length-prefixed, with no text conversion, unlike the
        // String fields, which are encoded as UTF-8.
        ProtoIO.write(out, 5, message_body);
        ProtoIO.write(out, 6, message_extra);
        ProtoIO.write(out, 7, message_time);
        ProtoIO.write(out, 8, gid);
        ProtoIO.write(out, 9, gstat);
        return out.readByteString();
    }

    static qd_message decode(ByteString bytes) throws IOException {
        Buffer in = new Buffer().write(bytes);
        Builder b = new Builder();
        while (!in.exhausted()) {
            // The low three bits of the key are the wire type and the rest is the field number;
            // for example, key 26 is field 3 (sender_jid) with type 2.
            long key = ProtoIO.readVarint(in);
            // The value is read before the switch, so an unknown field is still consumed and the
            // loop stays aligned; a wire type other than 0 or 2 throws IOException.
            Object v = ProtoIO.readValue(in, (int) (key & 7));
            switch ((int) (key >>> 3)) {
                // A known field that arrives with the other wire type fails this cast with a
                // ClassCastException, not an IOException.
                case 1: b.message_id((Long) v); break;
                // toInt keeps only the low 32 bits of the varint.
                case 2: b.message_type(ProtoIO.toInt(v)); break;
                case 3: b.sender_jid(((ByteString) v).utf8()); break;
                case 4: b.receiver_jid(((ByteString) v).utf8()); break;
                case 5: b.message_body((ByteString) v); break;
                case 6: b.message_extra((ByteString) v); break;
                case 7: b.message_time((Long) v); break;
                case 8: b.gid(((ByteString) v).utf8()); break;
                case 9: b.gstat(ProtoIO.toInt(v)); break;
                // Unknown fields are dropped, so decoding and then encoding again loses them; a
                // field that appears twice keeps its last value.
                default: break;
            }
        }
        return b.build();
    }

    public static final class Builder {
        private Long message_id;
        private Integer message_type;
        private String sender_jid;
        private String receiver_jid;
        private ByteString message_body;
        private ByteString message_extra;
        private Long message_time;
        private String gid;
        private Integer gstat;

        public Builder message_id(Long v) { message_id = v; return this; }
        public Builder message_type(Integer v) { message_type = v; return this; }
        public Builder sender_jid(String v) { sender_jid = v; return this; }
        public Builder receiver_jid(String v) { receiver_jid = v; return this; }
        public Builder message_body(ByteString v) { message_body = v; return this; }
        public Builder message_extra(ByteString v) { message_extra = v; return this; }
        public Builder message_time(Long v) { message_time = v; return this; }
        public Builder gid(String v) { gid = v; return this; }
        public Builder gstat(Integer v) { gstat = v; return this; }

        /**
         * Nothing is checked here: empty input decodes to a message with every field null.
         */
        public qd_message build() {
            return new qd_message(this);
        }
    }
}
