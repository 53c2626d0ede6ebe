/*
 * Reads date text leniently: getAge takes year, month and day separately and treats a missing or
 * bad month or day as unknown, and formatTime shortens a timestamp. Both return 0, an empty string
 * or the input instead of throwing on bad text.
 */
package com.lorvelix.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AgeUtils {

    /** Whole years from a "yyyy-MM-dd" birthday to today; only the year is needed ("1990-0-0"). */
    public static int getAge(String birthday) {
        if (TextUtils.isEmpty(birthday)) {
            return 0;
        }
        String[] parts = birthday.split("-");
        int year;
        try {
            year = Integer.parseInt(parts[0].trim());
        } catch (NumberFormatException e) {
            return 0;
        }
        // A missing or non-numeric part counts as 0, which turns off the birthday check below.
        int month = parts.length > 1 ? parseOrZero(parts[1]) : 0;
        int day = parts.length > 2 ? parseOrZero(parts[2]) : 0;
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - year;
        int nowMonth = now.get(Calendar.MONTH) + 1;
        // Takes one year off while this year's birthday is still ahead: born in month 8 on day 15,
        // on day 10 of month 8 twenty-four years later, the age is 24 − 1 = 23. With month 0 the
        // plain year difference stands.
        if (month > 0 && (nowMonth < month || (nowMonth == month && now.get(Calendar.DAY_OF_MONTH) < day))) {
            age--;
        }
        // A birth year in the future gives 0, not a negative age.
        return Math.max(age, 0);
    }

    /** A server time "yyyy-MM-dd HH:mm:ss" shown as "MM-dd HH:mm"; unparsable text is shown as is. */
    public static String formatTime(String time) {
        if (TextUtils.isEmpty(time)) {
            return "";
        }
        try {
            // Locale.CHINA fixes the parsing and digit rules whatever the device locale; parse and
            // format both use the device time zone, so the clock time in the text stays the same.
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time);
            return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(date);
        } catch (ParseException e) {
            return time;
        }
    }

    private static int parseOrZero(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
