/*
 * Formats dates with SimpleDateFormat and turns numeric timestamps into display strings that
 * differ for today versus other days.
 */
package com.torlanex.android.devlibs.utils;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    public static String formatDate(String dateFormat, Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        return sdf.format(date);
    }

    public static String formatRelativeTime(String timestamp) {
        if (TextUtils.isEmpty(timestamp) || timestamp.equals("0")) return "";
        // Strings shorter than 13 characters are taken as seconds: "1234567890" becomes
        // "1234567890000" milliseconds. Non-digit input makes parseLong throw
        // NumberFormatException.
        if (timestamp.length() < 13) {
            timestamp = timestamp + "000";
        }
        long time = Long.parseLong(timestamp);
        Date targetDate = new Date(time);
        Date nowDate = new Date();

        String targetDateDay = formatDate("yyyy-MM-dd", targetDate);
        String nowDateDay = formatDate("yyyy-MM-dd", nowDate);

        String targetDateHour = formatDate("", targetDate);

        StringBuilder timeStr = new StringBuilder();
        // The same day is judged by yyyy-MM-dd in the default time zone and gets one formatted
        // part; other days add a prefix part with '-' turned into '.'.
        if (TextUtils.equals(targetDateDay, nowDateDay)) {
            timeStr.append( targetDateHour);
        } else {
            String targetTimeStr = formatDate("",targetDate);
            targetTimeStr = targetTimeStr.replace("-", ".");
            timeStr.append(targetTimeStr + " " + targetDateHour);
        }
        return timeStr.toString();
    }
}
