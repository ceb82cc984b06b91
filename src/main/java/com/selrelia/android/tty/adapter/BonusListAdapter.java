/*
 * Feeds a list of dividend records to a list view, one row per map with an ex date, a record date
 * and a dividend amount. setData must be given a list before the view asks for getCount, since no
 * list is created here. Each value is read with toString, so a row missing any of the three keys
 * throws.
 */
package com.selrelia.android.tty.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selrelia.android.tty.activity.R;
import com.selrelia.android.tty.utils.FormatUtil;

import java.util.HashMap;
import java.util.List;

public class BonusListAdapter extends BaseAdapter {

	private Context mContext;
	private List<HashMap<String, Object>> dataList;

	public BonusListAdapter(Context mContext) {

		this.mContext = mContext;

	}

	/**
	 * Stores the caller's list by reference without notifying the view; call notifyDataSetChanged
	 * after changing it.
	 */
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
		// A new layout is inflated only when the list passes no old view. The holder kept in the
		// view's tag saves the lookups on reuse.
		ViewHolder holder;
		// 如果没有，则生成
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			holder = new ViewHolder();
			convertView = inflater.inflate(
					R.layout.listitem_fund_detail_bonus, null);

			holder.ex = (TextView) convertView.findViewById(R.id.bonus_ex);
			holder.record = (TextView) convertView
					.findViewById(R.id.bonus_record);
			holder.div = (TextView) convertView.findViewById(R.id.bonus_div);
			convertView.setTag(holder);
		} else {
			// 从缓存中获得
			holder = (ViewHolder) convertView.getTag();
		}
		// 给控件加名字
		holder.ex.setText(FormatUtil.DateDiv(dataList.get(position)
				.get("ex_date").toString()));

		holder.record.setText(FormatUtil.DateDiv(dataList.get(position)
				.get("record_date").toString()));

		holder.div.setText(FormatUtil.StringFormatWith4Decimal(dataList
				.get(position).get("dividend").toString()));

		return convertView;
	}

	private class ViewHolder {

		public TextView ex;
		public TextView record;
		public TextView div;
	}

}
