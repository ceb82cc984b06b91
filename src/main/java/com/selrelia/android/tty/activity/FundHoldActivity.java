/*
 * Lists the user's fund holdings and opens RedeemActivity for a tapped row. onCreate sends a
 * signed assets query with tag 18. onExchange parses result_list into row maps in dataList, which
 * FundHoldAdapter shares, then posts message 2 so the handler refreshes the list. An empty reply,
 * an empty array, bad JSON or an HTTP error shows the no-info text.
 */
package com.selrelia.android.tty.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selrelia.android.tty.adapter.FundHoldAdapter;
import com.selrelia.android.tty.bean.PersonInfo;
import com.selrelia.android.tty.http.MD5Hash;
import com.selrelia.android.tty.http.NetworkManager;
import com.selrelia.android.tty.myinterface.ListItemClickHelp;
import com.selrelia.android.tty.utils.FormatUtil;
import com.selrelia.android.tty.utils.HelperUtils;
import com.selrelia.android.tty.utils.MyApplication;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FundHoldActivity extends BaseActivity implements ListItemClickHelp{
	private TextView noInfoRemind;
	private ListView lv_hold;
	private Context mContext;
	
	/**
	 * Shared with the adapter through setData; rows are replaced in place so the adapter keeps the
	 * same list.
	 */
	private ArrayList<HashMap<String, String>> dataList;
	private FundHoldAdapter mAdapter;
	/**
	 * Message 1 shows msg.obj as a toast; message 2 tells the adapter that dataList changed.
	 */
	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (msg.obj.toString() != null)
					showToast(_activity, msg.obj.toString(), 3000);
				break;
			case 2:
				mAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hold);
		inint();
	}
	
	private void inint(){
		mContext = this;
		noInfoRemind = (TextView) findViewById(R.id.hold_list_noInfo);
		dataList = new ArrayList<HashMap<String, String>>();
		lv_hold = (ListView) findViewById(R.id.lv_hold);
		mAdapter = new FundHoldAdapter(mContext);
		mAdapter.setData(dataList);
		lv_hold.setAdapter(mAdapter);
		mAdapter.setCallback(this);
		sendQueryUsrFundAssets();
		// Hides the no-info text while the query is pending.
		changeNoInfoRemind(false);
	}
	
	/**
	 * 查询用户基金资产
	 */
	private void sendQueryUsrFundAssets() {

		// The dialog is dismissed in onExchange or in httpError.
		dialogRemind("正在查询持有基金信息，请稍候。", false);
		HelperUtils.httptag = 1;

		MD5Hash md5 = new MD5Hash();

		String date = getPayUrlDate();
		String merSeqId = createMerSeqId();

		RequestParams params = new RequestParams();
		params.put("version", "10");
		params.put("method", "ttysale.query.user.fund.assets.get");
		params.put("order_date", date);
		params.put("order_id", merSeqId);
		params.put("agent_id", NetworkManager.MERCUSTID);
		params.put("sign_method", "00");
		params.put("user_id", PersonInfo.getInstance().getUsrCustId());

		// MD5 of the values in put order, followed by ELSESORT.
		params.put("sign", md5.getMD5ofStr("10ttysale.query.user.fund.assets.get"
						+ date + merSeqId + NetworkManager.MERCUSTID + "00" + PersonInfo.getInstance().getUsrCustId()
						+ NetworkManager.ELSESORT));

		// Tag 18 is the only request this screen sends.
		sendAsyncHttpRequestPayUrl(NetworkManager.QUERYUSRFUNDASSETS, params, "post", myHandler, 18,
				20000);
	}

	@Override
	public void onExchange(HashMap<String, String> jsonData, int netNumber) {
		MyApplication.getInstance().println("jsonData3"+jsonData);
		super.onExchange(jsonData, netNumber);
		// Any non-empty map is treated as a holdings reply; the tag is not checked.
		if(jsonData!=null&&jsonData.size()!=0){
			// A missing key gives "", which JSONArray rejects; the catch then shows the no-info
			// text.
			String jsonArr = getJsonValue(jsonData, "result_list");
			getHoldFundData(jsonArr);
			MyApplication.getInstance().println("chicang"+jsonData.toString());
			myHandler.sendEmptyMessage(2);
		}else{
			changeNoInfoRemind(true);
		}
		dialogDismiss();
	}

	/**
	 * 后退按钮
	 * 
	 * @param v
	 */
	public void hold_goback(View v) {
		finish();
	}
	
	/**
	 * 获取用户持有基金
	 * @param jsonArr
	 */
	private void getHoldFundData(String jsonArr){
		// Empties the existing list rather than replacing it, so the adapter's reference stays
		// valid.
		if(dataList!=null||dataList.size()!=0){
			dataList.removeAll(dataList);
			dataList.clear();
		}
		JSONArray array;
		try {
			array = new JSONArray(jsonArr);
			if(array!=null&&array.length()!=0){
				changeNoInfoRemind(false);
				for(int i=0;i<array.length();i++){
					JSONObject obj = array.optJSONObject(i);
					HashMap<String, String> map = new HashMap<>();
					map.put("fundName", obj.optString("fund_name"));
					map.put("fundCode", obj.optString("fund_code"));
					// The net value is formatted with four decimals; missing share values default
					// to 0 before FormatUtil.getIntTwo.
					map.put("netValue", FormatUtil.StringFormatWith4Decimal(obj.optString("net_value")));
					map.put("fundShare", FormatUtil.getIntTwo(obj.optDouble("total_share", 0)));
					map.put("avlShare", FormatUtil.getIntTwo(obj.optDouble("available_share", 0)));
					dataList.add(map);
				}
			}else{
				changeNoInfoRemind(true);
			}
		} catch (JSONException e) {
			changeNoInfoRemind(true);
		}
		
	}

	/**
	 * Returns "" for a null map or an absent key; otherwise it returns the stored value.
	 */
	private String getJsonValue(HashMap<String, String> map, String key) {
		String strValue = "";
		if (map != null) {
			if (map.containsKey(key)) {
				strValue = map.get(key);
				return strValue;
			} else {
				return "";
			}
		} else {
			return "";
		}
	}

	/**
	 * position indexes dataList directly, so adapter rows must stay in dataList order. The
	 * formatted strings are passed on unchanged.
	 */
	@Override
	public void onClick(View item, int position, long id, boolean isClick) {
		MyApplication.getInstance().println("onclick"+position);
		Intent redeem = new Intent(this, RedeemActivity.class);
		redeem.putExtra("fundName", dataList.get(position).get("fundName"));
		redeem.putExtra("fundCode", dataList.get(position).get("fundCode"));
		redeem.putExtra("netValue", dataList.get(position).get("netValue"));
		redeem.putExtra("avlShare", dataList.get(position).get("avlShare"));
		startActivity(redeem);
		
	}

	/**
	 * After the base error handling, shows the no-info text and dismisses the dialog.
	 */
	@Override
	void httpError() {
		super.httpError();
		changeNoInfoRemind(true);
		dialogDismiss();
	}
	
	/**
	 * 改变提示信息
	 * @param isVisibled 是否显示无数据提示
	 */
	private void changeNoInfoRemind(boolean isVisibled){
		// Does nothing if the view was not found.
		if (noInfoRemind != null){
			if (isVisibled){
				noInfoRemind.setVisibility(View.VISIBLE);
			}else{
				noInfoRemind.setVisibility(View.GONE);
			}
		}
	}
}
