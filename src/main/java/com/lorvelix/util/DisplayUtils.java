package com.lorvelix.util;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.lorvelix.campus.QDApplication;
import com.lorvelix.common.util.HyConfigPrefs;

import java.util.UUID;

/**
 * Screen metrics, dp conversion and the device id sent with requests.
 */
public class DisplayUtils {
    private static final String CHINESE_DIGITS = "零一二三四五六七八九十";

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dp2px(Context context, float dp) {
        return dip2px(context, dp);
    }

    public static int dpToPx(Context context, float dp) {
        return dip2px(context, dp);
    }

    /** The density rounded to whole pixels per dp. */
    public static int getDensity(Context context) {
        return Math.round(context.getResources().getDisplayMetrics().density);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The Android id, or when there is none a random id kept in the preferences, so the same
     * device always sends the same value.
     */
    public static String getDeviceId() {
        String id = Settings.Secure.getString(QDApplication.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(id)) {
            id = HyConfigPrefs.getInstance().getString("device_uuid");
            if (TextUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString();
                HyConfigPrefs.getInstance().putString("device_uuid", id);
            }
        }
        return id;
    }

    /** A rank as a Chinese numeral (3 gives 三); ranks above ten stay digits. */
    public static String formatRank(int rank) {
        return rank >= 0 && rank <= 10 ? String.valueOf(CHINESE_DIGITS.charAt(rank)) : String.valueOf(rank);
    }
}
