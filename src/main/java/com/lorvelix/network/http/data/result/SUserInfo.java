/*
 * Compact user profile used by the invite results. It holds identity fields, play count, a float
 * win rate, level, location, box and VIP ints, star, rank and title type, with keys equal to the
 * field names.
 */
package com.lorvelix.network.http.data.result;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SUserInfo implements Serializable {
    public String jid;
    public String gender;
    @SerializedName("nickname")
    public String nickname;
    public String avatar;

    public int play_count;
    public float win_rate;
    public int level;

    public String location;

    public int message_box;

    public int vip;
    public int vvip;

    public int avatar_box;
    public int voice_box;

    public int star;
    public int rank;

    public int title_type;
}
