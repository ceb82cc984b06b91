/*
 * Shows a fund's value history in one of two row layouts, chosen once at construction by the type
 * flag. With true, each row shows date, net value, accumulated value and a daily change percent
 * colored by its sign; with false, it shows date, gain and yield. Values come from string maps
 * keyed "date", "nav", "accm_nav", "day_price", "gain" and "yield", and are formatted through
 * FormatUtil. Both layouts recycle views through tagged holders, and the light font is applied on
 * every bind.
 */
package com.selrelia.android.tty.adapter;

import android.content.Context;
import android.graphics.Typeface;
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

public class NetValueRecorderAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Boxed flag that getView unboxes, so a null value throws on the first row.
	 */
	private Boolean type;
	private ArrayList<HashMap<String, String>> dataList;

	/**
	 * Each getView call overwrites these, and they are used only within that call.
	 */
	private ViewHolderOther holder_o = null;
	private ViewHolderMonetary holder_m = null;

	public NetValueRecorderAdapter(Context context, Boolean type,
			ArrayList<HashMap<String, String>> dataList) {
		mContext = context;
		this.type = type;
		this.dataList = dataList;
	}

	public void setData(ArrayList<HashMap<String, String>> arrayList) {
		dataList = arrayList;
	}

	public ArrayList<HashMap<String, String>> getData() {
		return dataList;
	}

	public Boolean getType() {
		return type;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	/**
	 * Callers read a row's map through getData, because this returns null for every position.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// type has no setter, so convertView always comes from the same layout and the tag cast
		// below matches.
		if (type) {
			if (convertView == null) {
				LayoutInflater mInflater = LayoutInflater.from(mContext);
				holder_o = new ViewHolderOther();
				convertView = mInflater.inflate(R.layout.item_valuerec_other,
						null);
				holder_o.date_o = (TextView) convertView
						.findViewById(R.id.item_other_date);
				holder_o.nav = (TextView) convertView
						.findViewById(R.id.item_other_nav);
				holder_o.accm = (TextView) convertView
						.findViewById(R.id.item_other_accm);
				holder_o.day = (TextView) convertView
						.findViewById(R.id.item_other_day);
				convertView.setTag(holder_o);
			} else {
				holder_o = (ViewHolderOther) convertView.getTag();
			}
			holder_o.date_o.setText(FormatUtil.DateDiv(dataList.get(position)
					.get("date")));
			holder_o.nav.setText(FormatUtil
					.StringFormatWith4Decimal(dataList.get(position).get("nav")));
			holder_o.accm
					.setText(FormatUtil.StringFormatWith4Decimal(dataList.get(
							position).get("accm_nav")));
			// The percent sign is appended before colorSetting runs, so its string tests see text
			// such as "-0.00%".
			colorSetting(
					holder_o.day,
					FormatUtil.StringFormatWith2Decimal(dataList.get(position)
							.get("day_price")) + "%");
			// The typeface is reapplied on every bind, not only when a row is inflated.
			viewsTypeSetting(holder_o.date_o, holder_o.nav, holder_o.accm,
					holder_o.day);
		} else {
			if (convertView == null) {
				LayoutInflater mInflater = LayoutInflater.from(mContext);
				holder_m = new ViewHolderMonetary();
				convertView = mInflater.inflate(
						R.layout.item_valuerec_monetary, null);
				holder_m.date_m = (TextView) convertView
						.findViewById(R.id.item_monetary_date);
				holder_m.gain = (TextView) convertView
						.findViewById(R.id.item_monetary_gain);
				holder_m.yield = (TextView) convertView
						.findViewById(R.id.item_monetary_yield);
				convertView.setTag(holder_m);
			} else {
				holder_m = (ViewHolderMonetary) convertView.getTag();
			}
			holder_m.date_m.setText(FormatUtil.DateDiv(dataList.get(position)
					.get("date")));
			holder_m.yield.setText(FormatUtil
					.StringFormatWith2Decimal(dataList.get(position).get(
							"yield")) + "%");
			holder_m.gain.setText(FormatUtil.StringFormatWith4Decimal(dataList
					.get(position).get("gain")));
			viewsTypeSetting(holder_m.date_m, holder_m.gain, holder_m.yield);
		}
		return convertView;
	}

	private void viewsTypeSetting(TextView... textviews) {
		Typeface typelight = TypefaceUtil.getLightFont(mContext);
		for (TextView mTextView : textviews) {
			mTextView.setTypeface(typelight);
		}
	}

	/**
	 * Picks the color from the formatted string: gray for zero, green when it contains a minus,
	 * orange otherwise. "-0.00%" counts as zero and loses its sign, so a tiny negative change that
	 * formats to "-0.00%" is shown as a gray "0.00%".
	 */
	private void colorSetting(TextView tv, String s) {
		if ("0.00%".equals(s) || "0.0000".equals(s)) {
			tv.setTextColor(mContext.getResources().getColor(
					R.color.home_txt_gray));
		} else if ("-0.00%".equals(s)) {
			tv.setTextColor(mContext.getResources().getColor(
					R.color.home_txt_gray));
			s = s.substring(1);
		} else if (s.contains("-")) {
			tv.setTextColor(mContext.getResources().getColor(R.color.pie_green));
		} else {
			tv.setTextColor(mContext.getResources().getColor(
					R.color.tty_orange));
		}
		tv.setText(s);
	}

	private class ViewHolderOther {
		public TextView date_o;
		public TextView nav;
		public TextView accm;
		public TextView day;
	}

	private class ViewHolderMonetary {
		public TextView date_m;
		public TextView gain;
		public TextView yield;
	}
}
