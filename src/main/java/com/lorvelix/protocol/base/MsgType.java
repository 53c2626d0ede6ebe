/*
 * Holds the integer codes for chat, group, story, commerce, auction, level and notice messages,
 * all as static fields, two of them not final. Many values are built from a type and a subtype.
 * The nested MessageType classes hold each type code and its subtypes, and many top-level
 * constants are that type's digits followed by the subtype's digits. Other top-level constants are
 * bare numbers with no type prefix. Code that reads a message should compare the full value
 * against the right constant rather than infer its kind from size or prefix.
 */
package com.lorvelix.protocol.base;

public class MsgType {

    public static final int MSG_UNKNOWN = 10000;
    /**
     * Text, image, audio, video and URL line up with the group block, where each value is the P2P
     * one plus 10000, e.g. 10002 and MSG_GROUP_IMAGE 20002; the QR codes do not follow this (10006
     * and 20011).
     */
    public static final int MSG_P2P_TEXT = 10001;
    public static final int MSG_P2P_IMAGE = 10002;
    public static final int MSG_P2P_AUDIO = 10003;
    public static final int MSG_P2P_VIDEO = 10004;
    public static final int MSG_P2P_URL = 10005;
    /**
     * Two-digit values such as 10 are mixed in with the 1000x values, so a test like value >=
     * 10001 does not catch every P2P constant here.
     */
    public static final int MSG_P2P_BUDDY_AVATAR = 10;
    public static final int MSG_P2P_QR_CODE = 10006;
    public static final int MSG_P2P_BUDDY_REQUEST = 10007;
    public static final int MSG_P2P_BUDDY_APPROVE = 10008;
    public static final int MSG_P2P_GROUP_ADD = 10009;
    public static final int MSG_P2P_GROUP_DELETE = 10010;
    public static final int MSG_P2P_2D_FRIENDS = 11;
    public static final int MSG_P2P_UGC = 12;
    public static final int MSG_P2P_EXPRESSTION = 13;
    public static final int MSG_P2P_INVITATION = 20;
    public static final int MSG_P2P_STRANGER_LIMIT = 14;

    public static final int MSG_LIVE_STATE = 10011;

    public static final int MSG_GROUP_TEXT = 20001;
    public static final int MSG_GROUP_IMAGE = 20002;
    public static final int MSG_GROUP_VIDEO = 20004;
    public static final int MSG_GROUP_AUDIO = 20003;
    public static final int MSG_GROUP_MEMBER_ADD = 20006;
    public static final int MSG_GROUP_MEMBER_DELETE = 20007;
    public static final int MSG_GROUP_MEMBER_QUIT = 20008;
    public static final int MSG_GROUP_MEMBER_RENAME = 20010;
    public static final int MSG_GROUP_QR_CODE = 20011;
    public static final int MSG_GROUP_MEMBER_JOIN = 20012;
    public static final int MSG_GROUP_URL = 20005;
    public static final int MSG_GROUP_RENAME = 20009;
    public static final int MSG_GROUP_QR_CODE_SWITCH = 20013;
    /**
     * Combined value: 20014 * 10000 + 1004 = 200141004, using subtype 1004 from MessageType_20014;
     * even nine-digit results like this stay under the int limit of 2147483647.
     */
    public static final int MSG_GROUP_CHAT_INVOKE = 200141004;//邀请聊天
    /**
     * Bare four-digit value with no 20014 prefix, like the capture and game values below, so it
     * shares its range with the MessageType_20014 subtypes, not with the combined constants beside
     * it.
     */
    public static final int MSG_GROUP_BG_CHANGE = 1025;

