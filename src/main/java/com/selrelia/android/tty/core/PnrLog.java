/*
 * Static logging front end over android.util.Log that drops every call unless a shared visibility
 * flag has been switched on. Each level method checks the flag first, then turns the log object
 * into text through formatLogString and passes it on with the tag and, in the three-argument
 * forms, the throwable. Maps, collections and object arrays are expanded one element per line,
 * while other values use toString.
 */
package com.selrelia.android.tty.core;

import android.util.Log;

import java.util.Collection;
import java.util.Map;

/**
 * Selrelia Log tools class.
 */
public class PnrLog {
    /**
     * Shared by all callers in the process and false at class load, so nothing is written until
     * setVisiable(true) is called.
     */
    private static boolean isVisiable = false;

    /**
     * Takes effect for every later call on any thread. Passing false silences all levels again.
     */
    public static void setVisiable(boolean visiable) {
        PnrLog.isVisiable = visiable;
    }

    public static void i(String tag, Object logObject) {
        if(isVisiable)
            Log.i(tag, formatLogString(logObject));
    }

    /**
     * The throwable goes straight to Log.i, which adds its stack trace after the formatted
     * message.
     */
    public static void i(String tag, Object logObject, Throwable tr) {
        if(isVisiable)
            Log.i(tag, formatLogString(logObject), tr);
    }

    public static void w(String tag, Object logObject) {
        if(isVisiable)
            Log.w(tag, formatLogString(logObject));
    }

    public static void w(String tag, Object logObject, Throwable tr) {
        if(isVisiable)
            Log.w(tag, formatLogString(logObject), tr);
    }

    public static void e(String tag, Object logObject) {
        if(isVisiable)
            Log.e(tag, formatLogString(logObject));
    }

    public static void e(String tag, Object logObject, Throwable tr) {
        if(isVisiable)
            Log.e(tag, formatLogString(logObject), tr);
    }

    public static void d(String tag, Object logObject) {
        if(isVisiable)
            Log.d(tag, formatLogString(logObject));
    }

    public static void d(String tag, Object logObject, Throwable tr) {
        if(isVisiable)
            Log.d(tag, formatLogString(logObject), tr);
    }

    public static void v(String tag, Object logObject) {
        if(isVisiable)
            Log.v(tag, formatLogString(logObject));
    }

    public static void v(String tag, Object logObject, Throwable tr) {
        if(isVisiable)
            Log.v(tag, formatLogString(logObject), tr);
    }

    /**
     * Runs only after the visibility check passes, so a silenced logger never pays for building
     * the string. An empty map, collection or array gives an empty string, not "null".
     */
    private static String formatLogString(Object logObject) {
        StringBuilder result = new StringBuilder("");
        // A null argument logs the literal text null instead of throwing.
        if(logObject == null) {
            result.append("null");
        } else if(logObject instanceof Map) {
            for(Map.Entry<?, ?> element :((Map<?, ?>) logObject).entrySet()) {
                result.append("    >> ")
                        .append(element.getKey())
                        .append(" : ")
                        .append(element.getValue())
                        .append("\n");
            }
        } else if(logObject instanceof Collection) {
            // The index counts from 0 in iteration order. For example, a list of "x" and "y" gives
            // "    >> [0] x" and "    >> [1] y", each on its own line.
            int index = 0;
            for(Object element :(Collection<?>) logObject) {
                result.append("    >> [")
                        .append(index++)
                        .append("] ")
                        .append(element)
                        .append("\n");
            }
        } else if(logObject instanceof Object[]) {
            // Only reference arrays reach this branch. A primitive array such as int[] is not an
            // Object[], so it falls through to toString.
            int index = 0;
            for(Object element : (Object[]) logObject) {
                result.append("    >> [")
                        .append(index++)
                        .append("] ")
                        .append(element)
                        .append("\n");
            }
        } else {
            result.append(logObject.toString());
        }
        return result.toString();
    }
}
