package com.lorvelix.entity;

/** A read receipt for the open chat: own messages to jid up to lastRowid were read. */
public class ReceiptNotify {
    public boolean isGroup;
    public boolean isSingle;
    public String jid;
    public long lastRowid;
    public Long readedTime;
}
