/*
 * Picks a stored content's wire encoding by message type. Images (10002, 20002) and voices (10003,
 * 20003) are enciphered together with their local file, two 10013 subtypes send raw thumbnail
 * bytes, and everything else goes as UTF-8 text.
 */
package com.lorvelix.message;

import com.lorvelix.im.model.content.ImageContent;
import com.lorvelix.message.content.body.CipherContent;
import com.lorvelix.message.content.body.IMsgContent;
import com.lorvelix.message.content.body.ImageMsgContent;
import com.lorvelix.message.content.body.TextContent;

/** The wire form of a stored message content, by message type; null for no content. */
public class MsgContentParser {

    public static IMsgContent parse(int msgtype, String content) {
        // A null content means no body, so TextContent is never built with null.
        if (content == null) {
            return null;
        }
        switch (msgtype) {
            case 10002:
            case 20002:
                return new CipherContent(content, "thumbPath");
            case 10003:
            case 20003:
                return new CipherContent(content, "path");
            case 100131002:
            case 100131003:
                return new ImageMsgContent(ImageContent.parse(content).thumbPath);
            default:
                return new TextContent(content);
        }
    }
}
