package com.lorvelix.message;

import android.util.Base64;

import com.lorvelix.util.FileUtils;
import com.lorvelix.util.PhoneUtils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The cipher of image and voice bodies: a 16-byte random nonce, then the content JSON XORed with a
 * SHA-256 key stream of the sender's jid and the nonce. The receiver's key string
 * ("other_<id>_<sender>_<time>" or "group_<gid>_<id>_<sender>_<time>") names the sender, and names
 * the local file the inlined "data" is written to.
 */
public class MessageCipher {
    private static final int NONCE = 16;
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final SecureRandom RANDOM = new SecureRandom();

    public static byte[] encrypt(byte[] plain, String senderJid) {
        byte[] nonce = new byte[NONCE];
        RANDOM.nextBytes(nonce);
        byte[] out = new byte[NONCE + plain.length];
        System.arraycopy(nonce, 0, out, 0, NONCE);
        xor(plain, 0, out, NONCE, senderJid, nonce);
        return out;
    }

    /** An image body: the content JSON, its picture saved as the local "thumbPath". */
    public static String decrypt(byte[] body, String key) {
        return open(body, key, "thumbPath");
    }

    /** A voice body: the content JSON, its sound saved as the local "path". */
    public static String decryptAlt(byte[] body, String key) {
        return open(body, key, "path");
    }

    private static String open(byte[] body, String key, String fileField) {
        if (body == null || body.length < NONCE || key == null) {
            return null;
        }
        String[] parts = key.split("_");
        if (parts.length < 3) {
            return null;
        }
        byte[] nonce = new byte[NONCE];
        System.arraycopy(body, 0, nonce, 0, NONCE);
        byte[] plain = new byte[body.length - NONCE];
        xor(body, NONCE, plain, 0, parts[parts.length - 2], nonce);
        try {
            JSONObject json = new JSONObject(new String(plain, UTF8));
            String data = json.optString("data");
            if (data.length() > 0) {
                String dir = FileUtils.getDir(1);
                String name = PhoneUtils.digest(key);
                FileUtils.write(dir, name, Base64.decode(data, Base64.NO_WRAP));
                json.remove("data");
                json.put(fileField, dir + name);
            }
            return json.toString();
        } catch (JSONException | IllegalArgumentException e) {
            return null;
        }
    }

    private static void xor(byte[] in, int inOff, byte[] out, int outOff, String jid, byte[] nonce) {
        int len = Math.min(in.length - inOff, out.length - outOff);
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            byte[] block = null;
            for (int i = 0; i < len; i++) {
                if (i % 32 == 0) {
                    sha.update(jid.getBytes(UTF8));
                    sha.update(nonce);
                    sha.update(String.valueOf(i / 32).getBytes(UTF8));
                    block = sha.digest();
                }
                out[outOff + i] = (byte) (in[inOff + i] ^ block[i % 32]);
            }
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
