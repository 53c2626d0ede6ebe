/*
 * Builds the JSON content of an image message. encode derives a key from the origin URL, copies
 * the cached picture into cacheDir under that key, and records the copy as the thumbnail path. If
 * the copy fails, it records the cache path instead.
 */
package com.lorvelix.factory.encoder.content;

import com.lorvelix.im.model.content.ImageContent;
import com.lorvelix.util.PhoneUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONArray;

/**
 * The content of an image message: the picture is copied from the image cache into the user's
 * folder (so it outlives the cache) and sent enciphered (message.content.body.CipherContent).
 */
public class EncryptedContentEncoder extends ContentEncoder {
    private final String cachedPath;
    private final String originUrl;
    private final String cacheDir;
    private final JSONArray comments;

    public EncryptedContentEncoder(String cachedPath, String originUrl, String cacheDir, JSONArray comments) {
        this.cachedPath = cachedPath;
        this.originUrl = originUrl;
        this.cacheDir = cacheDir;
        this.comments = comments;
    }

    @Override
    public String encode() {
        ImageContent image = new ImageContent();
        // This key is also the copy's file name in cacheDir.
        image.key = PhoneUtils.digest(originUrl);
        image.url = originUrl;
        image.comments = comments;
        File copy = new File(cacheDir, image.key);
        // The copy runs on every encode call. If the copy fails, the message still points at the
        // cache file, so it depends on the cache keeping that file.
        image.thumbPath = copy(new File(cachedPath), copy) ? copy.getAbsolutePath() : cachedPath;
        return image.toJson();
    }

    /**
     * Returns true when to holds the bytes of from. A file copied onto itself counts as done
     * without being opened, because opening a FileOutputStream on the source would truncate it
     * first.
     */
    private static boolean copy(File from, File to) {
        if (from.equals(to)) {
            return true;
        }
        // The result of mkdirs is ignored. A folder that could not be made surfaces as the
        // FileNotFoundException (an IOException) caught below, and copy returns false.
        to.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
