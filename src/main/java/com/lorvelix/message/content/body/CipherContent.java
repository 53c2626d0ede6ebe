/*
 * Turns an image or voice content into its enciphered wire body. toBytes reads the local file
 * named by fileField, inlines it as Base64 "data", drops the local path, and enciphers the JSON
 * with the current user's jid. MessageCipher.open later takes that jid from the receiver's key
 * string to reverse it. getContent returns the stored text unchanged.
 */
package com.lorvelix.message.content.body;

import android.util.Base64;

import com.lorvelix.cache.SessionManager;
import com.lorvelix.message.MessageCipher;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An image or voice content, sent enciphered with the local file it names (fileField) inlined in
 * Base64 under "data".
 */
public class CipherContent implements IMsgContent {
    private final String content;
    private final String fileField;

    public CipherContent(String content, String fileField) {
        this.content = content;
        this.fileField = fileField;
    }

    @Override
    public byte[] toBytes() {
        // If the content is not JSON, plain keeps the original text, and that text is enciphered
        // as it is.
        String plain = content;
        try {
            JSONObject json = new JSONObject(content);
            byte[] data = readFile(json.optString(fileField));
            // When the file is missing or unreadable, no "data" is added, but the path is still
            // removed.
            if (data != null) {
                json.put("data", Base64.encodeToString(data, Base64.NO_WRAP));
            }
            json.remove(fileField);
            plain = json.toString();
        } catch (JSONException ignored) {
        }
        return MessageCipher.encrypt(plain.getBytes(Charset.forName("UTF-8")),
                SessionManager.getCurrentUser().jid);
    }

    @Override
    public String getContent() {
        return content;
    }

    /** The bytes of a local file; null when there is none. */
    static byte[] readFile(String path) {
        // Shared with ImageMsgContent. A single read may return fewer bytes than asked for, so the
        // loop keeps reading until the array is full or the stream ends.
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        File file = new File(path);
        byte[] data = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int off = 0;
            while (off < data.length) {
                int n = in.read(data, off, data.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
            return data;
        } catch (IOException e) {
            return null;
        }
    }
}
