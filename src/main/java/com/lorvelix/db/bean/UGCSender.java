/*
 * Serializable pair of a sender's uid and uname, with no behaviour.
 */
package com.lorvelix.db.bean;

import java.io.Serializable;

public class UGCSender implements Serializable {
    public String uid;
    public String uname;
}
