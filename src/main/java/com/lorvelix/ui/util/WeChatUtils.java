/*
 * Checks for WeChat through the WeChat API held by ThirdPartyAuthManager and for QQ through the
 * package manager, builds a small JPEG thumbnail from a picture file, and sends a picture message
 * to a WeChat chat. getThumbData's bytes fit shareImage's thumbData argument.
 */
package com.lorvelix.ui.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lorvelix.cache.ThirdPartyAuthManager;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;

import java.io.ByteArrayOutputStream;

/**
 * Whether WeChat or QQ is installed, and sharing a picture to a WeChat chat.
 */
public class WeChatUtils {
    private static final int THUMB_SIZE = 150;

    public static boolean isWeChatInstalled() {
        return ThirdPartyAuthManager.getInstance().getWxApi().isWXAppInstalled();
    }

    public static boolean isQQInstalled(Context context) {
        try {
            // The lookup throws NameNotFoundException when the package is absent, and that is the
            // only sign of "not installed" used here.
            context.getPackageManager().getPackageInfo("com.tencent.mobileqq", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** A JPEG thumbnail of at most 150 px a side, as WeChat wants with a shared picture; null if unreadable. */
    public static byte[] getThumbData(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size and allocates no pixels; for an unreadable file
        // outWidth and outHeight are -1, so the loop keeps sample 1 and the second decode returns
        // null.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int longest = Math.max(options.outWidth, options.outHeight);
        int sample = 1;
        // Doubles the sample until the rounded-up longest side is at most 150; a 1000 px side
        // tries 1000, 500, 250, 125 and settles on sample 8, about 125 px. Powers of two match how
        // the decoder rounds inSampleSize.
        while ((longest + sample - 1) / sample > THUMB_SIZE) {
            sample *= 2;
        }
        options.inSampleSize = sample;
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Encodes at JPEG quality 80 into an in-memory buffer, whose bytes are returned.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return out.toByteArray();
    }

    public static void shareImage(Context context, WXImageObject image, String title, String description, byte[] thumbData) {
        WXMediaMessage message = new WXMediaMessage(image);
        message.title = title;
        message.description = description;
        message.thumbData = thumbData;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time makes each request's transaction string distinct, so replies can be
        // matched to it.
        req.transaction = "img" + System.currentTimeMillis();
        req.message = message;
        // WXSceneSession sends to a chat with a contact or group, not to Moments.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        ThirdPartyAuthManager.getInstance().getWxApi().sendReq(req);
    }
}
