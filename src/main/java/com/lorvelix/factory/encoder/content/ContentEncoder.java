package com.lorvelix.factory.encoder.content;

/** Builds the stored content of an outgoing message. */
public abstract class ContentEncoder {
    public abstract String encode();
}
