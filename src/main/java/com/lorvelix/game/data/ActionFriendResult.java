/*
 * Action holding success and friend flags for one jid.
 */
package com.lorvelix.game.data;

public class ActionFriendResult extends Action {

    public int is_success;
    public int is_friend;
    public String jid;
}
