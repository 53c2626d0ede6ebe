/*
 * Friend record holding a UserInfo alongside per-friend fields such as flower counts and the
 * hidden and notification flags.
 */
package com.lorvelix.entity;

import com.lorvelix.db.bean.UserInfo;

/**
 * 好友结构
 *
 */
public class Friend{
    public String jid;
    public String nickname;
    public UserInfo user_info;
    public int hidden;
    public String fjid;
    public int send_flowers;
    public int receive_flowers;
    public int receive_nofity;
    public String background;
    
    /**
     * Copies this record's fields into the nested user_info in place, sets is_friend to 1 and
     * returns that same object, or null when user_info is null.
     */
    public UserInfo getFullUserInfo(){
    	if(user_info != null){
    		user_info.alias = nickname;
    		user_info.send_flowers = send_flowers;
    		user_info.receive_flowers = receive_flowers;
    		user_info.background = background;
    		user_info.receive_notify = receive_nofity;
    		user_info.hidden = hidden;
    		user_info.is_friend = 1;
    	}
    	return user_info;
    }
}
