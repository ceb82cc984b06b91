/*
 * Backs a list of followed funds, one string map per row keyed by field name. setData must be
 * called before the list asks for rows. Separate callbacks can be set for the attention icon and
 * the buy button. getView fills in text, colours and button visibility from the row map, and wires
 * both taps to those callbacks. Money-market rows show different figures and labels from other
 * funds, and one isAttention flag drives the icon on every row.
 */
package com.selrelia.android.tty.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrelia.android.tty.activity.R;
import com.selrelia.android.tty.myinterface.ListItemClickHelp;
import com.selrelia.android.tty.utils.TypefaceUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class MyAttenFundAdapter extends BaseAdapter {
	/**
	 * 上下文环境,即该适配器调用的类
	 */
	private Context mContext;

	public MyAttenFundAdapter(Context context) {
		mContext = context;
	}

	/**
	 * 监听到点击关注后的回调
	 */
	private ListItemClickHelp mAttenCallBack;
	/**
	 * 监听到点击买入后的回调
	 */
	private ListItemClickHelp mBuyCallBack;
	/**
	 * 数据内容
	 */
	private ArrayList<HashMap<String, String>> dataList;
	/**
	 * 存储关注基金是否被关注过的布尔量
	 */
	private boolean isAttention;

	/**
	 * 该方法用来设置点击关注之后的监听
	 * 
	 * @param clickListener
	 */
	public void setAttenCallBack(ListItemClickHelp clickListener) {
		// This callback is passed into the row listener when getView runs, so rows already bound
		// keep the old one until they are bound again.
		mAttenCallBack = clickListener;
	}

	/**
	 * 该方法用来设置点击买入之后的监听
	 * 
	 * @param clickListener
	 */
	public void setBuyCallBack(ListItemClickHelp clickListener) {
		// Like the attention callback, this is captured at bind time, not at tap time.
		mBuyCallBack = clickListener;
	}
	
	/**
	 * 设置数据源
	 * 
	 * @param arrayList
	 */
	public void setData(ArrayList<HashMap<String, String>> arrayList) {
		// Stores the caller's list itself; getCount calls size on it, so it must be set before the
		// list asks for rows.
		dataList = arrayList;
	}

	/**
	 * 设置是否被关注
	 * 
	 * @param isAttention
	 */
	public void setAttention(boolean isAttention) {
		// Does not refresh any view; the new value is only seen when rows are next bound.
		this.isAttention = isAttention;
	}
	
	/**
	 * 获取是否被关注
	 * 
	 * @return
	 */
	public boolean getAttention() {
		return this.isAttention;
	}
	
	@Override
	public int getCount() {
		return dataList.size();
	}
	
	public ArrayList<HashMap<String, String>> getDataList() {
        return dataList;
    }

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 填充布局内容
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_myattenfund, null);
			holder.fundName = (TextView) convertView.findViewById(R.id.tv_item_fundName);
			holder.number_time = (TextView) convertView.findViewById(R.id.tv_item_number_time);
			holder.netValue = (TextView) convertView.findViewById(R.id.tv_item_netValue);
			holder.netValueInfo = (TextView) convertView.findViewById(R.id.txt_item_netValue);
			holder.dayUp = (TextView) convertView.findViewById(R.id.tv_item_dayUp);
			holder.dayUpInfo = (TextView) convertView.findViewById(R.id.txt_item_dayUp);
			holder.attention = (ImageView) convertView.findViewById(R.id.imv_item_attention);
			holder.buy = (Button) convertView.findViewById(R.id.btn_item_buy);
			holder.fundType = (TextView) convertView.findViewById(R.id.tv_item_fundtype);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String fundType = dataList.get(position).get("fund_type");
		holder.fundName.setText(dataList.get(position).get("fund_alias").trim());
		holder.number_time.setText(dataList.get(position).get("fund_code") + "  "
				+ dataList.get(position).get("date"));
		holder.fundType.setText(fundType);
		// A fund_type of 货币型 or 货币 shows ten-thousand-share income and the seven-day yield. Any
		// other type, null included, shows the six-month and three-month rises under matching
		// labels.
		if ("货币型".equals(fundType) || "货币".equals(fundType)) {
			holder.dayUpInfo.setText("万份收益");
			holder.netValueInfo.setText("七日年化");
			holder.dayUp.setText(dataList.get(position).get("one_of_ten_thousand_income"));
			holder.netValue.setText(dataList.get(position).get("week_rose"));
			viewsSetColor(holder.dayUp, dataList.get(position).get("one_of_ten_thousand_income"));
			viewsSetColor(holder.netValue, dataList.get(position).get("week_rose"));
		} else {
			holder.netValueInfo.setText("近半年涨幅");
			holder.dayUpInfo.setText("近三个月涨幅");
			holder.netValue.setText(dataList.get(position).get("fund_6month"));
			holder.dayUp.setText(dataList.get(position).get("fund_3month"));
			viewsSetColor(holder.netValue, dataList.get(position).get("fund_6month"));
			viewsSetColor(holder.dayUp, dataList.get(position).get("fund_3month"));
		}
		// 设置数字类字体样式
		viewsTypeSetting(holder.number_time, holder.netValue, holder.dayUp);
		// 根据基金状态确定是否显示买入按钮
		if("95".equals(dataList.get(position).get("sall_state"))){
			// Only a sall_state of "95" shows the buy button; the else branch hides it again on
			// recycled rows.
			holder.buy.setVisibility(View.VISIBLE);
		}else{
			holder.buy.setVisibility(View.GONE);
		}

		// isAttention is one flag for the whole list; each bind sets the icon it calls for.
		if (isAttention) {
			holder.attention.setImageResource(R.drawable.favourite_red);
		} else {
			holder.attention.setImageResource(R.drawable.favourite);
		}
		// 点击收藏按钮背景
		setViewOnClickListener(mAttenCallBack, holder.attention, position,
				R.id.imv_item_attention);
		// 点击买入按钮背景
		setViewOnClickListener(mBuyCallBack, holder.buy, position,
				R.id.btn_item_buy);
		return convertView;
	}


	/**
	 * 布局中控件
	 */
	private class ViewHolder {
		public TextView fundType;
		public TextView fundName;
		public TextView number_time;
		public TextView netValue;
		public TextView netValueInfo;
		public TextView dayUp;
		public TextView dayUpInfo;
		public ImageView attention;
		public Button buy;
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

	/**
	 * 将 TextView 的字体颜色根据涨跌情况进行动态设置
	 * 
	 * @param view
	 *            目标TextView
	 * @param data
	 *            string,含有 '-'则显示 rose_down，等于0显示 rose_zero，否则 rose_up
	 */
	private void viewsSetColor(TextView view, String data) {
		// The checks run in order. Any minus sign means down, so "-0.00%" counts as down. Only the
		// exact strings "0.00%" and "0.0000" count as zero. Anything else, such as "1.25%", counts
		// as up. data must not be null, because contains is called on it.
		if (data.contains("-")) {
			view.setTextColor(mContext.getResources().getColor(
			        R.color.rose_down));
		} else if (data.equals("0.00%") || data.equals("0.0000")) {
			view.setTextColor(mContext.getResources()
			        .getColor(R.color.rose_zero));
		} else {
			view.setTextColor(mContext.getResources().getColor(R.color.rose_up));
		}
	}
	/**
	 * 设置布局内点击监听
	 * 
	 * @param mCallBack
	 * @param item
	 * @param position
	 * @param id
	 */
	private void setViewOnClickListener(final ListItemClickHelp mCallBack,
			View item, final int position, final long id) {
		// The callback and position are fixed when this listener is made. The id argument is the
		// tapped control's resource id, which is how a callback tells the attention tap from the
		// buy tap.
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCallBack != null) {
					mCallBack.onClick(v, position, id, true);
				}
			}
		});
	}
}
