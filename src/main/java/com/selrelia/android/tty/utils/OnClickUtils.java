/*
 * Rejects taps closer than 800 ms to the last accepted one, using one static time shared by every
 * caller.
 */
package com.selrelia.android.tty.utils;

/**
 * 防止重复点击
 */
public class OnClickUtils {

    private static long lastClickTime;

    /**
     * 距上次点击不到0.8秒时返回 true
     */
    public static synchronized boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        if (time - lastClickTime < 800) {
            return true;
        }
        // Only accepted taps move the timestamp: taps at 0, 500 and 1000 ms give false, true,
        // false.
        lastClickTime = time;
        return false;
    }
}
