/*
 * Shows a paged list of historical net value rows for one fund, loaded from the server one page at
 * a time. inint reads the fund code and type from the launching Intent, picks which header bar and
 * title to show, binds an adapter over the shared dataList and requests page 1. Each later pull
 * from the list end requests the next page. Replies reach onExchange, which appends their rows to
 * dataList and then posts a message to myHandler so the adapter refresh and the end of the pull
 * animation run on the main thread. CurrentPage advances only after a non-empty reply, so an empty
 * reply makes the next pull ask for the same page again.
 */
package com.selrelia.android.tty.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selrelia.android.tty.adapter.NetValueRecorderAdapter;
import com.selrelia.android.tty.http.NetWorkCheck;
import com.selrelia.android.tty.http.NetworkManager;
import com.selrelia.android.tty.utils.HelperUtils;
import com.selrelia.android.tty.http.MD5Hash;
import com.selrelia.android.tty.utils.MyApplication;
import com.selrelia.android.tty.utils.PostBeConstant;
import com.selrelia.android.tty.utils.TimeUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetValueRecorderActivity extends BaseActivity {

    private LinearLayout OtherLL, MonetaryLL;
    private Context mContext;
    private TextView title;

    private PullToRefreshListView mPTRList;
    private NetValueRecorderAdapter mAdapter;
    private ArrayList<HashMap<String, String>> dataList;
    private String fund_code;
    private Boolean fund_type;
    /**
     * Page number sent with each request; starts at 1 in inint and is incremented in onExchange
     * only when the reply map is non-empty.
     */
    private int CurrentPage;

    @SuppressLint("HandlerLeak")
    private Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (msg.obj.toString() != null) {
                        showToast(_activity, msg.obj.toString(), 3000);
                    }
                    break;
                case 2:
                    mAdapter.notifyDataSetChanged();
                    mPTRList.onRefreshComplete();// 下拉停止更新
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setOpenActPostBe(PostBeConstant.DETAIL_HISTORY_00);
        setContentView(R.layout.activity_netvalue_rec);
        inint();
    }

    private void inint() {
        CurrentPage = 1;
        mContext = this;
        title = (TextView) findViewById(R.id.netvalrec_title);
        OtherLL = (LinearLayout) findViewById(R.id.netval_bar_other);
        MonetaryLL = (LinearLayout) findViewById(R.id.netval_bar_monetary);
        dataList = new ArrayList<HashMap<String, String>>();
        fund_code = getIntent().getStringExtra("fund_code");
        // Defaults to true when the extra is absent, which hides the monetary bar and uses the
        // other title; the same flag is passed to the adapter.
        fund_type = getIntent().getBooleanExtra("fund_type", true);
        if (fund_type) {
            MonetaryLL.setVisibility(View.GONE);
            title.setText(getResources().getString(R.string.netval_rec_title_other));
        } else {
            title.setText(getResources().getString(R.string.netval_rec_title_monetary));
            OtherLL.setVisibility(View.GONE);
        }
        mPTRList = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // The adapter is given the same dataList instance that getNetValueData appends to, so
        // notifyDataSetChanged is enough to show newly loaded rows.
        mAdapter = new NetValueRecorderAdapter(mContext, fund_type, dataList);
        mPTRList.setAdapter(mAdapter);
        sendQueryNetValueRecorder(fund_code);
        // Only pulling up from the bottom triggers a refresh, and that refresh loads the next page
        // rather than reloading from the start.
        mPTRList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mPTRList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                sendQueryNetValueRecorder(fund_code);
            }
        });
    }

    /**
     * 发送查询基金净值记录信息请求
     */
    private void sendQueryNetValueRecorder(String fund_code) {
        // Without a connection only a toast is shown; no dialog opens and no request is sent, so
        // onExchange is not reached to stop the pull indicator.
        if (NetWorkCheck.isNetworkConnect(this)) {
            dialogRemind("\u6b63\u5728\u52a0\u8f7d\uff0c\u8bf7\u7a0d\u5019\u3002", false);
            HelperUtils.httptag = 1;

            // 产生时间串
            String sTimeStamp = TimeUtil.getTimeStamp();
            // 散列串
            MD5Hash mMD5 = new MD5Hash();
            // The check value is the MD5 of the fund code, the timestamp and a fixed suffix; the
            // same timestamp is sent as its own parameter so both sides hash identical input.
            String mMD5Valstr = fund_code + sTimeStamp + "selrelia";
            String checkValue = mMD5.getMD5ofStr(mMD5Valstr);

            // 定义请求信息的二维数组
            String[][] ms = new String[4][2];
            ms[0][0] = "fund_code";
            ms[0][1] = fund_code;
            ms[1][0] = "checkvalue";
            ms[1][1] = checkValue;
            ms[2][0] = "timestamp";
            ms[2][1] = sTimeStamp;
            ms[3][0] = "page";
            // Sends the current page number so that successive pulls fetch consecutive pages.
            ms[3][1] = CurrentPage + "";

            String param = getHttpStringNewHttp(ms);

            MyApplication.getInstance().println("reqFundDetailKlineInfo req" + param);
            // 发送请求并置请求标记
            sendAsyncHttpRequest(NetworkManager.FUNDNETVALUE, param, "post", myHandler, 29, 20000);

        } else {
            showToast(_activity, "\u7f51\u7edc\u672a\u8fde\u63a5\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc", 2000);
        }
    }


    /**
     * 应答信息
     */
    @Override
    public void onExchange(HashMap<String, String> map, int index) {

        super.onExchange(map, index);

        // A null or empty map still posts message 2 so the pull indicator stops, but CurrentPage
        // is left unchanged and the next pull retries the same page.
        if (map != null && map.size() != 0) {
            String fundnav = getJsonValue(map, "fundnav");

            getNetValueData(fundnav);

            myHandler.sendEmptyMessage(2);

            CurrentPage++;
        } else {
            myHandler.sendEmptyMessage(2);
        }
        // Closes the loading dialog opened in sendQueryNetValueRecorder, whether or not any data
        // arrived.
        dialogDismiss();
    }

    private void getNetValueData(String fundnav) {
        try {
            // Each element of the fundnav array becomes one row map with six string fields, and
            // optString gives an empty string for any field an element lacks; for example a
            // two-element array appends two rows after the rows already loaded. If the key was
            // missing, fundnav is "", the constructor throws and nothing is added.
            JSONArray jsons = new JSONArray(fundnav);
            if (null != jsons && jsons.length() != 0) {
                for (int j = 0; j < jsons.length(); j++) {
                    JSONObject obj = jsons.optJSONObject(j);
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("date", obj.optString("date"));
                    map.put("nav", obj.optString("nav"));
                    map.put("accm_nav", obj.optString("accm_nav"));
                    map.put("day_price", obj.optString("day_price"));
                    map.put("gain", obj.optString("gain"));
                    map.put("yield", obj.optString("yield"));


                    dataList.add(map);
                }
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Gives callers an empty string rather than null when the map is null or lacks the key.
     */
    private String getJsonValue(HashMap<String, String> map, String key) {
        if (map == null || !map.containsKey(key)) {
            return "";
        }
        return map.get(key);
    }
}
