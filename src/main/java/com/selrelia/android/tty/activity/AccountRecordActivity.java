/*
 * Shows the user's account transaction records in three tabbed lists covering about three months,
 * half a year and a year. On start it builds an adapter over an empty list for each tab and
 * requests the three-month range. Selecting a tab highlights its underline, shows its ListView and
 * fetches its range the first time. When a response arrives, onExchange stores it in _jsonData and
 * posts a message, so myHandler runs dealWithHttpResponse. That method uses tabFlag to choose
 * which list the result_list JSON array is parsed into.
 */
package com.selrelia.android.tty.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.selrelia.android.tty.adapter.AccountRecordAdapter;
import com.selrelia.android.tty.bean.PersonInfo;
import com.selrelia.android.tty.http.MD5Hash;
import com.selrelia.android.tty.http.NetworkManager;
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

public class AccountRecordActivity extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener {
	private ListView lv_3month_accountRecord, lv_halfyear_accountRecord,
			lv_year_accountRecord;
	private TextView accountRecord_list_noInfo,
			accountRecord_klineradiobtline1, accountRecord_klineradiobtline2,
			accountRecord_klineradiobtline3;

	private AccountRecordAdapter mAdapter3Month;
	private AccountRecordAdapter mAdapterHalfYear;
	private AccountRecordAdapter mAdapterYear;
	private RadioGroup mGroup;
	/**
	 * Row lists, one per tab, each handed to its adapter in init and refilled in place by
	 * getRecordData; every row map holds the keys date, transTypeCmt and value.
	 */
	private ArrayList<HashMap<String, String>> dataList3Month,
			dataListHalfYear, dataListYear;

	private Context mContext;

	/**
	 * Set once a response has been handled for the tab, even when it held no rows or failed to
	 * parse, so reselecting the tab shows the no-info hint instead of requesting again; httpError
	 * leaves them false, so the next selection requests again.
	 */
	private boolean haveGot3MData = false, haveGotHalfYearData = false,
			haveGotYearData = false;

