package com.lorvelix.util;

import android.util.Base64;

public class Base64Util {

    /** Base64 without line breaks, as HTTP headers and data URLs need. */
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