    /**
     * Built the same way: 20014 * 10000 + 1028 = 200141028, and likewise from 1023, 1024 and 1029
     * for the three snapshot values.
     */
    public static final int MSG_GROUP_BACKGROUND_REFRESH = 200141028;
    public static final int MSG_GROUP_SNAPSHOT_IMAGE = 200141023;
    public static final int MSG_GROUP_SNAPSHOT_VIDEO = 200141024;
    public static final int MSG_GROUP_SNAPSHOT_GIF = 200141029;
    /**
     * Bare 1026, 1027 and 1030 fall between subtypes 1023, 1024, 1028 and 1029 but carry no 20014
     * prefix, so each is compared as it stands.
     */
    public static final int MSG_GROUP_SNAPSHOT_IMAGE_CAPTURE = 1026;
    public static final int MSG_GROUP_SNAPSHOT_VIDEO_CAPTURE = 1027;
    public static final int MSG_GROUP_SNAPSHOT_GIF_CAPTURE = 1030;

    /**
     * Values 1009 to 1018 in this run are bare too, and none is listed among the MessageType_20014
     * subtypes.
     */
    public static final int MSG_GROUP_FATE_TEST = 1017;
    public static final int MSG_GROUP_TRUTH = 1016;
    public static final int MSG_GROUP_BLACKOUT_PROPOSE = 1009;
    public static final int MSG_GROUP_BLACKOUT_ACCEPT = 1010;
    public static final int MSG_GROUP_BLACKOUT_END = 1011;
    public static final int MSG_GROUP_UGC = 1014;
    public static final int MSG_GROUP_EXPRESSION = 1015;
    public static final int MSG_GROUP_FUNNY = 1018;
    /**
     * Subtypes 1019 and 1031 from MessageType_20014, each added to 20014 * 10000.
     */
    public static final int MSG_GROUP_GIF = 200141019;
    public static final int MSG_GROUP_STORY = 200141031;

    //单聊背景更新
    public static final int MSG_P2P_BACKGROUND_REFRESH = 1001326;
    /**
     * P2P combined values take a two-digit subtype, so the type is multiplied by 100, not 10000:
     * 10013 * 100 + 24 = 1001324, and the refresh value above is 1001326 from subtype 26.
     */
    public static final int MSG_P2P_SNAPSHOT_IMAGE_CAPTURE = 1001324;
    public static final int MSG_P2P_SNAPSHOT_VIDEO_CAPTURE = 1001325;
    public static final int MSG_P2P_SNAPSHOT_GIF_CAPTURE = 1001328;
    /**
     * Bare 17 rather than 10013 * 100 + 17 = 1001317; with MSG_P2P_TRUTH 15 and MSG_P2P_FATE_TEST
     * 16 it stands outside the combined scheme.
     */
    public static final int MSG_P2P_FUNNY = 17;
    public static final int MSG_P2P_GIF = 1001318;
    public static final int MSG_P2P_STORY = 1001329;

    public static final int MSG_P2P_SNAPSHOT_IMAGE = 1001321;
    public static final int MSG_P2P_SNAPSHOT_VIDEO = 1001322;
    public static final int MSG_P2P_SNAPSHOT_GIF = 1001327;
    public static final int MSG_P2P_TRUTH = 15;
    public static final int MSG_P2P_FATE_TEST = 16;
    public static final int MSG_P2P_AWAKE = 1001330;
    public static final int MSG_P2P_BUDDY_STATUS=1001323;

    //mass msg type
    public static final int MASS_SNAPSHORT_IMAGE = 1001331;
    /**
     * With MASS_SNAPSHORT_IMAGE above, these are 10013 * 100 plus subtypes 31, 32 and 33.
     */
    public static final int MASS_SNAPSHORT_VIDEO = 1001332;
    public static final int MASS_SNAPSHORT_GIF = 1001333;

    //component event type
    public static int MSG_COMPONENTS_PHOTO_PRISE = 1004001;
    /**
     * This and MSG_COMPONENTS_PHOTO_PRISE above lack final, so they are not compile-time
     * constants: they cannot be switch case labels, and an assignment anywhere changes the value
     * every reader sees.
     */
    public static int MSG_COMPONENTS_H5_NEW_MSG = 1006001;
    public static final int MSG_COMPONENTS_STATE = 2002;
    public static final int MSG_COMPONENTS_DRIFT_DIRECT = 1002001;
    public static final int MSG_COMPONENTS_STORY_SPLICE = 1001337;
    public static final int MSG_COMPONENTS_STORY_DELETE = 1001335;
    public static final int MSG_COMPONENTS_STORY_PRISE = 1001339;
    public static final int MSG_COMPONENTS_STORY_COMMENT = 1001338;
    public static final int MSG_FANS_REQUEST = 1001336;

