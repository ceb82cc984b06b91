/*
 * Shows the signed-in user's fund account: total assets, cash balance, a list of held funds and
 * their summed accumulated income. refresh() sends two signed HTTP requests, tagged 16 (assets and
 * holdings) and 17 (cash balance), and the replies arrive in onExchange under those same netNumber
 * values. Holdings are parsed into dataList, which is the list handed to the holdings adapter, and
 * holdbenifitAll sums their income for display. Message 2 on myHandler redraws that list. Confirm
 * dialogs are told apart by index: 1 logs out through the LoginOutInterface and 2 opens card
 * binding.
 */
package com.selrelia.android.tty.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.selrelia.android.tty.activity.AccountRecordActivity;
import com.selrelia.android.tty.activity.BindBankCardActivity;
import com.selrelia.android.tty.activity.EncashActivity;
import com.selrelia.android.tty.activity.FundTradeActivity;
import com.selrelia.android.tty.activity.MainActivity;
import com.selrelia.android.tty.activity.R;
import com.selrelia.android.tty.activity.RedeemActivity;
import com.selrelia.android.tty.activity.SearchActivity;
import com.selrelia.android.tty.activity.SubscribeActivity;
import com.selrelia.android.tty.adapter.MyTTYAdapter;
import com.selrelia.android.tty.adapter.MyTTYFundHoldAdapter;
import com.selrelia.android.tty.bean.PersonInfo;
import com.selrelia.android.tty.gifviewengine.GifView;
import com.selrelia.android.tty.gifviewengine.GifViewUtils;
import com.selrelia.android.tty.http.MD5Hash;
import com.selrelia.android.tty.http.NetWorkCheck;
import com.selrelia.android.tty.http.NetworkManager;
import com.selrelia.android.tty.myinterface.ListItemClickHelp;
import com.selrelia.android.tty.myinterface.LoginOutInterface;
import com.selrelia.android.tty.utils.FormatUtil;
import com.selrelia.android.tty.utils.HelperUtils;
import com.selrelia.android.tty.utils.MyApplication;
import com.selrelia.android.tty.utils.PostBeConstant;
import com.selrelia.android.tty.view.MyListView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 我的天天盈Fragment
 *
 */
public class MyTTYFragment extends BaseFragment implements View.OnClickListener,AdapterView.OnItemClickListener,ListItemClickHelp{

	/**
	 * One shared instance, created the first time getInstance() is called; every later call
	 * returns the same fragment.
	 */
	private static MyTTYFragment mFragment = null;
	private Context mContext;

	private ScrollView sv;
	private TextView userName, tvTotalAssets, tvUserAccBal, holdbenifitInt, holdbenifitDec, myttyExit;
	private ImageView myttyRefresh;

	private MyTTYAdapter mAdapter;// 底部mygridview适配器
	private MyTTYFundHoldAdapter mHoldAdapter;// 持仓基金listView适配器
	private GifView mGifView;// 等待情况gifView
	private View gifviewRemind;// gif控件的显示消失
	private GridView gv;
	private MyListView lv;
	private LinearLayout noInfoRemind;// 无记录

	private LoginOutInterface myLoginOutInterface;

	/**
	 * Last formatted total-assets and cash-balance strings; clearUserData() resets both to empty
	 * text on logout.
	 */
	private String totalAssets;
	private String userAccBal;

	// 是否绑卡情况
	private Boolean isCurrentBind = false;

	// 持仓基金数据list
	private ArrayList<HashMap<String, String>> dataList;

	// 持有收益
	private double holdbenifitAll = 0.0d;

