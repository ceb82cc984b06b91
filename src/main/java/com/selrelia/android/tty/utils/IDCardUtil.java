/*
 * Validates an 18-character identity number in stages: format, province prefix, birth date and
 * check character. It returns false at the first stage that fails.
 */
package com.selrelia.android.tty.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 身份证号码校验
 */
public class IDCardUtil {

    private static final int[] WEIGHT = new int[]{7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] CHECK_CODE = new char[]{'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};
    private static final String PROVINCES = ",11,12,13,14,15,21,22,23,31,32,33,34,35,36,37,41,42,43,44,45,"
            + "46,50,51,52,53,54,61,62,63,64,65,71,81,82,";

    /**
     * 18位身份证号: 省份代码、出生日期(不晚于今天)和末位校验码都正确时返回 true.
     * 末位 x 大小写均可.
     */
    public static boolean isIDCard(String idCard) {
        if (idCard == null || !idCard.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        // Wrapping the two-digit prefix in commas matches only whole entries of the list, never
        // digits that straddle two codes.
        if (!PROVINCES.contains("," + idCard.substring(0, 2) + ",")) {
            return false;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.US);
        // Strict parsing rejects impossible dates such as a thirtieth of February, instead of
        // rolling them into the next month.
        sdf.setLenient(false);
        try {
            Date birthday = sdf.parse(idCard.substring(6, 14));
            if (birthday.after(new Date()) || Integer.parseInt(idCard.substring(6, 10)) < 1900) {
                return false;
            }
        } catch (ParseException e) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            // Each of the first 17 digits is multiplied by its WEIGHT entry, and the sum modulo 11
            // picks the expected last character; a remainder of 2, for example, requires 'X'.
            sum += (idCard.charAt(i) - '0') * WEIGHT[i];
        }
        return Character.toUpperCase(idCard.charAt(17)) == CHECK_CODE[sum % 11];
    }
}
