/*
 * Holds a jid, nickname and avatar as a serializable value.
 */
package com.lorvelix.entity;

import java.io.Serializable;

public class Lover implements Serializable {
    public String jid;
    public String nickname;
    public String avatar;
}
