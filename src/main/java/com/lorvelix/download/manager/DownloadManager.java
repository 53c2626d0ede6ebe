/*
 * Runs each download as a task on a shared pool of three threads, over one OkHttp client. A task
 * requests the URL and reports a failed status or missing body as an error. Otherwise it streams
 * the body into a sibling ".part" file while reporting progress, then renames that file over the
 * target. Exceptions, a failed rename among them, are stored in the result and passed to
 * onRequestError.
 */
package com.lorvelix.download.manager;

import com.lorvelix.callback.ProgressListener;
import com.lorvelix.callback.RequestCallback;
import com.lorvelix.network.http.data.CostBaseResult;
import com.lorvelix.util.FileUtils;
import com.lorvelix.util.IoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads a URL into a file on a background thread. The callback and the progress listener are
 * called on that thread; the result carries the HTTP code, or the error.
 */
public class DownloadManager {
    private static final DownloadManager INSTANCE = new DownloadManager();
    private final OkHttpClient client = new OkHttpClient();
    /**
     * At most three downloads run at once; further calls wait in the pool's queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(3);

    public static DownloadManager getInstance() {
        return INSTANCE;
    }

    public void download(final String path, final String url, final RequestCallback callback, final ProgressListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                CostBaseResult result = new CostBaseResult();
                File target = new File(path);
                try {
                    Response response = client.newCall(new Request.Builder().url(url).build()).execute();
                    result.setHttpCode(response.code());
                    ResponseBody body = response.body();
                    if (!response.isSuccessful() || body == null) {
                        // The body is never read on this path, so it is closed here to release the
                        // connection.
                        response.close();
                        callback.onRequestError(result);
                        return;
                    }
                    FileUtils.prepareFile(path);
                    // Writing to a separate file keeps the target path free of half-written data
                    // until save has finished.
                    File partial = new File(path + ".part");
                    save(body, partial, listener);
                    // renameTo can fail when the destination already exists, so the old file is
                    // removed first.
                    target.delete();
                    if (!partial.renameTo(target)) {
                        throw new IOException("cannot rename " + partial);
                    }
                    callback.onRequestDone(result);
                } catch (Exception e) {
                    result.setError(e);
                    callback.onRequestError(result);
                }
            }
        });
    }

    private void save(ResponseBody body, File file, ProgressListener listener) throws IOException {
        // OkHttp gives -1 when the length is unknown, and listeners then receive -1 as total.
        long total = body.contentLength();
        InputStream in = body.byteStream();
        OutputStream out;
        // If the output cannot be opened, the input is closed here, because the finally below is
        // not reached yet.
        try {
            out = new FileOutputStream(file);
        } catch (IOException e) {
            IoUtils.closeQuietly(in);
            throw e;
        }
        try {
            byte[] buffer = new byte[8192];
            int received = 0;
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
                received += count;
                if (listener != null) {
                    // Called after each chunk of up to 8192 bytes; for a total of 20000 with full
                    // reads, the calls report 8192, 16384, then 20000.
                    listener.onProgress(total, received);
                }
            }
        } finally {
            IoUtils.closeQuietly(out);
            IoUtils.closeQuietly(in);
        }
    }
}
