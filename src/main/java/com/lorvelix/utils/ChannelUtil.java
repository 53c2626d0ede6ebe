/*
 * Reads the app's distribution channel from the manifest meta-data and falls back to a default
 * when none is set.
 */
package com.lorvelix.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class ChannelUtil {
    private static final String DEFAULT_CHANNEL = "official";

    /** The distribution channel from the manifest's "CHANNEL" meta-data. */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get("CHANNEL") != null) {
                // String.valueOf turns non-text meta-data into text, such as the integer 360 into
                // "360".
                return String.valueOf(info.metaData.get("CHANNEL"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Reached when the meta-data, the key or the package lookup is missing.
        return DEFAULT_CHANNEL;
    }
}