	/**
	 * Index of the selected tab (0 three months, 1 half year, 2 year); it starts at 0, which
	 * routes the request made from init into the three-month list. Responses are routed by its
	 * value at the moment they are handled, not by which request produced them.
	 */
	private int tabFlag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setOpenActPostBe(PostBeConstant.ENCASHRECORD_00);
		setContentView(R.layout.activity_accountrecord_list);
		init();
	}

	private void init() {
		mContext = this;
		lv_3month_accountRecord = (ListView) findViewById(R.id.lv_3month_accountRecord);
		lv_halfyear_accountRecord = (ListView) findViewById(R.id.lv_halfyear_accountRecord);
		lv_year_accountRecord = (ListView) findViewById(R.id.lv_year_accountRecord);
		accountRecord_list_noInfo = (TextView) findViewById(R.id.accountRecord_list_noInfo);
		mGroup = (RadioGroup) findViewById(R.id.accountRecord_rg);
		accountRecord_klineradiobtline1 = (TextView) findViewById(R.id.accountRecord_klineradiobtline1);
		accountRecord_klineradiobtline2 = (TextView) findViewById(R.id.accountRecord_klineradiobtline2);
		accountRecord_klineradiobtline3 = (TextView) findViewById(R.id.accountRecord_klineradiobtline3);

		mGroup.setOnCheckedChangeListener(this);

		mAdapter3Month = new AccountRecordAdapter(mContext);
		dataList3Month = new ArrayList<HashMap<String, String>>();
		mAdapter3Month.setData(dataList3Month);
		lv_3month_accountRecord.setAdapter(mAdapter3Month);

		mAdapterHalfYear = new AccountRecordAdapter(mContext);
		dataListHalfYear = new ArrayList<HashMap<String, String>>();
		mAdapterHalfYear.setData(dataListHalfYear);
		lv_halfyear_accountRecord.setAdapter(mAdapterHalfYear);

		mAdapterYear = new AccountRecordAdapter(mContext);
		dataListYear = new ArrayList<HashMap<String, String>>();
		mAdapterYear.setData(dataListYear);
		lv_year_accountRecord.setAdapter(mAdapterYear);

		// Loads the first tab with a begin date 90 days before today, while tabFlag is still 0.
		reqAccountRecord(beforeNday(90), todayDate());
	}

	/**
	 * 账户交易流水
	 */
	private void reqAccountRecord(String beginDate, String endDate) {
		dialogRemind("正在查询充值取现明细，请稍候。", false);
		HelperUtils.httptag = 1;
		MD5Hash md5 = new MD5Hash();
		String date = getPayUrlDate();
		String merSeqId = createMerSeqId();

		RequestParams rpParams = new RequestParams();
		rpParams.put("version", "10");
		rpParams.put("method", "ttysale.query.user.account.list");
		rpParams.put("order_date", date);
		rpParams.put("order_id", merSeqId);
		rpParams.put("agent_id", NetworkManager.MERCUSTID);
		rpParams.put("sign_method", "00");
		rpParams.put("user_id", PersonInfo.getInstance().getUsrCustId());
		rpParams.put("begin_date", beginDate);
		rpParams.put("end_date", endDate);
		// The signed string repeats the value of every field put above, in the same order, then
		// appends NetworkManager.ELSESORT before being passed to getMD5ofStr.
		rpParams.put(
				"sign",
				md5.getMD5ofStr("10"
						+ "ttysale.query.user.account.list" + date
						+ merSeqId + NetworkManager.MERCUSTID + "00"
						+ PersonInfo.getInstance().getUsrCustId() + beginDate
						+ endDate + NetworkManager.ELSESORT));

		sendAsyncHttpRequestPayUrl(NetworkManager.QUERYUSRACCTTRANS, rpParams, "post",
				myHandler, 22, 20000);
	}

	/**
	 * Returns the value for key, or an empty string when the map or the value is null or the key
	 * is absent; for result_list that empty string later fails JSON parsing, which shows the
	 * no-info hint.
	 */
	private String getJsonValue(HashMap<String, String> _jsonData, String key) {
		if (_jsonData != null && _jsonData.containsKey(key)
				&& _jsonData.get(key) != null
				&& _jsonData.get(key) != "null") {
			return _jsonData.get(key);
		} else
			return "";
	}

	/**
	 * Parses jsonArr, a JSON array string, into row maps for the list chosen by flag (0, 1 or 2,
	 * as in tabFlag); any other flag does nothing. The list is emptied first, so a repeat response
	 * replaces the rows rather than appending to them. An empty array, or text that does not parse
	 * such as "" from getJsonValue, leaves the list empty and shows the no-info hint. The adapter
	 * is notified in every case, so the cleared rows disappear.
	 */
	private void getRecordData(int flag, String jsonArr) {
		switch (flag) {
		case 0:
			if (dataList3Month != null || dataList3Month.size() != 0) {
				dataList3Month.removeAll(dataList3Month);
				dataList3Month.clear();
			}
			try {
				JSONArray jArray = new JSONArray(jsonArr);
				JSONObject sonObj = null;
				if (jArray == null || jArray.length() == 0)
					changeNoInfoRemind(true);
				else {
					for (int i = 0; i < jArray.length(); i++) {
						sonObj = jArray.optJSONObject(i);
						HashMap<String, String> map = new HashMap<String, String>();
						// optString yields an empty string for a missing field, so converTransType
						// never receives null here, and a missing type maps to the fallback label.
						map.put("date", sonObj.optString("account_date"));
						map.put("transTypeCmt",
								converTransType(sonObj
										.optString("account_type")));
						map.put("value", sonObj.optString("amount"));
						dataList3Month.add(map);
					}
				}
			} catch (JSONException e) {
				changeNoInfoRemind(true);
			}
			mAdapter3Month.notifyDataSetChanged();
			break;
		case 1:
			if (dataListHalfYear != null || dataListHalfYear.size() != 0) {
				dataListHalfYear.removeAll(dataListHalfYear);
				dataListHalfYear.clear();
			}
			try {
				JSONArray jArray = new JSONArray(jsonArr);
				JSONObject sonObj = null;
				if (jArray == null || jArray.length() == 0)
					changeNoInfoRemind(true);
				else {
					for (int i = 0; i < jArray.length(); i++) {
						sonObj = jArray.optJSONObject(i);
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("date", sonObj.optString("account_date"));
						map.put("transTypeCmt",
								converTransType(sonObj
										.optString("account_type")));
						map.put("value", sonObj.optString("amount"));
						dataListHalfYear.add(map);
					}
				}
			} catch (JSONException e) {
				changeNoInfoRemind(true);
			}
			mAdapterHalfYear.notifyDataSetChanged();
			break;
		case 2:
			if (dataListYear != null || dataListYear.size() != 0) {
				dataListYear.removeAll(dataListYear);
				dataListYear.clear();
			}
			try {
				JSONArray jArray = new JSONArray(jsonArr);
				JSONObject sonObj = null;
				if (jArray == null || jArray.length() == 0)
					changeNoInfoRemind(true);
				else {
					for (int i = 0; i < jArray.length(); i++) {
						sonObj = jArray.optJSONObject(i);
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("date", sonObj.optString("account_date"));
						map.put("transTypeCmt",
								converTransType(sonObj
										.optString("account_type")));
						map.put("value", sonObj.optString("amount"));
						dataListYear.add(map);
					}
				}
			} catch (JSONException e) {
				changeNoInfoRemind(true);
			}
			mAdapterYear.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	// 接口成功时
	private void dealWithHttpResponse() {
		// Runs on myHandler's thread after onExchange and marks the current tab as loaded before
		// parsing, so the flag is set even when parsing fails.
		switch (tabFlag) {
		case 0:
			haveGot3MData = true;
			getRecordData(0, getJsonValue(_jsonData, "result_list"));
			break;
		case 1:
			haveGotHalfYearData = true;
			getRecordData(1, getJsonValue(_jsonData, "result_list"));
			break;
		case 2:
			haveGotYearData = true;
			getRecordData(2, getJsonValue(_jsonData, "result_list"));
			break;
		default:
			break;
		}
	}

	/**
	 * Today in the device's default time zone, formatted as yyyyMMdd, the same format beforeNday
	 * uses, so both ends of the query range match.
	 */
	private String todayDate() {
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyyMMdd",
				Locale.getDefault());
		return mDateFormat.format(calendar.getTime());
	}

	/**
	 * Maps a record's account_type code to its display label through a chain of string
	 * comparisons; any code not listed, including an empty string, falls through to the final
	 * label.
	 */
	private String converTransType(String value) {
		return (value.equals("2065") ? "生利宝申购出款" : value.equals("1065") ? "生利宝赎回入款"
				: value.equals("1001") ? "支付收款" : value.equals("1002") ? "充值"
						: value.equals("1004") ? "账户付款退款"
								: value.equals("1006") ? "转账转入"
										: value.equals("1008") ? "支付收款退款失败"
												: value.equals("1012") ? "账务调账调入"
														: value.equals("1025") ? "信用还款入账"
																: value.equals("1028") ? "退款手续费返还"
																		: value.equals("1029") ? "信用多余款项转入"
																				: value.equals("1036") ? "取现失败"
																						: value.equals("1080") ? "网关支付退款"
																								: value.equals("1081") ? "利息结算"
																										: value.equals("1082") ? "充值退款失败"
																												: value.equals("2001") ? "取现"
																														: value.equals("2002") ? "账户付款"
																																: value.equals("2006") ? "支付收款退款"
																																		: value.equals("2007") ? "转账转出"
																																				: value.equals("2011") ? "账务调账调出"
																																						: value.equals("2013") ? "信用账单滞纳金缴纳"
																																								: value.equals("2014") ? "信用还款"
																																										: value.equals("2017") ? "信用多余款项转出"
																																												: value.equals("2018") ? "手续费收取"
																																														: value.equals("2070") ? "充值退款"
																																																: value.equals("2080") ? "网关支付"
																																																		: value.equals("2081") ? "信用账单利息缴纳"
																																																				: value.equals("3002") ? "转账"
																																																						: value.equals("9001") ? "冻结"
																																																								: value.equals("9002") ? "解冻"
																																																										: value.equals("1060") ? "服务费返还"
																																																												: value.equals("2060") ? "服务费收取"
																																																														: "其他");
	}

	// 明细查询时间范围
	private String beforeNday(int n) {
		// Steps the calendar back n days with Calendar.add, which rolls across month and year
		// boundaries; beforeNday(0) equals todayDate(), and beforeNday(89) together with today
		// spans 90 calendar days.
		Calendar c = Calendar.getInstance();

		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd",
				Locale.getDefault());

		c.setTime(new Date());
		c.add(Calendar.DAY_OF_MONTH, -n);
		Date d2 = c.getTime();
		String s = sdf.format(d2);
		return s;
	}

	// 无数据时提示信息的变化
	private void changeNoInfoRemind(boolean canBeSeen) {
		if (accountRecord_list_noInfo != null) {
			if (canBeSeen) {
				accountRecord_list_noInfo.setVisibility(View.VISIBLE);
			} else {
				accountRecord_list_noInfo.setVisibility(View.GONE);
			}
		}
	}

	// 根据选中的tab改变对应的颜色及选项卡数据的变化
	private void changeTabLineColorWhenChecked(int lineTag) {
		// Hides the hint first; it returns only if the newly selected tab's list is already known
		// to be empty or its load fails.
		changeNoInfoRemind(false);
		switch (lineTag) {
		case 0:
			// Only the selected tab's underline takes the highlight color and only its ListView is
			// visible; the other two go back to the divider color and GONE.
			accountRecord_klineradiobtline1.setBackgroundColor(getResources()
					.getColor(R.color.tty_orange));
			accountRecord_klineradiobtline2.setBackgroundColor(getResources()
					.getColor(R.color.tty_divider));
			accountRecord_klineradiobtline3.setBackgroundColor(getResources()
					.getColor(R.color.tty_divider));
			lv_3month_accountRecord.setVisibility(View.VISIBLE);
			lv_halfyear_accountRecord.setVisibility(View.GONE);
			lv_year_accountRecord.setVisibility(View.GONE);
			break;
		case 1:
			accountRecord_klineradiobtline2.setBackgroundColor(getResources()
					.getColor(R.color.tty_orange));
			accountRecord_klineradiobtline1.setBackgroundColor(getResources()
					.getColor(R.color.tty_divider));
			accountRecord_klineradiobtline3.setBackgroundColor(getResources()
					.getColor(R.color.tty_divider));
			lv_3month_accountRecord.setVisibility(View.GONE);
			lv_halfyear_accountRecord.setVisibility(View.VISIBLE);
			lv_year_accountRecord.setVisibility(View.GONE);
			break;
		case 2:
			accountRecord_klineradiobtline3.setBackgroundColor(getResources()
					.getColor(R.color.tty_orange));
			accountRecord_klineradiobtline1.setBackgroundColor(getResources()
					.getColor(R.color.tty_divider));
			accountRecord_klineradiobtline2.setBackgroundColor(getResources()
					.getColor(R.color.tty_divider));
			lv_3month_accountRecord.setVisibility(View.GONE);
			lv_halfyear_accountRecord.setVisibility(View.GONE);
			lv_year_accountRecord.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	// 处理提示信息及网络请求结果
	@SuppressLint("HandlerLeak")
	Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				if (msg.obj.toString() != null) {
					// Message 1 carries its text in obj, which is shown as a toast with duration
					// 3000.
					showToast(_activity, msg.obj.toString(), 3000);
				}
				break;
			case 2:
				// 解析网络请求到的信息
				dealWithHttpResponse();
				break;
			default:
				break;
			}
		}
	};

	@Override
	void httpError() {
		super.httpError();
		// Shows the no-info hint; the tab's loaded flag stays false, so selecting the tab again
		// repeats the request.
		changeNoInfoRemind(true);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.accountRecord_tab1:
			sendPostbe(PostBeConstant.ENCASHRECORD_01);
			tabFlag = 0;
			changeTabLineColorWhenChecked(0);
			// The first selection fetches 89 days back through today; later selections reuse the
			// stored rows and only show the hint again when those rows are empty.
			if (!haveGot3MData)
				reqAccountRecord(beforeNday(89), todayDate());
			else if (dataList3Month == null || dataList3Month.size() == 0) {
				changeNoInfoRemind(true);
			}
			break;
		case R.id.accountRecord_tab2:
			sendPostbe(PostBeConstant.ENCASHRECORD_02);
			tabFlag = 1;
			changeTabLineColorWhenChecked(1);
			if (!haveGotHalfYearData) {
				// Half-year range: 179 days back, which is 180 days counting today.
				reqAccountRecord(beforeNday(179), todayDate());
			} else if (dataListHalfYear == null || dataListHalfYear.size() == 0)
				changeNoInfoRemind(true);
			break;
		case R.id.accountRecord_tab3:
			sendPostbe(PostBeConstant.ENCASHRECORD_03);
			tabFlag = 2;
			changeTabLineColorWhenChecked(2);
			if (!haveGotYearData) {
				// Year range: 364 days back, which is 365 days counting today.
				reqAccountRecord(beforeNday(364), todayDate());
			} else if (dataListYear == null || dataListYear.size() == 0)
				changeNoInfoRemind(true);
			break;
		default:
			break;
		}
	}

	@Override
	public void onExchange(HashMap<String, String> jsonData, int netNumber) {
		super.onExchange(jsonData, netNumber);
		// Stores the response where dealWithHttpResponse reads it, then posts message 2 instead of
		// parsing here, so the work happens in myHandler.handleMessage.
		_jsonData = jsonData;
		dialogDismiss();
		myHandler.sendEmptyMessage(2);
	}
}
