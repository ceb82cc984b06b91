/*
 * Formats numbers and dates for display or submission. The String methods parse through BigDecimal
 * and rescale. The double methods use a DecimalFormat with fixed US symbols, and DateDiv only
 * inserts dashes.
 */
package com.selrelia.android.tty.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 数字、日期显示格式
 */
public class FormatUtil {

    /**
     * 保留两位小数(四舍五入), 如 "3.456" → "3.46". null 或空串返回 "", 非数字原样返回.
     */
    public static String StringFormatWith2Decimal(String value) {
        return scale(value, 2, RoundingMode.HALF_UP);
    }

    /**
     * 保留四位小数(四舍五入), 如 "1.2" → "1.2000". null 或空串返回 "", 非数字原样返回.
     */
    public static String StringFormatWith4Decimal(String value) {
        return scale(value, 4, RoundingMode.HALF_UP);
    }

    /**
     * 提交给服务器的金额/份额: 两位小数, 多余位数舍去, 不分组, 如 "100.5" → "100.50".
     */
    public static String StringFormatWith2Dec(String value) {
        // DOWN truncates toward zero, so "100.559" gives "100.55" and "-1.239" gives "-1.23".
        return scale(value, 2, RoundingMode.DOWN);
    }

    /**
     * yyyyMMdd → yyyy-MM-dd, 其他格式原样返回
     */
    public static String DateDiv(String date) {
        // Only the length is checked, so any eight characters are split the same way.
        if (date == null || date.length() != 8) {
            return date == null ? "" : date;
        }
        return date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6);
    }

    /**
     * 整数部分, 千分位分组, 如 12345.67 → "12,345"
     */
    public static String getInt(double value) {
        // DOWN also drops the fraction of a negative value toward zero: -1.5 gives "-1".
        return format("#,##0", RoundingMode.DOWN, value);
    }

    /**
     * 两位小数, 千分位分组, 如 12345.678 → "12,345.68"
     */
    public static String getIntTwo(double value) {
        return format("#,##0.00", RoundingMode.HALF_UP, value);
    }

    /**
     * 小数部分(两位), 如 0.34 → "0.34", 调用方去掉首字符显示 ".34"
     */
    public static String getFloat(double value) {
        return format("0.00", RoundingMode.HALF_UP, value);
    }

    /**
     * 四位小数, 如 1.23456 → "1.2346"
     */
    public static String getFloatFour(double value) {
        return format("0.0000", RoundingMode.HALF_UP, value);
    }

    /**
     * 是否为数字(可带一个小数点, 如 "12"、"12."、".5"、"12.5")
     */
    public static boolean isDouble(String value) {
        // No sign or exponent is accepted, so "-1" and "1e3" are rejected.
        return value != null && value.matches("\\d+\\.?\\d*|\\.\\d+");
    }

    private static String scale(String value, int digits, RoundingMode mode) {
        if (value == null || value.trim().length() == 0) {
            return "";
        }
        try {
            // toPlainString keeps very large or tiny values out of exponent notation; spaces are
            // trimmed before parsing, but a failed parse returns the untrimmed input.
            return new BigDecimal(value.trim()).setScale(digits, mode).toPlainString();
        } catch (NumberFormatException e) {
            return value;
        }
    }

    private static String format(String pattern, RoundingMode mode, double value) {
        // US symbols keep '.' as the decimal point and ',' for grouping whatever the device locale
        // is; a new formatter is built per call, so none is shared between threads.
        DecimalFormat df = new DecimalFormat(pattern, new DecimalFormatSymbols(Locale.US));
        df.setRoundingMode(mode);
        return df.format(value);
    }
}
