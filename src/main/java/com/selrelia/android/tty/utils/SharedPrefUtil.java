/*
 * Wraps one named, app-private SharedPreferences file chosen at construction; the getters fall
 * back to the given default.
 */
package com.selrelia.android.tty.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 按文件名读写 SharedPreferences
 */
public class SharedPrefUtil {

    private SharedPreferences sp;

    public SharedPrefUtil(Context context, String name) {
        sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getSharedStr(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public void setSharedStr(String key, String value) {
        // commit writes to disk synchronously on the calling thread, and its success result is
        // discarded.
        sp.edit().putString(key, value).commit();
    }

    public int getSharedInt(String key, int defValue) {
        return sp.getInt(key, defValue);
    }

    public void setSharedInt(String key, int value) {
        sp.edit().putInt(key, value).commit();
    }
}
