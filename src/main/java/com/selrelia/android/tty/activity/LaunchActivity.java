/*
 * Runs the splash startup: it configures the reporting client, seeds the local fund tables from
 * asset CSV files, and loads the MAC address, model and uid into HelperUtils. It also sets the
 * static adExpired flag from stored ad dates and starts a three-second timer whose task posts
 * message 0 to MyHandler, which opens MainActivity with the shared intent field. When a network is
 * connected, it reports a visit, posts an update check, writes a default download date and starts
 * FileDownLoadService. The update reply (netNumber 1) adds extras to that same intent, so they
 * reach MainActivity only if the reply lands before the timer fires.
 */
package com.selrelia.android.tty.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.selrelia.android.tty.core.PnrLog;
import com.selrelia.android.tty.core.PnrTools;
import com.selrelia.android.tty.db.ConfigUtil;
import com.selrelia.android.tty.db.DbDao;
import com.selrelia.android.tty.gifviewengine.GifViewUtils;
import com.selrelia.android.tty.http.NetWorkCheck;
import com.selrelia.android.tty.http.NetworkManager;
import com.selrelia.android.tty.httpfactory.HttpClientFactory;
import com.selrelia.android.tty.httpresponse.HttpResponse;
import com.selrelia.android.tty.io.LoadAssetsFundInfo;
import com.selrelia.android.tty.receiver.CoverInstallsReceiver;
import com.selrelia.android.tty.report.Postbe3;
import com.selrelia.android.tty.service.FileDownLoadService;
import com.selrelia.android.tty.utils.DateUtil;
import com.selrelia.android.tty.utils.HelperUtils;
import com.selrelia.android.tty.utils.MyApplication;
import com.selrelia.android.tty.utils.PostBeConstant;
import com.selrelia.android.tty.utils.SharedPrefUtil;
import com.selrelia.android.tty.utils.TimeUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 应用启动: 检查网络
 */
public class LaunchActivity extends BaseActivity {
    private MyHandler myHandler;
    private Intent intent;
    private DbDao dbDao;
    private SharedPreferences shpf;
    /**
     * Static and public so other screens can read it after launch; checkAdExpiration rewrites it
     * on every onCreate.
     */
    public static boolean adExpired = false;

    /**
     * Runs on the Timer's background thread, so it hands off to myHandler, which calls
     * startActivity on the main thread where onCreate created the handler.
     */
    TimerTask task = new TimerTask() {

        @Override
        public void run() {
            myHandler.sendEmptyMessage(0);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);

        // init postbe
        Postbe3.instance.getSetting().setRequestUrl(NetworkManager
                .httpPostBeUrl);
        Postbe3.instance.getSetting().setCheckValueKey(
                "YOUR_CHECK_VALUE_KEY");
        Postbe3.instance.getSetting().setCheckValueBlocks(
                new String[]{"app_client", "app_platform", "app_version",
                        "function_id", "datetime", "uid"});
        Postbe3.instance.init(getApplication());
        PnrLog.setVisiable(false);
        GifViewUtils.loadGif(this);
        // Created before the timer is scheduled, so myHandler is set when the task runs three
        // seconds later.
        myHandler = new MyHandler(this);
        Timer timer = new Timer();
        // One delayed run after 3000 ms. onDestroy cancels the task, so a launch screen destroyed
        // within those three seconds does not post the jump.
        timer.schedule(task, 3000);

        HelperUtils.appVersion = MyApplication.getVersion(this);
        // 文件数据库初始化
        initDb();
        // 读取SharedPreferences信息
        getSpInfo();
        // 查询广告是否过期
        checkAdExpiration();
        // 网络判断
        if (NetWorkCheck.isNetworkConnect(this)) {
            // 初始化postbe视觉点
            sendPostbe(PostBeConstant.BASE_00);
            // 调用程序更新接口
            checkUpdate();
            // 写入默认值
            writeDefaultDateIfNull();
            // 调用服务，下载文件更新
            startService(new Intent(this, FileDownLoadService.class));
        } else {
            showToast(this, "当前网络未连接", 3 * 1000);
        }
    }

    /**
     * Reads start_date and end_date from the "adv_data" preferences and compares the current time
     * against them. A missing or empty date marks the ad as expired. Otherwise the ad is live only
     * when the current time lies strictly between the two bounds.
     */
    private void checkAdExpiration() {
        SharedPrefUtil helper = new SharedPrefUtil(this, "adv_data");
        String dateStart = helper.getSharedStr("start_date", null);
        String dateEnd = helper.getSharedStr("end_date", null);
        if (TextUtils.isEmpty(dateStart) || TextUtils.isEmpty(dateEnd)) {
            adExpired = true;
        } else {
            // Timestamp.valueOf accepts only the JDBC form yyyy-[m]m-[d]d hh:mm:ss[.f...] and
            // throws IllegalArgumentException otherwise, so DateUtil.getTimeDate must return that
            // form for the stored strings and for the current time stamp.
            Timestamp sTimestamp = Timestamp.valueOf(DateUtil.getTimeDate(dateStart));
            Timestamp eTimestamp = Timestamp.valueOf(DateUtil.getTimeDate(dateEnd));
            Timestamp timestamp = Timestamp.valueOf(DateUtil.getTimeDate(TimeUtil
                    .getTimeStamp()));
            // Both bounds are exclusive: if now equals the start instant, after() is false and
            // adExpired becomes true.
            if (timestamp.after(sTimestamp) && timestamp.before(eTimestamp)) {
                adExpired = false;
            } else {
                adExpired = true;
            }
        }
    }

