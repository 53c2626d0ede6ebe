/*
 * Chat list entry that wraps a message, a plain text line or a timestamp, and derives an integer
 * display type from it. mPlayState holds STATE_PLAYABLE or STATE_PLAYING and starts at
 * STATE_PLAYABLE, because int fields default to 0.
 */
package com.lorvelix.entity;

import com.lorvelix.db.bean.QdBaseMsg;

import java.io.Serializable;

public class ChatShowMsg<T extends QdBaseMsg> implements Serializable{
	public T mQdMsg;
	public String mOtherMsg;
	public long mTime;
	public int mShowType;
	public int mPlayState;
	
	public static final int STATE_PLAYABLE = 0;
	public static final int STATE_PLAYING = 1;
	
	public ChatShowMsg(T msg){
		mQdMsg = msg;
		mShowType = getShowType(msg);
	}
	
	/**
	 * Text-only and time-only entries both get type 1, since getShowType(null) returns 1.
	 */
	public ChatShowMsg(String msg){
		mOtherMsg = msg;
		mShowType = getShowType(null);
	}
	
	public ChatShowMsg(long time){
		mTime = time;
		mShowType = getShowType(null);
	}
	
	/**
	 * Types 20006 through 20008 map to 18 whatever the direction. Otherwise direct 0 gives an odd
	 * type and any other direct gives the next even number for the same msgtype; for example,
	 * 10002 gives 5 or 6. Unlisted types give 0, except that with a non-zero direct, 100132018 and
	 * 100132019 give 17 and the rest of 100132000 to 100134999 give 4.
	 */
	public static int getShowType(QdBaseMsg msg){
		if(msg == null){
			return 1;
		}
		
		if(msg.msgtype == 20006 || msg.msgtype == 20008 || msg.msgtype == 20007){
			return 18;
		}
		
		if(msg.direct == 0){
			switch (msg.msgtype) {
			case 10001:
			case 10007:
			case 10008:
			case 20001:
				return 3;
			case 10002:
			case 20002:
				return 5;
			case 10003:
			case 20003:
				return 9;
			case 10005:
			case 20005:
				return 7;
			case 100131001:
			case 200141001:
				return 13;
			case 100131002:
			case 100131003:
				return 11;
			case 100131004:
			case 200141004:
				return 15;
			default:
				break;
			}
		}else{
			switch (msg.msgtype) {
			case 10001:
			case 10007:
			case 10008:
			case 20001:
				return 4;
			case 10002:
			case 20002:
				return 6;
			case 10003:
			case 20003:
				return 10;
			case 10005:
			case 20005:
				return 8;
			case 100131001:
			case 200141001:
				return 14;
			case 100131002:
			case 100131003:
				return 12;
			case 100131004:
			case 200141004:
				return 16;
			default:
				break;
			}
			if(msg.msgtype == 100132018 || msg.msgtype == 100132019){
				return 17;
			}
			if(msg.msgtype >= 100132000 && msg.msgtype < 100135000){
				return 4;
			}
		}
		return 0;
	}
}
