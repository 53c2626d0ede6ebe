/*
 * Game server descriptor in which id, ip, port, supported version and game id all arrive as
 * strings and online_status as an int. Callers must parse the port themselves, and url receives no
 * value from the response.
 */
package com.lorvelix.network.http.data.result;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GameServer implements Serializable {

    @SerializedName("server_id")
    public String server_id;

    @SerializedName("ip")
    public String ip;

    @SerializedName("port")
    public String port;

    @SerializedName("support_version")
    public String support_version;

    @SerializedName("support_game_id")
    public String support_game_id;

    @SerializedName("ctime")
    public String ctime;

    @SerializedName("online_status")
    public int online_status;


    /** not result **/
    public String url;
}
