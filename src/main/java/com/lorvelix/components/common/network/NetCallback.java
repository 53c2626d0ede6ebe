package com.lorvelix.components.common.network;

/**
 * Result of one network call: onSuccess with the parsed result, onFailed with the error (a message, or the
 * server's error result). Called on the network thread.
 */
public interface NetCallback<S, E> {
    void onSuccess(S s);

    void onFailed(E e);
}
