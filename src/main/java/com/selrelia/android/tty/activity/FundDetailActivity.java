/*
 * Shows one fund's detail screen. The fund code comes from the launching Intent, and the name,
 * alias, type and follow state come from the local DbDao. Everything else is fetched over HTTP
 * through a chain run by myHandler: the detail response triggers the fee-rate request, that
 * triggers the discount request, and that triggers the K-line request. Each response reaches the
 * UI through the shared _jsonData field, is stored in its own map, and is turned into views by the
 * matching init method. Dividend and asset data load only when their bottom tab is first picked.
 * K-line points are filtered into dv by metric and date range and drawn on a portrait or landscape
 * chart. Rotation is unlocked only once K-line data exists.
 */
package com.selrelia.android.tty.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrelia.android.tty.adapter.BonusListAdapter;
import com.selrelia.android.tty.adapter.PositionListAdapter;
import com.selrelia.android.tty.adapter.RateListAdapter;
import com.selrelia.android.tty.db.ConfigUtil;
import com.selrelia.android.tty.db.DbDao;
import com.selrelia.android.tty.db.FundKeyInfo;
import com.selrelia.android.tty.http.NetWorkCheck;
import com.selrelia.android.tty.http.NetworkManager;
import com.selrelia.android.tty.myinterface.MyAxisXGraduateInterface;
import com.selrelia.android.tty.utils.DateValueEntity;
import com.selrelia.android.tty.utils.FormatUtil;
import com.selrelia.android.tty.utils.FundKLineDataInfo;
import com.selrelia.android.tty.utils.HelperUtils;
import com.selrelia.android.tty.utils.LineEntity;
import com.selrelia.android.tty.http.MD5Hash;
import com.selrelia.android.tty.utils.MyApplication;
import com.selrelia.android.tty.utils.PostBeConstant;
import com.selrelia.android.tty.utils.TimeUtil;
import com.selrelia.android.tty.view.DoughnutChartView;
import com.selrelia.android.tty.view.ObservableScrollView;
import com.selrelia.android.tty.view.SlipAreaChart;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.achartengine.GraphicalView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基金详细信息界面 Activity
 */
