package com.lorvelix.util;

import java.nio.charset.Charset;

public class ByteUtils {

    /** UTF-8 bytes of a text; null gives an empty array. */
    public static byte[] toBytes(String text) {
        return text == null ? new byte[0] : text.getBytes(Charset.forName("UTF-8"));
    }
}
