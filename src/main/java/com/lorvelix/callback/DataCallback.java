package com.lorvelix.callback;

/**
 * Result of an engine task. Failure is known under three names (onFailure, onFailed, onFail): whichever a
 * producer calls reaches whichever the consumer overrides.
 */
public abstract class DataCallback {
    private boolean routing;

    public abstract void onSuccess(Object data);

    public void onFailure(Object error) {
        route(error);
    }

    public void onFailed(Object error) {
        route(error);
    }

    public void onFail(Object error) {
        route(error);
    }

    private void route(Object error) {
        if (routing) {
            return;
        }
        routing = true;
        try {
            onFailure(error);
            onFailed(error);
            onFail(error);
        } finally {
            routing = false;
        }
    }
}
