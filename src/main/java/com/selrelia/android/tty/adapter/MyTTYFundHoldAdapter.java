/*
 * Lists the user's fund holdings, one string map per row keyed by field name, with buy and sell
 * buttons on each row. setData must be called before the list asks for rows. getView fills each
 * row from its map, adds label prefixes from string resources and hides the last-date line when it
 * is empty. Button taps go to mCallback together with the tapped button's resource id, and the
 * numeric text views get the light typeface.
 */
package com.selrelia.android.tty.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.selrelia.android.tty.activity.R;
import com.selrelia.android.tty.myinterface.ListItemClickHelp;
import com.selrelia.android.tty.utils.TypefaceUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 基金持仓类Adapter
 * 
 */
public class MyTTYFundHoldAdapter extends BaseAdapter {
    /**
     * LayoutInflater
     */
    private LayoutInflater inflater;
    /**
     * 数据集合
     */
    private ArrayList<HashMap<String, String>> dataList;
    /**
     * 接口监听
     */
    public ListItemClickHelp mCallback;
    /**
     * 上下文环境,即该适配器调用的类
     */
    private Context mContext;

    public MyTTYFundHoldAdapter(Context context) {
	mContext = context;
	inflater = LayoutInflater.from(mContext);
    }

    /**
     * 设置点击监听
     * 
     * @param clickListener
     */
    public void setCallback(ListItemClickHelp clickListener) {
	// The button listeners read this field at tap time, so setting it later still reaches rows
	// that are already shown.
	mCallback = clickListener;
    }

    /**
     * 设置添加到 adapter 的数据
     * 
     * @param arrayList
     */
    public void setData(ArrayList<HashMap<String, String>> arrayList) {
	// Stores the caller's list itself; getCount calls size on it, so it must be set before the
	// list asks for rows.
	dataList = arrayList;
    }

    @Override
    public int getCount() {
	return dataList.size();
    }

    @Override
    public Object getItem(int position) {
	return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
	return position;
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {
	final int position = pos;// 传递 position 以便设置按钮点击事件
	ViewHolder holder;
	if (convertView == null) {
	    // 初始化组件
	    holder = new ViewHolder();
	    convertView = inflater.inflate(R.layout.fragment_mytty_item_lv, null);
	    holder.fundName = (TextView) convertView.findViewById(R.id.tv_item_fund_name);
	    holder.fundNumber = (TextView) convertView.findViewById(R.id.tv_item_fund_num);
	    holder.holdMoney = (TextView) convertView.findViewById(R.id.tv_item_hold_money);
	    holder.accIncome = (TextView) convertView.findViewById(R.id.tv_item_accumulated_income);
	    holder.totalShare = (TextView) convertView.findViewById(R.id.tv_item_total_share);
	    holder.netValue = (TextView) convertView.findViewById(R.id.tv_item_net_value);
	    holder.lastDate = (TextView) convertView.findViewById(R.id.tv_item_last_date);
	    holder.unpaidIncome = (TextView) convertView.findViewById(R.id.tv_item_unpaid_income);
	    holder.buy = (Button) convertView.findViewById(R.id.btn_item_buy);
	    holder.sale = (Button) convertView.findViewById(R.id.btn_item_sale);

	    convertView.setTag(holder);
	} else {
	    holder = (ViewHolder) convertView.getTag();
	}
	holder.fundName.setText(dataList.get(position).get("fund_name"));
	holder.fundNumber.setText(dataList.get(position).get("fund_code"));
	holder.holdMoney.setText(dataList.get(position).get("market_value"));
	holder.accIncome.setText(dataList.get(position).get(
	        "accumulated_income"));
	// 为动态添加的内容设置资源字符串
	String totalShareStr = mContext.getResources().getString(
	        R.string.mytty_item_total_share)
	        + dataList.get(position).get("total_share") + "份";
	String netValueStr = mContext.getResources().getString(
	        R.string.mytty_item_net_value)
	        + dataList.get(position).get("net_value");
	String unpaidIncomeStr = mContext.getResources().getString(
	        R.string.mytty_item_unpaid_income)
	        + dataList.get(position).get("unpaid_income") + "元";
	holder.totalShare.setText(totalShareStr);
	holder.netValue.setText(netValueStr);
	holder.unpaidIncome.setText(unpaidIncomeStr);
	// 根据 last_date 是否为空值来确定控件是否隐藏
	if("".equals(dataList.get(position).get("last_date"))){
	    holder.lastDate.setVisibility(View.GONE);
	}else{
	    holder.lastDate.setVisibility(View.VISIBLE);
	    holder.lastDate.setText(dataList.get(position).get("last_date"));
	}
	viewsTypeSetting(holder.fundNumber, holder.holdMoney,
	        holder.accIncome, holder.totalShare, holder.netValue,
	        holder.unpaidIncome, holder.lastDate);
	// pos and position hold the same value, and the resource id passed as the third argument lets
	// one callback tell buy from sell.
	holder.buy.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		if (mCallback != null) {
		    mCallback.onClick(v, pos, R.id.btn_item_buy, true);
		}

	    }
	});
	holder.sale.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		if (mCallback != null) {
		    mCallback.onClick(v, pos, R.id.btn_item_sale, true);
		}
	    }
	});
	return convertView;
    }

    /**
     * item 组件
     */
    private class ViewHolder {
	public TextView fundName;
	public TextView fundNumber;
	public TextView holdMoney;
	public TextView lastDate;
	public TextView accIncome;
	public TextView totalShare;
	public TextView netValue;
	public TextView unpaidIncome;
	public Button buy;
	public Button sale;
    }

    /**
     * 设置字体样式
     * 
     * @param views
     *            TextView 的集合,使用切片方法任意修改数量部分
     */
    private void viewsTypeSetting(TextView... views) {
	// 更改字体样式
	Typeface typelight = TypefaceUtil.getLightFont(mContext);
	for (TextView mTextView : views) {
	    mTextView.setTypeface(typelight);
	}
    }
}
