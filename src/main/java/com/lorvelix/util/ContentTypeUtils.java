package com.lorvelix.util;

import java.util.Locale;

public class ContentTypeUtils {
    public static final int TYPE_TEXT = 0;
    public static final int TYPE_GIF = 1;

    /** The content type of a sticker: animated when it names a gif, else plain. */
    public static int getType(String content) {
        return content != null && content.toLowerCase(Locale.US).endsWith(".gif") ? TYPE_GIF : TYPE_TEXT;
    }
}
