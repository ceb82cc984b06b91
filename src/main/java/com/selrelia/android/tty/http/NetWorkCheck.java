/*
 * Reports whether the active network is connected, returning false for a null context or a missing
 * connectivity service.
 */
package com.selrelia.android.tty.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络连接检查
 */
public class NetWorkCheck {

    /**
     * 当前是否有可用的网络连接
     */
    public static boolean isNetworkConnect(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Having no active network gives null, which counts as disconnected.
        return info != null && info.isConnected();
    }
}