public class FundDetailActivity extends BaseActivity implements MyAxisXGraduateInterface, RadioGroup.OnCheckedChangeListener,
		View.OnClickListener, ObservableScrollView.ScrollViewListener {

	/**
	 * Metric tabs for the chart. Their labels are rewritten in initValue, so they read
	 * unit/accumulated net value for ordinary funds and 7-day yield/per-10k gain for the
	 * money-market type, and onCheckedChanged picks KlingRadioTag from the label text.
	 */
	private RadioGroup networthRadioGroup;
	private RadioGroup KlineDateRangeRadioGroup;
	/**
	 * The bottom tab group and its _top twin are kept in step by onCheckedChanged; the _top copy
	 * sits in a sticky layout that onScrollChanged shows once the real tabs scroll under the title
	 * bar.
	 */
	private RadioGroup bottomTabRadioGroup;
	private RadioGroup bottomTabRadioGroup_top;

	private TextView fundinfoFundNameTextview;
	private TextView fundinfoNetWorthValueTextview;
	private TextView fundinfoFundIdTextview;
	private LinearLayout funddetail_baseinfoarea_rightLinear;  //最右侧布局
	private RadioButton funddetail_bottomtabradiobt1;
	private RadioButton funddetail_bottomtabradiobt2;
	private RadioButton funddetail_bottomtabradiobt3;
	private RadioButton funddetail_bottomtabradiobt1_top;
	private RadioButton funddetail_bottomtabradiobt2_top;
	private RadioButton funddetail_bottomtabradiobt3_top;
	private RadioButton funddetail__networthtab1;
	private RadioButton funddetail__networthtab2;
	private RadioButton funddetail_daterangeRadio1;
	private RadioButton funddetail_daterangeRadio2;
	private RadioButton funddetail_daterangeRadio3;

	private SlipAreaChart slipareachart;
	private ImageView fundDetailland_toPortait;

	/**
	 * Landscape-only views, assigned in initLandView from funddetail_landview; they stay null
	 * until the screen has been rotated to landscape at least once.
	 */
	private SlipAreaChart landslipareachart;
	private RadioGroup landKlineDateRangeRadioGroup;
	private TextView fundinfolandkdateTextview;
	private TextView fundinfolandktitleTextview;
	private TextView fundinfolandkvalueTextview;
	private TextView funddetailland_kStype;
	//基金信息区域中间数据
	private TextView funddetail_baseinfoarea_rosevalue1;
	private TextView funddetail_baseinfoarea_rosetitle1;
	private TextView funddetail_baseinfoarea_rosevalue2;
	private TextView funddetail_baseinfoarea_rosetitle2;
	private TextView funddetail_baseinfoarea_rosevalue3;
	private TextView funddetail_baseinfoarea_rosetitle3;
	private TextView funddetail_baseinfoarea_rosevalue4;
	private TextView funddetail_baseinfoarea_rosetitle4;
	private TextView fundinfokdateTextview;
	private TextView fundinfoktitleTextview;
	private TextView fundinfokvalueTextview;
	private TextView fundinfovalueRecTextview;
	private TextView fundinfo_bottomtabline1;
	private TextView fundinfo_bottomtabline2;
	private TextView fundinfo_bottomtabline3;
	private TextView fundinfo_bottomtabline1_top;
	private TextView fundinfo_bottomtabline2_top;
	private TextView fundinfo_bottomtabline3_top;
	private TextView funddetail_purcharse_bt;
	private ImageView attentionImg;
	private TextView funddetail_klineradiobtline1;
	private TextView funddetail_klineradiobtline2;

	//基金档案
	private TextView files_fundname;
	private TextView files_fundtype;
	private TextView files_date;
	private TextView files_purchase;
	private TextView files_redeem;
	private TextView files_amount;
	private TextView funddetail_bottom_rate_desc;
	private TextView funddetail_bottom_rate_org;
	private TextView funddetail_bottom_rate_dis;

	private ViewGroup files_manager_container;

	private ListView mListView;
	private RateListAdapter mRateadapter;
	private ListView mBonusListView;
	private BonusListAdapter mBonusadapter;
	private ListView mPositionListView;
	private PositionListAdapter mPositionadapter;
	private GraphicalView mChartView;

	/**
	 * Row lists handed to the three adapters and the manager section. Each is filled only while it
	 * is still empty, so re-running an init method after rotation or a tab revisit does not append
	 * duplicate rows.
	 */
	private List<HashMap<String, Object>> fee_list = new ArrayList<HashMap<String, Object>>();
	private List<HashMap<String, Object>> discount_list = new ArrayList<HashMap<String, Object>>();
	private List<HashMap<String, Object>> position_list = new ArrayList<HashMap<String, Object>>();
	private List<HashMap<String, Object>> bonus_list = new ArrayList<HashMap<String, Object>>();
	private List<HashMap<String, Object>> manager_list = new ArrayList<HashMap<String, Object>>();

	/**
	 * Set true by myHandler when the fee-rate or discount response arrives; the rate table is
	 * built only once both are true, whichever arrives last triggering it.
	 */
	private Boolean fee_rate_flag;
	private Boolean fee_discount_flag;

	/**
	 * Starts empty and is replaced by the Intent extra in getMyIntent; every request, DB lookup
	 * and result extra uses it.
	 */
	private String fund_code = "";
	private String fund_name;
	private String fund_alias;
	private String fund_type;

	/**
	 * Chart metric: 0 unit net value, 1 accumulated net value, 2 seven-day annualised yield, 3
	 * per-ten-thousand gain. It selects both the plotted field in getDvInfo and the value shown on
	 * touch.
	 */
	private int KlingRadioTag = 0;
	/**
	 * haveAttent tracks the current follow state; firstAttentionState keeps the value read at
	 * creation so the back handlers can report whether it changed.
	 */
	private boolean haveAttent;
	private boolean firstAttentionState;
	/**
	 * Last chosen bottom tab (0 profile, 1 dividend, 2 asset), set from the _top group and used by
	 * refreshBottomTabSelect to restore the tab after rotation.
	 */
	private int bottomRadioTag;
	/**
	 * Chosen date range: 0 keeps points from the newest date back 29 days, 1 back 179 days, 2 back
	 * 364 days. The same value drives the portrait and landscape radio groups.
	 */
	private int klineDateAreaTag;
	/**
	 * Newest K-line date as a yyyyMMdd integer, 0 until K-line data arrives; getBeforDate counts
	 * back from it so ranges end at the latest quote rather than today.
	 */
	private int lastDateOfKLine; //最新的k线图日期
	/**
	 * Every parsed K-line point in response order. getDvInfo filters from it and treats the final
	 * element as the newest entry.
	 */
	private List<FundKLineDataInfo> klineDateList;
	/**
	 * Points currently plotted. The list is cleared and refilled by getDvInfo and shared by
	 * reference with the chart line, so both charts draw whatever was last filtered.
	 */
	private List<DateValueEntity> dv;
	/**
	 * Five slots in fixed order: stock, bond, cash, other, warrant. Classes with no holdings keep
	 * 0, which the doughnut and the total simply include as nothing.
	 */
	private double[] pie_rate;
	private double[] pie_value;
	//基金详细信息对象
	private HashMap<String, String> funddetailMap;
	private HashMap<String, String> discountMap;
	private HashMap<String, String> rateMap;
	private HashMap<String, String> positionMap;
	private HashMap<String, String> bonusMap;
	private DbDao dbDao;

	private TextView files_position_amount_tv;
	private ObservableScrollView obscrollview = null;
	private View funddetail_fundFiles;
	private View funddetail_bonus;
	private View funddetail_bonus_nodata;
	private View funddetail_position;
	private View funddetail_position_nodata;
	private View funddetail_position_chart;
	/**
	 * Reused buffer for getLocationOnScreen so scrolling does not allocate; index 1 holds the
	 * on-screen y position.
	 */
	int[] location = new int[]{0, 0};
	private LinearLayout funddetail_toplayout;
	private LinearLayout funddetail_height;
	private RelativeLayout funddetail_title;

	/**
	 * Distance between the top of the fd_height marker and the bottom of the title bar, recomputed
	 * on every scroll; negative means the marker has slid under the title.
	 */
	private int height;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Locked to portrait until K-line data arrives; the handler then switches to sensor
		// orientation so the landscape chart is only reachable when there is something to plot.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.fund_detail);
		setOpenActPostBe(PostBeConstant.DETAIL_00);

		klineDateList = new ArrayList<FundKLineDataInfo>();
		dv = new ArrayList<DateValueEntity>();
		pie_rate = new double[5];
		pie_value = new double[5];

		// Order matters here: fund_code must be read before the DB lookups, the DB fields before
		// initview (which reads fund_type and haveAttent), and initFundFiles before
		// setFundInfoFromDB (which writes into the profile views it assigns).
		getMyIntent();
		dbDao = new DbDao(this, ConfigUtil.DB_NAME, ConfigUtil.FUND_DB_VERSION);
		// Copy taken before any toggle so onBackPressed and onTitleBack can compare the final
		// state against it.
		haveAttent = dbDao.isAttention(fund_code);
		firstAttentionState = haveAttent;
		List<FundKeyInfo> list = dbDao.queryKeyByCode(fund_code);
		// Only the first matching row is used. With no row the name fields stay null, and
		// setFundInfoFromDB shows "-" for them.
		if (list != null && list.size() != 0) {
			FundKeyInfo _FundKeyInfo = list.get(0);
			MyApplication.getInstance().println("_FundKeyInfo====" + dbDao.queryKeyByCode(fund_code).size());
			fund_name = _FundKeyInfo.getFund_name();
			fund_alias = _FundKeyInfo.getFund_alias();
			// The type label gets the suffix 型, so an empty or null type turns into 型 or null型;
			// setFundInfoFromDB and the money-market checks compare against these built strings.
			fund_type = _FundKeyInfo.getFund_type() + "型";
		}
		initview();
		initFundFiles();
		initFundBonus();
		initFundPosition();
		// Starts the request chain. The progress dialog opened here is not closed by the detail
		// response; it stays up until the K-line response arrives at the end of the chain.
		reqFundDetail(fund_code);
		obscrollview.scrollTo(0, 0);

		//从数据库中获取，并设置显示
		setFundInfoFromDB();
	}

	/**
	 * Leaves fund_code as the empty string when the extra is absent.
	 */
	private void getMyIntent() {
		Intent getIntent = getIntent();
		if (getIntent.hasExtra("fund_code")) {
			fund_code = getIntent.getStringExtra("fund_code");
		}
	}

	/**
	 * Runs at the end of initview. getJsonValue yields "" for a null map, so on first creation
	 * nothing happens, while after a portrait rebuild the loaded detail re-enables the purchase
	 * button.
	 */
	private void getMyIntentFundSallState() {

		if (funddetail_purcharse_bt != null && "95".equals(getJsonValue(funddetailMap, "priority"))) {
			funddetail_purcharse_bt.setBackgroundColor(Color.parseColor("#C8F9642C"));
			funddetail_purcharse_bt.setEnabled(true);
		}
	}

	/**
	 * Returns the yyyyMMdd integer befordays before the newest K-line date, or before today when
	 * no K-line date is known. For example, 29 counts back from the newest quote so the range
	 * covers 30 calendar days including both ends. On a parse failure it returns 0, which makes
	 * getDvInfo keep every point.
	 */
	@SuppressLint("SimpleDateFormat")
	private int getBeforDate(int befordays) {
		int today = 0;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			if (lastDateOfKLine == 0) {
				today = getBeforDateWhenKlineIsNull(befordays);
			} else {
				Date sourceDate = sdf.parse(lastDateOfKLine + "");
				Calendar cal = Calendar.getInstance();
				cal.setTime(sourceDate);
				cal.add(Calendar.DAY_OF_MONTH, -befordays);
				SimpleDateFormat returnSdf = new SimpleDateFormat("yyyyMMdd");
				today = Integer.valueOf(returnSdf.format(cal.getTime()));
			}
		} catch (Exception e) {
			MyApplication.getInstance().println("getBeforDate>>>>>>>>>>Exception:" + e);
			MyApplication.getInstance().println("getBeforDate222>>>>>>>>>>>>lastDateOfKLine:" + lastDateOfKLine + ";today:" + today);
		}
		return today;
	}

	@SuppressLint("SimpleDateFormat")
	private int getBeforDateWhenKlineIsNull(int befordays) {
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
		Calendar c = Calendar.getInstance();
		int day = c.get(Calendar.DATE) - befordays;
		c.set(Calendar.DATE, day);
		String dayBefore = (df.format(c.getTime()));
		return Integer.valueOf(dayBefore);
	}

	/**
	 * 初始化基金档案，创建
	 */
	private void initFundFiles() {
		files_fundname = (TextView) findViewById(R.id.file_fdname_tv);
		files_fundtype = (TextView) findViewById(R.id.file_type_tv);
		files_date = (TextView) findViewById(R.id.file_date_tv);
		files_purchase = (TextView) findViewById(R.id.file_purchase_tv);
		files_redeem = (TextView) findViewById(R.id.file_redeem_tv);
		files_amount = (TextView) findViewById(R.id.file_amount_tv);
		files_manager_container = (ViewGroup) findViewById(R.id.funddetail_manager_container);

		fee_rate_flag = fee_discount_flag = false;

		mListView = (ListView) findViewById(R.id.rate_list);
		// The adapter is handed the same fee_list instance that initRateValue fills, so only a
		// notifyDataSetChanged is needed later.
		mRateadapter = new RateListAdapter(this, fee_list);
		mListView.setAdapter(mRateadapter);
	}

	/**
	 * Binds the dividend list to bonus_list, still empty at creation, and sizes it; initBonusValue
	 * fills it when the dividend tab first loads.
	 */
	private void initFundBonus() {
		mBonusListView = (ListView) findViewById(R.id.bonus_list);
		mBonusadapter = new BonusListAdapter(this);
		mBonusadapter.setData(bonus_list);
		mBonusListView.setAdapter(mBonusadapter);
		fixListViewHeight(mBonusListView, mBonusadapter);
	}

	private void initFundPosition() {
		mPositionListView = (ListView) findViewById(R.id.position_list);
		mPositionadapter = new PositionListAdapter(this);
		mPositionadapter.setData(position_list);
		mPositionListView.setAdapter(mPositionadapter);
		fixListViewHeight(mPositionListView, mPositionadapter);
	}

	/**
	 * Gives a ListView a fixed height equal to all its rows, since it sits inside a scroll view
	 * and would otherwise show only part of its content. Each row is built and measured with an
	 * unspecified size (0, 0), and divider heights are added between rows. For example, 3 rows of
	 * 40 px with 1 px dividers give 40 × 3 + 1 × 2 = 122.
	 */
	private void fixListViewHeight(ListView listView, BaseAdapter adapter) {
		if (adapter != null) {
			int totalHeight = 0;
			int len = adapter.getCount();
			for (int i = 0; i < len; i++) {
				// A fresh row view is built with no recycled view, only for measuring; the
				// ListView builds its own rows for display.
				View listViewItem = adapter.getView(i, null, listView);
				listViewItem.measure(0, 0);
				totalHeight += listViewItem.getMeasuredHeight();
			}
			android.view.ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
			listView.setLayoutParams(params);
		}
	}

	/**
	 * 请求基金基本信息
	 */
	private void reqFundDetail(String fund_code) {
		if (NetWorkCheck.isNetworkConnect(this)) {
			dialogRemind("正在查询基金信息，请稍候", false);
			HelperUtils.httptag = 1;
			String timestamp = TimeUtil.getTimeStamp();
			MD5Hash md5 = new MD5Hash();
			String[][] array = new String[3][2];
			array[0][0] = "fund_code";
			array[0][1] = fund_code;
			array[1][0] = "checkvalue";
			array[1][1] = md5.getMD5ofStr(fund_code + timestamp + "VALIDATE_KEY_PLACEHOLDER");
			array[2][0] = "timestamp";
			array[2][1] = timestamp;
			String req = getHttpStringNewHttp(array);
			MyApplication.getInstance().println("reqFundDetail req" + req);
			sendAsyncHttpRequest(NetworkManager.FUND_DETAIL, req, "post", myHandler, 6, 20000);
		} else {
			showToast(_activity, "网络未连接，请检查网络", 2000);
		}
	}

	/**
	 * 请求基金K线图数据
	 *
	 * @param fund_code 基金代码
	 */
	private void reqFundDetailKlineInfo(String fund_code) {
		if (NetWorkCheck.isNetworkConnect(this)) {
			HelperUtils.httptag = 1;
			String timestamp = TimeUtil.getTimeStamp();
			MD5Hash md5 = new MD5Hash();
			String[][] array = new String[3][2];
			array[0][0] = "fund_code";
			array[0][1] = fund_code;
			array[1][0] = "checkvalue";
			array[1][1] = md5.getMD5ofStr(fund_code + timestamp + "VALIDATE_KEY_PLACEHOLDER");
			array[2][0] = "timestamp";
			array[2][1] = timestamp;
			String req = getHttpStringNewHttp(array);
			MyApplication.getInstance().println("reqFundDetailKlineInfo req" + req);
			sendAsyncHttpRequest(NetworkManager.FUND_KLINE, req, "post", myHandler, 7, 20000);
		} else {
			showToast(_activity, "网络未连接，请检查网络", 2000);
		}
	}

	/**
	 * 请求基金费率
	 *
	 * @param fund_code 基金代码
	 */
	private void reqFundRate(String fund_code) {
		if (!fee_rate_flag) {
			if (NetWorkCheck.isNetworkConnect(this)) {
				HelperUtils.httptag = 1;
				String timestamp = TimeUtil.getTimeStamp();
				MD5Hash md5 = new MD5Hash();
				String[][] array = new String[3][2];
				array[0][0] = "fund_code";
				array[0][1] = fund_code;
				array[1][0] = "checkvalue";
				array[1][1] = md5.getMD5ofStr(fund_code + timestamp + "VALIDATE_KEY_PLACEHOLDER");
				array[2][0] = "timestamp";
				array[2][1] = timestamp;
				String req = getHttpStringNewHttp(array);
				MyApplication.getInstance().println("reqFundDetailKlineInfo req" + req);
				sendAsyncHttpRequest(NetworkManager.FUNDRATE, req, "post", myHandler, 30, 20000);
			} else {
				showToast(_activity, "网络未连接，请检查网络", 2000);
			}
		}

	}

	/**
	 * 请求基金费率折扣
	 *
	 * @param fund_code 基金代码
	 */
	private void reqFundDiscount(String fund_code) {
		if (!fee_discount_flag) {
			if (NetWorkCheck.isNetworkConnect(this)) {
				HelperUtils.httptag = 1;
				String timestamp = TimeUtil.getTimeStamp();
				MD5Hash md5 = new MD5Hash();
				String[][] array = new String[3][2];
				array[0][0] = "fund_code";
				array[0][1] = fund_code;
				array[1][0] = "checkvalue";
				array[1][1] = md5.getMD5ofStr(fund_code + timestamp + "VALIDATE_KEY_PLACEHOLDER");
				array[2][0] = "timestamp";
				array[2][1] = timestamp;
				String req = getHttpStringNewHttp(array);
				MyApplication.getInstance().println("reqFundDetailKlineInfo req" + req);
				sendAsyncHttpRequest(NetworkManager.FUNDDISCOUNT, req, "post", myHandler, 31, 20000);
			} else {
				showToast(_activity, "网络未连接，请检查网络", 2000);
			}
		}
	}


	/**
	 * Called when the dividend tab is picked. The first time, bonusMap is null and a request with
	 * tag 9 is sent. Later picks reuse the cached map through initBonusValue, whose empty-list
	 * guard prevents duplicate rows.
	 */
	private void reqFundSplit(String fund_code) {
		if (bonusMap == null) {
			if (NetWorkCheck.isNetworkConnect(this)) {
				dialogRemind("正在查询分红配送信息，请稍候", false);
				HelperUtils.httptag = 1;
				String timestamp = TimeUtil.getTimeStamp();
				MD5Hash md5 = new MD5Hash();
				String[][] array = new String[3][2];
				array[0][0] = "fund_code";
				array[0][1] = fund_code;
				array[1][0] = "checkvalue";
				array[1][1] = md5.getMD5ofStr(fund_code + timestamp + "VALIDATE_KEY_PLACEHOLDER");
				array[2][0] = "timestamp";
				array[2][1] = timestamp;
				String req = getHttpStringNewHttp(array);
				MyApplication.getInstance().println("reqFundDetailKlineInfo req" + req);
				sendAsyncHttpRequest(NetworkManager.FUNDSPLIT, req, "post", myHandler, 9, 20000);
			} else {
				showToast(_activity, "网络未连接，请检查网络", 2000);
			}
		} else {
			initBonusValue();
		}
	}

	/**
	 * Called when the asset tab is picked. The first time, positionMap is null and a request with
	 * tag 10 is sent. Later picks redraw from the cached map without a network call.
	 */
	private void reqFundasset(String fund_code) {
		if (positionMap == null) {
			if (NetWorkCheck.isNetworkConnect(this)) {
				dialogRemind("正在查询资产配置信息，请稍候", false);
				HelperUtils.httptag = 1;
				String timestamp = TimeUtil.getTimeStamp();
				MD5Hash md5 = new MD5Hash();
				String[][] array = new String[3][2];
				array[0][0] = "fund_code";
				array[0][1] = fund_code;
				array[1][0] = "checkvalue";
				array[1][1] = md5.getMD5ofStr(fund_code + timestamp + "VALIDATE_KEY_PLACEHOLDER");
				array[2][0] = "timestamp";
				array[2][1] = timestamp;
				String req = getHttpStringNewHttp(array);
				MyApplication.getInstance().println("reqFundDetailKlineInfo req" + req);
				sendAsyncHttpRequest(NetworkManager.FUNDASSET, req, "post", myHandler, 10, 20000);
			} else {
				showToast(_activity, "网络未连接，请检查网络", 2000);
			}
		} else {
			initPositionValue();
		}
	}

	/**
	 * Returns the trimmed value for key, or "" when the map is null, the key is absent or the
	 * value is null; callers test for "" to show "-" or skip a field.
	 */
	private String getJsonValue(HashMap<String, String> map, String key) {

		return (map != null && map.containsKey(key) && map.get(key) != null) ? map.get(key).trim() : "";

	}

	/**
	 * Picks a text colour from a numeric string: "" or null gives black, a positive number gives
	 * rose_up, a negative one rose_down, and exactly zero rose_zero. For example "-0.52" gives
	 * rose_down.
	 */
	private int getColor(String value) {
		if (value == null || "".equals(value)) {
			return Color.BLACK;
		} else {
			if (Float.valueOf(value) > 0) {
				return getResources().getColor(R.color.rose_up);
			} else if (Float.valueOf(value) < 0) {
				return getResources().getColor(R.color.rose_down);
			} else {
				return getResources().getColor(R.color.rose_zero);
			}
		}

	}

	/**
	 * Builds the asset rows and the doughnut chart from the first element of the fundnav array in
	 * positionMap. Parsing happens only while position_list is empty. Each asset class with a
	 * nonzero value adds one row, and its ratio and value are copied into its fixed slot of the
	 * pie arrays.
	 */
	protected void initPositionValue() {
		if (positionMap != null && position_list != null && position_list.size() == 0) {
			try {
				JSONArray position_array = new JSONArray(positionMap.get("fundnav"));
				if (position_array != null && position_array.length() > 0) {
					JSONObject jo = position_array.getJSONObject(0);
					// A class is shown only when its value parses to nonzero; a zero value leaves
					// its pie slot at 0 and adds no row.
					if (jo.has("stk_value") && Double.valueOf(jo.getString("stk_value")) != 0) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("rate", jo.get("stk_ratio"));
						map.put("value", jo.get("stk_value"));
						map.put("type", "股票");
						pie_rate[0] = Double.parseDouble((jo.get("stk_ratio").toString()));
						pie_value[0] = Double.parseDouble((jo.get("stk_value").toString()));
						position_list.add(map);
					}

					if (jo.has("bond_value") && Double.valueOf(jo.getString("bond_value")) != 0) {

						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("rate", jo.get("bond_ratio"));
						map.put("value", jo.get("bond_value"));
						map.put("type", "债券");
						pie_rate[1] = Double.parseDouble((jo.get("bond_ratio").toString()));
						pie_value[1] = Double.parseDouble((jo.get("bond_value").toString()));
						position_list.add(map);
					}

					if (jo.has("cash_value") && Double.valueOf(jo.getString("cash_value")) != 0) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("rate", jo.get("cash_ratio"));
						map.put("value", jo.get("cash_value"));
						map.put("type", "现金");
						pie_rate[2] = Double.parseDouble((jo.get("cash_ratio").toString()));
						pie_value[2] = Double.parseDouble((jo.get("cash_value").toString()));
						position_list.add(map);
					}

					if (jo.has("other_value") && Double.valueOf(jo.getString("other_value")) != 0) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("rate", jo.get("other_ratio"));
						map.put("value", jo.get("other_value"));
						map.put("type", "其他");
						pie_rate[3] = Double.parseDouble((jo.get("other_ratio").toString()));
						pie_value[3] = Double.parseDouble((jo.get("other_value").toString()));
						position_list.add(map);
					}

					if (jo.has("opt_value") && Double.valueOf(jo.getString("opt_value")) != 0) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("rate", jo.get("opt_ratio"));
						map.put("value", jo.get("opt_value"));
						map.put("type", "权证");
						pie_rate[4] = Double.parseDouble((jo.get("opt_ratio").toString()));
						pie_value[4] = Double.parseDouble((jo.get("opt_value").toString()));
						position_list.add(map);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Runs even when nothing was parsed, so a revisit with cached data still refreshes the
		// list height.
		mPositionadapter.notifyDataSetChanged();
		fixListViewHeight(mPositionListView, mPositionadapter);

		if (pie_value != null) {
			DisplayMetrics dm = getResources().getDisplayMetrics();
			int mScreenWidth = dm.widthPixels;
			// The chart is rebuilt from the pie values at the current screen width, and the
			// container is emptied first so repeated calls do not stack charts.
			DoughnutChartView Dchart = new DoughnutChartView();
			mChartView = Dchart.getDoughnutChartView(this, pie_value, mScreenWidth);
			RelativeLayout layout = (RelativeLayout) findViewById(R.id.chart);
			layout.removeAllViews();
			layout.addView(mChartView);

			files_position_amount_tv = (TextView) findViewById(R.id.position_amount);
			double amount = 0d;
			for (int i = 0; i < 5; i++) {
				amount += pie_value[i];
			}
			// Sums all five slots and divides by 100000000 to express the total in the 亿 unit. For
			// example, values summing to 250000000 give 2.5 before formatting.
			String s = FormatUtil.StringFormatWith2Decimal(Double.toString(amount / 100000000));
			files_position_amount_tv.setText("总资产(亿元)\n" + s);
		}

		// The no-data placeholder stays visible unless at least one asset row was added.
		if (position_list.size() != 0) {
			mPositionListView.setVisibility(View.VISIBLE);
			funddetail_position_chart.setVisibility(View.VISIBLE);
			funddetail_position_nodata.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds the fee table once both the rate and discount responses are present and both lists
	 * are still empty. Only entries whose busi_code is "22" are kept. Discounts keep their amount
	 * bounds, policy and rate fields.
	 */
	private void initRateValue() {
		if (discountMap != null && rateMap != null && discount_list != null && discount_list.size() == 0 && fee_list
				!= null && fee_list.size() == 0) {
			MyApplication.getInstance().println(">>>>>>>>>>>>" + discountMap);
			MyApplication.getInstance().println("++++++++" + rateMap);
			try {
				JSONArray fee_array = new JSONArray(rateMap.get("fundrate"));
				JSONArray discount_array = new JSONArray(discountMap.get("funddiscount"));
				//对折扣存储
				if (discount_array != null && discount_array.length() > 0) {
					for (int i = 0; i < discount_array.length(); i++) {
						JSONObject jo_d = discount_array.getJSONObject(i);
						if (jo_d.get("busi_code").toString().equals("22")) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("value_bottom", jo_d.get("down_amt").toString());
							map.put("value_top", jo_d.get("up_amt").toString());
							map.put("discount_policy", jo_d.get("discount_policy").toString());
							map.put("fix_discount", jo_d.get("fix_discount").toString());
							map.put("value_type", jo_d.get("value_type").toString());
							map.put("rate_value", jo_d.get("rate_value").toString());
							discount_list.add(map);
						}
					}
				}

				// Among the kept fee entries, policy "1" takes fix_fee and policy "3" takes
				// fee_rate as the Fee value; entries with any other policy are dropped.
				if (fee_array != null && fee_array.length() > 0) {
					for (int i = 0; i < fee_array.length(); i++) {
						JSONObject jo = fee_array.getJSONObject(i);
						if (jo.get("busi_code").toString().equals("22")) {
							if (jo.get("fee_policy").toString().equals("1")) {
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("value_bottom", jo.get("down_amt").toString());
								map.put("value_top", jo.get("up_amt").toString());
								map.put("Fee", jo.get("fix_fee").toString());
								fee_list.add(map);
							} else if (jo.get("fee_policy").toString().equals("3")) {
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("value_bottom", jo.get("down_amt").toString());
								map.put("value_top", jo.get("up_amt").toString());
								map.put("Fee", jo.get("fee_rate").toString());
								fee_list.add(map);
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Both lists are sorted by the numeric lower amount bound, so the tiers read from smallest
		// to largest. The sort also runs on later calls when the lists are already filled, which
		// keeps a rebuilt layout in the same order.
		if (fee_list != null && fee_list.size() > 0) {
			Collections.sort(discount_list, new Comparator<HashMap<String, Object>>() {
				@Override
				public int compare(HashMap<String, Object> arg0, HashMap<String, Object> arg1) {
					return Double.valueOf(arg0.get("value_bottom").toString()).compareTo(Double.valueOf(arg1.get(
							"value_bottom").toString()));
				}
			});
			Collections.sort(fee_list, new Comparator<HashMap<String, Object>>() {
				@Override
				public int compare(HashMap<String, Object> arg0, HashMap<String, Object> arg1) {
					return Double.valueOf(arg0.get("value_bottom").toString()).compareTo(Double.valueOf(arg1.get(
							"value_bottom").toString()));
				}
			});
			// The adapter gets the discount list here, and its getRateMin and getRateDisMin
			// results fill the bottom summary.
			mRateadapter.setDisCount(discount_list);
			mRateadapter.notifyDataSetChanged();
			fixListViewHeight(mListView, mRateadapter);
			// A money-market fund shows no original fee and a fixed zero-rate string; other funds
			// show the adapter's lowest original rate struck through next to the lowest discounted
			// rate.
			if ("货币型".equals(fund_type)){
				funddetail_bottom_rate_org.setText("");
				funddetail_bottom_rate_dis.setText(getResources().getString(R.string.funddetail_btn_rate_zero));
			}else {
				funddetail_bottom_rate_org.setText(mRateadapter.getRateMin());
				funddetail_bottom_rate_org.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				funddetail_bottom_rate_dis.setText(mRateadapter.getRateDisMin());
			}
		}
	}

	/**
	 * Fills bonus_list from the funddividend array with record date, ex-date and dividend per
	 * entry. This happens only while the list is empty, so a cached revisit only refreshes the
	 * adapter and the list height.
	 */
	private void initBonusValue() {
		if (bonusMap != null && bonus_list != null && bonus_list.size() == 0) {
			try {
				JSONArray bonus_array = new JSONArray(bonusMap.get("funddividend"));

				if (bonus_array != null && bonus_array.length() > 0) {
					for (int i = 0; i < bonus_array.length(); i++) {
						JSONObject jo = bonus_array.getJSONObject(i);
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("record_date", jo.get("record_date"));
						map.put("ex_date", jo.get("ex_date"));
						map.put("dividend", jo.get("dividend"));
						bonus_list.add(map);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		mBonusadapter.notifyDataSetChanged();
		// The no-data placeholder is hidden only when at least one dividend row exists.
		if (bonus_list.size() != 0) {
			mBonusListView.setVisibility(View.VISIBLE);
			funddetail_bonus_nodata.setVisibility(View.GONE);
		}
		fixListViewHeight(mBonusListView, mBonusadapter);
	}

	/**
	 * Shows the values loaded from the DB. A missing alias, name or type shows "-", and a type
	 * equal to the bare suffix 型 (an empty type from the DB) counts as missing. The alias is
	 * shortened by shortNameCut.
	 */
	private void setFundInfoFromDB() {
		fundinfoFundNameTextview.setText(
				TextUtils.isEmpty(fund_alias) ? "-" : shortNameCut(fund_alias));
		files_fundname.setText(TextUtils.isEmpty(fund_name) ? "-" : fund_name);
		files_fundtype.setText(TextUtils.isEmpty(fund_type) || "型".equals(fund_type) ? "-"
				: fund_type);
		fundinfoFundIdTextview.setText(fund_code);
	}

	/**
	 * Applies the detail response to the header and profile: scale, found date, purchase state,
	 * managers, purchase and redeem status, and the rate figures. The layout differs for the
	 * money-market type. It then redraws the chart for the current range and checks the metric tab
	 * that matches KlingRadioTag. It runs both from the detail response and from the portrait
	 * rebuild.
	 */
	private void initValue() {
		if (funddetailMap != null) {
			//设定基金规模
			files_amount
					.setText("".equals(getJsonValue(funddetailMap, "issue_volume")) ? "-"
							: StringFormatWith2Decimal(getJsonValue(funddetailMap, "issue_volume"))
							+ "亿份");
			files_date.setText(
					"".equals(getJsonValue(funddetailMap, "found_date")) ? "-"
							: FormatUtil.DateDiv(getJsonValue(funddetailMap, "found_date")));


			String fundTypeString = fund_type;
			String fundPurchaseAble = getJsonValue(funddetailMap, "priority");
			// Only a priority of "95" enables the purchase button. It starts disabled in initview,
			// where getMyIntentFundSallState enables it again only for a detail already loaded.
			if ("95".equals(fundPurchaseAble)) {
				funddetail_purcharse_bt.setBackgroundColor(Color.parseColor("#C8F9642C"));
				funddetail_purcharse_bt.setEnabled(true);
			}
			try {
				// Managers are parsed only once. The row views, however, are inflated on every
				// call, because a rebuilt layout has a new, empty container.
				if (manager_list != null && manager_list.size() == 0) {
					JSONArray manager_array = new JSONArray(funddetailMap.get("fundmanager"));
					if (manager_array != null && manager_array.length() != 0) {
						for (int i = 0; i < manager_array.length(); i++) {
							JSONObject jo = manager_array.getJSONObject(i);
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("manager_name", jo.get("manager").toString());
							map.put("manager_resume", jo.get("career").toString());
							manager_list.add(map);
						}
					}
				}

				for (int i = 0; i < manager_list.size(); i++) {
					View view = getLayoutInflater().inflate(R.layout.row_funddetail_manager, null);
					TextView manager_name = (TextView) view.findViewById(R.id.file_managername_tv);
					manager_name.setText(manager_list.get(i).get("manager_name").toString());
					TextView manager_resume = (TextView) view.findViewById(R.id.file_managerresume_tv);
					manager_resume.setText(manager_list.get(i).get("manager_resume").toString());
					files_manager_container.addView(view);
				}


				// Each fund_stop entry whose type contains 申购 is appended to the purchase text and
				// each containing 赎回 to the redeem text, each with a leading comma. For example,
				// entries 暂停申购 and 暂停大额申购 give ",暂停申购,暂停大额申购", and substring(1) drops the first
				// comma. Either side with no entry shows 开放.
				JSONArray buyAndSallStateArray = new JSONArray(funddetailMap.get("fund_stop"));
				if (buyAndSallStateArray != null && buyAndSallStateArray.length() != 0) {
					StringBuffer buy = new StringBuffer();
					StringBuffer sall = new StringBuffer();
					for (int i = 0; i < buyAndSallStateArray.length(); i++) {
						JSONObject temp_object = buyAndSallStateArray.getJSONObject(i);
						if (temp_object.has("stop_type")) {
							String stop_type = temp_object.getString("stop_type");
							if (stop_type != null && stop_type.contains("申购")) {
								buy.append("," + stop_type);
							} else if (stop_type != null && stop_type.contains("赎回")) {
								sall.append("," + stop_type);
							}
						}
					}
					if (buy.toString().contains("申购")) {
						files_purchase.setText(buy.toString().substring(1));
					} else {
						files_purchase.setText("开放");
					}
					if (sall.toString().contains("赎回")) {
						files_redeem.setText(sall.toString().substring(1));
					} else {
						files_redeem.setText("开放");
					}
				} else {
					files_purchase.setText("开放");
					files_redeem.setText("开放");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			//货币型和普通型不同，此处做区分
			if ("货币型".equals(fundTypeString)) {
				funddetail_baseinfoarea_rightLinear.setVisibility(View.GONE);
				funddetail_baseinfoarea_rosevalue3.setVisibility(View.GONE);
				funddetail_baseinfoarea_rosetitle3.setVisibility(View.GONE);
				funddetail_baseinfoarea_rosevalue4.setVisibility(View.GONE);
				funddetail_baseinfoarea_rosetitle4.setVisibility(View.GONE);
				MyApplication.getInstance().println("init >>>>>>>>>>>>>>KlingRadioTag:" + KlingRadioTag);
				if (KlingRadioTag == 3) {
					fundinfoktitleTextview.setText("万份收益:");
				} else {
					fundinfoktitleTextview.setText("七日年化:");
					KlingRadioTag = 2;
				}
				funddetail__networthtab1.setText("7日年化");
				funddetail__networthtab2.setText("万份收益");
				String oneWeekRoseString = getJsonValue(funddetailMap, "yield");
				String oneOfTenThousandRose = getJsonValue(funddetailMap, "gain");
				// The empty-string test comes first so Float.valueOf is never given "": an empty
				// yield gets the zero colour.
				if (!"".equals(oneWeekRoseString) && Float.valueOf(oneWeekRoseString) > 0) {
					funddetail_baseinfoarea_rosevalue1.setTextColor(
							getResources().getColor(R.color.rose_up));
				} else if (!"".equals(oneWeekRoseString) && Float.valueOf(oneWeekRoseString) < 0) {
					funddetail_baseinfoarea_rosevalue1.setTextColor(
							getResources().getColor(R.color.rose_down));
				} else {
					funddetail_baseinfoarea_rosevalue1.setTextColor(
							getResources().getColor(R.color.rose_zero));
				}

				if (!"".equals(oneOfTenThousandRose) && Float.valueOf(oneOfTenThousandRose) > 0) {
					funddetail_baseinfoarea_rosevalue2.setTextColor(
							getResources().getColor(R.color.rose_up));
				} else if (!"".equals(oneOfTenThousandRose) && Float.valueOf(oneOfTenThousandRose)
						< 0) {
					funddetail_baseinfoarea_rosevalue2.setTextColor(
							getResources().getColor(R.color.rose_down));
				} else {
					funddetail_baseinfoarea_rosevalue2.setTextColor(
							getResources().getColor(R.color.rose_zero));
				}
				funddetail_baseinfoarea_rosevalue1.setText(
						StringFormatWith2Decimal(oneWeekRoseString) + "%");
				funddetail_baseinfoarea_rosetitle1.setText("7日年化");
				funddetail_baseinfoarea_rosevalue2.setText(
						StringFormatWith4Decimal(oneOfTenThousandRose));
				funddetail_baseinfoarea_rosetitle2.setText("万份收益");
			} else {
				// Ordinary funds show the latest net value plus day, 1-month, 3-month and 1-year
				// returns. Each return is written and coloured only when present, so a missing one
				// keeps whatever the layout held.
				fundinfoNetWorthValueTextview.setText(
						"".equals(getJsonValue(funddetailMap, "nav")) ? "-"
								: StringFormatWith4Decimal(getJsonValue(funddetailMap, "nav")));
				String funddetail_baseinfoarea_rosevalue1_String = getJsonValue(funddetailMap,
						"day_price");
				String funddetail_baseinfoarea_rosevalue2_String = getJsonValue(funddetailMap,
						"ht_TotalReturn1Month");
				String funddetail_baseinfoarea_rosevalue3_String = getJsonValue(funddetailMap,
						"ht_TotalReturn3Month");
				String funddetail_baseinfoarea_rosevalue4_String = getJsonValue(funddetailMap,
						"ht_TotalReturn1Year");
				if (KlingRadioTag == 1) {
					fundinfoktitleTextview
							.setText(getResources().getString(R.string.funddetail_networth2) + ":");
				} else {
					fundinfoktitleTextview
							.setText(getResources().getString(R.string.funddetail_networth1) + ":");
				}

				if (!"".equals(funddetail_baseinfoarea_rosevalue1_String)) {
					funddetail_baseinfoarea_rosevalue1.setText(
							StringFormatWith2Decimal(funddetail_baseinfoarea_rosevalue1_String)
									+ "%");
					funddetail_baseinfoarea_rosevalue1
							.setTextColor(getColor(funddetail_baseinfoarea_rosevalue1_String));
				}
				funddetail_baseinfoarea_rosetitle1
						.setText(getResources().getString(R.string.funddetail_rose1));
				if (!"".equals(funddetail_baseinfoarea_rosevalue2_String)) {
					funddetail_baseinfoarea_rosevalue2.setText(
							StringFormatWith2Decimal(funddetail_baseinfoarea_rosevalue2_String)
									+ "%");
					funddetail_baseinfoarea_rosevalue2
							.setTextColor(getColor(funddetail_baseinfoarea_rosevalue2_String));
				}
				funddetail_baseinfoarea_rosetitle2
						.setText(getResources().getString(R.string.funddetail_rose2));
				if (!"".equals(funddetail_baseinfoarea_rosevalue3_String)) {
					funddetail_baseinfoarea_rosevalue3.setText(
							StringFormatWith2Decimal(funddetail_baseinfoarea_rosevalue3_String)
									+ "%");
					funddetail_baseinfoarea_rosevalue3
							.setTextColor(getColor(funddetail_baseinfoarea_rosevalue3_String));
				}
				funddetail_baseinfoarea_rosetitle3
						.setText(getResources().getString(R.string.funddetail_rose3));
				if (!"".equals(funddetail_baseinfoarea_rosevalue4_String)) {
					funddetail_baseinfoarea_rosevalue4.setText(
							StringFormatWith2Decimal(funddetail_baseinfoarea_rosevalue4_String)
									+ "%");
					funddetail_baseinfoarea_rosevalue4
							.setTextColor(getColor(funddetail_baseinfoarea_rosevalue4_String));
				}
				funddetail_baseinfoarea_rosetitle4
						.setText(getResources().getString(R.string.funddetail_rose4));
				funddetail__networthtab1
						.setText(getResources().getString(R.string.funddetail_networth1));
				funddetail__networthtab2
						.setText(getResources().getString(R.string.funddetail_networth2));
			}
		}
		// Checking the range radio fires onCheckedChanged only if that radio was not already
		// checked; the explicit getDvInfo call below it makes sure the chart is redrawn either
		// way.
		switch (klineDateAreaTag) {
			case 0:
				funddetail_daterangeRadio1.setChecked(true);
				getDvInfo(getBeforDate(29), KlingRadioTag, R.id.fundinfo_slipareachart);
				break;
			case 1:
				funddetail_daterangeRadio2.setChecked(true);
				getDvInfo(getBeforDate(179), KlingRadioTag, R.id.fundinfo_slipareachart);
				break;
			case 2:
				funddetail_daterangeRadio3.setChecked(true);
				getDvInfo(getBeforDate(364), KlingRadioTag, R.id.fundinfo_slipareachart);
				break;
			default:
				break;
		}

		// Checking a metric tab fires onCheckedChanged, which sets KlingRadioTag again from the
		// tab's current label and redraws the chart.
		if (KlingRadioTag == 0 || KlingRadioTag == 2) {
			funddetail__networthtab1.setChecked(true); //对应的页面改变
		} else {
			funddetail__networthtab2.setChecked(true);
		}
	}

	/**
	 * Binds every portrait view and listener; it must run after each portrait setContentView,
	 * because the previous references point at discarded views.
	 */
	private void initview() {
		fundinfoFundNameTextview = (TextView) findViewById(R.id.funddetail_baseinfoarea_fundname);
		fundinfoNetWorthValueTextview = (TextView) findViewById(
				R.id.funddetail_baseinfoarea_networthValue);
		fundinfoFundIdTextview = (TextView) findViewById(R.id.funddetail_baseinfoarea_fundcode);
		funddetail_baseinfoarea_rightLinear = (LinearLayout) findViewById(
				R.id.funddetail_baseinfoarea_rightLinear);
		funddetail_klineradiobtline1 = (TextView) findViewById(R.id.funddetail_klineradiobtline1);
		funddetail_klineradiobtline2 = (TextView) findViewById(R.id.funddetail_klineradiobtline2);
		fundinfo_bottomtabline1 = (TextView) findViewById(R.id.fundinfo_bottomtabline1);
		fundinfo_bottomtabline2 = (TextView) findViewById(R.id.fundinfo_bottomtabline2);
		fundinfo_bottomtabline3 = (TextView) findViewById(R.id.fundinfo_bottomtabline3);
		fundinfo_bottomtabline1_top = (TextView) findViewById(R.id.fundinfo_bottomtabline1_top);
		fundinfo_bottomtabline2_top = (TextView) findViewById(R.id.fundinfo_bottomtabline2_top);
		fundinfo_bottomtabline3_top = (TextView) findViewById(R.id.fundinfo_bottomtabline3_top);
		funddetail_baseinfoarea_rosevalue1 = (TextView) findViewById(
				R.id.funddetail_baseinfoarea_rosevalue1);
		funddetail_baseinfoarea_rosetitle1 = (TextView) findViewById(
				R.id.funddetail_baseinfoarea_rosetitle1);
		funddetail_baseinfoarea_rosevalue2 = (TextView) findViewById(
				R.id.funddetail_baseinfoarea_rosevalue2);
		funddetail_baseinfoarea_rosetitle2 = (TextView) findViewById(
				R.id.funddetail_baseinfoarea_rosetitle2);
		funddetail_baseinfoarea_rosevalue3 = (TextView) findViewById(
				R.id.funddetail_baseinfoarea_rosevalue3);
		funddetail_baseinfoarea_rosetitle3 = (TextView) findViewById(
				R.id.funddetail_baseinfoarea_rosetitle3);
		funddetail_baseinfoarea_rosevalue4 = (TextView) findViewById(
				R.id.funddetail_baseinfoarea_rosevalue4);
		funddetail_baseinfoarea_rosetitle4 = (TextView) findViewById(
				R.id.funddetail_baseinfoarea_rosetitle4);
		fundinfokdateTextview = (TextView) findViewById(R.id.funddetial_kdate);
		fundinfoktitleTextview = (TextView) findViewById(R.id.funddetial_kvaluetitle);
		fundinfokvalueTextview = (TextView) findViewById(R.id.funddetial_kvalue);
		fundinfovalueRecTextview = (TextView) findViewById(R.id.funddetial_valuerec);
		// The history link label depends on fund_type, so the DB lookup in onCreate has to happen
		// before this runs.
		if (!"货币型".equals(fund_type)) {
			fundinfovalueRecTextview.setText("历史净值");
		} else {
			fundinfovalueRecTextview.setText("历史明细");
		}
		fundinfovalueRecTextview.setOnClickListener(this);

		attentionImg = (ImageView) findViewById(R.id.funddetail_attentionImg);
		// The layout's default icon is left alone when the fund is not followed; only the followed
		// state needs changing here.
		if (haveAttent) {
			attentionImg.setImageResource(R.drawable.favourite_red);
		}
		attentionImg.setOnClickListener(this);

		networthRadioGroup = (RadioGroup) findViewById(R.id.funddetail_networthradiogroup);
		KlineDateRangeRadioGroup = (RadioGroup) findViewById(R.id.funddetail_daterangeRadioGroup);
		bottomTabRadioGroup = (RadioGroup) findViewById(R.id.funddetail_bottomtabradiogroup);
		bottomTabRadioGroup_top = (RadioGroup) findViewById(R.id.funddetail_bottomtabradiogroup_top);

		networthRadioGroup.setOnCheckedChangeListener(this);
		KlineDateRangeRadioGroup.setOnCheckedChangeListener(this);
		bottomTabRadioGroup.setOnCheckedChangeListener(this);
		bottomTabRadioGroup_top.setOnCheckedChangeListener(this);

		funddetail_fundFiles = findViewById(R.id.funddetail_fundFiles);
		funddetail_bonus = findViewById(R.id.funddetail_bonus);
		funddetail_bonus_nodata = findViewById(R.id.bonus_nodata);
		funddetail_position = findViewById(R.id.funddetail_position);
		funddetail_position_nodata = findViewById(R.id.position_nodata);
		funddetail_position_chart = findViewById(R.id.position_chart_whole);
		obscrollview = (ObservableScrollView) findViewById(R.id.funddetail_obscrollview);
		obscrollview.setScrollViewListener(this);
		funddetail_toplayout = (LinearLayout) findViewById(R.id.bottomlinearlayout_top);
		funddetail_height = (LinearLayout) findViewById(R.id.fd_height);
		funddetail_title = (RelativeLayout) findViewById(R.id.funddetail_navRel);

		//初始化view
		funddetail_bottomtabradiobt1 = (RadioButton) findViewById(R.id.funddetail_bottomtabradiobt1);
		funddetail_bottomtabradiobt2 = (RadioButton) findViewById(R.id.funddetail_bottomtabradiobt2);
		funddetail_bottomtabradiobt3 = (RadioButton) findViewById(R.id.funddetail_bottomtabradiobt3);
		funddetail_bottomtabradiobt1_top = (RadioButton) findViewById(R.id.funddetail_bottomtabradiobt1_top);
		funddetail_bottomtabradiobt2_top = (RadioButton) findViewById(R.id.funddetail_bottomtabradiobt2_top);
		funddetail_bottomtabradiobt3_top = (RadioButton) findViewById(R.id.funddetail_bottomtabradiobt3_top);
		funddetail__networthtab1 = (RadioButton) findViewById(R.id.funddetail__networthtab1);
		funddetail__networthtab2 = (RadioButton) findViewById(R.id.funddetail__networthtab2);
		funddetail_daterangeRadio1 = (RadioButton) findViewById(R.id.funddetail_daterangeRadio1);
		funddetail_daterangeRadio2 = (RadioButton) findViewById(R.id.funddetail_daterangeRadio2);
		funddetail_daterangeRadio3 = (RadioButton) findViewById(R.id.funddetail_daterangeRadio3);
		slipareachart = (SlipAreaChart) findViewById(R.id.fundinfo_slipareachart);
		funddetail_purcharse_bt = (TextView) findViewById(R.id.funddetail_purchase_bt);
		funddetail_purcharse_bt.setOnClickListener(this);
		// The purchase button starts disabled and is enabled only from the detail response's
		// priority value.
		funddetail_purcharse_bt.setEnabled(false);

		funddetail_bottom_rate_desc = (TextView) findViewById(R.id.funddetail_bottom_rate_des);
		funddetail_bottom_rate_org = (TextView) findViewById(R.id.funddetail_bottom_rate_org);
		funddetail_bottom_rate_dis = (TextView) findViewById(R.id.funddetail_bottom_rate_dis);

		getMyIntentFundSallState();

	}

	/**
	 * Restores the bottom tab after a portrait rebuild by checking the saved radio; the check
	 * fires onCheckedChanged, which shows the matching section and mirrors it to the _top group.
	 */
	private void refreshBottomTabSelect() {
		if (bottomRadioTag == 0) {
			funddetail_bottomtabradiobt1.setChecked(true);
		} else if (bottomRadioTag == 1) {
			funddetail_bottomtabradiobt2.setChecked(true);
		} else {
			funddetail_bottomtabradiobt3.setChecked(true);
		}
	}

	/**
	 * Configures the portrait chart with one line over dv, showing all points from index 0 with a
	 * minimum of 5 on zoom. With no points the chart is hidden instead.
	 */
	private void initSlipAreaChart() {
		if (dv != null && dv.size() > 0) {
			slipareachart.setVisibility(View.VISIBLE);
			// Registers this activity as the touch listener, so nowTouchXGraduate receives the
			// touched date together with this chart's id.
			slipareachart.setXvalueListener(this, R.id.fundinfo_slipareachart); //监听touch
			List<LineEntity<DateValueEntity>> lines = new ArrayList<LineEntity<DateValueEntity>>();
			LineEntity<DateValueEntity> MA10 = new LineEntity<DateValueEntity>();
			MA10.setTitle("LOW");
			MA10.setLineColor(Color.rgb(0x22, 0xc0, 0xd8));
			MA10.setLineData(dv);
			lines.add(MA10);
			slipareachart.setAxisXColor(Color.WHITE);
			slipareachart.setAxisYColor(Color.WHITE);

			slipareachart.setBorderColor(Color.WHITE);
			slipareachart.setLongitudeFontColor(Color.rgb(0xaf, 0xac, 0xbc));
			slipareachart.setLatitudeColor(Color.GRAY);
			slipareachart.setLatitudeFontColor(Color.rgb(0xaf, 0xac, 0xbc));
			slipareachart.setLongitudeColor(Color.GRAY);

			slipareachart.setDisplayFrom(0);
			slipareachart.setDisplayNumber(dv.size());
			slipareachart.setMinDisplayNumber(5);
			slipareachart.setZoomBaseLine(0);

			slipareachart.setDisplayLongitudeTitle(true);
			slipareachart.setDisplayLatitudeTitle(true);

			slipareachart.setDisplayLatitude(true);
			slipareachart.setDisplayLongitude(true);
			slipareachart.setDataQuadrantPaddingTop(5);
			slipareachart.setDataQuadrantPaddingBottom(0);
			slipareachart.setDataQuadrantPaddingLeft(0);
			slipareachart.setDataQuadrantPaddingRight(0);
			slipareachart.setAxisYTitleQuadrantWidth(60);
			slipareachart.setAxisXTitleQuadrantHeight(30);
			slipareachart.setAxisXPosition(SlipAreaChart.AXIS_X_POSITION_BOTTOM);
			slipareachart.setAxisYPosition(SlipAreaChart.AXIS_Y_POSITION_LEFT);
			slipareachart.setLinesData(lines);
			slipareachart.postInvalidate();
		} else {
			slipareachart.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置日期和值，准备点(可能带x轴)
	 * type 0单位净值  1累计净值  2七日年化  3万份收益
	 */
	private void getDvInfo(int date, int type, int viewID) {
		float value = 0;
		if (klineDateList != null && klineDateList.size() > 0) {
			dv.removeAll(dv);
			for (FundKLineDataInfo klineInfo : klineDateList) {

				// Dates are yyyyMMdd integers, so numeric order matches calendar order and a
				// single comparison selects the range.
				if (klineInfo.getDate() >= date) {

					switch (type) {
						case 0:
							dv.add(new DateValueEntity(klineInfo.getNav() * 100, klineInfo.getDate()));
							break;
						case 1:
							dv.add(new DateValueEntity(klineInfo.getAccm_nav() * 100, klineInfo.getDate()));
							break;
						case 2:
							dv.add(new DateValueEntity(klineInfo.getSevenRate() * 100, klineInfo.getDate()));
							break;
						case 3:
							dv.add(new DateValueEntity(klineInfo.getOne_of_ten_thousand() * 100, klineInfo.getDate()));
							break;
						default:
							break;
					}
				}
			}
			int newestDate = klineDateList.get(klineDateList.size() - 1).getDate();
			switch (type) {
				case 0:
					value = klineDateList.get(klineDateList.size() - 1).getNav();
					break;
				case 1:
					value = klineDateList.get(klineDateList.size() - 1).getAccm_nav();
					break;
				case 2:
					value = klineDateList.get(klineDateList.size() - 1).getSevenRate();
					break;
				case 3:
					value = klineDateList.get(klineDateList.size() - 1).getOne_of_ten_thousand();
					break;
				default:
					break;
			}

			// The chart is redrawn and the header updated only when the newest date and its value
			// are both nonzero; otherwise dv is refilled but the chart keeps its previous drawing.
			if (newestDate != 0 && value != 0) {
				// Any id other than the portrait chart's goes to the landscape chart, whose views
				// exist only after initLandView.
				if (viewID == R.id.fundinfo_slipareachart) {
					initSlipAreaChart();
					setKvaluewhenTouched(newestDate + "", StringFormatWith4Decimal(new BigDecimal(value)
							+ ""));
				} else {
					initLandChart();
					setKvaluewhenTouchedLandView(newestDate + "", StringFormatWith4Decimal(
							new BigDecimal(value) + ""));
				}
			}

		}
	}

	/**
	 * tabTag 0 colours the two underlines of the metric tabs. tabTag 1 colours the three
	 * bottom-tab underlines and their sticky copies, and shows only the section matching lineTag:
	 * 0 profile, 1 dividend, 2 asset.
	 */
	private void changeTabLineColorWhenChecked(int tabTag, int lineTag) {
		switch (tabTag) {
			case 0:
				switch (lineTag) {
					case 0:
						funddetail_klineradiobtline1.setBackgroundColor(
								getResources().getColor(R.color.tty_orange));
						funddetail_klineradiobtline2.setBackgroundColor(
								getResources().getColor(R.color.tty_divider));
						break;
					case 1:
						funddetail_klineradiobtline2.setBackgroundColor(
								getResources().getColor(R.color.tty_orange));
						funddetail_klineradiobtline1.setBackgroundColor(
								getResources().getColor(R.color.tty_divider));
						break;
				}
				break;
			case 1:
				switch (lineTag) {
					case 0:
						fundinfo_bottomtabline1.setBackgroundColor(
								getResources().getColor(R.color.tty_orange));
						fundinfo_bottomtabline2.setBackgroundColor(
								getResources().getColor(R.color.tty_divider));
						fundinfo_bottomtabline3.setBackgroundColor(
								getResources().getColor(R.color.tty_divider));
						fundinfo_bottomtabline1_top.setBackgroundColor(
								getResources().getColor(R.color.tty_orange));
						fundinfo_bottomtabline2_top.setBackgroundColor(
								getResources().getColor(R.color.tty_divider));
						fundinfo_bottomtabline3_top.setBackgroundColor(
								getResources().getColor(R.color.tty_divider));
						funddetail_fundFiles.setVisibility(View.VISIBLE);
						funddetail_bonus.setVisibility(View.GONE);
						funddetail_position.setVisibility(View.GONE);
						break;
					case 1:
						fundinfo_bottomtabline2.setBackgroundColor(
								getResources().getColor(R.color.tty_orange));
						fundinfo_bottomtabline1.setBackgroundColor(
								getResources().getColor(R.color.tty_divider));
						fundinfo_bottomtabline3.setBackgroundColor(
								getResources().getColor(R.color.tty_divider));
						fundinfo_bottomtabline2_top.setBackgroundColor(
								getResources().getColor(R.color.tty_orange));
						fundinfo_bottomtabline1_top.setBackgroundColor(
								getResources().getColor(R.color.tty_divider));
						fundinfo_bottomtabline3_top.setBackgroundColor(
								getResources().getColor(R.color.tty_divider));
						funddetail_fundFiles.setVisibility(View.GONE);
						funddetail_position.setVisibility(View.GONE);
						funddetail_bonus.setVisibility(View.VISIBLE);
						break;
					case 2:
						fundinfo_bottomtabline3.setBackgroundColor(
								getResources().getColor(R.color.tty_orange));
						fundinfo_bottomtabline2.setBackgroundColor(
								getResources().getColor(R.color.tty_divider));
						fundinfo_bottomtabline1.setBackgroundColor(
								getResources().getColor(R.color.tty_divider));
						fundinfo_bottomtabline3_top.setBackgroundColor(
								getResources().getColor(R.color.tty_orange));
						fundinfo_bottomtabline2_top.setBackgroundColor(
								getResources().getColor(R.color.tty_divider));
						fundinfo_bottomtabline1_top.setBackgroundColor(
								getResources().getColor(R.color.tty_divider));
						funddetail_fundFiles.setVisibility(View.GONE);
						funddetail_bonus.setVisibility(View.GONE);
						funddetail_position.setVisibility(View.VISIBLE);
						break;
				}
				break;
		}
	}

	/**
	 * Trims a non-null name and cuts it to 13 characters plus "..." when longer; null becomes "".
	 * For example, a 15-character alias becomes its first 13 characters followed by "...".
	 */
	private String shortNameCut(String shortName) {
		if (shortName != null) {
			if (shortName.trim().length() > 13) {
				shortName = shortName.trim().substring(0, 13) + "...";
			}
		} else {
			shortName = "";
		}
		return shortName;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (group == networthRadioGroup) {//此处均为K线图的单位净值 累计净值
			switch (checkedId) {
				case R.id.funddetail__networthtab1:
					fundinfoktitleTextview.setText(funddetail__networthtab1.getText() + ":");
					changeTabLineColorWhenChecked(0, 0);
					// The metric is chosen from the tab label, not the id, because the same tab
					// stands for unit net value on ordinary funds and 7-day yield on money-market
					// ones.
					if ("单位净值".equals(funddetail__networthtab1.getText())) {
						KlingRadioTag = 0;
						sendPostbe(PostBeConstant.DETAIL_05);
					} else {
						KlingRadioTag = 2;
						sendPostbe(PostBeConstant.DETAIL_03);
					}
					switch (klineDateAreaTag) {
						case 0:
							funddetail_daterangeRadio1.setChecked(true);
							getDvInfo(getBeforDate(29), KlingRadioTag, R.id.fundinfo_slipareachart);
							break;
						case 1:
							funddetail_daterangeRadio2.setChecked(true);
							getDvInfo(getBeforDate(179), KlingRadioTag, R.id.fundinfo_slipareachart);
							break;
						case 2:
							funddetail_daterangeRadio3.setChecked(true);
							getDvInfo(getBeforDate(364), KlingRadioTag, R.id.fundinfo_slipareachart);
							break;
						default:
							break;
					}
					break;
				case R.id.funddetail__networthtab2:
					fundinfoktitleTextview.setText(funddetail__networthtab2.getText() + ":");
					if ("累计净值".equals(funddetail__networthtab2.getText())) {
						KlingRadioTag = 1;
						sendPostbe(PostBeConstant.DETAIL_06);
					} else {
						KlingRadioTag = 3;
						sendPostbe(PostBeConstant.DETAIL_04);
					}
					MyApplication.getInstance()
							.println("now init>>>>>>>>klineDateAreaTag:" + klineDateAreaTag);
					switch (klineDateAreaTag) {
						case 0:
							funddetail_daterangeRadio1.setChecked(true);
							getDvInfo(getBeforDate(29), KlingRadioTag, R.id.fundinfo_slipareachart);//刷新K线图
							break;
						case 1:
							funddetail_daterangeRadio2.setChecked(true);
							getDvInfo(getBeforDate(179), KlingRadioTag, R.id.fundinfo_slipareachart);
							break;
						case 2:
							funddetail_daterangeRadio3.setChecked(true);
							getDvInfo(getBeforDate(364), KlingRadioTag, R.id.fundinfo_slipareachart);
							break;
						default:
							break;
					}
					changeTabLineColorWhenChecked(0, 1);
					break;
			}
		} else if (group == KlineDateRangeRadioGroup) {
			switch (checkedId) {
				case R.id.funddetail_daterangeRadio1:
					sendPostbe(PostBeConstant.DETAIL_07);
					// getDvInfo runs before klineDateAreaTag is updated. It takes its range from
					// the argument, so the order does not change the drawing.
					getDvInfo(getBeforDate(29), KlingRadioTag, R.id.fundinfo_slipareachart);
					klineDateAreaTag = 0;
					break;
				case R.id.funddetail_daterangeRadio2:
					sendPostbe(PostBeConstant.DETAIL_08);
					getDvInfo(getBeforDate(179), KlingRadioTag, R.id.fundinfo_slipareachart);
					klineDateAreaTag = 1;
					break;
				case R.id.funddetail_daterangeRadio3:
					sendPostbe(PostBeConstant.DETAIL_09);
					getDvInfo(getBeforDate(364), KlingRadioTag, R.id.fundinfo_slipareachart);
					klineDateAreaTag = 2;
					break;
				default:
					break;
			}
		} else if (group == landKlineDateRangeRadioGroup) {
			switch (checkedId) {
				case R.id.funddetailland_daterangeRadio1:
					sendPostbe(PostBeConstant.DETAIL_07);
					getDvInfo(getBeforDate(29), KlingRadioTag, R.id.fundinfoland_slipareachart);
					klineDateAreaTag = 0;
					break;
				case R.id.funddetailland_daterangeRadio2:
					sendPostbe(PostBeConstant.DETAIL_08);
					getDvInfo(getBeforDate(179), KlingRadioTag, R.id.fundinfoland_slipareachart);
					klineDateAreaTag = 1;
					break;
				case R.id.funddetailland_daterangeRadio3:
					sendPostbe(PostBeConstant.DETAIL_09);
					getDvInfo(getBeforDate(364), KlingRadioTag, R.id.fundinfoland_slipareachart);
					klineDateAreaTag = 2;
					break;
				default:
					break;
			}
		} else if (group == bottomTabRadioGroup_top) {
			switch (checkedId) {
				case R.id.funddetail_bottomtabradiobt1_top:
					// Only the _top group does the work of loading dividend or asset data and
					// saving bottomRadioTag. A pick on the lower group reaches here by checking
					// its _top twin.
					funddetail_bottomtabradiobt1.setChecked(true);
					changeTabLineColorWhenChecked(1, 0);
					bottomRadioTag = 0;
					break;
				case R.id.funddetail_bottomtabradiobt2_top:
					funddetail_bottomtabradiobt2.setChecked(true);
					changeTabLineColorWhenChecked(1, 1);
					reqFundSplit(fund_code);
					bottomRadioTag = 1;
					break;
				case R.id.funddetail_bottomtabradiobt3_top:
					funddetail_bottomtabradiobt3.setChecked(true);
					changeTabLineColorWhenChecked(1, 2);
					reqFundasset(fund_code);
					bottomRadioTag = 2;
					break;
			}
		} else if (group == bottomTabRadioGroup) {
			switch (checkedId) {
				case R.id.funddetail_bottomtabradiobt1:
					// The lower group sends the analytics event and then checks the matching _top
					// radio, whose handler loads the data.
					sendPostbe(PostBeConstant.DETAIL_11);
					funddetail_bottomtabradiobt1_top.setChecked(true);
					changeTabLineColorWhenChecked(1, 0);
					break;
				case R.id.funddetail_bottomtabradiobt2:
					sendPostbe(PostBeConstant.DETAIL_12);
					funddetail_bottomtabradiobt2_top.setChecked(true);
					changeTabLineColorWhenChecked(1, 1);
					break;
				case R.id.funddetail_bottomtabradiobt3:
					sendPostbe(PostBeConstant.DETAIL_13);
					funddetail_bottomtabradiobt3_top.setChecked(true);
					changeTabLineColorWhenChecked(1, 2);
					break;
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			MyApplication.getInstance().println("first KlingRadioTag" + KlingRadioTag);
			setContentView(R.layout.fund_detail);
			initview();
			MyApplication.getInstance().println("second KlingRadioTag" + KlingRadioTag);
			initFundFiles();
			initFundBonus();
			initFundPosition();
			MyApplication.getInstance().println("third KlingRadioTag" + KlingRadioTag);
			// The rate and detail views are rebuilt from their cached maps. initValue also re-adds
			// the manager rows and restores the metric tab and date range.
			initRateValue();
			initValue();
			MyApplication.getInstance().println("four KlingRadioTag" + KlingRadioTag);
			refreshBottomTabSelect();

			setFundInfoFromDB();
		} else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

			setContentView(R.layout.funddetail_landview);
			initLandView();

		}
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Same setup as the portrait chart but on the landscape view, with 12 vertical grid lines.
	 */
	private void initLandChart() {
		if (dv != null && dv.size() > 0) {
			landslipareachart.setVisibility(View.VISIBLE);
			landslipareachart.setXvalueListener(this, R.id.fundinfoland_slipareachart); //监听touch

			List<LineEntity<DateValueEntity>> lines = new ArrayList<LineEntity<DateValueEntity>>();
			LineEntity<DateValueEntity> MA10 = new LineEntity<DateValueEntity>();
			MA10.setTitle("LOW");
			MA10.setLineColor(Color.rgb(0x22, 0xc0, 0xd8));
			MA10.setLineData(dv);
			lines.add(MA10);

			landslipareachart.setAxisXColor(Color.WHITE);
			landslipareachart.setAxisYColor(Color.WHITE);

			landslipareachart.setBorderColor(Color.WHITE);
			landslipareachart.setLongitudeFontColor(Color.rgb(0xaf, 0xac, 0xbc));
			landslipareachart.setLatitudeColor(Color.GRAY);
			landslipareachart.setLatitudeFontColor(Color.rgb(0xaf, 0xac, 0xbc));
			landslipareachart.setLongitudeColor(Color.GRAY);
			landslipareachart.setLongitudeNum(12);
			landslipareachart.setDisplayFrom(0);
			landslipareachart.setDisplayNumber(dv.size());
			landslipareachart.setMinDisplayNumber(5);
			landslipareachart.setZoomBaseLine(0);
			landslipareachart.setDisplayLongitudeTitle(true);

			landslipareachart.setDisplayLatitudeTitle(true);
			landslipareachart.setDisplayLatitude(true);
			landslipareachart.setDisplayLongitude(true);
			landslipareachart.setDataQuadrantPaddingTop(5);
			landslipareachart.setDataQuadrantPaddingBottom(0);
			landslipareachart.setDataQuadrantPaddingLeft(0);
			landslipareachart.setDataQuadrantPaddingRight(0);
			landslipareachart.setAxisYTitleQuadrantWidth(60);
			landslipareachart.setAxisXTitleQuadrantHeight(30);
			landslipareachart.setAxisXPosition(SlipAreaChart.AXIS_X_POSITION_BOTTOM);
			landslipareachart.setAxisYPosition(SlipAreaChart.AXIS_Y_POSITION_LEFT);
			landslipareachart.setLinesData(lines);
			landslipareachart.postInvalidate();
		} else {
			landslipareachart.setVisibility(View.GONE);
		}

	}

	/**
	 * Binds the landscape views, titles them from KlingRadioTag and checks the radio for
	 * klineDateAreaTag. It then draws the chart for that range, since the check alone fires no
	 * listener when it matches the layout default.
	 */
	private void initLandView() {
		fundinfolandkdateTextview = (TextView) findViewById(R.id.funddetialland_kdateTextview);
		fundinfolandktitleTextview = (TextView) findViewById(R.id.funddetialland_kvalueTitle);
		fundinfolandkvalueTextview = (TextView) findViewById(R.id.funddetialland_kvalue);
		funddetailland_kStype = (TextView) findViewById(R.id.funddetailland_kStype);
		switch (KlingRadioTag) {
			case 0:
				fundinfolandktitleTextview.setText("单位净值:");
				funddetailland_kStype.setText("单位净值");
				break;
			case 1:
				fundinfolandktitleTextview.setText("累计净值:");
				funddetailland_kStype.setText("累计净值");
				break;
			case 2:
				fundinfolandktitleTextview.setText("七日年化:");
				funddetailland_kStype.setText("七日年化");
				break;
			case 3:
				fundinfolandktitleTextview.setText("万份收益:");
				funddetailland_kStype.setText("万份收益");
				break;
		}
		landKlineDateRangeRadioGroup = (RadioGroup) findViewById(
				R.id.funddetailland_daterangeRadioGroup);
		fundDetailland_toPortait = (ImageView) findViewById(R.id.fundDetailland_toPortait);
		fundDetailland_toPortait.setOnClickListener(this);
		landKlineDateRangeRadioGroup.setOnCheckedChangeListener(this);
		landslipareachart = (SlipAreaChart) findViewById(R.id.fundinfoland_slipareachart);

		RadioButton funddetailland_daterangeRadio1 = (RadioButton) findViewById(
				R.id.funddetailland_daterangeRadio1);
		RadioButton funddetailland_daterangeRadio2 = (RadioButton) findViewById(
				R.id.funddetailland_daterangeRadio2);
		RadioButton funddetailland_daterangeRadio3 = (RadioButton) findViewById(
				R.id.funddetailland_daterangeRadio3);
		switch (klineDateAreaTag) {
			case 0:
				funddetailland_daterangeRadio1.setChecked(true);
				getDvInfo(getBeforDate(29), KlingRadioTag, R.id.fundinfoland_slipareachart);
				break;
			case 1:
				funddetailland_daterangeRadio2.setChecked(true);
				getDvInfo(getBeforDate(179), KlingRadioTag, R.id.fundinfoland_slipareachart);
				break;
			case 2:
				funddetailland_daterangeRadio3.setChecked(true);
				getDvInfo(getBeforDate(364), KlingRadioTag, R.id.fundinfoland_slipareachart);
				break;
			default:
				break;
		}
	}

	@Override
	public void onBackPressed() {
		Intent backIntent = new Intent();
		backIntent.putExtra("attention_change",
				haveAttent != firstAttentionState); //关注状态有变化时为true
		backIntent.putExtra("attention_change_value", (!haveAttent) ? 0 : 1);
		backIntent.putExtra("fund_code", fund_code);
		setResult(20, backIntent);
		super.onBackPressed();
		finish();
	}

	@Override
	public void onTitleBack(View view) {
		Intent backIntent = new Intent();
		backIntent.putExtra("attention_change",
				haveAttent != firstAttentionState); //关注状态有变化时为true
		backIntent.putExtra("attention_change_value", (!haveAttent) ? 0 : 1);
		backIntent.putExtra("fund_code", fund_code);
		setResult(20, backIntent);
		super.onTitleBack(view);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.funddetail_attentionImg:
				updateAttention();
				break;
			case R.id.funddetial_valuerec: {
				//非货币型为true
				sendPostbe(PostBeConstant.DETAIL_10);
				Intent recIntent = new Intent(this, NetValueRecorderActivity.class);
				// The extra is true for every type except the money-market one, so the history
				// screen can tell net-value funds from yield funds.
				recIntent.putExtra("fund_type", ("货币型".equals(fund_type)) ? false : true);
				recIntent.putExtra("fund_code", fund_code);
				startActivity(recIntent);
			}
			break;
			case R.id.fundDetailland_toPortait:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				break;
			case R.id.funddetail_purchase_bt:
				sendPostbe(PostBeConstant.DETAIL_14);
				Intent intent;
				// A logged-in user goes to SubscribeActivity. Otherwise LoginActivity gets the
				// same fund extras plus intent_flag 12. The net value sent is the detail's nav,
				// 4-decimal formatted.
				if (HelperUtils.getInstance().isIs_login_ok()) {
					intent = new Intent(this, SubscribeActivity.class);
					intent.putExtra("fund_name", fundinfoFundNameTextview.getText());
					intent.putExtra("fund_code", fund_code);
					intent.putExtra("fund_netval",
							StringFormatWith4Decimal(getJsonValue(funddetailMap, "nav")));
				} else {
					intent = new Intent(this, LoginActivity.class);
					intent.putExtra("fund_name", fundinfoFundNameTextview.getText());
					intent.putExtra("fund_code", fund_code);
					intent.putExtra("fund_netval",
							StringFormatWith4Decimal(getJsonValue(funddetailMap, "nav")));
					intent.putExtra("intent_flag", 12);
				}
				startActivity(intent);
				break;
		}
	}

	/**
	 * 添加关注/取消关注
	 */
	private void updateAttention() {
		if (haveAttent) {
			sendPostbe(PostBeConstant.DETAIL_02);
			attentionImg.setImageResource(R.drawable.favourite);
			haveAttent = false;
			dbDao.updateAttentionState("fund_key_list_table", fund_code, 0);
		} else {
			attentionImg.setImageResource(R.drawable.favourite_red);
			haveAttent = true;
			dbDao.updateAttentionState("fund_key_list_table", fund_code, 1);
			sendPostbe(PostBeConstant.DETAIL_01,
					new String[][]{{"fund_code", fund_code},});
		}
	}

	@Override
	public void nowTouchXGraduate(String xValue, int viewid) {
		int xvalueInt = Integer.valueOf(xValue);
		String yvalue = "";
		if (xValue != null) {

			for (FundKLineDataInfo fdinfo : klineDateList) {
				if (xvalueInt == fdinfo.getDate()) {
					switch (KlingRadioTag) {
						case 0:
							yvalue = StringFormatWith4Decimal("" + new BigDecimal(fdinfo.getNav()));
							break;
						case 1:
							yvalue = StringFormatWith4Decimal("" + new BigDecimal(fdinfo.getAccm_nav()));
							break;
						case 2:
							yvalue = StringFormatWith4Decimal("" + new BigDecimal(fdinfo.getSevenRate()));
							break;
						case 3:
							yvalue = StringFormatWith4Decimal("" + new BigDecimal(fdinfo.getOne_of_ten_thousand()));
							break;
					}
					break;
				}
			}

			switch (viewid) {
				case R.id.fundinfo_slipareachart:
					setKvaluewhenTouched(xValue, yvalue);
					break;
				case R.id.fundinfoland_slipareachart:
					setKvaluewhenTouchedLandView(xValue, yvalue);
					break;
			}

		}
	}

	/**
	 * Writes the portrait header. The 7-day yield (metric 2) is reformatted to 2 decimals with a
	 * percent sign, and the value's sign picks the colour through getColor.
	 */
	private void setKvaluewhenTouched(String xValue, String yValue) {
		fundinfokdateTextview.setText(xValue);
		if (KlingRadioTag == 2) {
			fundinfokvalueTextview.setText(StringFormatWith2Decimal(yValue) + "%");
		} else {
			fundinfokvalueTextview.setText(yValue);
		}

		fundinfokvalueTextview.setTextColor(getColor(yValue));
	}

	/**
	 * Landscape twin of setKvaluewhenTouched, writing to the views bound in initLandView.
	 */
	private void setKvaluewhenTouchedLandView(String xValue, String yValue) {
		fundinfolandkdateTextview.setText(xValue);

		if (KlingRadioTag == 2) {
			fundinfolandkvalueTextview.setText(StringFormatWith2Decimal(yValue) + "%");
		} else {
			fundinfolandkvalueTextview.setText(yValue);
		}

		fundinfolandkvalueTextview.setTextColor(getColor(yValue));
	}

	@Override
	public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx,
			int oldy) {
		funddetail_height.getLocationOnScreen(location);
		height = location[1] - funddetail_title.getHeight(); //顶点距离 标题的高度
		if (height < 0) {
			funddetail_toplayout.setVisibility(View.VISIBLE);
		} else {
			funddetail_toplayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Queues a message on myHandler so the response is handled on the main thread; obj carries
	 * only a status text, and the data itself travels through _jsonData.
	 */
	private void msgSend(int what, String obg) {
		Message msg = new Message();
		msg.what = what;
		msg.obj = obg;
		myHandler.sendMessage(msg);
	}

	/**
	 * netNumber is the tag passed to sendAsyncHttpRequest: 6 detail, 7 K-line, 9 dividend, 10
	 * asset, 30 rate, 31 discount. Each one is mapped to a handler message code (7, then 2 to 6;
	 * what 1 is a request error from the HTTP layer) so the UI work runs on the main thread.
	 */
	@Override
	public void onExchange(HashMap<String, String> jsonData, int netNumber) {
		// Stores the response in the shared _jsonData before queuing, so the handler reads
		// whichever response was stored last. The strictly sequential chain keeps those reads
		// matched to the right response.
		super.onExchange(jsonData, netNumber);
		_jsonData = jsonData;
		switch (netNumber) {
			case 6:
				msgSend(7, "获取详情成功");
				break;
			case 7:
				// The K-line, dividend and asset replies close the progress dialog; detail, rate
				// and discount replies leave it open because the chain is still running.
				dialogDismiss();
				msgSend(2, "获取K线图数据成功");
				break;
			case 9:
				dialogDismiss();
				msgSend(3, "获取分红配送数据成功");
				break;
			case 10:
				dialogDismiss();
				msgSend(4, "获取资产配置数据成功");
				break;
			case 30:
				msgSend(5, "获取费率成功");
				break;
			case 31:
				msgSend(6, "获取折扣率成功");
				break;
			default:
				break;
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.getInstance().println("ondestroy>>>>>>>>>>>>>>>>>>>>>>>>:funddetailActivity");
		dbDao.close();
		MyApplication.getInstance().clearFundDetailActivity();


	}

	@SuppressLint("HandlerLeak")
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 7:// "获取详情成功"
					// initValue runs before the rate request so the fund type, purchase state and
					// header are already shown when the fee table is built.
					funddetailMap = _jsonData;
					initValue();
					reqFundRate(fund_code);
					break;
				// The requests run strictly in sequence: detail (what 7) triggers the fee rate
				// request, the rate result (what 5) triggers the discount request, and the
				// discount result (what 6) triggers the K-line request. Reordering these would let
				// a later response replace _jsonData before an earlier one is read.
				case 2:// 获取K线图数据成功
					if (_jsonData != null) {
						try {
							JSONArray kline_json_array = new JSONArray(_jsonData.get("fundnav"));
							// Points are appended in response order. A field missing from an entry
							// keeps the FundKLineDataInfo default, and a failure part way keeps
							// the points parsed so far.
							for (int i = 0; i < kline_json_array.length(); i++) {
								JSONObject temp_object = kline_json_array.getJSONObject(i);
								FundKLineDataInfo flki = new FundKLineDataInfo();
								if (temp_object.has("date")) {    //对K线图数据进行解析，初始化kline类的属性
									flki.setDate(temp_object.getInt("date"));
								}
								if (temp_object.has("nav")) {
									flki.setNav(Float.valueOf(temp_object.getString("nav")));
								}
								if (temp_object.has("accm_nav")) {
									flki.setAccm_nav(Float.valueOf(temp_object.getString("accm_nav")));
								}
								if (temp_object.has("gain")) {
									flki.setOne_of_ten_thousand(
											Float.valueOf(temp_object.getString("gain")));
								}
								if (temp_object.has("yield")) {
									flki.setSevenRate(Float.valueOf(temp_object.getString("yield")));
								}
								klineDateList.add(flki); //解析写入K线图数据
							}
						} catch (Exception e) {
							MyApplication.getInstance()
									.println("klinedata exception>>>>>>>>>>>:" + e);
							e.printStackTrace();
						}
					}

					// Rotation is unlocked and the newest date recorded only when at least one
					// point was parsed; getBeforDate then counts ranges back from that date.
					if (klineDateList != null && klineDateList.size() != 0) {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);//屏幕旋转
						lastDateOfKLine = klineDateList.get(klineDateList.size() - 1).getDate();
					}

					// The first drawing always uses the 30-day range and the current
					// KlingRadioTag. The scroll reset keeps the view at the top after the chart
					// changes size.
					getDvInfo(getBeforDate(29), KlingRadioTag, R.id.fundinfo_slipareachart);
					obscrollview.scrollTo(0, 0);
					break;
				case 3:
					bonusMap = _jsonData;
					initBonusValue();
					break;
				case 4:
					positionMap = _jsonData;
					initPositionValue();
					break;
				case 5:
					rateMap = _jsonData;
					fee_rate_flag = true;
					// Rate and discount can each be the second to arrive, so both cases check both
					// flags; the bitwise & gives the same result as && here.
					if (fee_discount_flag & fee_rate_flag) {
						initRateValue();
					}
					// Discount is requested after every rate response; reqFundDiscount itself
					// skips the call once the discount flag is set.
					reqFundDiscount(fund_code);
					break;
				case 6:
					discountMap = _jsonData;
					fee_discount_flag = true;
					if (fee_discount_flag & fee_rate_flag) {
						initRateValue();
					}
					reqFundDetailKlineInfo(fund_code);
					break;
			}
		}
	};
}
