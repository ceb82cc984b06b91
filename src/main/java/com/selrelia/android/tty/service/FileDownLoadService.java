/*
 * Runs one incremental sync of the local fund tables per intent, on the IntentService worker
 * thread. Each step posts the stored date to a file endpoint with a blocking SyncHttpClient and
 * parses the CSV reply with LoadAssetsFundInfo.readCsv. It then writes the rows through DbDao and
 * advances the stored date only after the download succeeds. The key file is fetched before the
 * value file, and the DbDao is closed in finally even if a step throws.
 */
package com.selrelia.android.tty.service;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;

import com.selrelia.android.tty.db.ConfigUtil;
import com.selrelia.android.tty.db.DbDao;
import com.selrelia.android.tty.http.NetworkManager;
import com.selrelia.android.tty.io.LoadAssetsFundInfo;
import com.selrelia.android.tty.utils.HelperUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;

/**
 * 基金文件增量更新: 取上次下载日期之后的基金代码和净值, 写入本地数据库, 做完自行停止.
 * 请求: POST date=yyyyMMdd 到 FUNDKEY_FILE / FUNDVALUE_FILE;
 * 返回: 与 assets 里 fundkey.csv / fundvalue.csv 同列的 csv, 没有更新时为空.
 * 净值文件有更新时是全部基金的最新净值(写入时整表替换).
 */
public class FileDownLoadService extends IntentService {

    /**
     * The client is created on first use and reused for later intents handled by this service
     * instance.
     */
    private SyncHttpClient client;

    public FileDownLoadService() {
        super("FileDownLoadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences sp = HelperUtils.getInstance().getSharedPreferences(this);
        DbDao dbDao = new DbDao(this, ConfigUtil.DB_NAME, ConfigUtil.FUND_DB_VERSION);
        try {
            // 基金代码: 新增或变更的基金, 成功后下载日期记为今天
            List<ArrayList<String>> keys = download(NetworkManager.FUNDKEY_FILE,
                    sp.getString("dowmload_file_key_date", ""));
            // null means the download or parse failed, so the date is kept and the same range is
            // requested again. An empty result still moves the date to today.
            if (keys != null) {
                if (keys.size() > 0) {
                    dbDao.intsertAllKeys("fund_key_list_table", keys);
                }
                // commit writes synchronously, which runs on this worker thread.
                sp.edit().putString("dowmload_file_key_date",
                        new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date())).commit();
            }

            // 净值: 下载日期记为文件里最新的净值日期(第2列)
            List<ArrayList<String>> values = download(NetworkManager.FUNDVALUE_FILE,
                    sp.getString("dowmload_file_value_date", ""));
            // Unlike the key file, an empty value file leaves its stored date unchanged.
            if (values != null && values.size() > 0) {
                dbDao.intsertAllValues("fund_value_list_table", values);
                String newest = "";
                for (ArrayList<String> value : values) {
                    // This relies on the column-2 dates sorting as text in date order, as
                    // fixed-width digit dates do. Rows with fewer than two fields are skipped.
                    if (value.size() > 1 && value.get(1).compareTo(newest) > 0) {
                        newest = value.get(1);
                    }
                }
                sp.edit().putString("dowmload_file_value_date", newest).commit();
            }
        } finally {
            dbDao.close();
        }
    }

    /**
     * 同步下载一个文件并拆成行, 失败返回 null
     */
    private List<ArrayList<String>> download(String url, String date) {
        RequestParams params = new RequestParams();
        params.put("date", date);
        CsvResponse response = new CsvResponse();
        // The callbacks of SyncHttpClient run before post returns, so rows is already set when it
        // is read.
        getClient().post(url, params, response);
        return response.rows;
    }

    private static class CsvResponse extends AsyncHttpResponseHandler {

        /**
         * rows stays null after a failure or parse error, which download returns as null.
         */
        private List<ArrayList<String>> rows;

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                // A null body is parsed as empty input, giving an empty list rather than null.
                rows = LoadAssetsFundInfo.readCsv(new ByteArrayInputStream(
                        responseBody == null ? new byte[0] : responseBody), null);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * The empty body leaves rows null, which marks the download as failed.
         */
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        }
    }

    private SyncHttpClient getClient() {
        if (client == null) {
            // The client uses ports 80 and 443 for HTTP and HTTPS, with a 20000 ms timeout.
            client = new SyncHttpClient(80, 443);
            client.setTimeout(20000);
        }
        return client;
    }

}
