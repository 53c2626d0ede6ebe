/*
 * Invite summary with two ints, the invited count and the gold earned, as read by Gson.
 */
package com.lorvelix.network.http.data.result;

public class InviteDetail {

    public int invite_user_num;//已邀请人数

    public int total_award_money;//已邀请赚取金币
}
