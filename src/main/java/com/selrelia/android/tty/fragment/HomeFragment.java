/*
 * Drives the home screen: a header with an ad image and the Shanghai and Shenzhen index quotes,
 * above a pull-to-refresh list of recommended funds. onCreateView binds the views.
 * onActivityCreated then opens the fund database, shows the ad, restores the last saved quotes and
 * funds from shared preferences, asks the server for fresh funds and starts requestThread, which
 * asks for index quotes every 15 seconds until onPause stops it. Replies are handled in
 * onExchange, which routes tag 4 to the index parser and tag 5 to the fund parser, the same tags
 * the two requests are sent with. The parsers repaint the views and keep shRise, szRise and
 * commendList current so that saveMessage can store them for the next start.
 */
package com.selrelia.android.tty.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.selrelia.android.tty.activity.FundDetailActivity;
import com.selrelia.android.tty.activity.LaunchActivity;
import com.selrelia.android.tty.activity.R;
import com.selrelia.android.tty.activity.SearchActivity;
import com.selrelia.android.tty.activity.WebviewActivity;
import com.selrelia.android.tty.adapter.CommendFundAdapter;
import com.selrelia.android.tty.db.ConfigUtil;
import com.selrelia.android.tty.db.DbDao;
import com.selrelia.android.tty.entity.CommendFundEntity;
import com.selrelia.android.tty.http.NetWorkCheck;
import com.selrelia.android.tty.http.NetworkManager;
import com.selrelia.android.tty.service.AdDownloadService;
import com.selrelia.android.tty.utils.BitmapUtil;
import com.selrelia.android.tty.utils.FakeDataUtil;
import com.selrelia.android.tty.utils.FormatUtil;
import com.selrelia.android.tty.utils.HelperUtils;
import com.selrelia.android.tty.http.MD5Hash;
import com.selrelia.android.tty.utils.SharedPrefUtil;
import com.selrelia.android.tty.utils.TimeUtil;
import com.selrelia.android.tty.view.AutoTextView;
import com.selrelia.android.tty.view.RefreshListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主界面Fragment
 * 
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener
{
    public static final int DRAWER_CLOSE = -1;
    /**
     * Passed to mCallback.onInterchange when the menu icon is tapped.
     */
    public static final int DRAWER_OPEN = 1;
    /**
     * The one instance handed out by getInstance; field values set during one start of the
     * fragment remain for the next start that reuses it.
     */
    private static HomeFragment mFragment;
    
    private RefreshListView rlvCommendList;
    private CommendFundAdapter adapter;
    private List<CommendFundEntity> commendList;
    private DbDao db;
    private Bitmap bitmap;
    private ImageView ivSearch;
    private ImageView ivAd;
    private MyHandler myHandler;
    private AutoTextView atvSh;
    private AutoTextView atvSz;
    private ImageView ivArrowSh;
    private ImageView ivArrowSz;
    private ImageView ivMenu;
    private Context mContext;
    /**
     * Last quote text shown for Shanghai; it starts null, so the first reply always takes one of
     * the colour branches in jsonParserStock.
     */
    private String lastIndexValSh;
    private String lastIndexValSz;
    /**
     * Trend code for the Shanghai quote: 0 when the last rate had no minus sign and was not 0.00%,
     * 1 when it contained a minus, 2 when it was exactly 0.00%, and -1 before any such rate was
     * seen; getLocalMessage maps each code back to an arrow and text colour.
     */
    private int shRise = -1;
    /**
     * Same codes for the Shenzhen quote.
     */
    private int szRise = -1;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static HomeFragment getInstance()
    {
        if (mFragment == null)
        {
            mFragment = new HomeFragment();
        }
        return mFragment;
    }
    
    /**
     * 将所需保存数据存储到本地
     */
    public void saveMessage()
    {
        // Called after each fully parsed fund reply; it writes the same keys getLocalMessage
        // reads, so the two must change together. A list of more than five funds also writes slots
        // past commend4, which getLocalMessage never reads.
        SharedPrefUtil spUtl = new SharedPrefUtil(mContext, "home_data");
        spUtl.setSharedInt("sh_rise", shRise);
        spUtl.setSharedInt("sz_rise", szRise);
        spUtl.setSharedStr("sh_value", atvSh.getText());
        spUtl.setSharedStr("sz_value", atvSz.getText());
        // Keys are written as "commend0" to "commendN-1" for however many funds the list holds,
        // and the slots above them up to 4, which getLocalMessage() reads back, are emptied.
        for (int i = 0; i < commendList.size(); i++)
        {
            spUtl.setSharedStr("commend" + i, CommendFundEntity.serialize(commendList.get(i)));
        }
        for (int i = commendList.size(); i < 5; i++)
        {
            spUtl.setSharedStr("commend" + i, null);
        }
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        // Both fields exist only after onActivityCreated(), which also starts polling.
        if (db != null && commendList != null)
        {
            for (int i = 0; i < commendList.size(); i++)
            {
                boolean atten;
                try
                {
                    // Attention flags are re-read from the database for every fund so the list
                    // matches the stored state each time the fragment resumes; a failure on one
                    // fund is printed and the loop moves on to the next.
                    atten = db.isAttention(commendList.get(i).getFund_code());
                    commendList.get(i).setAttention(atten);
                    rlvCommendList.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            // Restarts index polling, which onPause() stopped; on the first resume the loop that
            // onActivityCreated() posted is replaced, so one loop runs.
            myHandler.removeCallbacks(requestThread);
            myHandler.post(requestThread);
        }
    }
    
    /**
     * 从本地获取数据
     */
    private void getLocalMessage()
    {
        // Restores the header and list from the home_data preferences written by saveMessage,
        // falling back to defaults when nothing has been saved.
        SharedPrefUtil spUtl = new SharedPrefUtil(mContext, "home_data");
        // A missing sh_rise key gives -1, which shows black text with no arrow; codes 0, 1 and 2
        // pick the orange arrow, green arrow and flat icon with matching text colours, and any
        // other stored value leaves the views as they were.
        shRise = spUtl.getSharedInt("sh_rise", -1);
        if (shRise == 0)
        {
            ivArrowSh.setImageResource(R.drawable.arrow_home_org);
            atvSh.setTextColor(getResources().getColor(R.color.tty_orange));
        }
        else if (shRise == 1)
        {
            ivArrowSh.setImageResource(R.drawable.arrow_home_green);
            atvSh.setTextColor(getResources().getColor(R.color.pie_green));
        }
        else if (shRise == 2)
        {
            ivArrowSh.setImageResource(R.drawable.pingheng);
            atvSh.setTextColor(getResources().getColor(R.color.edittxt_deep_gray));
        }
        else if (shRise == -1)
        {
            atvSh.setTextColor(Color.BLACK);
            ivArrowSh.setImageResource(0);
        }
        // The quote text defaults to "- -" when nothing has been saved yet.
        atvSh.setText(spUtl.getSharedStr("sh_value", "- -"));
        // Shenzhen uses the same codes and defaults.
        szRise = spUtl.getSharedInt("sz_rise", -1);
        if (szRise == 0)
        {
            ivArrowSz.setImageResource(R.drawable.arrow_home_org);
            atvSz.setTextColor(getResources().getColor(R.color.tty_orange));
        }
        else if (szRise == 1)
        {
            ivArrowSz.setImageResource(R.drawable.arrow_home_green);
            atvSz.setTextColor(getResources().getColor(R.color.pie_green));
        }
        else if (szRise == 2)
        {
            ivArrowSz.setImageResource(R.drawable.pingheng);
            atvSz.setTextColor(getResources().getColor(R.color.edittxt_deep_gray));
        }
        else if (szRise == -1)
        {
            atvSz.setTextColor(Color.BLACK);
            ivArrowSz.setImageResource(0);
        }
        atvSz.setText(spUtl.getSharedStr("sz_value", "- -"));
        // The cached funds replace the list an earlier start left in this shared fragment.
        commendList = new ArrayList<CommendFundEntity>();
        // Exactly five rows are built: each slot from commend0 to commend4 that is empty or fails
        // to deserialize is filled with FakeDataUtil data for that index. For example, after a
        // fund reply holding three funds, slots 3 and 4 were cleared, so rows 3 and 4 come from
        // createFakeData(3) and createFakeData(4).
        for (int i = 0; i < 5; i++)
        {
            CommendFundEntity fundEntity;
            String serial = spUtl.getSharedStr("commend" + i, null);
            fundEntity = CommendFundEntity.deSerialization(serial);
            CommendFundEntity fund;
            if (TextUtils.isEmpty(serial) || fundEntity == null)
            {
                fund = FakeDataUtil.createFakeData(i);
            }
            else
            {
                fund = fundEntity;
            }
            commendList.add(fund);
        }
        // The loop above always adds five rows, so a new adapter over the restored list is set
        // here on every start.
        if (commendList != null && commendList.size() != 0)
        {
            adapter = new CommendFundAdapter(mContext, commendList, db);
            rlvCommendList.setAdapter(adapter);
        }
    }
    
    @Override
    public void onExchange(HashMap<String, String> jsonData, int netNumber)
    {
        // The tags match those passed to sendAsyncHttpRequest: 4 from requestThread for index
        // quotes, 5 from reqRecommendFunds for funds. Any other tag is ignored.
        switch (netNumber)
        {
            case 4:
                jsonParserStock(jsonData);
                break;
            case 5:
                jsonParserFund(jsonData);
                break;
            
            default:
                break;
        }
    }
    
    /**
     * 解析推荐基金
     */
    private void jsonParserFund(HashMap<String, String> jsonData)
    {
        // The pull-to-refresh indicator is ended before parsing, so it also stops when the reply
        // fails to parse.
        rlvCommendList.onRefreshComplete();
        // A fresh list replaces the old one once it has parsed, together with the adapter's, so the
        // item click handler, which reads commendList, sees the rows shown.
        List<CommendFundEntity> parsed = new ArrayList<CommendFundEntity>();
        try
        {
            
            // If fundlist does not parse as a JSON array, the JSONException is printed and the
            // list, adapter and saved data stay as they were.
            JSONArray jsonArr = new JSONArray(jsonData.get("fundlist"));
            for (int i = 0; i < jsonArr.length(); i++)
            {
                JSONObject jsonObj = jsonArr.optJSONObject(i);
                // optString gives an empty string for a missing key, so a field is left blank
                // rather than failing; the attention flag comes from the local database, not from
                // the reply.
                boolean atten = db.isAttention(jsonObj.optString("fund_code"));
                CommendFundEntity entity = new CommendFundEntity();
                entity.setFund_alias(jsonObj.optString("fund_alias").trim());
                entity.setFund_code(jsonObj.optString("fund_code"));
                entity.setFund_type(jsonObj.optString("fund_type"));
                String date = jsonObj.optString("date");
                // "yyyyMMdd" becomes "yyyy-MM-dd"; any other form is shown as it came.
                date = FormatUtil.DateDiv(date);
                entity.setDate(date);
                entity.setNet_worth(FormatUtil.StringFormatWith4Decimal(jsonObj.optString("nav")));
                // Return and yield figures are rounded to two decimals by FormatUtil and given a
                // percent sign, while nav and gain keep four decimals with no sign.
                entity.setSix_month(FormatUtil.StringFormatWith2Decimal(jsonObj.optString("ht_TotalReturn6Month")) + "%");
                entity.setThree_month(FormatUtil.StringFormatWith2Decimal(jsonObj.optString("ht_TotalReturn3Month")) + "%");
                entity.setWeek_rose(FormatUtil.StringFormatWith2Decimal(jsonObj.optString("yield")) + "%");
                entity.setOne_of_ten_thousand_income(FormatUtil.StringFormatWith4Decimal(jsonObj.optString("gain")));
                entity.setAttention(atten);
                parsed.add(entity);
            }
            commendList = parsed;
            
            if (adapter != null)
            {
                // The adapter set by getLocalMessage is reused and handed the new list; a new one
                // is built only when none exists.
                adapter.refreshList(commendList);
            }
            else
            {
                adapter = new CommendFundAdapter(mContext, commendList, db);
                rlvCommendList.setAdapter(adapter);
            }
            // Saved only after a full parse, so a reply that fails to parse never overwrites the
            // cache. An empty fundlist empties commendList and clears all five slots, so the next
            // start shows five fake rows.
            saveMessage();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * 解析大盘指数
     */
    private void jsonParserStock(HashMap<String, String> jsonData)
    {
        try
        {
            // Only entries whose index_code is sh000001 or sz399001 are used; any other entry in
            // the array is skipped.
            JSONArray jsonArr = new JSONArray(jsonData.get("index"));
            for (int i = 0; i < jsonArr.length(); i++)
            {
                JSONObject jsonObj = jsonArr.getJSONObject(i);
                if ("sh000001".equals(jsonObj.optString("index_code")))
                {
                    // The shown text is the index value, rounded to two decimals by FormatUtil,
                    // then two spaces and the rate as sent, for example "3000.50  -1.20%".
                    String value = FormatUtil.StringFormatWith2Decimal(jsonObj.optString("index_value")) + "  ";
                    String rate = jsonObj.optString("index_rate");
                    value += rate;
                    atvSh.setText(value);
                    // An unchanged text stops the animation and keeps the colour, arrow and shRise
                    // from the last change.
                    if (value.equals(lastIndexValSh))
                    {
                        atvSh.stopAnim();
                    }
                    else if ("-".equals(rate))
                    {
                        // A bare "-" rate gets grey text but keeps the old arrow and shRise. It is
                        // tested before the contains check below, which would otherwise count it
                        // as a fall.
                        atvSh.setTextColor(getResources().getColor(R.color.home_txt_gray));
                    }
                    else if (rate.contains("-"))
                    {
                        // Any other rate containing a minus sign, such as "-1.20%", sets code 1
                        // with the green arrow and the downToNext animation.
                        shRise = 1;
                        ivArrowSh.setImageResource(R.drawable.arrow_home_green);
                        atvSh.setTextColor(getResources().getColor(R.color.pie_green));
                        atvSh.downToNext();
                    }
                    else if ("0.00%".equals(rate))
                    {
                        // Only the exact text "0.00%" counts as flat; every other rate without a
                        // minus sign, such as "1.05%", takes the branch below and sets code 0.
                        shRise = 2;
                        ivArrowSh.setImageResource(R.drawable.pingheng);
                        atvSh.setTextColor(getResources().getColor(R.color.edittxt_gray));
                    }
                    else
                    {
                        shRise = 0;
                        ivArrowSh.setImageResource(R.drawable.arrow_home_org);
                        atvSh.setTextColor(getResources().getColor(R.color.tty_orange));
                        atvSh.upToNext();
                    }
                    // Stored after every update so the next poll can tell whether the quote
                    // changed.
                    lastIndexValSh = value;
                }
                else if ("sz399001".equals(jsonObj.optString("index_code")))
                {
                    String value = FormatUtil.StringFormatWith2Decimal(jsonObj.optString("index_value")) + "  ";
                    String rate = jsonObj.optString("index_rate");
                    value += rate;
                    atvSz.setText(value);
                    // The Shenzhen index follows the same rules as Shanghai.
                    if (value.equals(lastIndexValSz))
                    {
                        atvSz.stopAnim();
                    }
                    else if ("-".equals(rate))
                    {
                        atvSz.setTextColor(getResources().getColor(R.color.home_txt_gray));
                    }
                    else if (rate.contains("-"))
                    {
                        szRise = 1;
                        ivArrowSz.setImageResource(R.drawable.arrow_home_green);
                        atvSz.setTextColor(getResources().getColor(R.color.pie_green));
                        atvSz.downToNext();
                    }
                    else if ("0.00%".equals(rate))
                    {
                        szRise = 2;
                        ivArrowSz.setImageResource(R.drawable.pingheng);
                        atvSz.setTextColor(getResources().getColor(R.color.edittxt_gray));
                    }
                    else
                    {
                        szRise = 0;
                        ivArrowSz.setImageResource(R.drawable.arrow_home_org);
                        atvSz.setTextColor(getResources().getColor(R.color.tty_orange));
                        atvSz.upToNext();
                    }
                    lastIndexValSz = value;
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // mContext is the application context, used for the database, preferences, network checks,
        // the ad service and every intent this fragment starts.
        mContext = getActivity().getApplicationContext();
        db = new DbDao(mContext, ConfigUtil.DB_NAME, ConfigUtil.FUND_DB_VERSION);
        myHandler = new MyHandler(this);
        viewsSetting();
        // Order matters: getLocalMessage needs the views bound in onCreateView and the db created
        // above, because it builds the adapter with db.
        getLocalMessage();
        // Fresh funds are requested only when online, and the cached or fake rows stay otherwise.
        // Index polling starts either way, so an offline start still gets the offline toast from
        // requestThread.
        if (NetWorkCheck.isNetworkConnect(mContext))
        {
            reqRecommendFunds();
        }
        myHandler.post(requestThread);
    }
    
    /**
     * 控件设置 
     */
    private void viewsSetting()
    {
        // When LaunchActivity.adExpired is set or no image is cached in adv_data, the bundled
        // image is shown, AdDownloadService is started and the ad gets no click handler.
        final SharedPrefUtil helper = new SharedPrefUtil(mContext, "adv_data");
        String base64 = helper.getSharedStr("img_base64", null);
        if (LaunchActivity.adExpired || TextUtils.isEmpty(base64))
        {
            ivAd.setImageResource(R.drawable.bg_home_ad);
            Intent service = new Intent(mContext, AdDownloadService.class);
            mContext.startService(service);
        }
        else
        {
            // The decoded bitmap is kept in a field so that onDestroy can recycle it.
            bitmap = BitmapUtil.base64DecodeBitmap(base64);
            ivAd.setImageBitmap(bitmap);
            ivAd.setScaleType(ImageView.ScaleType.FIT_XY);
            ivAd.setOnClickListener(new View.OnClickListener()
            {
                
                @Override
                public void onClick(View v)
                {
                    // click_url is read at tap time, so a value stored after this view was set up
                    // is still used; an empty value makes the tap do nothing.
                    String clickUrl = helper.getSharedStr("click_url", null);
                    if (!TextUtils.isEmpty(clickUrl))
                    {
                        Intent intent = new Intent(mContext, WebviewActivity.class);
                        intent.putExtra("click_url", clickUrl);
                        startActivity(intent);
                    }
                }
            });
        }
        rlvCommendList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // position 0 is the list header
                int secId = position - 1;
                // A tap on the header maps to -1 and is ignored.
                if (secId >= 0)
                {
                    Intent intent = new Intent(mContext, FundDetailActivity.class);
                    // commendList is read at tap time, so it follows the latest list set by
                    // jsonParserFund or getLocalMessage.
                    intent.putExtra("fund_code", commendList.get(secId).getFund_code());
                    startActivity(intent);
                }
            }
        });
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // The ad bitmap is recycled and the database closed here, matching their creation in
        // viewsSetting and onActivityCreated.
        if (bitmap != null)
        {
            bitmap.recycle();
            bitmap = null;
        }
        if (db != null)
        {
            db.close();
        }
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
        // Stops index polling while the fragment is paused; onResume posts it again.
        myHandler.removeCallbacks(requestThread);
    }
    
    /**
     * 请求推荐基金数据
     */
    private void reqRecommendFunds()
    {
        HelperUtils.httptag = 1;
        // The request carries a timestamp and checkvalue, the MD5 of that timestamp followed by a
        // fixed suffix, as two name and value pairs. getHttpString turns the pairs into the
        // request string, and the reply is handled under tag 5.
        String timestamp = TimeUtil.getTimeStamp();
        MD5Hash md5 = new MD5Hash();
        String[][] array = new String[2][2];
        array[0][0] = "checkvalue";
        array[0][1] = md5.getMD5ofStr(timestamp + "CHECKVALUE_SALT");
        array[1][0] = "timestamp";
        array[1][1] = timestamp;
        String reqStr = getHttpString(array);
        sendAsyncHttpRequest(NetworkManager.HOME_FUNDS, reqStr, "post", myHandler, 5, mContext);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_homepge, container, false);
        ivSearch = (ImageView) v.findViewById(R.id.iv_home_search);
        ivMenu = (ImageView) v.findViewById(R.id.iv_home_menu);
        View header = v.findViewById(R.id.ly_home_header);
        rlvCommendList = (RefreshListView) v.findViewById(R.id.rlv_home_list);
        rlvCommendList.setonRefreshListener(new RefreshListView.OnRefreshListener()
        {
            
            @Override
            public void onRefresh(int tag)
            {
                // Pull-to-refresh reloads the funds when online. Offline it ends the refresh at
                // once, because no reply will arrive for jsonParserFund to end it.
                if (NetWorkCheck.isNetworkConnect(mContext))
                {
                    reqRecommendFunds();
                }
                else
                {
                    rlvCommendList.onRefreshComplete();
                }
            }
            
            @Override
            public void onMyScrollStateChanged(AbsListView view, int scrollState, int tag)
            {
            }
            
            @Override
            public void onMyScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int tag)
            {
            }
        });
        // The ad and index views are looked up in the header view rather than in the root layout.
        initViews(header);
        ivMenu.setOnClickListener(this);
        ivSearch.setOnClickListener(this);
        return v;
    }
    
    private void initViews(View v)
    {
        ivAd = (ImageView) v.findViewById(R.id.iv_home_ad);
        atvSh = (AutoTextView) v.findViewById(R.id.atv_home_sh);
        atvSz = (AutoTextView) v.findViewById(R.id.atv_home_sz);
        ivArrowSh = (ImageView) v.findViewById(R.id.iv_home_arrowsh);
        ivArrowSz = (ImageView) v.findViewById(R.id.iv_home_arrowsz);
    }
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.iv_home_menu:
                // The menu tap asks the host through mCallback to open the drawer; with no
                // callback set the tap does nothing.
                if (mCallback != null)
                {
                    mCallback.onInterchange(DRAWER_OPEN);
                }
                break;
            case R.id.iv_home_search:
                Intent intent = new Intent(mContext, SearchActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
    
    /**
     * 轮询线程，每隔15S向服务器请求一次数据
     */
    private Runnable requestThread = new Runnable()
    {
        
        @Override
        public void run()
        {
            // Each run asks for index quotes under tag 4 when online, or queues the offline
            // notice, then reschedules itself 15 seconds later. The chain stops only when
            // removeCallbacks runs in onPause or onResume.
            if (NetWorkCheck.isNetworkConnect(mContext))
            {
                HelperUtils.httptag = 1;
                sendAsyncHttpRequest(NetworkManager.STOCK_INDEX, null, "post", myHandler, 4, mContext);
            }
            else
            {
                // obtainMessage leaves what at 0, which is the case MyHandler turns into a toast
                // showing obj.
                Message msg = myHandler.obtainMessage();
                msg.obj = "当前网络未连接";
                myHandler.sendMessage(msg);
            }
            myHandler.postDelayed(requestThread, 15000L);
        }
    };
    
    /**
     * handler传递实体类，传入当前fragment防止内存泄露
     * 
     */
    static class MyHandler extends Handler
    {
        private WeakReference<HomeFragment> mOuter;
        
        public MyHandler(HomeFragment fragment)
        {
            // Only a weak reference to the fragment is held, so messages queued on this handler do
            // not by themselves keep the fragment alive.
            mOuter = new WeakReference<HomeFragment>(fragment);
        }
        
        @Override
        public void handleMessage(Message msg)
        {
            HomeFragment outer = mOuter.get();
            // Messages that arrive after the fragment has been collected are dropped.
            if (outer == null)
            {
                return;
            }
            // Only what 0 is handled, showing obj as a short toast; every other code is ignored.
            switch (msg.what)
            {
                case 0:
                    Toast.makeText(outer.mContext, msg.obj + "", Toast.LENGTH_SHORT).show();
                    break;
                
                default:
                    break;
            }
        }
    }
}
