/*
 * Device and app helpers. uniqueDeviceID builds an identifier once and keeps it in private
 * SharedPreferences, so later calls return the stored value. It is built from the telephony device
 * id and the Wi-Fi MAC address, or from a hashed mix of time and build values if that fails.
 * getAppVersion reads the installed package's version name and code.
 */
package com.selrelia.android.tty.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import com.selrelia.android.tty.http.MD5Hash;

import java.util.Date;

/**
 * Selrelia tools class.
 */
public class PnrTools {

    /**
     * 得到当前手机一个唯一的序列号
     * @param ctx 当前程序的Context
     * @return 当前手机的唯一序列号
     */
    public static String uniqueDeviceID(Context ctx) {
        // 根据设备信息来获取这一个唯一序列号
        String tempKey = "UniqueDeviceID";
        // The preferences file is the only store for the identifier. Clearing app data removes it,
        // and the next call creates a new one.
        SharedPreferences tempSp = ctx.getSharedPreferences("SELRELIA_PRIVATE_VALUES", Context.MODE_PRIVATE);
        // A non-null stored value short-circuits everything below, so the identifier never changes
        // once written.
        if(tempSp.getString(tempKey,null)!=null){
            return tempSp.getString(tempKey, "");
        } else {
            PnrLog.d("CORE", "Create UniqueDeviceID");
            try {
                String udid = "Android.";
                // The identifier is "Android." followed by the device id and then the MAC address
                // with its colons removed, for example a MAC of 02:00:00:00:00:00 gives
                // 020000000000.
                TelephonyManager tm = (TelephonyManager) ctx
                        .getSystemService(Context.TELEPHONY_SERVICE);
                udid += tm.getDeviceId();
                WifiManager wm = (WifiManager) ctx
                        .getSystemService(Context.WIFI_SERVICE);
                WifiInfo wInfo = wm.getConnectionInfo();
                udid += wInfo.getMacAddress().replace(":", "");
                // commit writes synchronously, so the read at the end of the method sees the new
                // value.
                tempSp.edit().putString(tempKey, udid).commit();
            } catch (Exception e) {
                PnrLog.e("CORE", "Exception in get UniqueDeviceID, will use a constant random value");
                String randomIdRes = (new Date()).getTime() + Build.HARDWARE + Build.FINGERPRINT;
                tempSp.edit().putString(tempKey, "Android."+new MD5Hash().getMD5ofStr(randomIdRes)).commit();
            }
            return tempSp.getString(tempKey, "");
        }
    }

    /**
     * Returns a two-element array: index 0 is the version name and index 1 is the version code as
     * text. Both stay "unknow" if the package lookup fails.
     */
    public static String[] getAppVersion(Context ctx) {
        String[] result = new String[] { "unknow", "unknow" };
        try {
            PackageInfo tempPackageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            result[0] = tempPackageInfo.versionName;
            result[1] = tempPackageInfo.versionCode + "";
        } catch (PackageManager.NameNotFoundException e) {
            PnrLog.w("VIEW", "Error at getting app version name.");
        }
        return result;
    }
}
