/*
 * Binds a list of string maps, one per trade record, to rows of the listitem_fundtrade layout.
 * setData must be called before the list asks for its count, since getCount reads dataList
 * directly. getView inflates a row once, caches its nine TextViews in a ViewHolder tag, then fills
 * them from the keys name, date, value, unit, type, state, toaccount and parameter. setStateColor
 * then colors the state from the text just set. The amount in "value" is split across two views,
 * an integer part and a fractional tail.
 */
package com.selrelia.android.tty.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selrelia.android.tty.activity.R;
import com.selrelia.android.tty.utils.FormatUtil;
import com.selrelia.android.tty.utils.TypefaceUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class MyTTYRecordAdapter extends BaseAdapter {

	/**
	 * Used to inflate rows, load fonts and resolve color resources.
	 */
	private Context mContext;
	private ArrayList<HashMap<String, String>> dataList;

	public MyTTYRecordAdapter(Context context) {
		mContext = context;
	}

	/**
	 * Keeps the caller's list itself and does not notify the list view, so the caller decides when
	 * to refresh.
	 */
	public void setData(ArrayList<HashMap<String, String>> arrayList) {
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

		// Fonts are fetched on every call but applied only when a new row is inflated.
		Typeface typelight = TypefaceUtil.getLightFont(mContext);
		TypefaceUtil.getBoldFont(mContext);

		if (convertView == null) {
			LayoutInflater mInflater = LayoutInflater.from(mContext);
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.listitem_fundtrade, null);
			holder.type = (TextView) convertView
					.findViewById(R.id.mytty_record_type);
			holder.value = (TextView) convertView
					.findViewById(R.id.mytty_record_value);
			holder.value2 = (TextView) convertView
					.findViewById(R.id.mytty_record_value2);
			holder.date = (TextView) convertView
					.findViewById(R.id.mytty_record_date);
			holder.name = (TextView) convertView
					.findViewById(R.id.mytty_record_fundname);
			holder.unit = (TextView) convertView
					.findViewById(R.id.mytty_record_unit);
			holder.state = (TextView) convertView
					.findViewById(R.id.mytty_record_state);
			holder.toaccount = (TextView) convertView
					.findViewById(R.id.mytty_record_toaccounttype);
			holder.parameter = (TextView) convertView
					.findViewById(R.id.mytty_record_parameter);

			// The typeface is set only when a row is created; recycled rows keep it because
			// nothing else changes it.
			holder.date.setTypeface(typelight);
			holder.value2.setTypeface(typelight);
			holder.value.setTypeface(typelight);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Every key read here must be present: a missing key yields null, and the chained trim or
		// toString throws.
		holder.name.setText(dataList.get(position).get("name").trim()
				.toString());
		// "date" must hold at least eight characters in yyyyMMdd form, as DateDiv requires.
		holder.date.setText(DateDiv(dataList.get(position).get("date")
				.toString()));
		holder.value
				.setText(value1(dataList.get(position).get("value").toString()));
		// value2 gets the same "value" string as value1, so the two views together show one
		// amount.
		holder.value2
				.setText(value2(dataList.get(position).get("value").toString()));
		holder.unit.setText(dataList.get(position).get("unit").trim()
				.toString());
		holder.type.setText(dataList.get(position).get("type").toString());
		holder.state.setText(dataList.get(position).get("state").toString());
		// An empty "toaccount" hides both the account and parameter views, and any other text
		// shows both. Visibility is set in both branches because a recycled row may have been
		// hidden by an earlier record.
		if (TextUtils.isEmpty(dataList.get(position).get("toaccount")
				.toString())) {
			holder.toaccount.setVisibility(View.GONE);
			holder.parameter.setVisibility(View.GONE);
		} else {
			holder.toaccount.setVisibility(View.VISIBLE);
			holder.parameter.setVisibility(View.VISIBLE);
			holder.toaccount.setText(dataList.get(position).get("toaccount")
					.toString());
			holder.parameter.setText(dataList.get(position).get("parameter")
					.toString());
		}
		// Must run after the state text is set, because the color is chosen from the TextView's
		// current text.
		setStateColor(holder.state);
		return convertView;
	}

	// 根据状态设置文字颜色
	private void setStateColor(TextView tv_state) {
		// These three texts have their own color; any other state gets the row's plain gray.
		if ("失败".equals(tv_state.getText().toString())) {
			tv_state.setTextColor(mContext.getResources().getColor(
					R.color.record_orange));
		} else if ("成功".equals(tv_state.getText().toString())) {
			tv_state.setTextColor(mContext.getResources().getColor(
					R.color.pie_green));
		} else if ("申请中".equals(tv_state.getText().toString())) {
			tv_state.setTextColor(mContext.getResources().getColor(
					R.color.version_gray));
		} else {
			tv_state.setTextColor(mContext.getResources().getColor(R.color.text_gray));
		}
	}

	/**
	 * Cuts the first eight characters into year, month and day, so yyyyMMdd becomes yyyy-MM-dd.
	 * Characters after the eighth are dropped, and a shorter string throws
	 * StringIndexOutOfBoundsException.
	 */
	private String DateDiv(String date) {
		String year = date.substring(0, 4);
		String month = date.substring(4, 6);
		String day = date.substring(6, 8);
		return year + "-" + month + "-" + day;
	}

	/**
	 * Integer part of the amount, cut toward zero with its sign, so -1.5 gives -1.
	 */
	private String value1(String value) {
		return FormatUtil.getInt(Double.valueOf(value));
	}

	/**
	 * Takes the absolute remainder modulo 1, so -1.25 gives 0.25. substring(1) drops the first
	 * character of the formatted result, so if getFloat returns "0.25" the view shows ".25".
	 */
	private String value2(String value) {
		return FormatUtil.getFloat(Math.abs(Double.valueOf(value) % 1.0)).substring(1);
	}

	/**
	 * Stored as the row's tag so that a recycled row skips the findViewById lookups.
	 */
	private class ViewHolder {
		public TextView type;
		public TextView value;
		public TextView value2;
		public TextView date;
		public TextView name;
		public TextView unit;
		public TextView state;
		public TextView toaccount;
		public TextView parameter;
	}
}
