package com.lorvelix.factory.encoder.extra;

/** Builds the reserve (extra JSON) of an outgoing message. */
public abstract class ExtraEncoder {
    public abstract String build();
}
