package com.lorvelix.callback;

/**
 * Progress of a download: the total size and the bytes received so far.
 */
public interface ProgressListener {
    void onProgress(long total, int progress);
}