    //story
    public static final int MSG_IS_CANCELED_OR_BLACKED = 1001341;
    /**
     * Subtype 40 here and 41 for MSG_IS_CANCELED_OR_BLACKED above, both added to 10013 * 100.
     */
    public static final int MSG_COMPONENTS_STORY_NEW_STORY = 1001340;

    //新商品聊天消息
    public static final int MSG_GOODS_CHAT = 100131001;
    /**
     * Nine-digit values take a four-digit subtype, so the type is multiplied by 10000: 20014 *
     * 10000 + 1001 = 200141001, while MSG_GOODS_CHAT above is 10013 * 10000 + 1001 = 100131001;
     * one subtype under two types gives two values.
     */
    public static final int MSG_GOODS_CHAT_GROUP = 200141001;
    public static final int MSG_PIC_FLOWER = 100131003;
    public static final int MSG_PIC_COMMENT = 100131002;
    /**
     * Subtype 1004 under 10013 gives 100131004 here; under 20014 it gives MSG_GROUP_CHAT_INVOKE
     * 200141004.
     */
    public static final int MSG_INVOKE_ROOM = 100131004;


    //竞价消息
    public static final int MSG_AUCTION_GET_PRICE = 100133001;
    /**
     * Auction values are 10013 * 10000 plus subtypes 3001 to 3004, e.g. 100130000 + 3002 =
     * 100133002.
     */
    public static final int MSG_AUCTION_BEYONDED = 100133002;
    public static final int MSG_AUCTION_SUCCESS = 100133003;
    public static final int MSG_AUCTION_GET_BY = 100133004;

    //vip 等级消息
    public static final int MSG_LEVEL_UP = 100132001;
    public static final int MSG_BECOME_VIP = 100132002;
    public static final int MSG_VIP_EXPIRING = 100132003;
    public static final int MSG_VIP_EXPIRED = 100132004;
    public static final int MSG_VIP_LEVEL_UP = 100132005;
    public static final int MSG_RECIEVE_FLOWER_LIST = 100132006;
    public static final int MSG_DALAO_LIST = 100132007;
    public static final int MSG_PAY_HIGH = 100132008;
    public static final int MSG_GET_DEFENDER = 100132009;
    public static final int MSG_BECOME_DEFENDER = 100132010;
    public static final int MSG_LOSE_DEFENDER = 100132011;
    public static final int MSG_NOT_DEFENDER = 100132012;
    public static final int MSG_ROOM_BUILD = 100132013;
    public static final int MSG_RECEIV_FLOWER_REWARD = 100132014;
    public static final int MSG_NEW_PHOTO = 100132015;
    public static final int MSG_CONTINUE_PAY_SUC = 100132016;
    public static final int MSG_VIP_HIGH_BUY_LOW_SUC = 100132017;
    public static final int MSG_QUIT_GAME_INVALIDATE = 100132018;
    public static final int MSG_QUIT_GAME_VALIDATE = 100132019;
    public static final int MSG_GAME_OVER_RESULT = 100132020;

    //回执信息
    public static final int MSG_RECEIPT = 100122003;
    /**
     * Built from MessageType_10012: 10012 * 10000 + 2004 = 100122004, and 2003 gives MSG_RECEIPT
     * above.
     */
    public static final int MSG_IS_BLACKLIST = 100122004;


