/*
 * Shows the user's followed funds in a list, and falls back to five recommended funds when none
 * are followed. dowithData reads followed funds from DbDao. If there are none, it builds rows from
 * cached recommendations in the "home_data" preferences, or from fake data. All paths fill the
 * shared dataList, which is handed to MyAttenFundAdapter. fund_flag and the adapter's attention
 * flag record which of the two modes is on screen. Tapping a star writes the attention state to
 * the database and then rebuilds or trims the list, and unfollowing the last fund triggers a
 * network request for recommendations. onCreateView must run before onActivityCreated, because
 * inint needs the views and dbDao.
 */
package com.selrelia.android.tty.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selrelia.android.tty.activity.FundDetailActivity;
import com.selrelia.android.tty.activity.GuideMaskActivity;
import com.selrelia.android.tty.activity.LoginActivity;
import com.selrelia.android.tty.activity.MyAttenAddActivity;
import com.selrelia.android.tty.activity.MyAttenEditActivity;
import com.selrelia.android.tty.activity.R;
import com.selrelia.android.tty.activity.SubscribeActivity;
import com.selrelia.android.tty.adapter.MyAttenFundAdapter;
import com.selrelia.android.tty.db.ConfigUtil;
import com.selrelia.android.tty.db.DbDao;
import com.selrelia.android.tty.db.FundAllInfo;
import com.selrelia.android.tty.entity.CommendFundEntity;
import com.selrelia.android.tty.http.NetWorkCheck;
import com.selrelia.android.tty.http.NetworkManager;
import com.selrelia.android.tty.myinterface.ListItemClickHelp;
import com.selrelia.android.tty.receiver.CoverInstallsReceiver;
import com.selrelia.android.tty.utils.EditTextInputUtils;
import com.selrelia.android.tty.utils.FakeDataUtil;
import com.selrelia.android.tty.utils.FormatUtil;
import com.selrelia.android.tty.utils.HelperUtils;
import com.selrelia.android.tty.http.MD5Hash;
import com.selrelia.android.tty.utils.MyApplication;
import com.selrelia.android.tty.utils.OnClickUtils;
import com.selrelia.android.tty.utils.PostBeConstant;
import com.selrelia.android.tty.utils.SharedPrefUtil;
import com.selrelia.android.tty.utils.TimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的关注页面
 */
