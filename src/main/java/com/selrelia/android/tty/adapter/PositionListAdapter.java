/*
 * Lists a fund's asset-allocation rows from maps giving "type", "value" and "rate". getView colors
 * a swatch for five known asset types. It shows the market value divided by 10000 with two
 * decimals, and the rate with two decimals plus "%". setData must be called before the list is
 * shown, because getCount reads dataList directly.
 */
package com.selrelia.android.tty.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrelia.android.tty.activity.R;
import com.selrelia.android.tty.utils.FormatUtil;

import java.util.HashMap;
import java.util.List;

/*** 基金详情的资产详情（饼图下面的详情） ***/
public class PositionListAdapter extends BaseAdapter {

	private Context mContext;
	private List<HashMap<String, Object>> dataList;

	public PositionListAdapter(Context context) {
		mContext =context;
	}
	
	public void setData(List<HashMap<String, Object>> arrayList) {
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if (convertView == null) {
			LayoutInflater mInflater = LayoutInflater.from(mContext);
			holder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.listitem_fund_detail_position, null);
			holder.color = (ImageView) convertView.findViewById(R.id.position_listitem_img);
			holder.type = (TextView) convertView.findViewById(R.id.position_listitem_type);
			holder.value = (TextView) convertView.findViewById(R.id.position_listitem_value);
			holder.rate = (TextView) convertView.findViewById(R.id.position_listitem_ratio);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// An unlisted type leaves the swatch background untouched, so on a recycled row it keeps
		// the previous row's color.
		String type = dataList.get(position).get("type").toString();
		if (type != null) {
			if ("股票".equals(type)) {
				holder.color.setBackgroundColor(mContext.getResources().getColor(R.color.pie_blue));
			} else if ("债券".equals(type)) {
				holder.color.setBackgroundColor(mContext.getResources().getColor(R.color.pie_red));
			} else if ("现金".equals(type)) {
				holder.color.setBackgroundColor(mContext.getResources().getColor(R.color.pie_green));
			} else if ("其他".equals(type)) {
				holder.color.setBackgroundColor(mContext.getResources().getColor(R.color.pie_yellow));
			} else if ("权证".equals(type)) {
				holder.color.setBackgroundColor(mContext.getResources().getColor(R.color.pie_purple));
			}
		}
		
		holder.type.setText(type);
		holder.value.setText(PositionUnit_tenthousand(dataList.get(position)
				.get("value").toString()));
		holder.rate.setText(FormatUtil.StringFormatWith2Decimal(dataList.get(position)
				.get("rate").toString()) + "%");

		return convertView;
	}

	/***持仓市值转万元****/
	private String PositionUnit_tenthousand(String string) {
		double i = Double.parseDouble(string) / 10000;
		return FormatUtil.StringFormatWith2Decimal(i + "");
	}

	/**
	 * Stored as the row's tag so that recycled rows skip findViewById.
	 */
	private class ViewHolder {
		public ImageView color;
		public TextView type;
		public TextView value;
		public TextView rate;
	}
}
