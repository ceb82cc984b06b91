/*
 * Builds one report as a string map. The constructor fills fixed device, app, channel and time
 * fields, and callers add their own entries with put or putExtra. checkValue then returns a copy
 * signed with an MD5 check value. App version, device id and channel are cached in static fields
 * on first construction and shared by every later instance. The creation time is fixed once and
 * feeds datetime, getDataTime and createId alike.
 */
package com.selrelia.android.tty.report;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.selrelia.android.tty.core.PnrLog;
import com.selrelia.android.tty.core.PnrTools;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 数据上报用的 HashMap
 */
@SuppressWarnings("WeakerAccess")
public class PostBeData extends HashMap<String, String> {

    private static final String model = Build.MODEL;
    private static final String act = "postbe";
    private static final String appPlatform = "Android";
    /**
     * Filled only while empty, so a value set by an earlier instance is reused for the rest of the
     * process.
     */
    private static String appVersion;
    private static String channel;
    private static String uid;
    private final long dataTime = new Date().getTime();

    public PostBeData(Context ctx, String functionId) {
        if (TextUtils.isEmpty(appVersion)) {
            appVersion = PnrTools.getAppVersion(ctx)[0];
        }
        if (TextUtils.isEmpty(uid)) {
            uid = PnrTools.uniqueDeviceID(ctx);
        }
        if (TextUtils.isEmpty(channel)) {
            try {
                ApplicationInfo appInfo = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
                // Bundle.getString gives null when the meta-data is not a string, so a numeric
                // channel is read with getInt, which yields 0 if absent. A missing metaData Bundle
                // throws and ends in the catch default.
                channel = appInfo.metaData.getString("channel");
                if (TextUtils.isEmpty(channel)) {
                    channel = appInfo.metaData.getInt("channel") + "";
                }
            } catch (Exception e) {
                PnrLog.w("REPORT-POSTBE", "Get Channel Failed... Use Default 'selrelia'");
                channel = "selrelia";
            }
        }
        put("function_id", functionId);
        put("act", act);
        put("app_platform", appPlatform);
        put("model", model);
        put("app_version", appVersion);
        put("channel", channel);
        put("uid", uid);
        @SuppressWarnings("SimpleDateFormat") String tempDateTimeString = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                Locale.getDefault()).format(new Date(dataTime));
        put("datetime", tempDateTimeString);
    }

    @Override
    public String put(String key, String value) {
        // Overwriting is allowed and only logs the old and new value; the constructor's own puts
        // also pass through here.
        if (this.containsKey(key)) {
            PnrLog.w("REPORT-POSTBE", "Put Override [" + key + "], " + get(key) + " >> " + value);
        }
        return super.put(key, value);
    }

    /**
     * 设置额外的 bean 数据，倾向于 Map 的嵌套
     *
     * @param extraDataIndex 上级标识
     * @param key            当前值的 key
     * @param value          当前值的 value
     */
    public void putExtra(String extraDataIndex, String key, String value) {
        // The entry under extraDataIndex must hold a JSON object of strings; it is parsed,
        // extended and written back. For example, putExtra("ext","a","1") then
        // putExtra("ext","b","2") leaves ext as {"a":"1","b":"2"}. super.put skips the overwrite
        // warning that each later call would otherwise log.
        HashMap<String, String> extraDataMap = new HashMap<>();
        if (this.containsKey(extraDataIndex)) {
            extraDataMap = new Gson().fromJson(get(extraDataIndex), new TypeToken<HashMap<String, String>>() {
            }.getType());
        }
        extraDataMap.put(key, value);
        super.put(extraDataIndex, new Gson().toJson(extraDataMap));
    }

    /**
     * 获取本数据创建的时间戳，用于生成随机的唯一 id
     *
     * @return 本数据创建的时间戳
     */
    public long getDataTime() {
        return dataTime;
    }

    /**
     * 计算传入的 keys 对应的 value 并计算 checkValue 值，返回带有 value 的 Map
     *
     * @param blocks   keys
     * @param checkKey key
     * @return 拷贝结果
     */
    public Map<String, String> checkValue(String[] blocks, String checkKey) {
        @SuppressWarnings("UnnecessaryLocalVariable") Map<String, String> checkValueResult = new HashMap<>();
        // The copy leaves this map unchanged; without blocks it is returned with no checkvalue
        // entry.
        checkValueResult.putAll(this);

        if (blocks == null || blocks.length == 0) {
            PnrLog.w("REPORT-POSTBE", "Check Value blocks is empty, be skipped");
        } else {
            StringBuilder valueSrc = new StringBuilder();
            // Values are joined in blocks order, with missing or empty ones as "", then checkKey
            // is appended. For example, blocks {uid, act} with uid u1, act postbe and key k hash
            // "u1postbek".
            for (String block : blocks) {
                String temp = get(block);
                if (TextUtils.isEmpty(temp)) {
                    temp = "";
                }
                valueSrc.append(temp);
            }
            valueSrc.append(checkKey);
            checkValueResult.put("checkvalue", md5(valueSrc.toString()));
        }

        return checkValueResult;
    }

    /**
     * 为此 Bean 创建一个随机的独有 id
     *
     * @return uid
     */
    public String createId() {
        // Concatenates the creation millis with the map's content-based hash code, which can be
        // negative and then adds a minus sign.
        return String.valueOf(dataTime) + this.hashCode();
    }

    /**
     * 使用 md5 进行 hash
     *
     * @param input 要 hash 的字符串
     */
    private String md5(String input) {
        @SuppressWarnings("UnnecessaryLocalVariable") String result = input;

        // A null input is returned as null, and if MD5 is unavailable the input comes back
        // unhashed.
        if (input != null) {
            try {
                MessageDigest md = MessageDigest.getInstance("MD5");
                md.update(input.getBytes());
                // Signum 1 keeps the digest positive, and toString(16) drops leading zeros, so the
                // loop pads back to 32 hex digits. For example, a digest starting 0x0f gives 31
                // digits and one zero is prepended.
                BigInteger hash = new BigInteger(1, md.digest());
                result = hash.toString(16);
                while (result.length() < 32) {
                    result = "0" + result;
                }
            } catch (NoSuchAlgorithmException e) {
                PnrLog.w("REPORT-POSTBE", "checkValue md5 failed");
            }
        }

        return result;
    }
}