    /**
     * 读取本地SharedPreferences取值，并放入HelperUtils对象中.
     */
    private void getSpInfo() {
        // For mac and model, the first run reads the live value and stores it in preferences;
        // later runs reuse the stored copy. The uid is only read here: when none is stored,
        // PnrTools.uniqueDeviceID supplies one that is kept in HelperUtils but not saved.
        shpf = HelperUtils.getInstance()
                .getSharedPreferences(LaunchActivity.this);
        if (shpf.getString("mac", null) == null) {
            WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            HelperUtils.getInstance().setMacAddress(info.getMacAddress());
            SharedPreferences.Editor edit = shpf.edit();
            // SharedPreferences treats putString with a null value as remove, so if getMacAddress
            // returns null nothing is stored and the next launch reads the live value again.
            edit.putString("mac", info.getMacAddress());
            edit.commit();
        } else {
            HelperUtils.getInstance().setMacAddress(
                    shpf.getString("mac", ""));
        }
        if (shpf.getString("model", null) == null) {
            // 获取设备名称，并将相关信息存放进入xml
            String mtype = android.os.Build.MODEL; // 手机型号
            HelperUtils.getInstance().setDeviceStyle(mtype);

            SharedPreferences.Editor edit1 = shpf.edit();
            edit1.putString("model", mtype);
            edit1.commit();
        } else {
            HelperUtils.getInstance().setDeviceStyle(
                    shpf.getString("model", ""));
        }

        // A stored uid takes precedence; it is written by saveUid when a uid reply arrives.
        if (shpf.getString("uid", null) != null) {
            HelperUtils.getInstance().setUid(shpf.getString("uid", null));
        } else {
            HelperUtils.getInstance().setUid(PnrTools.uniqueDeviceID(this));
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling a task that has already run has no effect; cancelling a pending one keeps the
        // jump from firing after destruction.
        task.cancel();
        super.onDestroy();
    }

    @Override
    public void onExchange(HashMap<String, String> jsonData, int netNumber) {
        super.onExchange(jsonData, netNumber);

        // netNumber tags which request replied: 1 is the update check from checkUpdate, and 2 is
        // the uid request from getNetUid.
        switch (netNumber) {
            case 1:
                // Fills the same intent field that MyHandler later starts, so these extras travel
                // to MainActivity only if this reply is handled first.
                if (intent == null) {
                    intent = new Intent(LaunchActivity.this,
                            MainActivity.class);
                }
                MyApplication.getInstance().println("))))))))");
                // Server keys are renamed as extras, for example latest_version becomes
                // last_version and string becomes tip; a missing key puts a null extra.
                intent.putExtra("update", jsonData.get("is_need_update"));
                intent.putExtra("force_update", jsonData.get("force_update"));
                intent.putExtra("tip", jsonData.get("string"));
                intent.putExtra("last_version", jsonData.get("latest_version"));
                intent.putExtra("update_url", jsonData.get("update_url"));
                break;
            case 2:
                // Only a reply containing a uid changes anything; it updates memory and
                // preferences, so getSpInfo finds it on the next launch.
                if (jsonData != null) {
                    if (jsonData.containsKey("uid")) {
                        HelperUtils.getInstance().setUid(jsonData.get("uid"));
                        saveUid(jsonData.get("uid"));
                    }
                }
                break;
        }
    }

    private void saveUid(String string) {
        // Uses shpf, which getSpInfo assigns during onCreate, so this must run after getSpInfo.
        SharedPreferences.Editor edit = shpf.edit();
        edit.putString("uid", string);
        edit.commit();
    }

    /**
     * 文件数据库文件初始化操作
     */
    private void initDb() {

        // 文件数据库第一次创建时，维护文件信息
        dbDao = new DbDao(getApplicationContext(), ConfigUtil.DB_NAME,
                ConfigUtil.FUND_DB_VERSION);
        // Each table is filled from its asset CSV file when the table is empty or when
        // CoverInstallsReceiver.fundTablesFlag equals 1. The flag is then reset to -1. An
        // IOException while reading either file is printed and skips the reset, leaving the flag
        // at 1 so the next launch tries again.
        try {
            HelperUtils.getInstance().getSharedPreferences(this);
            // The key table is emptied before inserting, so a reload triggered by the flag
            // replaces its rows instead of adding to them.
            if (dbDao.getCount("fund_key_list_table") == 0 || CoverInstallsReceiver.fundTablesFlag == 1) {
                //删除fund_key_list_table的所有信息
                dbDao.deleteAllInfoFromTable("fund_key_list_table");
                //将所有的key信息插入fund_key_list_table表内
                dbDao.intsertAllKeys(
                        "fund_key_list_table", LoadAssetsFundInfo
                                .readCsvFileFromassets(LaunchActivity.this, "fundkey.csv",
                                        null));
            }
            if (dbDao.getCount("fund_value_list_table") == 0 || CoverInstallsReceiver.fundTablesFlag == 1) {
                //将所有的value信息插入fund_value_list_table表内
                dbDao.intsertAllValues(
                        "fund_value_list_table", LoadAssetsFundInfo
                                .readCsvFileFromassets(LaunchActivity.this, "fundvalue.csv",
                                        null));
            }
            //恢复CoverInstallsReceiver.fundTablesFlag状态值
            CoverInstallsReceiver.fundTablesFlag = -1;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 向SharedPrefrence中写入默认的文件下载日期
     * 写入默认的下载时间，key值dowmload_file_key_date,默认时间"20150916"
     */
    private void writeDefaultDateIfNull() {
        SharedPreferences sp = HelperUtils.getInstance().getSharedPreferences(
                LaunchActivity.this);
        // Writes the default date when none is stored or when downloadDateFlag is 1, clearing the
        // flag first. It is reached only when a network is connected.
        if (sp.getString("dowmload_file_key_date", null) == null || CoverInstallsReceiver.downloadDateFlag == 1) {
            CoverInstallsReceiver.downloadDateFlag = -1;
            SharedPreferences.Editor edit = sp.edit();
            edit.putString("dowmload_file_key_date",
                    "20150916");
            edit.commit();
        }
    }

    /**
     * 检查app更新.
     */
    private void checkUpdate() {
        // Posts the client name, platform and version to the update URL with a 20-second timeout.
        // The handler is tagged netNumber 1 so onExchange routes the reply into the launch intent.
        RequestParams params = new RequestParams();
        params.put("key", "YOUR_APP_KEY");
        params.put("app_client", "tty2_client");
        params.put("app_platform", "android");
        params.put("app_version", HelperUtils.appVersion);
        AsyncHttpClient httpClient = MyApplication.getInstance()
                .getHttpClient(20 * 1000);
        HttpResponse asyncHttpResponseHandler = HttpClientFactory
                .getInstance().creatResponseHandler(_handler, myHandler,
                        LaunchActivity.this);
        asyncHttpResponseHandler.setNetNumber(1);
        httpClient.post(_activity, NetworkManager.httpUpdate, params,
                asyncHttpResponseHandler);
    }

    /**
     * 首次安装获取uid.
     */
    private void requestUid() {
        // Asks for a uid only when HelperUtils holds none. The reply uses tag 2 and is stored by
        // the case 2 branch of onExchange.
        if (HelperUtils.getInstance().getUid() == null) {
            getNetUid(_activity, LaunchActivity.this,
                    NetworkManager.httpPostBeUrl, "get", _handler, myHandler,
                    2);
        }
    }

    /**
     * 服务器请求发送处理
     *
     * @param activity 请求的activity
     * @param dataExchange 数据交換对象
     * @param url 请求地址
     * @param httpMethod 请求的http方法
     * @param baseHandler 请求返回"Base"Handler
     * @param handler 请求返回下一级"自设"handler
     * @param netNumber 请求编号
     */
    private void getNetUid(Context activity,
                           HttpResponse.DataExchange dataExchange, String url,
                           String httpMethod, Handler baseHandler, Handler handler,
                           int netNumber) {

        HelperUtils.httptag = 1;
        RequestParams params = new RequestParams();
        params.put("act", "get_uid");
        params.put("key", "YOUR_APP_KEY");
        params.put("mac_id", HelperUtils.getInstance().getMacAddress());
        AsyncHttpClient httpClient = MyApplication.getInstance()
                .getHttpClient(20 * 1000);
        HttpResponse asyncHttpResponseHandler = HttpClientFactory
                .getInstance().creatResponseHandler(baseHandler, handler,
                        dataExchange);
        // The tag passed in is what onExchange later receives as netNumber.
        asyncHttpResponseHandler.setNetNumber(netNumber);
        // The method is compared ignoring case; any value other than post or get sends no request.
        if (httpMethod.equalsIgnoreCase("post"))
            httpClient.post(activity, url, params, asyncHttpResponseHandler);
        else if (httpMethod.equalsIgnoreCase("get"))
            httpClient.get(activity, url, params, asyncHttpResponseHandler);

    }

    /**
     * 定时跳转主页面.
     */
    static class MyHandler extends Handler {
        /**
         * A weak reference, so a queued message does not hold the activity. If the activity has
         * been collected, the message is dropped.
         */
        private WeakReference<LaunchActivity> mOuter;

        public MyHandler(LaunchActivity activity) {
            mOuter = new WeakReference<LaunchActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            LaunchActivity activity = mOuter.get();
            if (activity != null) {
                switch (msg.what) {
                    case 0:
                        // Builds a plain intent when no update reply has arrived; otherwise it
                        // starts the one onExchange filled.
                        if (activity.intent == null)
                            activity.intent = new Intent(activity,
                                    MainActivity.class);
                        activity.startActivity(activity.intent);
                        break;
                    default:
                        break;
                }
            }

        }
    }

}
