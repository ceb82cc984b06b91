/*
 * Formats a Unix time given in seconds as a date-time string in the device's default time zone.
 */
package com.selrelia.android.tty.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具
 */
public class DateUtil {

    /**
     * 秒级时间戳转为 "yyyy-MM-dd HH:mm:ss"(java.sql.Timestamp.valueOf 可解析的格式).
     * 不是数字时原样返回.
     */
    public static String getTimeDate(String seconds) {
        try {
            // Surrounding spaces are trimmed and the seconds are scaled to the milliseconds that
            // Date expects.
            long time = Long.parseLong(seconds.trim()) * 1000L;
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time));
        } catch (NumberFormatException e) {
            return seconds;
        }
    }
}
