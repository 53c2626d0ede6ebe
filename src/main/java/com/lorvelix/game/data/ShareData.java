/*
 * Carries a share request. GameHandler builds it with Gson from the whole cocos_share_room
 * message, so each field takes the JSON key of the same name, and absent keys leave fields null or
 * zero.
 */
package com.lorvelix.game.data;

import java.io.Serializable;

public class ShareData implements Serializable{
    public static final String ST_QQ = "qq";
    public static final String ST_WX = "we_chat";
    public static final String ST_PYQ = "friend_cycle";
    public static final String ST_WB = "weibo";
    public static final String ST_QQZONE = "qq_zone";
    public static final String ST_LOCAL = "local";

    public String type;
    public String title;
    public String content;
    public String url;
    public String room_id;
    public int is_clip;
    public String imagePath;
    public String honor_id;

}
