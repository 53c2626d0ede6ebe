/*
 * Daily login reward record: jid, the day and the sign time as strings, a state and two gold
 * amounts.
 */
package com.lorvelix.network.http.data.result;

public class LoginAwardInfo {
    public String jid;
    public String today;
    public int state;
    public int daily_gold_num;
    public int final_gold_num;
    public String sign_time;
}
