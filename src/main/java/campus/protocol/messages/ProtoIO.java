package campus.protocol.messages;

import java.io.IOException;
import java.util.List;

import okio.Buffer;
import okio.ByteString;

/**
 * The protobuf wire format the messages of this package use: a key (field number and wire type) in
 * a varint, then a varint (type 0) or a length and the bytes (type 2). Absent fields are not written.
 */
final class ProtoIO {
    static final int VARINT = 0;
    static final int BYTES = 2;

    private ProtoIO() {
    }

    static void key(Buffer out, int field, int type) {
        varint(out, (field << 3) | type);
    }

    static void varint(Buffer out, long v) {
        while ((v & ~0x7FL) != 0) {
            out.writeByte((int) ((v & 0x7F) | 0x80));
            v >>>= 7;
        }
        out.writeByte((int) v);
    }

    static void write(Buffer out, int field, Long v) {
        if (v != null) {
            key(out, field, VARINT);
            varint(out, v);
        }
    }

    static void write(Buffer out, int field, Integer v) {
        if (v != null) {
            write(out, field, Long.valueOf(v.longValue()));
        }
    }

    static void write(Buffer out, int field, String v) {
        if (v != null) {
            write(out, field, ByteString.encodeUtf8(v));
        }
    }

    static void write(Buffer out, int field, ByteString v) {
        if (v != null) {
            key(out, field, BYTES);
            varint(out, v.size());
            out.write(v);
        }
    }

    static void writeMessages(Buffer out, int field, List<?> messages) {
        if (messages == null) {
            return;
        }
        for (Object m : messages) {
            write(out, field, m instanceof qd_message ? ((qd_message) m).encode()
                    : ((qd_service_envelope) m).encode());
        }
    }

    static long readVarint(Buffer in) throws IOException {
        long v = 0;
        for (int shift = 0; shift < 64; shift += 7) {
            byte b = in.readByte();
            v |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return v;
            }
        }
        throw new IOException("bad varint");
    }

    /** The value of the next field: a Long for a varint, a ByteString for bytes. */
    static Object readValue(Buffer in, int type) throws IOException {
        if (type == VARINT) {
            return readVarint(in);
        }
        if (type == BYTES) {
            return in.readByteString(readVarint(in));
        }
        throw new IOException("unknown wire type " + type);
    }

    static Integer toInt(Object v) {
        return ((Long) v).intValue();
    }
}