public class MyAttentionFragment extends BaseFragment implements
        View.OnClickListener, AdapterView.OnItemClickListener, ListItemClickHelp {

    /**
     * Stays null until inint runs; refreshData uses that to skip reloading before the fragment is
     * set up.
     */
    private MyAttenFundAdapter mAdapter;
    /**
     * One list object reused by every loader, which clear it in place and refill it; the adapter
     * receives it again after each load.
     */
    private ArrayList<HashMap<String, String>> dataList;
    private LinearLayout lyInfo;
    private ImageView imvAdd;
    private TextView tvEdit;
    private ListView lvAtten;
    private Context mContext;
    private MyHandler myHandler;
    /**
     * Is -1 before the first load and after onDestroy, 1 while recommendations are shown, and 2
     * while followed funds are shown; it picks which analytics event item clicks and buys send.
     */
    private int fund_flag = -1;
    private DbDao dbDao;
    private static MyAttentionFragment mFragment;

    /**
     * Lazily creates one shared instance, so repeated calls return the same fragment object.
     */
    public static MyAttentionFragment getInstance() {
        if (null == mFragment) {
            mFragment = new MyAttentionFragment();
        }
        return mFragment;
    }

    /**
     * Reloads from the database without a progress dialog; dowithData dereferences mAdapter, hence
     * the null guard.
     */
    public void refreshData() {
        if (mAdapter != null) {
            dowithData(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // isFristInstall writes its marker as a side effect, so it returns true only once. The
        // receiver flag is reset to -1 either way, so one reinstall signal shows the guide mask
        // once.
        if (isFristInstall() || CoverInstallsReceiver.guideMaskFlag == 1) {// 首次启动应用或覆盖安装
            CoverInstallsReceiver.guideMaskFlag = -1;
            Intent intent = new Intent(getActivity(), GuideMaskActivity.class);
            startActivity(intent);

        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mContext = getActivity().getApplicationContext();

        // The handler is passed to sendAsyncHttpRequest in reqRecommendFunds; request id 24 set
        // there is the case onExchange handles.
        myHandler = new MyHandler(this);

        // Runs after onCreateView has found the views and opened dbDao, both of which inint and
        // dowithData use.
        inint();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mContext = getActivity().getApplicationContext();
        // A new DbDao is opened for each view creation and closed in onDestroy.
        dbDao = new DbDao(mContext, ConfigUtil.DB_NAME, ConfigUtil.FUND_DB_VERSION);
        View view = inflater
                .inflate(R.layout.fragment_myattention, container, false);
        tvEdit = (TextView) view.findViewById(R.id.tv_atten_edit);
        imvAdd = (ImageView) view.findViewById(R.id.iv_atten_add);
        lyInfo = (LinearLayout) view.findViewById(R.id.lyout_atten_info);
        lvAtten = (ListView) view.findViewById(R.id.lv_attention);
        return view;
    }

    /**
     * 初始化
     */
    private void inint() {
        tvEdit.setOnClickListener(this);
        imvAdd.setOnClickListener(this);
        lvAtten.setOnItemClickListener(this);
        mAdapter = new MyAttenFundAdapter(mContext);
        mAdapter.setAttenCallBack(MyAttentionFragment.this);
        mAdapter.setBuyCallBack(MyAttentionFragment.this);
        dowithData(false);
    }

    /**
     * isShowPd only controls whether the progress dialog is shown; dialogDismiss runs in both
     * branches regardless.
     */
    private void dowithData(boolean isShowPd) {
        if (isShowPd) {
            dialogRemind("正在加载我的关注信息，请稍候。", true);
        }
        List<FundAllInfo> list = dbDao.queryAttentionFundInfoList();
        // No followed funds: show recommendations with the reminder panel visible and the edit
        // button hidden, since there is nothing to edit.
        if (isListEmpty(list)) {
            fund_flag = 1;
            getLocalMessage();
            mAdapter.setData(dataList);
            lvAtten.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
            setRemindInfo(true);
            setEditTextVisible(false);
            dialogDismiss();
        } else {// reset data by attention state == 1
            // Followed funds exist: show them, hide the reminder panel and show the edit button.
            fund_flag = 2;
            getFundDataFromDb(list);
            mAdapter.setData(dataList);
            lvAtten.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
            setRemindInfo(false);
            setEditTextVisible(true);
            dialogDismiss();
        }
    }

    /**
     * 获取网络可能超时的情况下显示的本地数据
     */
    private void getLocalMessage() {
        SharedPrefUtil spUtl = new SharedPrefUtil(mContext, "home_data");
        if (null == dataList) {
            dataList = new ArrayList<HashMap<String, String>>();
        } else {
            // Clears the existing list in place instead of replacing it, so the same object keeps
            // being used.
            dataList.removeAll(dataList);
        }
        CommendFundEntity fund;
        // Always produces exactly five rows. Index i is the key suffix "commend0" to "commend4"
        // and also the argument for fake data when that key is missing or empty.
        for (int i = 0; i < 5; i++) {
            HashMap<String, String> map = new HashMap<String, String>();
            String serial = spUtl.getSharedStr("commend" + i, null);
            if (TextUtils.isEmpty(serial)) {
                fund = FakeDataUtil.createFakeData(i);
            } else {
                fund = CommendFundEntity.deSerialization(serial);
            }
            map.put("date", fund.getDate());
            map.put("fund_alias", fund.getFund_alias());
            map.put("fund_code", fund.getFund_code());
            map.put("fund_type", fund.getFund_type());
            map.put("fund_6month", fund.getSix_month());
            map.put("fund_3month", fund.getThree_month());
            map.put("week_rose", fund.getWeek_rose());
            map.put("one_of_ten_thousand_income",
                    fund.getOne_of_ten_thousand_income());
            // Concatenating with "" turns the net worth value into text whatever its type.
            map.put("fund_nav", fund.getNet_worth() + "");
            // Recommended rows all get the same fixed sale state, as jsonParserFund also does.
            map.put("sall_state", "95");
            dataList.add(map);
        }
        // Marks the adapter as showing unfollowed funds; dowithAtten reads this flag to choose
        // between following and unfollowing.
        mAdapter.setAttention(false);
    }

    @Override
    public void onExchange(HashMap<String, String> jsonData, int netNumber) {
        dialogDismiss();
        // Only id 24, the recommendation request, is handled. A parse that yields no rows leaves
        // the current display untouched.
        switch (netNumber) {
            case 24:
                dataList = jsonParserFund(jsonData);
                if (!isListEmpty(dataList)) {
                    mAdapter.setData(dataList);
                    lvAtten.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                    setRemindInfo(true);
                    setEditTextVisible(false);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_atten_edit:// 编辑
                // Guards against a fast second tap opening the screen twice.
                if (!OnClickUtils.isFastDoubleClick()) {// 防止重复点击
                    sendPostbe(PostBeConstant.ATTENTION_04);
                    Intent edit = new Intent(mContext, MyAttenEditActivity.class);
                    // Request code 20 is not checked on return; onActivityResult reloads only when
                    // the launched screen sets result code 20.
                    startActivityForResult(edit, 20);
                }
                break;
            case R.id.iv_atten_add:// 添加关注
                if (!OnClickUtils.isFastDoubleClick()) {
                    sendPostbe(PostBeConstant.ATTENTION_01);
                    Intent add = new Intent(mContext, MyAttenAddActivity.class);
                    startActivityForResult(add, 20);
                }
                break;
        }
    }

    // 点击listViewitem事件
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The row is read through the adapter at the tapped position. The event is ATTENTION_08
        // when recommendations are shown and ATTENTION_02 otherwise.
        String fund_code = ((HashMap<String, String>) mAdapter
                .getItem(position)).get("fund_code");
        sendPostbe(
                fund_flag == 1 ? PostBeConstant.ATTENTION_08
                        : PostBeConstant.ATTENTION_02,
                new String[][]{new String[]{"fund_code", fund_code}});
        Intent fundDetail = new Intent(mContext, FundDetailActivity.class);
        fundDetail.putExtra("fund_code", fund_code);
        startActivityForResult(fundDetail, 20);
    }

    /**
     * 发送网络请求获取推荐基金
     */
    private void reqRecommendFunds() {
        // Offline, only a toast is shown and no request is made, so the list stays empty after the
        // last fund is unfollowed.
        if (!NetWorkCheck.isNetworkConnect(mContext)) {
            Toast.makeText(mContext, "网络未连接,请检查网络", Toast.LENGTH_SHORT).show();
        } else {
            HelperUtils.httptag = 1;
            // The check value is the MD5 of the timestamp followed by a fixed suffix. Both pairs
            // are turned into the request body by getHttpString.
            String timestamp = TimeUtil.getTimeStamp();
            String[][] array = new String[2][2];
            array[0][0] = "checkvalue";
            MD5Hash md5 = new MD5Hash();
            array[0][1] = md5.getMD5ofStr(timestamp + "SALT_PLACEHOLDER");
            array[1][0] = "timestamp";
            array[1][1] = timestamp;
            String reqStr = getHttpString(array);
            sendAsyncHttpRequest(NetworkManager.HOME_FUNDS, reqStr, "post", myHandler,
                    24, mContext);
        }
    }

    /**
     * 从数据库获取数据
     */
    private ArrayList<HashMap<String, String>> getFundDataFromDb(
            List<FundAllInfo> list) {
        // Cleared in place like in getLocalMessage, so stale rows from the other mode never
        // remain.
        if (null == dataList) {
            dataList = new ArrayList<HashMap<String, String>>();
        } else {
            dataList.removeAll(dataList);
        }
        for (int i = 0; i < list.size(); i++) {
            HashMap<String, String> map = new HashMap<String, String>();
            // The stored date is numeric digits. For an eight-digit value this yields the first
            // four digits, a dash, the next two, a dash, then the rest; fewer than six digits
            // would make substring throw.
            String date = "" + list.get(i).getDate();
            String dateStr = date.substring(0, 4) + "-" + date.substring(4, 6)
                    + "-" + date.substring(6);
            map.put("date", dateStr);
            map.put("fund_alias", list.get(i).getFund_alias());
            map.put("fund_code", list.get(i).getFund_code());
            map.put("fund_type", list.get(i).getFund_type());
            // Half-year, quarter and weekly rises go through two-decimal formatting with a percent
            // sign appended; income per ten thousand uses four decimals.
            String sixMon = FormatUtil.StringFormatWith2Decimal(""
                    + list.get(i).getHalf_year_rose())
                    + "%";
            String thrMon = FormatUtil.StringFormatWith2Decimal(""
                    + list.get(i).getQuater_rose())
                    + "%";

            map.put("fund_6month", sixMon);
            map.put("fund_3month", thrMon);
            map.put("fund_nav", "" + list.get(i).getNet_worth());
            String gain = FormatUtil.StringFormatWith4Decimal(""
                    + list.get(i).getOne_of_ten_thousand_income());
            String yield = FormatUtil.StringFormatWith2Decimal(""
                    + list.get(i).getWeek_rose())
                    + "%";
            map.put("one_of_ten_thousand_income", gain);
            map.put("week_rose", yield);
            map.put("sall_state", list.get(i).getSall_state());
            dataList.add(map);
        }

        // Tells the adapter these rows are followed funds, so a star tap unfollows them.
        mAdapter.setAttention(true);
        return dataList;
    }

    private ArrayList<HashMap<String, String>> jsonParserFund(
            HashMap<String, String> jsonData) {
        // Also dismissed in onExchange before this is called; calling it twice covers other
        // callers.
        dialogDismiss();
        JSONArray jsonArr;
        try {
            if (null == dataList) {
                dataList = new ArrayList<HashMap<String, String>>();
            } else {
                dataList.removeAll(dataList);
            }
            // Reads the "fundlist" array from the response map. A JSONException is only printed,
            // and the cleared or partly filled list is still returned; onExchange shows it only
            // when it is non-empty.
            jsonArr = new JSONArray(jsonData.get("fundlist"));
            for (int i = 0; i < jsonArr.length(); i++) {
                HashMap<String, String> map = new HashMap<String, String>();
                JSONObject jsonObj = jsonArr.optJSONObject(i);
                map.put("fund_alias", jsonObj.optString("fund_alias"));
                String date = jsonObj.optString("date");
                // Same date layout as in getFundDataFromDb, applied to the response string.
                String dateStr = date.substring(0, 4) + "-"
                        + date.substring(4, 6) + "-" + date.substring(6);
                map.put("date", dateStr);
                map.put("fund_type", jsonObj.optString("fund_type"));
                map.put("fund_code", jsonObj.optString("fund_code"));
                String sixMon = FormatUtil.StringFormatWith2Decimal(jsonObj
                        .optString("ht_TotalReturn6Month")) + "%";
                String thrMon = FormatUtil.StringFormatWith2Decimal(jsonObj
                        .optString("ht_TotalReturn3Month")) + "%";
                map.put("fund_6month", sixMon);
                map.put("fund_3month", thrMon);
                map.put("fund_nav", jsonObj.optString("nav"));
                String gain = FormatUtil.StringFormatWith4Decimal(jsonObj
                        .optString("gain"));
                String yield = FormatUtil.StringFormatWith2Decimal(jsonObj
                        .optString("yield")) + "%";
                map.put("one_of_ten_thousand_income", gain);
                map.put("week_rose", yield);
                map.put("sall_state", "95");
                dataList.add(map);
            }
            mAdapter.setAttention(false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return dataList;
    }

    /**
     * Returns true only when no "isFirst" value is stored yet, and stores 1 immediately, so every
     * later call returns false.
     */
    private boolean isFristInstall() {
        SharedPrefUtil sPrefUtil = new SharedPrefUtil(getActivity(), "data");
        // 之前没有存储数据，为-1，说明是第一次安装
        int isFirst = sPrefUtil.getSharedInt("isFirst", -1);
        if (isFirst == -1) {// 首次安装，缓存一个字段用以控制引导页面
            sPrefUtil.setSharedInt("isFirst", 1);
            return true;
        }

        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code matters; any launched screen returning 20 triggers a reload from
        // the database.
        if (20 == resultCode) {
            dowithData(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MyApplication.getInstance().println(
                "MyAttentionFragment: ondestroy>>>>>>>");
        if (dbDao != null) {
            dbDao.close();
        }
        // Resets the mode so a later item click or buy does not use a stale value.
        fund_flag = -1;
    }

    private boolean isListEmpty(@SuppressWarnings("rawtypes") List list) {
        if (null == list) {
            return true;
        }
        if (list.size() == 0) {
            return true;
        }
        return false;
    }

    /**
     * 转换string型的数字为保留四位小数的字符串
     */
    @Override
    protected String StringFormatWith4Decimal(String value) {
        StringBuffer sb = new StringBuffer();
        String s;
        if (value == null || !value.contains(".")) {
            s = value + ".0000";
            return s;
        } else {
            String[] array = value.split("\\.");
            sb.append(array[0] + ".");
            if (array[1].length() == 1)
                s = sb.append(array[1] + "000").toString();
            else if (array[1].length() == 2)
                s = sb.append(array[1] + "00").toString();
            else if (array[1].length() == 3)
                s = sb.append(array[1] + "0").toString();
            else if (array[1].length() == 4)
                s = sb.append(array[1]).toString();
            else
                s = sb.append(array[1].substring(0, 4)).toString();
            return s;
        }
    }

    @Override
    public void onClick(View item, int position, long id, boolean isClick) {
        if (id == R.id.imv_item_attention) {// 关注
            dowithAtten(position, item);
        } else if (id == R.id.btn_item_buy) {// 购买
            buyFund(position);
        }
    }

    private void dowithAtten(int position, View item) {
        ImageView ivStar = (ImageView) item;
        // Offline, the star is disabled and neither the database nor the list changes.
        if (!NetWorkCheck.isNetworkConnect(mContext)) {
            ivStar.setEnabled(false);
        } else {
            ivStar.setEnabled(true);
            String fund_code = mAdapter.getDataList().get(position).get("fund_code");
            // 先更新数据库
            if (!mAdapter.getAttention()) {// 若为关注
                mAdapter.setAttention(true);
                updateAttentionState(fund_code, 1);
                // 重新从数据库去取数据展示
                List<FundAllInfo> list = dbDao.queryAttentionFundInfoList();
                getFundDataFromDb(list);
                mAdapter.setData(dataList);
                mAdapter.notifyDataSetChanged();
                setRemindInfo(false);
                setEditTextVisible(true);
            } else {
                // The row is removed locally at the tapped position rather than reloaded. When the
                // last one goes, recommendations are fetched and shown later by onExchange.
                updateAttentionState(fund_code, 0);
                dataList.remove(position);
                mAdapter.setData(dataList);
                mAdapter.notifyDataSetChanged();
                if (dataList.size() == 0) {
                    reqRecommendFunds();
                }
            }
        }
    }

    private void buyFund(int position) {
        if (!NetWorkCheck.isNetworkConnect(mContext)) {
            Toast.makeText(mContext, "网络未连接,请检查网络", Toast.LENGTH_SHORT).show();
        } else {
            Intent intent;
            // Row values come from the adapter's own list at the tapped position, which
            // dowithAtten also relies on.
            String fund_code = mAdapter.getDataList().get(position).get("fund_code");
            String fund_name = mAdapter.getDataList().get(position).get("fund_alias").trim();
            String fund_nav = mAdapter.getDataList().get(position).get("fund_nav");
            MyApplication.getInstance().println("fund_name  " + fund_name);
            // Logged-in users go straight to SubscribeActivity. Otherwise LoginActivity receives
            // the same three extras plus intent_flag 12.
            if (HelperUtils.getInstance().isIs_login_ok()) {// 已经登录
                intent = new Intent(mContext, SubscribeActivity.class);

                intent.putExtra("fund_name", fund_name);
                intent.putExtra("fund_code", fund_code);
                // The net value is passed padded or truncated to four decimals by
                // StringFormatWith4Decimal.
                intent.putExtra("fund_netval", StringFormatWith4Decimal(fund_nav));
            } else {// 未登录
                intent = new Intent(mContext, LoginActivity.class);
                intent.putExtra("fund_name", fund_name);
                intent.putExtra("fund_code", fund_code);
                intent.putExtra("fund_netval", StringFormatWith4Decimal(fund_nav));
                intent.putExtra("intent_flag", 12);

            }
            // Sends ATTENTION_09 in recommendation mode and ATTENTION_03 otherwise, with the fund
            // code attached.
            sendPostbe(
                    fund_flag == 1 ? PostBeConstant.ATTENTION_09
                            : PostBeConstant.ATTENTION_03,
                    new String[][]{new String[]{"fund_code", fund_code}});
            startActivity(intent);
        }
    }

    /**
     * 更新关注状态
     */
    private void updateAttentionState(String fund_code, int attentionState) {
        // An empty code is ignored; valid codes are written to the fixed table
        // "fund_key_list_table".
        if (EditTextInputUtils.isEmpty(fund_code)) {
            return;
        }
        if (dbDao != null) {
            dbDao.updateAttentionState("fund_key_list_table", fund_code,
                    attentionState);
        }

    }

    /**
     * The reminder panel is visible only while recommendations are shown; the null check covers
     * calls before the view exists.
     */
    private void setRemindInfo(boolean isShow) {
        if (lyInfo != null) {
            if (isShow) {
                lyInfo.setVisibility(View.VISIBLE);
            } else {
                lyInfo.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The edit button is shown only when followed funds are listed.
     */
    private void setEditTextVisible(boolean isShow) {
        if (tvEdit != null) {
            if (isShow) {
                tvEdit.setVisibility(View.VISIBLE);
            } else {
                tvEdit.setVisibility(View.GONE);
            }
        }
    }

}