	// 获得实例
	public static MyTTYFragment getInstance() {
		if (mFragment == null) {
			mFragment = new MyTTYFragment();
		}
		return mFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only looks up views here; listeners and adapters are attached in initData(), which runs
		// from onActivityCreated once getActivity() can supply a context.
		View view = inflater.inflate(R.layout.fragment_mytty_layout, container,
				false);

		sv = (ScrollView) view.findViewById(R.id.mytty_scrollView);
		userName = (TextView) view.findViewById(R.id.mytty_uname);
		myttyRefresh = (ImageView) view.findViewById(R.id.mytty_refresh);
		myttyExit = (TextView) view.findViewById(R.id.mytty_exit);
		holdbenifitInt = (TextView) view.findViewById(R.id.mytty_holdbenifit_int);
		holdbenifitDec = (TextView) view.findViewById(R.id.mytty_holdbenifit_dec);
		tvTotalAssets = (TextView) view.findViewById(R.id.mytty_assests_tv);
		tvUserAccBal = (TextView) view.findViewById(R.id.mytty_balance_tv);
		mGifView = (GifView) view.findViewById(R.id.mtty_gifview);
		gifviewRemind = view.findViewById(R.id.mytty_layout_gifview);
		gv = (GridView) view.findViewById(R.id.mytty_gv);
		lv = (MyListView) view.findViewById(R.id.mytty_lv);
		noInfoRemind = (LinearLayout) view.findViewById(R.id.hold_list_noInfo);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		initData();
	}

	// 初始化
	private void initData() {
		// The application context is used for adapters, toasts and the Intents built in the click
		// handlers; startActivity itself is called on the fragment.
		mContext = getActivity().getApplicationContext();

		viewsTypeSetting(holdbenifitInt, holdbenifitDec, holdbenifitInt,
				tvTotalAssets, tvUserAccBal);
		myttyExit.setOnClickListener(this);
		myttyRefresh.setOnClickListener(this);
		userName.setOnClickListener(this);
		
		// 引入gif动画
		initGif();

		// gv的grid：底部四个
		mAdapter = new MyTTYAdapter(mContext);
		// The grid's four positions (0 to 3) map to the four screens started in onItemClick.
		gv.setAdapter(mAdapter);
		gv.setOnItemClickListener(this);

		// list持仓基金
		dataList = new ArrayList<HashMap<String, String>>();
		mHoldAdapter = new MyTTYFundHoldAdapter(mContext);
		// dataList is never replaced after this, only emptied and refilled in getHoldFundData, so
		// the object given to setData stays the one being filled.
		mHoldAdapter.setData(dataList);
		lv.setAdapter(mHoldAdapter);
		mHoldAdapter.setCallback(this);

	}

	// 引入gif动画
	private void initGif() {
		// The decoder is a static field on GifViewUtils, so the GIF is loaded once and reused by
		// every fragment instance.
		if (GifViewUtils.decoder == null) {
			GifViewUtils.loadGif(mContext);
		}
		mGifView.setDecoder(GifViewUtils.decoder);
		mGifView.showCover(); // 显示第一帧
		mGifView.setSp(16);
	}

	// 当fragment重新启动时的方法
	@Override
	public void onResume() {
		super.onResume();

		// Refreshes only while logged in, or when MainActivity sets needRefreshAccountInfo; the
		// flag is reset after the refresh so the next resume does not repeat it.
		if (HelperUtils.getInstance().isIs_login_ok() || MainActivity.needRefreshAccountInfo) {
				// The name label is redrawn only when the bind state changed since it was last
				// drawn, or when the label is still empty; isCurrentBind then records the state
				// just used.
				if (isCurrentBind.booleanValue() != (PersonInfo
							.getInstance().getIsBindCard())
					|| TextUtils.isEmpty(userName.getText().toString())) {
				setUserName(PersonInfo.getInstance().getName());
				isCurrentBind = PersonInfo
						.getInstance().getIsBindCard();
			}
				refresh();
				MainActivity.needRefreshAccountInfo = false;
		}
	}

	// 刷新账户view
	private void refresh() {
		// Resets the income total first, because getHoldFundData adds each fund's income onto it.
		// Without this reset, each refresh would add onto the previous sum.
		holdbenifitAll = 0d;
		// The loading GIF is hidden again by the reply for request 16, by reqError, by handler
		// message 1, or at once when there is no network.
		switchGifViewState(true);
		getUsrAssetsAndHoldFunds();
		getUsrAcctBal();

		if (sv != null) {
			sv.scrollTo(0, 0);
		}
	}

