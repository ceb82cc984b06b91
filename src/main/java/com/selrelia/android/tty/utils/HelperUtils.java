/*
 * Keeps process-wide session and device state in one lazily created instance, plus a few static
 * globals. The login flag, uid, mac address and device style live only in memory.
 * getSharedPreferences opens a private preferences file for values that must persist.
 */
package com.selrelia.android.tty.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 全局状态: 登录标识、设备信息(uid、mac、机型)和应用配置.
 */
public class HelperUtils {

    /** 当前应用版本号(versionName), 启动时写入 */
    public static String appVersion = "";
    /** 发请求前置1, 请求结束(HttpResponse.onFinish)后清0 */
    public static int httptag = 0;
    /** 客服电话 */
    public static String Tell = "4000000000";

    private static final String PREFERENCE_NAME = "tty_config";
    /**
     * Created on the first getInstance call; that method is synchronized, so concurrent first
     * calls still share one instance.
     */
    private static HelperUtils instance;

    /**
     * Starts false in each new process, because nothing here reads it back from storage.
     */
    private boolean is_login_ok = false;
    private String uid;
    private String macAddress;
    private String deviceStyle;

    private HelperUtils() {
    }

    public static synchronized HelperUtils getInstance() {
        if (instance == null) {
            instance = new HelperUtils();
        }
        return instance;
    }

    /**
     * 应用配置(mac、model、uid、文件下载日期等)
     */
    public SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public boolean isIs_login_ok() {
        return is_login_ok;
    }

    public void setIs_login_ok(boolean is_login_ok) {
        this.is_login_ok = is_login_ok;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setDeviceStyle(String deviceStyle) {
        this.deviceStyle = deviceStyle;
    }
}