    /**
     * These are 10013 * 10000 plus subtypes 4001 to 4013 from MessageType_10013; 4014 to 4018,
     * used by the last five constants here, have no named subtype there.
     */
    public static final int MSG_NOTIFY_FOLLOWED_BY = 100134001;
    public static final int MSG_NOTIFY_INVITED_SUC = 100134002;
    public static final int MSG_NOTIFY_COMPANY_PASS = 100134003;
    public static final int MSG_NOTIFY_GOODS_UNSOLD = 100134004;
    public static final int MSG_NOTIFY_APPLY_BACK_MONEY = 100134005;
    public static final int MSG_NOTIFY_AUCTION_SUC = 100134006;
    public static final int MSG_NOTIFY_BACK_MONEY_SUC = 100134007;
    public static final int MSG_NOTIFY_NEW_GOODS_SAME_BUILDING = 100134008;
    public static final int MSG_NOTIFY_NEW_GOODS_SAME_COMPANY = 100134009;
    public static final int MSG_NOTIFY_NEW_GOODS_FRIEND = 100134010;
    public static final int MSG_NOTIFY_INVITED_TO_COMPANY_BY_SOMEONE = 100134011;
    public static final int MSG_NOTIFY_COMPANY_INFO_APPROVED = 100134012;
    public static final int MSG_NOTIFY_WISH = 100134013;
    public static final int MSG_NOTIFY_INVITED_TO_GROUP = 100134014;
    public static final int MSG_NOTIFY_DELETED_FROM_GROUP = 100134015;
    public static final int MSG_NOTIFY_ADD_PRIV = 100134016;
    public static final int MSG_NOTIFY_DEL_PRIV = 100134017;
    public static final int MSG_NOTIFY_NEW_GOODS_GROUP = 100134018;

    public static final int MSG_GROUP_ILLEGAL_JID = 1100001;

    /**
     * Each nested class pairs a type code with its subtypes; subtype numbers repeat across types
     * (2003 is MSG_RECEIPT here but _MSG_WISH_COMMENT under 10013), so a subtype means nothing
     * without its type.
     */
    public static final class MessageType_10012 {
        public static final int MESSAGE_TYPE_10012 = 10012;

        public static final class MessageSubType {
            public static final int MSG_IS_BLACKLIST = 2004;
            public static final int MSG_RECEIPT = 2003;
        }
    }

    /**
     * Subtypes here come in two widths: four digits for the nine-digit constants and two digits
     * for the seven-digit P2P ones.
     */
    public static final class MessageType_10013 {
        public static final int MESSAGE_TYPE_10013 = 10013;

        public static final class MessageSubType {

            /**
             * _MSG_GOODS_CHAT and _MSG_GOODS_CHAT_GROUP share 1001, as _MSG_GROUP_CHAT_INVOKE and
             * _MSG_INVOKE_ROOM share 1004: a switch on subtype can list only one name of each
             * pair, since Java rejects duplicate case constants.
             */
            public static final int _MSG_GOODS_CHAT = 1001;
            public static final int _MSG_GOODS_CHAT_GROUP = 1001;
            public static final int _MSG_PIC_COMMENT = 1002;
            public static final int _MSG_PIC_FLOWER = 1003;
            public static final int _MSG_GROUP_CHAT_INVOKE = 1004;
            public static final int _MSG_INVOKE_ROOM = 1004;

            public static final int _MSG_GOODS_COMMENT = 2001;
            public static final int _MSG_GOODS_COMMENT_REPLY = 2002;
            public static final int _MSG_WISH_COMMENT = 2003;
            public static final int _MSG_WISH_COMMENT_REPLY = 2004;

            public static final int _MSG_AUCTION_GET_PRICE = 3001;
            public static final int _MSG_AUCTION_BEYONDED = 3002;
            public static final int _MSG_AUCTION_SUCCESS = 3003;
            public static final int _MSG_AUCTION_GET_BY = 3004;

