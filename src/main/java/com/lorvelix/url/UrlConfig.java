package com.lorvelix.url;

/**
 * Every server address of the app, taken from one setting: the system property "lorvelix.server"
 * (scheme, host and port, e.g. http://127.0.0.1:8080), read here and nowhere else.
 */
public class UrlConfig {
    public static final String SERVER_PROPERTY = "lorvelix.server";
    private static final String DEFAULT_SERVER = "http://127.0.0.1:8080";

    /** The server root, without a trailing slash. */
    public static String getServer() {
        String server = System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER);
        return server.endsWith("/") ? server.substring(0, server.length() - 1) : server;
    }

    public static String getWerewolfHomeUrl() {
        return getServer() + "/";
    }

    public static String getWerewolfLobbyUrl() {
        return getServer() + "/";
    }

    public static String getWeixinUrl() {
        return getServer() + "/sns/";
    }

    public static String getMapUrl() {
        return getServer() + "/place/";
    }

    public static String getStoreUrl() {
        return getServer() + "/web/werewolf/store";
    }

    public static String getStoreType2Url() {
        return getStoreUrl() + "?type=2";
    }

    public static String getStoreType3Url() {
        return getStoreUrl() + "?type=3";
    }

    public static String getBagUrl() {
        return getServer() + "/web/werewolf/bag";
    }

    public static String getBuyRoomUrl() {
        return getServer() + "/web/werewolf/room/buy";
    }

    public static String getCourseUrl() {
        return getServer() + "/web/werewolf/course";
    }

    public static String getRoleRuleUrl() {
        return getServer() + "/web/werewolf/role/rule";
    }

    public static String getPlaybackUrl(String jid, String gameSn) {
        return getServer() + "/web/werewolf/playback?jid=" + jid + "&game_sn=" + gameSn;
    }

    /** The IM socket's host: the host of the server setting. */
    public static String getImHost() {
        return java.net.URI.create(getServer()).getHost();
    }

    /** The IM socket's port from the system property "lorvelix.im.port"; 0 when unset (the server then tells it). */
    public static int getImPort() {
        return Integer.getInteger("lorvelix.im.port", 0);
    }
}
