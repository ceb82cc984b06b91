/*
 * Converts a decimal amount string such as "10005.50" into Chinese capital numerals. The integer
 * part is split into four-digit groups from the right, and getIntegerStr renders each group with
 * its section unit (none, 万 or 亿). The first two decimal digits follow after 点. toIntArray
 * supplies the digits plus the position of the last nonzero digit, which decides where 零 is
 * written.
 */
package com.selrelia.android.tty.utils;

public class ShareUtil {
	/**
	 * 将金额转换为中文
	 */
	public static String amtCaseChange(String amt) {
		// The input must contain a "." followed by at least two digits, since amtDecimal reads two
		// positions. An integer part of "0" renders as 零.
		String[] arr = amt.split("\\.");
		return amtInteger(arr[0]).equals("") ? NUMBER[0] + amtDecimal(arr[1]) : amtInteger(arr[0]) + amtDecimal(arr[1]);
	}

	// 金额小数位转换
	private static String amtDecimal(String dec) {
		StringBuffer result = new StringBuffer("");
		int[] index = toIntArray(dec);

		// Example: "50" gives 点伍零份, and "00" gives just 份.
		if ((index[0] + index[1]) == 0) {
			result.append("份");
		} else if (index[0] == 0) {
			result.append("点").append(NUMBER[0]).append(NUMBER[index[1]]).append("份");
		} else {
			result.append("点").append(NUMBER[index[0]]).append(NUMBER[index[1]]).append("份");
		}
		return result.toString();

	}

	// 金额整数位转换
	private static String amtInteger(String integer) {
		String result = "";
		if ("0".equals(integer)) {
			result = "";
		} else {
			// Up to 4 digits form the low group. With up to 8, the leading digits form the 万
			// group. Beyond 8, the digits before the last 8 form the 亿 group.
			int len = integer.length();
			if (len <= 4) {
				result = getIntegerStr(integer, 0).toString();
			} else if (len <= 8) {
				StringBuffer firstStr = getIntegerStr(integer.substring(0, len - 4), 1);
				StringBuffer secondStr = getIntegerStr(integer.substring(len - 4, len), 0);
				result = firstStr.append(secondStr).toString();
			} else {
				StringBuffer firstStr = getIntegerStr(integer.substring(0, len - 8), 2);
				StringBuffer secondStr = getIntegerStr(integer.substring(len - 8, len - 4), 1);
				StringBuffer thirdStr = getIntegerStr(integer.substring(len - 4, len), 0);
				result = firstStr.append(secondStr).append(thirdStr).toString();
			}
		}
		return result;
	}

	private static StringBuffer getIntegerStr(String str, int level) {

		StringBuffer result = new StringBuffer("");
		int last = -1;
		int[] index = toIntArray(str);
		int len = index.length;
		if (level == 0) {
			for (int i = 0; i < len - 1; i++) {

				// A zero writes 零 only before the group's last nonzero digit and not right after
				// another 零, so runs of zeros collapse and trailing zeros vanish. last starts at
				// -1, so a group's leading zero still writes 零: "0005" gives 零伍, making "10005"
				// read 壹万零伍.
				if (index[i] == 0 && i < index[len - 1] && last != 0) {
					result.append(NUMBER[0]);
					last = index[i];
				} else {
					if (index[i] != 0) {

						result.append(NUMBER[index[i]]);
						last = index[i];
						// The unit comes from the number of digits after this one, len - i - 2,
						// where len counts the sentinel slot; the ones digit gets no unit.
						// Example: "1005" becomes 壹仟零伍.
						if (i != len - 2)
							result.append(IUNIT[len - i - 2]);
					}
				}

			}
			result.append(IUNIT[0]);
		} else if (1 == level) {
			for (int i = 0; i < len - 1; i++) {
				if (index[i] == 0 && i < index[len - 1] && last != 0) {
					result.append(NUMBER[0]);
					last = index[i];
				} else {
					if (index[i] != 0) {
						result.append(NUMBER[index[i]]);
						last = index[i];
						// This is the same position unit shifted by 4 into the 万 section of IUNIT;
						// for example, a tens digit uses IUNIT[5].
						if (i != len - 2)
							result.append(IUNIT[len - i + 2]);
					}
				}
			}
			// 万位段全为零时不加“万”
			if (index[len - 1] != -1)
				result.append(IUNIT[4]);
		} else if (2 == level) {
			for (int i = 0; i < len - 1; i++) {
				if (index[i] == 0 && i < index[len - 1] && last != 0) {
					result.append(NUMBER[0]);
					last = index[i];
				} else {
					if (index[i] != 0) {
						result.append(NUMBER[index[i]]);
						last = index[i];
						// This is the position unit shifted by 8 into the 亿 section of IUNIT.
						if (i != len - 2)
							result.append(IUNIT[len - i + 6]);
					}
				}
			}
			result.append(IUNIT[8]);
		}
		return result;
	}

	private static final String[] NUMBER = new String[] { "零", "壹", "贰", "叁",
			"肆", "伍", "陆", "柒", "捌", "玖" };
	private static final String[] IUNIT = new String[] { "", "拾", "佰", "仟",
			"万", "拾", "佰", "仟", "亿", "拾", "佰", "仟" };

	/**
	 * 将字符串转为int数组
	 */
	private static int[] toIntArray(String str) {
		int len = str.length();
		int[] arr = new int[len + 1];
		// The extra final slot holds the index of the last nonzero digit, or -1 when every digit
		// is zero.
		arr[len] = -1;
		for (int i = 0; i < len; i++) {

			arr[i] = str.charAt(i) - '0';
			if (arr[i] != 0) {
				arr[len] = i;
			}
		}
		return arr;
	}

}
