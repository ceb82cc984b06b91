/*
 * Spells a decimal amount string as Chinese uppercase money words. amtCaseChange splits off the
 * whole part and hands it to amtInteger, which words it digit by digit with 拾/佰/仟 units and 万/亿
 * section marks. It then appends 角 and 分 from the first two fraction digits.
 */
package com.selrelia.android.tty.utils;

/**
 * 金额转中文大写(元、角、分). 份额的大写见 ShareUtil.
 */
public class AmountUtil {

    private static final String[] NUMBER = new String[]{"零", "壹", "贰", "叁",
            "肆", "伍", "陆", "柒", "捌", "玖"};
    private static final String[] UNIT = new String[]{"", "拾", "佰", "仟"};
    private static final String[] SECTION = new String[]{"", "万", "亿", "万"};

    /**
     * 金额转中文大写, 如 "1001.50" → "壹仟零壹元伍角整", "100.05" → "壹佰元零伍分",
     * "0.00" → "零元整".
     *
     * @param amt 金额, 形如 "x.yy"
     */
    public static String amtCaseChange(String amt) {
        String[] arr = amt.trim().split("\\.");
        String integer = amtInteger(arr[0]);
        // Pads the fraction with "00" and keeps two digits, so "5" becomes "50", a missing
        // fraction becomes "00", and "567" is cut to "56" without rounding.
        String dec = ((arr.length > 1 ? arr[1] : "") + "00").substring(0, 2);
        int jiao = dec.charAt(0) - '0';
        int fen = dec.charAt(1) - '0';

        StringBuilder result = new StringBuilder();
        if (integer.length() > 0) {
            result.append(integer).append("元");
        }
        if (jiao == 0 && fen == 0) {
            if (result.length() == 0) {
                result.append(NUMBER[0]).append("元");
            }
            result.append("整");
        } else {
            if (jiao != 0) {
                result.append(NUMBER[jiao]).append("角");
            } else if (integer.length() > 0) {
                result.append(NUMBER[0]);
            }
            if (fen != 0) {
                result.append(NUMBER[fen]).append("分");
            } else {
                result.append("整");
            }
        }
        return result.toString();
    }

    // 整数部分, 为0时返回空串
    private static String amtInteger(String integer) {
        // Stripping leading zeros turns "0" and "000" into nothing, which the caller reads as no
        // whole part.
        String digits = integer.replaceFirst("^0+", "");
        StringBuilder result = new StringBuilder();
        int len = digits.length();
        boolean zero = false;
        boolean sectionHasDigit = false;
        for (int i = 0; i < len; i++) {
            int d = digits.charAt(i) - '0';
            int pos = len - 1 - i;
            if (d == 0) {
                zero = true;
            } else {
                // A run of zeros collapses into one 零, written only when a nonzero digit follows
                // it.
                if (zero) {
                    result.append(NUMBER[0]);
                    zero = false;
                }
                result.append(NUMBER[d]).append(UNIT[pos % 4]);
                sectionHasDigit = true;
            }
            // 每四位一节, 节内有非零数字时加“万”“亿”
            if (pos % 4 == 0 && pos > 0) {
                if (sectionHasDigit) {
                    // A block of four zeros gets no section mark, so "100010000" gives 壹亿零壹万 and
                    // "10000" gives 壹万.
                    result.append(SECTION[pos / 4]);
                }
                sectionHasDigit = false;
            }
        }
        return result.toString();
    }
}