            public static final int _MSG_NOTIFY_FOLLOWED_BY = 4001;
            public static final int _MSG_NOTIFY_INVITED_SUC = 4002;
            public static final int _MSG_NOTIFY_COMPANY_PASS = 4003;
            public static final int _MSG_NOTIFY_GOODS_UNSOLD = 4004;
            public static final int _MSG_NOTIFY_APPLY_BACK_MONEY = 4005;
            public static final int _MSG_NOTIFY_AUCTION_SUC = 4006;
            public static final int _MSG_NOTIFY_BACK_MONEY_SUC = 4007;
            public static final int _MSG_NOTIFY_NEW_GOODS_SAME_BUILDING = 4008;
            public static final int _MSG_NOTIFY_NEW_GOODS_SAME_COMPANY = 4009;
            public static final int _MSG_NOTIFY_NEW_GOODS_FRIEND = 4010;
            public static final int _MSG_NOTIFY_INVITED_TO_COMPANY_BY_SOMEONE = 4011;
            public static final int _MSG_NOTIFY_COMPANY_INFO_APPROVED = 4012;
            public static final int _MSG_NOTIFY_WISH = 4013;



            /**
             * To get a two-digit subtype back from a seven-digit constant, take value % 100, e.g.
             * 1001330 % 100 = 30, and value / 100 gives the type 10013; nine-digit constants need
             * % 10000 and / 10000 instead.
             */
            public static final int MSG_P2P_AWAKE = 30;
            public static final int MSG_P2P_STORY = 29;
            public static final int MSG_P2P_SNAPSHOT_IMAGE_CAPTURE = 24;
            public static final int MSG_P2P_SNAPSHOT_VIDEO_CAPTURE = 25;
            public static final int MSG_P2P_SNAPSHOT_GIF_CAPTURE = 28;
            public static final int MSG_P2P_GIF = 18;
            public static final int MSG_P2P_SNAPSHOT_IMAGE = 21;
            public static final int MSG_P2P_SNAPSHOT_VIDEO = 22;
            public static final int MSG_P2P_SNAPSHOT_GIF = 27;
            public static final int MSG_P2P_BACKGROUND_REFRESH = 26;

            public static final int MASS_SNAPSHORT_IMAGE = 31;
            public static final int MASS_SNAPSHORT_VIDEO = 32;
            public static final int MASS_SNAPSHORT_GIF = 33;

            //story
            public static final int MSG_COMPONENTS_STORY_SPLICE = 37;
            /**
             * Subtype 36 has no name here; top-level MSG_FANS_REQUEST is 1001336.
             */
            public static final int MSG_COMPONENTS_STORY_DELETE = 35;
            public static final int MSG_COMPONENTS_STORY_PRISE = 39;
            public static final int MSG_COMPONENTS_STORY_COMMENT = 38;

            public static final int MSG_IS_CANCELED_OR_BLACKED = 41;
            public static final int MSG_COMPONENTS_STORY_NEW_STORY = 40;

            public static final int MSG_P2P_BUDDY_STATUS=23;
        }

    }

    /**
     * Four-digit subtypes only, each combined as 20014 * 10000 + subtype.
     */
    public static final class MessageType_20014 {
        public static final int MESSAGE_TYPE_20014 = 20014;

        public static final class MessageSubType {
            public static final int MSG_GROUP_BACKGROUND_REFRESH = 1028;
            public static final int MSG_GROUP_SNAPSHOT_IMAGE = 1023;
            public static final int MSG_GROUP_SNAPSHOT_VIDEO = 1024;
            public static final int MSG_GROUP_SNAPSHOT_GIF = 1029;
            /**
             * 1004 also names _MSG_GROUP_CHAT_INVOKE and _MSG_INVOKE_ROOM under 10013; under this
             * type it yields 200141004.
             */
            public static final int MSG_GROUP_CHAT_INVOKE = 1004;
            public static final int MSG_GROUP_GIF = 1019;
            public static final int MSG_GROUP_STORY = 1031;

            /**
             * Same name and value as the 10013 subtype, but under this type it yields
             * MSG_GOODS_CHAT_GROUP 200141001.
             */
            public static final int _MSG_GOODS_CHAT = 1001;

        }
    }
}
