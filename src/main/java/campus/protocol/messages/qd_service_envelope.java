/*
 * Holds one conversation's page request or answer as an immutable object made by its Builder.
 * encode writes fields 1 to 5 and then each message as its own length-delimited field 6 by way of
 * qd_message.encode. decode reads pairs until the bytes run out and decodes each field 6 as a
 * nested qd_message, keeping arrival order. Envelopes travel as field 10 of a qd_mailer.
 */
package campus.protocol.messages;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okio.Buffer;
import okio.ByteString;

/**
 * The messages of one conversation (a group: refer_to is its id). Asked with message_id (from,
 * exclusive) and message_offset (page size; none asks for the newest page); answered with the
 * messages in ascending id order, last_message_id and unread_message_count.
 */
public final class qd_service_envelope {
    public final String refer_to;
    public final Long message_id;
    public final Integer message_offset;
    public final Long last_message_id;
    public final Integer unread_message_count;
    /**
     * Never null, because the Builder starts with an empty list; an empty page writes no field 6
     * at all.
     */
    public final List<qd_message> messages;

    private qd_service_envelope(Builder b) {
        refer_to = b.refer_to;
        message_id = b.message_id;
        message_offset = b.message_offset;
        last_message_id = b.last_message_id;
        unread_message_count = b.unread_message_count;
        // The copy keeps the built envelope unchanged when the Builder's list is changed or reused
        // later.
        messages = Collections.unmodifiableList(new ArrayList<>(b.messages));
    }

    ByteString encode() {
        Buffer out = new Buffer();
        ProtoIO.write(out, 1, refer_to);
        ProtoIO.write(out, 2, message_id);
        ProtoIO.write(out, 3, message_offset);
        ProtoIO.write(out, 4, last_message_id);
        ProtoIO.write(out, 5, unread_message_count);
        // Each list element becomes a separate field 6 entry, so the list order is the order on
        // the wire.
        ProtoIO.writeMessages(out, 6, messages);
        return out.readByteString();
    }

    static qd_service_envelope decode(ByteString bytes) throws IOException {
        Buffer in = new Buffer().write(bytes);
        Builder b = new Builder();
        while (!in.exhausted()) {
            long key = ProtoIO.readVarint(in);
            Object v = ProtoIO.readValue(in, (int) (key & 7));
            switch ((int) (key >>> 3)) {
                case 1: b.refer_to(((ByteString) v).utf8()); break;
                case 2: b.message_id((Long) v); break;
                // Only the low 32 bits of the varint are kept.
                case 3: b.message_offset(ProtoIO.toInt(v)); break;
                case 4: b.last_message_id((Long) v); break;
                case 5: b.unread_message_count(ProtoIO.toInt(v)); break;
                // A repeated field: every occurrence is appended, so the page keeps the server's
                // order.
                case 6: b.messages.add(qd_message.decode((ByteString) v)); break;
                default: break;
            }
        }
        return b.build();
    }

    public static final class Builder {
        private String refer_to;
        private Long message_id;
        private Integer message_offset;
        private Long last_message_id;
        private Integer unread_message_count;
        /**
         * The list is final and filled in place; both messages(...) and decode change it without
         * replacing it.
         */
        private final List<qd_message> messages = new ArrayList<>();

        public Builder refer_to(String v) { refer_to = v; return this; }
        public Builder message_id(Long v) { message_id = v; return this; }
        public Builder message_offset(Integer v) { message_offset = v; return this; }
        public Builder last_message_id(Long v) { last_message_id = v; return this; }
        public Builder unread_message_count(Integer v) { unread_message_count = v; return this; }
        /**
         * This replaces the current list instead of adding to it; a null argument throws
         * NullPointerException from addAll.
         */
        public Builder messages(List<qd_message> v) { messages.clear(); messages.addAll(v); return this; }

        public qd_service_envelope build() {
            return new qd_service_envelope(this);
        }
    }
}
