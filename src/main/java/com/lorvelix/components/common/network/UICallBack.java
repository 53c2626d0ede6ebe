package com.lorvelix.components.common.network;

import android.os.Handler;
import android.os.Looper;

import com.lorvelix.util.Logger;

/**
 * A NetCallback that delivers on the main thread. A failure shows its message through onTipError and then
 * still reaches onUICallBack with null, so progress views are always cleared.
 */
public abstract class UICallBack<T> implements NetCallback<T, String> {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public abstract void onUICallBack(T t);

    protected void onTipError(String msg) {
        Logger.d("UICallBack", "error: " + msg);
    }

    @Override
    public void onSuccess(final T t) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                onUICallBack(t);
            }
        });
    }

    @Override
    public void onFailed(final String msg) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                onTipError(msg);
                onUICallBack(null);
            }
        });
    }

    private static void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN.post(runnable);
        }
    }
}