	// 用户名
	public void setUserName(String userNameStr) {
		// When no card is bound, the unbind suffix string is appended to the name, so clicking the
		// name offers the bind dialog.
		if (userName != null) {
			userName.setText(userNameStr + (PersonInfo
					.getInstance().getIsBindCard() ? "" : getResources().getString(R.string.mytty_unbind)));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mytty_uname:
			if (!PersonInfo.getInstance().getIsBindCard()) {
				// Dialog index 2 makes dialogOK open BindBankCardActivity; a user with a bound
				// card gets no dialog.
				showDialogOKCancel(getActivity(), getResources().getString(R.string.mytty_bind_dialog_des_trade), "", 2, getResources().getString(R.string.mytty_bind_dialog_pos),
						getResources().getString(R.string.mytty_bind_dialog_nav), false);
			}
			break;
		case R.id.mytty_refresh:
			sendPostbe(PostBeConstant.BASE_88);
			refresh();
			break;
		case R.id.mytty_exit:
			sendPostbe(PostBeConstant.MYTTY_04);
			// Index 1 makes dialogOK clear the account data and call the logout interface.
			int dialogIndex = 1;
			String title = "确定退出天天盈账户？";
			String des = "";
			String pos = "确定";
			String nav = "取消";
			boolean isCancelable = false;
			showDialogOKCancel(getActivity(), title, des , dialogIndex, pos, nav, isCancelable);
			break;
		}
	}

	// 给用户退出接口赋值
	public void setLoginOutInterface(LoginOutInterface loginOutInterface) {
		myLoginOutInterface = loginOutInterface;
	}

	// 用户资产信息
	public void getUsrAssetsAndHoldFunds() {
		// Without a network no request is sent. The GIF is hidden and a toast shown, and
		// getUsrAcctBal repeats the same check.
		if (!NetWorkCheck.isNetworkConnect(mContext)) {
			switchGifViewState(false);
			Toast.makeText(mContext, "网络未连接！", Toast.LENGTH_SHORT).show();
		} else {
			HelperUtils.httptag = 1;
			// 获取时间和单号
			MD5Hash md5 = new MD5Hash();
			String date = getPayUrlDate();
			String merSeqId = createMerSeqId();

			RequestParams params = new RequestParams();
			// Every parameter value is also concatenated, in this same order, into the signature
			// string below.
			params.put("version", "10");
			params.put("method", "ttysale.query.user.fund.assets.get");
			params.put("order_date", date);
			params.put("order_id", merSeqId);
			params.put("agent_id", NetworkManager.MERCUSTID);
			params.put("sign_method", "00");
			params.put("user_id", PersonInfo.getInstance().getUsrCustId());
			// 计算sign
			String str1 = "10ttysale.query.user.fund.assets.get" + date
					+ merSeqId + NetworkManager.MERCUSTID + "00"
					+ PersonInfo.getInstance().getUsrCustId() + NetworkManager.ELSESORT;
			// The signature is the MD5 of version, method, date, order id, agent id, sign method
			// and user id joined with no separators, followed by NetworkManager.ELSESORT.
			params.put("sign", md5.getMD5ofStr(str1));
			// Code 16 is the netNumber on which onExchange handles this reply.
			sendAsyncHttpRequestPayUrl(NetworkManager.QUERYUSRFUNDASSETS, params, "post", myHandler, 16, 20000, mContext);
		}
	}
	
	// 获取用户现金账户可用余额
	private void getUsrAcctBal() {
		if (!NetWorkCheck.isNetworkConnect(mContext)) {
			switchGifViewState(false);
			Toast.makeText(mContext, "网络未连接！", Toast.LENGTH_SHORT).show();
		} else {
			HelperUtils.httptag = 1;
			// 获取时间和单号
			MD5Hash md5 = new MD5Hash();
			String date = getPayUrlDate();
			String merSeqId = createMerSeqId();

			RequestParams params = new RequestParams();
			params.put("version", "10");
			params.put("method", "ttysale.query.user.balance.get");
			params.put("order_date", date);
			params.put("order_id", merSeqId);

			params.put("agent_id", NetworkManager.MERCUSTID);
			params.put("sign_method", "00");
			params.put("user_id", PersonInfo.getInstance().getUsrCustId());
			// 计算sign
			String str1 = "10ttysale.query.user.balance.get" + date + merSeqId
					+ NetworkManager.MERCUSTID + "00" + PersonInfo.getInstance().getUsrCustId() + NetworkManager.ELSESORT;
			params.put("sign", md5.getMD5ofStr(str1));

			// Code 17 routes this reply to dealWithUserAccBal in onExchange.
			sendAsyncHttpRequestPayUrl(NetworkManager.QUERYUSRACCTBAL, params, "post", myHandler, 17, 20000, mContext);
		}
	}

