/*
 * Shows the signed-in user's fund trade records in three date windows: about 3 months, half a year
 * and one year. Each window has its own ListView, adapter and backing list. Picking a radio tab
 * sets tabFlag, recolours the underline bars and shows that tab's list, then queries the server
 * only the first time that tab is fetched. A reply reaches onExchange, which stores the map in
 * _jsonData and posts message 2 to myHandler. On the main thread, dealWithHttpResponse uses
 * tabFlag at that moment, not when the request was sent, to pick which list getFundData parses
 * result_list into.
 */
package com.selrelia.android.tty.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.selrelia.android.tty.adapter.MyTTYRecordAdapter;
import com.selrelia.android.tty.bean.PersonInfo;
import com.selrelia.android.tty.http.MD5Hash;
import com.selrelia.android.tty.http.NetworkManager;
import com.selrelia.android.tty.utils.FormatUtil;
import com.selrelia.android.tty.utils.HelperUtils;
import com.selrelia.android.tty.utils.PostBeConstant;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FundTradeActivity extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener {

	/**
	 * RadioGroup
	 */
	private RadioGroup mGroup;
	/**
	 * Values 0, 1 and 2 stand for the 3-month, half-year and one-year tabs; set on tab selection
	 * and read by dealWithHttpResponse to route a reply to a list.
	 */
	private int tabFlag;// 最近3个月，半年，一年标志
	/**
	 * One "no records" hint shared by all three tabs, toggled only through changeNoInfoRemind.
	 */
	private TextView trade_list_noInfo;// 底部提示

	/**
	 * Underline bars under the tabs; the selected tab's bar gets tty_orange and the other two get
	 * tty_divider.
	 */
	private TextView ft_klineradiobtline1;
	private TextView ft_klineradiobtline2;
	private TextView ft_klineradiobtline3;

	/**
	 * One list per tab; changeTabLineColorWhenChecked keeps exactly one of them VISIBLE.
	 */
	private ListView lv_3month_fundtrade;
	private ListView lv_halfyear_fundtrade;
	private ListView lv_year_fundtrade;
	private MyTTYRecordAdapter mAdapter3Month;
	private MyTTYRecordAdapter mAdapterHalfYear;
	private MyTTYRecordAdapter mAdapterYear;

	/**
	 * Handed to the adapters once in init and afterwards only cleared and refilled in place, so
	 * the adapters keep the same reference and notifyDataSetChanged is enough to redraw.
	 */
	private ArrayList<HashMap<String, String>> dataList3Month;
	private ArrayList<HashMap<String, String>> dataListHalfYear;
	private ArrayList<HashMap<String, String>> dataListYear;

	private Context mContext;

	/**
	 * Set when a reply is handled while that tab is selected, even if it held no rows; once true,
	 * reselecting the tab reuses the cached list instead of querying again.
	 */
	private boolean haveGot3MData;
	private boolean haveGotHalfYearData;
	private boolean haveGotYearData;

	/**
	 * Built on the main thread with the no-argument constructor, so handleMessage runs on the UI
	 * thread that owns the views.
	 */
	@SuppressLint("HandlerLeak")
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Shows msg.obj as a toast for 3000 ms.
			case 1:
				if (msg.obj.toString() != null)
					showToast(_activity, msg.obj.toString(), 3000);
				break;
			// Reply handling is posted here so list changes and notifyDataSetChanged happen on the
			// UI thread rather than the network callback thread.
			case 2:
				dealWithHttpResponse();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setOpenActPostBe(PostBeConstant.TRADERECORD_00);
		setContentView(R.layout.activity_fundtrade);
		init();
	}

	private void init() {
		mContext = this;
		lv_3month_fundtrade = (ListView) findViewById(R.id.lv_3month_fundtrade);
		lv_halfyear_fundtrade = (ListView) findViewById(R.id.lv_halfyear_fundtrade);
		lv_year_fundtrade = (ListView) findViewById(R.id.lv_year_fundtrade);
		trade_list_noInfo = (TextView) findViewById(R.id.trade_list_noInfo);
		mGroup = (RadioGroup) findViewById(R.id.ft_rg);
		ft_klineradiobtline1 = (TextView) findViewById(R.id.ft_klineradiobtline1);
		ft_klineradiobtline2 = (TextView) findViewById(R.id.ft_klineradiobtline2);
		ft_klineradiobtline3 = (TextView) findViewById(R.id.ft_klineradiobtline3);
		mGroup.setOnCheckedChangeListener(this);

		// 3个月
		mAdapter3Month = new MyTTYRecordAdapter(mContext);
		dataList3Month = new ArrayList<HashMap<String, String>>();
		// The adapter reads this same list object from now on; replacing the field with a new list
		// would leave the adapter showing the old one.
		mAdapter3Month.setData(dataList3Month);
		lv_3month_fundtrade.setAdapter(mAdapter3Month);
		// 半年
		mAdapterHalfYear = new MyTTYRecordAdapter(mContext);
		dataListHalfYear = new ArrayList<HashMap<String, String>>();
		mAdapterHalfYear.setData(dataListHalfYear);
		lv_halfyear_fundtrade.setAdapter(mAdapterHalfYear);
		// 一年
		mAdapterYear = new MyTTYRecordAdapter(mContext);
		dataListYear = new ArrayList<HashMap<String, String>>();
		mAdapterYear.setData(dataListYear);
		lv_year_fundtrade.setAdapter(mAdapterYear);

		// The first load uses the 3-month tab, since tabFlag starts at 0, and covers the same 90 days
		// as that tab: 89 days back through today.
		sendUsrFundTrans(beforeNday(89), todayDate());
	}

	/**
	 * 按钮切换监听
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each case logs its event, sets tabFlag before any request so the reply is routed to this
		// tab, swaps the visible list, then fetches only if the tab has no data yet.
		switch (checkedId) {
		case R.id.ft_tab1:
			sendPostbe(PostBeConstant.TRADERECORD_01);
			tabFlag = 0;
			changeTabLineColorWhenChecked(0);
			if (!haveGot3MData) {
				sendUsrFundTrans(beforeNday(89), todayDate());
			} else {
				// 切换显示
				if (dataList3Month == null || dataList3Month.size() == 0) {
					changeNoInfoRemind(true);
				}
			}
			break;
		case R.id.ft_tab2:
			sendPostbe(PostBeConstant.TRADERECORD_02);
			tabFlag = 1;
			changeTabLineColorWhenChecked(1);
			if (!haveGotHalfYearData) {
				// 179 days back through today is 180 calendar days inclusive, just as 89 gives 90
				// for the first tab and 364 gives 365 for the third.
				sendUsrFundTrans(beforeNday(179), todayDate());
			} else {
				// 切换显示
				if (dataListHalfYear == null || dataListHalfYear.size() == 0) {
					changeNoInfoRemind(true);
				}
			}
			break;
		case R.id.ft_tab3:
			sendPostbe(PostBeConstant.TRADERECORD_03);
			tabFlag = 2;
			changeTabLineColorWhenChecked(2);
			if (!haveGotYearData) {
				sendUsrFundTrans(beforeNday(364), todayDate());
			} else {
				// 切换显示
				if (dataListYear == null || dataListYear.size() == 0) {
					changeNoInfoRemind(true);
				}
			}
			break;
		}
	}

	/**
	 * Shows the hint after the base error handling; the haveGot flag for the tab stays false, so
	 * selecting that tab again later repeats the query.
	 */
	void httpError() {
		super.httpError();
		changeNoInfoRemind(true);
	}

	/**
	 * 显示是否有交易记录
	 * 
	 * @param _bool
	 */
	private void changeNoInfoRemind(boolean _bool) {
		// Guards against being called before init has bound the view.
		if (trade_list_noInfo != null) {
			if (_bool) {
				trade_list_noInfo.setVisibility(View.VISIBLE);
			} else {
				trade_list_noInfo.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 切换选中项的标签线颜色，只显示选中项的列表
	 * 
	 * @param lineTag
	 */
	private void changeTabLineColorWhenChecked(int lineTag) {
		// The hint is hidden first on every switch; callers show it again only when the selected
		// tab's data turns out empty.
		changeNoInfoRemind(false);
		switch (lineTag) {
		case 0:
			ft_klineradiobtline1.setBackgroundColor(getResources().getColor(
					R.color.tty_orange));
			ft_klineradiobtline2.setBackgroundColor(getResources().getColor(
					R.color.tty_divider));
			ft_klineradiobtline3.setBackgroundColor(getResources().getColor(
					R.color.tty_divider));
			lv_3month_fundtrade.setVisibility(View.VISIBLE);
			lv_halfyear_fundtrade.setVisibility(View.GONE);
			lv_year_fundtrade.setVisibility(View.GONE);
			break;
		case 1:
			ft_klineradiobtline2.setBackgroundColor(getResources().getColor(
					R.color.tty_orange));
			ft_klineradiobtline1.setBackgroundColor(getResources().getColor(
					R.color.tty_divider));
			ft_klineradiobtline3.setBackgroundColor(getResources().getColor(
					R.color.tty_divider));
			lv_3month_fundtrade.setVisibility(View.GONE);
			lv_halfyear_fundtrade.setVisibility(View.VISIBLE);
			lv_year_fundtrade.setVisibility(View.GONE);
			break;
		case 2:
			ft_klineradiobtline3.setBackgroundColor(getResources().getColor(
					R.color.tty_orange));
			ft_klineradiobtline1.setBackgroundColor(getResources().getColor(
					R.color.tty_divider));
			ft_klineradiobtline2.setBackgroundColor(getResources().getColor(
					R.color.tty_divider));
			lv_3month_fundtrade.setVisibility(View.GONE);
			lv_halfyear_fundtrade.setVisibility(View.GONE);
			lv_year_fundtrade.setVisibility(View.VISIBLE);
			break;
		// Any other tag leaves the bars and lists as they are.
		default:
			break;
		}
	}

	/**
	 * 交易信息查询
	 * 
	 * @param beginDate
	 * @param endDate
	 */
	private void sendUsrFundTrans(String beginDate, String endDate) {
		dialogRemind("正在查询交易信息，请稍候。", false);
		HelperUtils.httptag = 1;
		MD5Hash md5 = new MD5Hash();
		// order_date and order_id are read once into locals because the same values must appear
		// both as parameters and inside the signature.
		String date = getPayUrlDate();
		String merSeqId = createMerSeqId();
		RequestParams params = new RequestParams();
		params.put("version", "10");
		params.put("method", "ttysale.query.user.trade.list");
		params.put("order_date", date);
		params.put("order_id", merSeqId);
		params.put("agent_id", NetworkManager.MERCUSTID);
		params.put("sign_method", "00");
		params.put("user_id", PersonInfo.getInstance().getUsrCustId());
		params.put("begin_date", beginDate);
		params.put("end_date", endDate);
		// The signature is the MD5 of the parameter values joined without separators in this
		// order: version, method, order_date, order_id, agent_id, sign_method, user_id,
		// begin_date, end_date, then NetworkManager.ELSESORT. Any change to a sent value or its
		// order must be mirrored here or the signature will no longer match.
		params.put(
				"sign",
				md5.getMD5ofStr("10" + "ttysale.query.user.trade.list" + date
						+ merSeqId + NetworkManager.MERCUSTID + "00"
						+ PersonInfo.getInstance().getUsrCustId() + beginDate
						+ endDate + NetworkManager.ELSESORT));
		sendAsyncHttpRequestPayUrl(NetworkManager.FUNDTRANS, params,
				"post", myHandler, 16, 20000);
	}

	/**
	 * The reply map is stored in _jsonData before message 2 is posted, so dealWithHttpResponse
	 * finds it when the handler runs; the progress dialog opened by sendUsrFundTrans is dismissed
	 * here.
	 */
	public void onExchange(HashMap<String, String> jsonData, int netNumber) {
		super.onExchange(jsonData, netNumber);
		_jsonData = jsonData;
		dialogDismiss();
		myHandler.sendEmptyMessage(2);
	}

	// 获取n天前的日期
	private String beforeNday(int n) {
		// 获取当前日期
		Calendar c = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd",
				Locale.getDefault());
		c.setTime(new Date());
		// Calendar.add moves across month and year boundaries, so any n gives a valid eight-digit
		// yyyyMMdd string; n = 0 gives the same value as todayDate.
		c.add(Calendar.DATE, -n);
		Date d2 = c.getTime();
		String s = sdf.format(d2);

		return s;
	}

	private void dealWithHttpResponse() {

		// Only 0, 1 and 2 are ever assigned, so every reply lands in exactly one case.
		switch (tabFlag) {
		case 0:
			haveGot3MData = true;
			// A missing result_list becomes "" through getJsonValue; the parse then fails in
			// getFundData and the list ends up empty.
			getFundData(0, getJsonValue(_jsonData, "result_list"));
			break;
		case 1:
			haveGotHalfYearData = true;
			getFundData(1, getJsonValue(_jsonData, "result_list"));
			break;
		case 2:
			haveGotYearData = true;
			getFundData(2, getJsonValue(_jsonData, "result_list"));
			break;
		}
	}

	private String todayDate() {
		// 获取当前日期
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyyMMdd",
				Locale.getDefault());
		// Same yyyyMMdd format as beforeNday, so begin_date and end_date compare as equal-length
		// digit strings.
		return mDateFormat.format(calendar.getTime());
	}

	/**
	 * Returns "" when the map is null or the key is missing. In getFundData, new JSONArray("")
	 * then throws JSONException, so the list is left empty and the no-info hint is shown.
	 */
	private String getJsonValue(HashMap<String, String> map, String key) {
		return map != null && map.containsKey(key) ? map.get(key) : "";
	}

	/**
	 * 解析交易记录并填充对应时间段的列表
	 * 
	 * @param flag
	 * @param jsonArr
	 */
	private void getFundData(int flag, String jsonArr) {
		// Each case follows the same steps for its own list and adapter: empty the list, parse
		// jsonArr, keep only applied rows, build one map per row, then set the hint from the final
		// list size and notify the adapter.
		switch (flag) {
		case 0:
			if (dataList3Month != null || dataList3Month.size() != 0) {
				dataList3Month.removeAll(dataList3Month);// 清空交易记录
				dataList3Month.clear();
			}
			try {
				// Text that is not a JSON array throws JSONException, which skips the loop and
				// leaves the list empty.
				JSONArray array = new JSONArray(jsonArr);
				// The no-info hint is shown whenever the list ends up empty: an empty array, no row
				// with apply_status "A", or a reply that does not parse.
				if (array != null && array.length() != 0) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.optJSONObject(i);

						// Rows whose apply_status is anything but "A" are dropped silently, so a
						// non-empty array can still produce an empty list.
						if ("A".equals(obj.optString("apply_status"))) {
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("date", obj.optString("order_date"));
							map.put("name", obj.optString("fund_name"));
							map.put("type",
									converTransType(obj.optString("trade_type")));
							// 到账方式
							String toaccounttype = obj
									.optString("quick_pay");
							// optString returns "" rather than null for a missing key, so equals
							// is safe to call; values other than Y and N, including "", are shown
							// as received.
							if (toaccounttype.equals("Y")) {
								toaccounttype = "快速到账";
							} else if (toaccounttype.equals("N")) {
								toaccounttype = "普通到账";
							}
							// 手续费
							String parameter = obj
									.optString("quick_pay_charge");
							// A fee is shown only when present: the fundtrad_parameter string,
							// then the value formatted by parameterFormat, then 元. An empty charge
							// stays "".
							if (!TextUtils.isEmpty(parameter)) {
								parameter = getResources().getString(
										R.string.fundtrad_parameter)
										+ parameterFormat(parameter) + "元";
							}
							map.put("toaccount", toaccounttype);
							map.put("parameter", parameter);

							String amount = obj.optString("amount");
							String share = obj.optString("share");

							String confirm_amount = obj
									.optString("confirm_amount");
							String confirm_share = obj
									.optString("confirm_share");

							// Value choice: a confirmed amount always wins, then a confirmed
							// share, then the requested amount or share. Example: amount "1000",
							// share "", confirm_amount "", confirm_share "512.30" gives value
							// 512.30 with unit 份. If amount and share are both empty or both set,
							// neither value nor unit is put.
							if (!TextUtils.isEmpty(amount)
									&& TextUtils.isEmpty(share)) {
								if (!TextUtils.isEmpty(confirm_amount)
										&& !TextUtils.isEmpty(confirm_share)) {
									map.put("value", confirm_amount);
									map.put("unit", "元");
								} else if (!TextUtils.isEmpty(confirm_amount)
										&& TextUtils.isEmpty(confirm_share)) {
									map.put("value", confirm_amount);
									map.put("unit", "元");
								} else if (TextUtils.isEmpty(confirm_amount)
										&& !TextUtils.isEmpty(confirm_share)) {
									map.put("value", confirm_share);
									map.put("unit", "份");
								} else {
									map.put("value", amount);
									map.put("unit", "元");
								}
							} else if (TextUtils.isEmpty(amount)
									&& !TextUtils.isEmpty(share)) {
								if (!TextUtils.isEmpty(confirm_amount)
										&& !TextUtils.isEmpty(confirm_share)) {
									map.put("value", confirm_amount);
									map.put("unit", "元");
								} else if (!TextUtils.isEmpty(confirm_amount)
										&& TextUtils.isEmpty(confirm_share)) {
									map.put("value", confirm_amount);
									map.put("unit", "元");
								} else if (TextUtils.isEmpty(confirm_amount)
										&& !TextUtils.isEmpty(confirm_share)) {
									map.put("value", confirm_share);
									map.put("unit", "份");
								} else {
									map.put("value", share);
									map.put("unit", "份");
								}
							}
							// Maps confirm_status to its label through converTransCfmStat; unknown
							// codes give "".
							map.put("state",
									converTransCfmStat(obj
											.optString("confirm_status")));
							dataList3Month.add(map);
						}
					}
				} else {
					changeNoInfoRemind(true);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The hint follows the final list size, covering an empty array, rows that were all
			// filtered out and a parse failure alike.
			changeNoInfoRemind(dataList3Month.isEmpty());
			// The list was changed in place, so notifying the adapter is what makes the ListView
			// redraw.
			mAdapter3Month.notifyDataSetChanged();
			break;
		case 1:
			// Same steps as case 0, for the half-year list and adapter.
			if (dataListHalfYear != null || dataListHalfYear.size() != 0) {
				dataListHalfYear.removeAll(dataListHalfYear);// 清空交易记录
				dataListHalfYear.clear();
			}
			try {
				JSONArray array = new JSONArray(jsonArr);
				if (array != null && array.length() != 0) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.optJSONObject(i);

						if ("A".equals(obj.optString("apply_status"))) {
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("date", obj.optString("order_date"));
							map.put("name", obj.optString("fund_name"));
							map.put("type",
									converTransType(obj.optString("trade_type")));
							// 到账方式
							String toaccounttype = obj
									.optString("quick_pay");
							if (toaccounttype.equals("Y")) {
								toaccounttype = "快速到账";
							} else if (toaccounttype.equals("N")) {
								toaccounttype = "普通到账";
							}
							// 手续费
							String parameter = obj
									.optString("quick_pay_charge");
							if (!TextUtils.isEmpty(parameter)) {
								parameter = getResources().getString(
										R.string.fundtrad_parameter)
										+ parameterFormat(parameter) + "元";
							}
							map.put("toaccount", toaccounttype);
							map.put("parameter", parameter);

							String amount = obj.optString("amount");
							String share = obj.optString("share");

							String confirm_amount = obj
									.optString("confirm_amount");
							String confirm_share = obj
									.optString("confirm_share");

							if (!TextUtils.isEmpty(amount)
									&& TextUtils.isEmpty(share)) {
								if (!TextUtils.isEmpty(confirm_amount)
										&& !TextUtils.isEmpty(confirm_share)) {
									map.put("value", confirm_amount);
									map.put("unit", "元");
								} else if (!TextUtils.isEmpty(confirm_amount)
										&& TextUtils.isEmpty(confirm_share)) {
									map.put("value", confirm_amount);
									map.put("unit", "元");
								} else if (TextUtils.isEmpty(confirm_amount)
										&& !TextUtils.isEmpty(confirm_share)) {
									map.put("value", confirm_share);
									map.put("unit", "份");
								} else {
									map.put("value", amount);
									map.put("unit", "元");
								}
							} else if (TextUtils.isEmpty(amount)
									&& !TextUtils.isEmpty(share)) {
								if (!TextUtils.isEmpty(confirm_amount)
										&& !TextUtils.isEmpty(confirm_share)) {
									map.put("value", confirm_amount);
									map.put("unit", "元");
								} else if (!TextUtils.isEmpty(confirm_amount)
										&& TextUtils.isEmpty(confirm_share)) {
									map.put("value", confirm_amount);
									map.put("unit", "元");
								} else if (TextUtils.isEmpty(confirm_amount)
										&& !TextUtils.isEmpty(confirm_share)) {
									map.put("value", confirm_share);
									map.put("unit", "份");
								} else {
									map.put("value", share);
									map.put("unit", "份");
								}
							}
							map.put("state",
									converTransCfmStat(obj
											.optString("confirm_status")));
							dataListHalfYear.add(map);
						}
					}
				} else {
					changeNoInfoRemind(true);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			changeNoInfoRemind(dataListHalfYear.isEmpty());
			mAdapterHalfYear.notifyDataSetChanged();
			break;
		case 2:
			// Same steps as case 0, for the one-year list and adapter.
			if (dataListYear != null || dataListYear.size() != 0) {
				dataListYear.removeAll(dataListYear);// 清空交易记录
				dataListYear.clear();
			}
			try {
				JSONArray array = new JSONArray(jsonArr);
				if (array != null && array.length() != 0) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.optJSONObject(i);

						if ("A".equals(obj.optString("apply_status"))) {
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("date", obj.optString("order_date"));
							map.put("name", obj.optString("fund_name"));
							map.put("type",
									converTransType(obj.optString("trade_type")));
							// 到账方式
							String toaccounttype = obj
									.optString("quick_pay");
							if (toaccounttype.equals("Y")) {
								toaccounttype = "快速到账";
							} else if (toaccounttype.equals("N")) {
								toaccounttype = "普通到账";
							}
							// 手续费
							String parameter = obj
									.optString("quick_pay_charge");
							if (!TextUtils.isEmpty(parameter)) {
								parameter = getResources().getString(
										R.string.fundtrad_parameter)
										+ parameterFormat(parameter) + "元";
							}
							map.put("toaccount", toaccounttype);
							map.put("parameter", parameter);

							String amount = obj.optString("amount");
							String share = obj.optString("share");

							String confirm_amount = obj
									.optString("confirm_amount");
							String confirm_share = obj
									.optString("confirm_share");

							if (!TextUtils.isEmpty(amount)
									&& TextUtils.isEmpty(share)) {
								if (!TextUtils.isEmpty(confirm_amount)
										&& !TextUtils.isEmpty(confirm_share)) {
									map.put("value", confirm_amount);
									map.put("unit", "元");
								} else if (!TextUtils.isEmpty(confirm_amount)
										&& TextUtils.isEmpty(confirm_share)) {
									map.put("value", confirm_amount);
									map.put("unit", "元");
								} else if (TextUtils.isEmpty(confirm_amount)
										&& !TextUtils.isEmpty(confirm_share)) {
									map.put("value", confirm_share);
									map.put("unit", "份");
								} else {
									map.put("value", amount);
									map.put("unit", "元");
								}
							} else if (TextUtils.isEmpty(amount)
									&& !TextUtils.isEmpty(share)) {
								if (!TextUtils.isEmpty(confirm_amount)
										&& !TextUtils.isEmpty(confirm_share)) {
									map.put("value", confirm_amount);
									map.put("unit", "元");
								} else if (!TextUtils.isEmpty(confirm_amount)
										&& TextUtils.isEmpty(confirm_share)) {
									map.put("value", confirm_amount);
									map.put("unit", "元");
								} else if (TextUtils.isEmpty(confirm_amount)
										&& !TextUtils.isEmpty(confirm_share)) {
									map.put("value", confirm_share);
									map.put("unit", "份");
								} else {
									map.put("value", share);
									map.put("unit", "份");
								}
							}
							map.put("state",
									converTransCfmStat(obj
											.optString("confirm_status")));
							dataListYear.add(map);
						}
					}
				} else {
					changeNoInfoRemind(true);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			changeNoInfoRemind(dataListYear.isEmpty());
			mAdapterYear.notifyDataSetChanged();
			break;
		}
	}

	private String parameterFormat(String value) {
		// Parses the charge as a double and lets FormatUtil.getIntTwo produce the displayed text.
		double i = Double.valueOf(value);
		return FormatUtil.getIntTwo(i);
	}

	/**
	 * 列表中交易类型
	 * 
	 * @param value
	 * @return
	 */
	private String converTransType(String value) {
		// Codes 022 and 020 both give 买入, 024 gives 卖出, 052 gives 撤单, 143 gives 分红, and any other
		// code, including "", gives 其他. The caller passes optString output, which is never null.
		return value.equals("022") ? "买入" : value.equals("024") ? "卖出" : value
				.equals("052") ? "撤单" : value.equals("143") ? "分红" : value
				.equals("020") ? "买入" : "其他";
	}

	/**
	 * 列表中交易确认状态
	 * 
	 * @param value
	 * @return
	 */
	private String converTransCfmStat(String value) {
		return "I".equals(value) ? "申请中" : "S".equals(value) ? "成功" : "E"
				.equals(value) ? "失败" : "";
	}
}
