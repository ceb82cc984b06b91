/*
 * Reads the current display metrics from the context's resources and copies the width and height
 * in pixels into a new map on each call, so a returned map does not follow later size changes.
 */
package com.selrelia.android.tty.utils;

import android.content.Context;
import android.util.DisplayMetrics;

import java.util.HashMap;

/**
 * 屏幕工具
 */
public class DisplayUtil {

    /**
     * 屏幕分辨率(像素), key: screenWidth, screenHeight
     */
    public static HashMap<String, Integer> getPhoneResolution(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        HashMap<String, Integer> map = new HashMap<String, Integer>();
        map.put("screenWidth", dm.widthPixels);
        map.put("screenHeight", dm.heightPixels);
        return map;
    }
}