	// 重写onexchange方法
	@Override
	public void onExchange(HashMap<String, String> jsonData, int netNumber) {
		super.onExchange(jsonData, netNumber);

		// Case 16 fills the assets label, the holdings list and the income total. Case 17 only
		// fills the cash balance label.
		switch (netNumber) {
		case 16:
			dealWithFundAssets(jsonData);

			if (jsonData != null && jsonData.size() != 0) {
				String jsonArr = getJsonValue(jsonData, "result_list");
				getHoldFundData(jsonArr);
				// The list is redrawn through the handler (message 2) rather than by calling the
				// adapter directly here.
				myHandler.sendEmptyMessage(2);// 将持有的基金item加到里面去
			}else{
				changeNoInfoRemind(true);
			}
			// The double is turned into text such as "0.0" or "-12.5" before being split into
			// integer and decimal labels. An empty reply therefore shows a total of 0.0.
			dealWithAccIncome("" + holdbenifitAll);
			switchGifViewState(false);
			break;
		case 17:
			dealWithUserAccBal(jsonData);
			break;
		}
	}

	// 将持有的基金数据加到list里面去
	private void getHoldFundData(String jsonArr) {

		// Empties the list in place so the adapter's list object is reused; an empty or null list
		// is left as is.
		if (dataList == null || dataList.size() == 0) {
		} else {
			dataList.removeAll(dataList);
			dataList.clear();
		}
		try {
			// A result_list that is not a JSON array throws JSONException, which shows the
			// no-holdings view; an empty array shows it too.
			JSONArray array = new JSONArray(jsonArr);
			if (array != null && array.length() != 0) {
				changeNoInfoRemind(false);
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.optJSONObject(i);
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("fund_name", obj.optString("fund_name"));
					map.put("fund_code", obj.optString("fund_code"));
					map.put("market_value", obj.optString("market_value"));
					map.put("accumulated_income", obj.optString("accumulated_income"));// 该key值不能改动
					map.put("total_share", obj.optString("total_share"));
					map.put("available_share", obj.optString("available_share"));
					// net_value is stored already formatted to four decimals; the other fields are
					// stored as returned.
					map.put("net_value", FormatUtil.StringFormatWith4Decimal(obj.optString("net_value")));
					map.put("unpaid_income", obj.optString("unpaid_income"));
					String date = "";
					// A missing or empty last_date stays ""; any other value is converted through
					// FormatUtil.DateDiv.
					if (!TextUtils.isEmpty(obj.optString("last_date"))) {
						date = obj.optString("last_date");
					}
					MyApplication.getInstance().println("last_date--" + date);
					if ("".equals(date)) {
						map.put("last_date", date);
					} else {
						String dateStr = FormatUtil.DateDiv(date);
						map.put("last_date",dateStr);
					}
					dataList.add(map);
					// optDouble with default 0 makes a missing or non-numeric income add nothing.
					// For example, 1.5 and -0.3 sum to 1.2, which is then shown.
					holdbenifitAll += obj.optDouble("accumulated_income", 0);
					MyApplication.getInstance().println("accumulated_income====" + obj.optDouble("accumulated_income", 0));
				}
			} else {
				changeNoInfoRemind(true);
			}
		} catch (JSONException e) {
			changeNoInfoRemind(true);
		}
	}

	/**
	 * 处理自有账户持有收益
	 * @param accIncome
	 */
	private void dealWithAccIncome(String accIncome) {
		MyApplication.getInstance().println("accumulated_income====all" + accIncome);

		// Only text containing a dot is split, so the labels stay unchanged otherwise. For
		// "-12.34", the minus sign is stripped, the split is done on "12.34", and "-" is put back
		// in front of the integer part.
		if (!TextUtils.isEmpty(accIncome)) {
			if (accIncome.contains(".")) {
				if (accIncome.contains("-")){
					holdbenifitInt.setText("-"+ getValueInteger(accIncome
							.replace("-", "")));
					holdbenifitDec.setText(getValueDecimal(accIncome
							.replace("-", "")));
				}else{
					holdbenifitInt.setText(getValueInteger(accIncome));
					holdbenifitDec.setText(getValueDecimal(accIncome));
				}
			}
		}
	}

	// 基金资产
	private void dealWithFundAssets(HashMap<String, String> myJson) {
		// 总资产
		totalAssets = FormatUtil.StringFormatWith2Decimal(
				getJsonValue(myJson, "total_assets"));
		if (tvTotalAssets != null) {
			// An empty formatted value shows "0.00"; otherwise the text is parsed back to a double
			// and formatted by getIntTwo.
			tvTotalAssets.setText(!TextUtils.isEmpty(totalAssets) ? FormatUtil.getIntTwo(Double.valueOf(totalAssets)) : "0.00");
		}
	}
	
	// 获得用户现金账户可用余额
	private void dealWithUserAccBal(HashMap<String, String> myJson) {
		// 现金余额
		userAccBal = FormatUtil.StringFormatWith2Decimal(getJsonValue(
				myJson, "available_balance"));
		if (tvUserAccBal != null) {
			// Same rule as total assets: empty gives "0.00", anything else is parsed and formatted
			// by getIntTwo.
			tvUserAccBal.setText(!TextUtils.isEmpty(userAccBal) ? FormatUtil.getIntTwo(Double.valueOf(userAccBal)) : "0.00");
		}
	}

	@Override
	protected void reqError() {
		// After a failed request the empty-holdings view is shown and the GIF stopped, so the page
		// does not stay in its loading state.
		super.reqError();
		changeNoInfoRemind(true);
		switchGifViewState(false);
	}

	// gv点击事件
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Without a bound card every grid item only offers the bind dialog, using that item's own
		// description text; no screen is opened.
		if (!PersonInfo.getInstance().getIsBindCard()) { // 没有绑卡
			showDialogOKCancel(getActivity(), mAdapter.getItemDialogDes(position), "", 2, getResources().getString(R.string.mytty_bind_dialog_pos),
					getResources().getString(R.string.mytty_bind_dialog_nav), false);
		} else { // 已经绑卡
		
		Intent intent = null;
		switch (position) {
		case 0:
			sendPostbe(PostBeConstant.MYTTY_05);
			// 进入申购
			intent = new Intent(mContext, SearchActivity.class);
			// The search screen opened from position 0 gets only_subscribe set to true.
			intent.putExtra("only_subscribe", true);
			startActivity(intent);
			break;
		case 1:
			sendPostbe(PostBeConstant.MYTTY_06);
			intent = new Intent(mContext, EncashActivity.class);
			startActivity(intent);
			break;
		case 2:
			// 进入历史交易记录
			sendPostbe(PostBeConstant.MYTTY_07);
			intent = new Intent(mContext, AccountRecordActivity.class);
			startActivity(intent);
			break;
		case 3:
			sendPostbe(PostBeConstant.MYTTY_08);
			intent = new Intent(mContext, FundTradeActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	  }
	}

	// listview的点击事件(仅listview里面包含的item为btn的时候才需要重写该方法)
	@Override
	public void onClick(View item, int position, long id, boolean isClick) {
		// Buttons inside a holdings row are told apart by view id, and position indexes dataList.
		switch (item.getId()) {
		case R.id.btn_item_buy:
			sendPostbe(PostBeConstant.MYTTY_09);
			buyFund(position);// 购买基金
			break;
		case R.id.btn_item_sale:
			sendPostbe(PostBeConstant.MYTTY_10);
			saleFund(position);// 赎回基金
			break;
		}
	}

	// 购买基金
	private void buyFund(int position) {
		Intent subscribe = new Intent(mContext, SubscribeActivity.class);
		// The extra keys here (fund_name, fund_code, fund_netval) differ from those sent to the
		// redeem screen (fundName, fundCode, netValue, avlShare).
		subscribe.putExtra("fund_name", dataList.get(position).get("fund_name"));
		subscribe.putExtra("fund_code", dataList.get(position).get("fund_code"));
		subscribe.putExtra("fund_netval", StringFormatWith4Decimal(dataList.get(position).get("net_value")));
		startActivity(subscribe);
	}

	// 赎回基金
	private void saleFund(int position) {
		// Passes the row's available_share, along with name, code and net value, to the redeem
		// screen.
		Intent redeem = new Intent(mContext, RedeemActivity.class);
		redeem.putExtra("fundName", dataList.get(position).get("fund_name"));
		redeem.putExtra("fundCode", dataList.get(position).get("fund_code"));
		redeem.putExtra("netValue", dataList.get(position).get("net_value"));// 单位净值
		redeem.putExtra("avlShare", dataList.get(position).get("available_share"));
		startActivity(redeem);
	}

	// 重写确定按钮的方法

	// dialogIndex:确定按钮所携带的dialog编码，方便在此做不同dialog不同的操作
	@Override
	public void dialogOK(int dialogIndex) {
		super.dialogOK(dialogIndex);
		// Index 1 is the logout confirmation; index 2 is the bind-card prompt from the name label
		// or from the grid.
		switch(dialogIndex){
		case 1 : 
			// 清空天天盈账号信息
			clearUserData();

			// 调用主页面中接口方法使用户退出
			if (myLoginOutInterface != null) {
				// Local data is cleared first, then the host is notified; with no interface set,
				// the logout only clears local state.
				myLoginOutInterface.loginOut();
			}
			
			break;
		case 2:
			Intent intentGoBind = new Intent(mContext, BindBankCardActivity.class);
			startActivity(intentGoBind);
			break;
		default: 
			break;
		}
		
	}

	// 处理退出账户时，个人登陆信息的清空
	private void clearUserData() {

		// 基金信息
		holdbenifitAll = 0.0d;
		// Labels are reset only when all five views exist. PersonInfo is then cleared and the
		// login flag set to false, so onResume skips refreshing unless MainActivity asks for it.
		totalAssets = "";
		userAccBal = "";
		if (tvTotalAssets != null && tvUserAccBal != null 
				&& holdbenifitInt != null && holdbenifitDec != null
				&& userName != null) {
			tvTotalAssets.setText("0.00");
			tvUserAccBal.setText("0.00");
			holdbenifitInt.setText("0.");
			holdbenifitDec.setText("00");
			userName.setText("");
		}
		
		// 清除个人信息类
		PersonInfo.getInstance().clearInfo();

		// 标示符置false
		HelperUtils.getInstance().setIs_login_ok(false);
	}

	// 重写取消按钮的方法
	@Override
	public void dialogCancel(int dialogIndex) {
		super.dialogCancel(dialogIndex);

		// Cancelling any dialog does nothing beyond the base class behaviour.
		switch (dialogIndex) {
		default:
			break;
		}

	}

	// 显示或隐藏无持仓列表提示
	private void changeNoInfoRemind(boolean visible) {
		// Does nothing before onCreateView has found the view.
		if (noInfoRemind != null) {
			if (visible) {
				noInfoRemind.setVisibility(View.VISIBLE);
			} else {
				noInfoRemind.setVisibility(View.GONE);
			}
		}
	}

	// 切换gifview的开关
	private void switchGifViewState(boolean flag) {
		// Showing plays the animation; hiding hides the container and returns the GIF to its first
		// frame.
		if (gifviewRemind != null && mGifView != null) {
			if (flag) {
				gifviewRemind.setVisibility(View.VISIBLE);
				mGifView.showAnimation();
			} else {
				gifviewRemind.setVisibility(View.GONE);
				mGifView.showCover();
			}
		}
	}

	// 普通handle
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// Message 1 reports a request error by stopping the GIF and toasting msg.obj's text.
			// Message 2 tells the holdings adapter that dataList changed.
			switch (msg.what) {
			case 1:
				// 请求出错，提示错误信息
				switchGifViewState(false);
				if (msg.obj.toString() != null) {
					Toast.makeText(mContext, msg.obj.toString(),
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 2:
				// 持仓基金加到list里面去
				if (mHoldAdapter != null) {
					mHoldAdapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		}
	};
}
