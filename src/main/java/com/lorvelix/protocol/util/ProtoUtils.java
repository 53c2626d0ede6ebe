package com.lorvelix.protocol.util;

import okio.ByteString;

/** Reads the boxed, nullable values of the protocol messages. */
public class ProtoUtils {

    /** The bytes as UTF-8 text; "" for none. */
    public static String decode(ByteString bytes) {
        return bytes == null ? "" : bytes.utf8();
    }

    public static long unwrap(Long v) {
        return v == null ? 0L : v;
    }

    public static int unwrap(Integer v) {
        return v == null ? 0 : v;
    }

    public static String unwrap(String v) {
        return v == null ? "" : v;
    }
}
