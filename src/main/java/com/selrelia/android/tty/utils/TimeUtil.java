/*
 * Returns the current Unix time in whole seconds as a string; the division truncates.
 */
package com.selrelia.android.tty.utils;

public class TimeUtil {
	/**
	 * 记录用户当时时间（秒）
	 */
	public static String getTimeStamp() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}
}
