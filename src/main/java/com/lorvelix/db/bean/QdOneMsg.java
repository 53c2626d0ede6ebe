package com.lorvelix.db.bean;

/** One row of the one-to-one message table; jid is the peer. */
public class QdOneMsg extends QdBaseMsg {
}
