/*
 * Sends a content as its UTF-8 bytes and stores it unchanged. MsgContentParser uses this for every
 * type that has no file.
 */
package com.lorvelix.message.content.body;

import java.nio.charset.Charset;

/** A content sent as its UTF-8 text. */
public class TextContent implements IMsgContent {
    private final String content;

    public TextContent(String content) {
        this.content = content;
    }

    @Override
    public byte[] toBytes() {
        return content.getBytes(Charset.forName("UTF-8"));
    }

    @Override
    public String getContent() {
        return content;
    }
}
