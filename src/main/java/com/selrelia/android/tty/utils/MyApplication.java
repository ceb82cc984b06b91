/*
 * Application subclass that exposes itself through a static accessor. It tracks opened activities
 * so exit can finish them together, and lazily builds one shared AsyncHttpClient.
 */
package com.selrelia.android.tty.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

import com.selrelia.android.tty.activity.FundDetailActivity;
import com.selrelia.android.tty.core.PnrLog;
import com.loopj.android.http.AsyncHttpClient;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 应用: 管理打开的界面, 提供共用的网络客户端.
 */
public class MyApplication extends Application {

    private static MyApplication instance;
    private final List<Activity> activityList = new ArrayList<Activity>();
    private AsyncHttpClient httpClient;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // instance stays null until onCreate runs, so getInstance returns null if called before
        // the application is created.
        instance = this;
    }

    /**
     * 记录打开的界面, 退出时统一关闭
     */
    public void addActivity(Activity activity) {
        // The contains check keeps an activity that registers twice from being listed twice.
        if (!activityList.contains(activity)) {
            activityList.add(activity);
        }
    }

    /**
     * 基金详情关闭时, 把已关闭的详情界面从列表中去掉
     */
    public void clearFundDetailActivity() {
        // Iterator.remove is used because removing from the list inside a for-each loop throws
        // ConcurrentModificationException.
        Iterator<Activity> it = activityList.iterator();
        while (it.hasNext()) {
            Activity activity = it.next();
            if (activity instanceof FundDetailActivity
                    && (activity.isFinishing() || activity.isDestroyed())) {
                it.remove();
            }
        }
    }

    /**
     * 关闭所有界面, 退出应用
     */
    public void exit() {
        // Activities already finishing are skipped, and the list is cleared afterwards so later
        // addActivity calls start fresh.
        for (Activity activity : activityList) {
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
        activityList.clear();
    }

    /**
     * 应用版本号(versionName)
     */
    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * 共用的网络客户端
     *
     * @param timeout 超时时间(毫秒)
     */
    public AsyncHttpClient getHttpClient(int timeout) {
        if (httpClient == null) {
            httpClient = new AsyncHttpClient();
        }
        // Each call sets the timeout on the one shared client, so the latest caller's value
        // applies to every later request made with it.
        httpClient.setTimeout(timeout);
        return httpClient;
    }

    /**
     * 调试日志
     */
    public void println(String msg) {
        PnrLog.d("TTY", msg);
    }
}
