package com.lorvelix.network.http.data.result;

import java.io.Serializable;

/**
 * A ranking entry shown in the game header.
 */
public class RankInfo implements Serializable {
    public String nickname;
    public String user_title;
    public String rank_url;
}
