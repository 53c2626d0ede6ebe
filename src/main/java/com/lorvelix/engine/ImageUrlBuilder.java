package com.lorvelix.engine;

import android.net.Uri;
import android.text.TextUtils;

import com.lorvelix.callback.DataCallback;
import com.lorvelix.network.http.RestUtility;
import com.lorvelix.url.UrlConfig;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads files to the server's image store under a key, and builds the URL of a stored image.
 */
public class ImageUrlBuilder {
    private static final ImageUrlBuilder INSTANCE = new ImageUrlBuilder();

    public static ImageUrlBuilder getInstance() {
        return INSTANCE;
    }

    /** The URL of an image by key and kind; a key that is already a URL is kept. */
    public static String buildUrl(String key, String type) {
        if (TextUtils.isEmpty(key) || key.startsWith("http://") || key.startsWith("https://") || key.startsWith("file://")) {
            return key;
        }
        return UrlConfig.getServer() + "/img/" + type + "/" + Uri.encode(key);
    }

    /** The same, scaled to size pixels. */
    public static String buildUrl(String key, int size, String type) {
        String url = buildUrl(key, type);
        return TextUtils.isEmpty(url) || !url.startsWith(UrlConfig.getServer()) ? url : url + "?size=" + size;
    }

    public void upload(String key, String localPath, String type, DataCallback callback) {
        upload(key, localPath, type, callback, null);
    }

    /** Uploads a file; groupIds names the groups a message image is sent to. */
    public void upload(String key, String localPath, String type, DataCallback callback, String[] groupIds) {
        send(key, localPath, type, null, groupIds, callback);
    }

    /** Uploads a message image sent to the users in to. */
    public void upload(String key, String localPath, String type, String[] to, DataCallback callback) {
        send(key, localPath, type, to, null, callback);
    }

    private void send(final String key, String localPath, String type, String[] to, String[] groupIds, final DataCallback callback) {
        HttpUrl.Builder url = HttpUrl.get(UrlConfig.getServer() + "/api/upload").newBuilder()
                .addQueryParameter("key", key).addQueryParameter("type", type);
        if (to != null) {
            url.addQueryParameter("to", TextUtils.join(",", to));
        }
        if (groupIds != null) {
            url.addQueryParameter("group_id", TextUtils.join(",", groupIds));
        }
        Request request = new Request.Builder().url(url.build())
                .post(RequestBody.create(MediaType.parse("application/octet-stream"), new File(localPath))).build();
        RestUtility.newClient(true).newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onFailure(e.getMessage());
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                boolean ok = response.isSuccessful();
                response.close();
                if (callback == null) {
                    return;
                }
                if (ok) {
                    callback.onSuccess(key);
                } else {
                    callback.onFailure("upload failed: " + response.code());
                }
            }
        });
    }
}
