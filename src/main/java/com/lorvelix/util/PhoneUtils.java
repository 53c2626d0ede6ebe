package com.lorvelix.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.lorvelix.campus.QDApplication;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PhoneUtils {
    /** Provincial divisions and their GB/T 2260 codes, as "name:code" pairs. */
    private static final String[] PROVINCES = {"北京:11", "天津:12", "河北:13", "山西:14", "内蒙古:15",
            "辽宁:21", "吉林:22", "黑龙江:23", "上海:31", "江苏:32", "浙江:33", "安徽:34", "福建:35", "江西:36",
            "山东:37", "河南:41", "湖北:42", "湖南:43", "广东:44", "广西:45", "海南:46", "重庆:50", "四川:51",
            "贵州:52", "云南:53", "西藏:54", "陕西:61", "甘肃:62", "青海:63", "宁夏:64", "新疆:65", "台湾:71",
            "香港:81", "澳门:82"};

    /** A country calling code padded to four digits: "86" gives "0086". */
    public static String formatCountryCode(String code) {
        String digits = code == null ? "" : code.trim();
        StringBuilder sb = new StringBuilder(digits);
        while (sb.length() < 4) {
            sb.insert(0, '0');
        }
        return sb.toString();
    }

    /** The MD5 of a text as 32 lowercase hex digits. */
    public static String digest(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(ByteUtils.toBytes(text));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Compares a dotted version with the installed one: positive when it is newer. Missing parts
     * count as 0, so "1.2" equals "1.2.0".
     */
    public static int compareWithCurrentVersion(String version) {
        String current;
        Context context = QDApplication.getContext();
        try {
            current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            current = "0";
        }
        if (TextUtils.isEmpty(version) || TextUtils.isEmpty(current)) {
            return 0;
        }
        String[] a = version.split("\\.");
        String[] b = current.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int diff = part(a, i) - part(b, i);
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    /** The division code for a province name, matched by its leading characters; "" if none. */
    public static String getProvinceCode(String province) {
        if (!TextUtils.isEmpty(province)) {
            for (String entry : PROVINCES) {
                String[] pair = entry.split(":");
                if (province.trim().startsWith(pair[0])) {
                    return pair[1];
                }
            }
        }
        return "";
    }

    private static int part(String[] parts, int index) {
        if (index >= parts.length) {
            return 0;
        }
        try {
            return Integer.parseInt(parts[index].replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
