package com.lorvelix.message.content.body;

/** A message content: the text stored in the row, and the body sent on the wire. */
public interface IMsgContent {
    byte[] toBytes();

    String getContent();
}
