package com.lorvelix.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A piece of work run on a background thread, followed by onPostExecute on the main thread.
 * Tasks run one at a time, in the order they were executed.
 */
public abstract class BackgroundTask {
    public static final String TAG = "BackgroundTask";
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public void execute() {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    doInBackground();
                } finally {
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            onPostExecute();
                        }
                    });
                }
            }
        });
    }

    protected abstract void doInBackground();

    protected void onPostExecute() {
    }
}
