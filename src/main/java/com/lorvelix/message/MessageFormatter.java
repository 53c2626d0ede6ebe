/*
 * Group image, voice and goods messages (20002, 20003, 200141001) preview as fixed bracketed
 * labels; every other type previews as its stored content.
 */
package com.lorvelix.message;

import com.lorvelix.db.bean.QdGroupMsg;

/** The conversation-list preview of a group message. */
public class MessageFormatter {

    public static String format(QdGroupMsg msg) {
        switch (msg.msgtype) {
            case 20002:
                return "[图片]";
            case 20003:
                return "[语音]";
            case 200141001:
                return "[商品]";
            default:
                return msg.content;
        }
    }
}
