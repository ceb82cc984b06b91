/*
 * Feeds a two-level expandable list whose group rows show province names and whose child rows show
 * city names. Groups come from flist, read by the "province_name" key; children come from clist,
 * where the map at the same index holds, under that same name, the city maps read by "city_name".
 * Both count methods and both view methods resolve children through this index-plus-name lookup,
 * and the view methods recycle rows through holder objects kept in each view's tag.
 */
package com.selrelia.android.tty.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrelia.android.tty.activity.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RegisterAddressAdapter extends BaseExpandableListAdapter {

	private List<HashMap<String, Object>> flist = new ArrayList<HashMap<String, Object>>();
	/**
	 * Must stay index-aligned with flist: entry i maps group i's province name to its city list,
	 * so both lists need the same order and length.
	 */
	private List<HashMap<String, List<HashMap<String, Object>>>> clist = new ArrayList<HashMap<String, List<HashMap<String, Object>>>>();
	private Context mContext;

	public RegisterAddressAdapter(Context context, ExpandableListView elist,
			List<HashMap<String, Object>> listpro,
			List<HashMap<String, List<HashMap<String, Object>>>> listcity) {
		mContext = context;
		flist = listpro;
		clist = listcity;
	}

	@Override
	public int getGroupCount() {
		return flist.size();
	}

	/**
	 * The returned name doubles as the key into the matching clist entry; a group map without a
	 * "province_name" value makes toString throw.
	 */
	public String getChildKey(int groupPosition) {
		return flist.get(groupPosition).get("province_name").toString();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Example: if group 2 is named "X" and clist.get(2) maps "X" to three city maps, this
		// returns 3.
		return clist.get(groupPosition).get(getChildKey(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return flist.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return clist.get(groupPosition).get(getChildKey(groupPosition)).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	private class ViewHolder {
		public TextView tv;
		public ImageView iv;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated only when no recycled view is offered; otherwise the holder from
		// the tag is reused, so findViewById runs once per row view.
		if (convertView == null) {
			LayoutInflater mInflater = LayoutInflater.from(mContext);
			holder = new ViewHolder();

			convertView = mInflater.inflate(R.layout.register_bank_address_item, null);
			holder.tv = (TextView) convertView
					.findViewById(R.id.register_address_pro_textview);
			holder.iv = (ImageView) convertView
					.findViewById(R.id.register_address_pro_bankrow);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 直辖市及港澳台不显示箭头
		String pro = flist.get(groupPosition).get("province_name").toString();
		// For the seven names listed, resource id 0 clears the image, which also removes an arrow
		// left on a recycled row.
		if (pro.equals("北京") || pro.equals("上海") || pro.equals("重庆")
				|| pro.equals("天津") || pro.equals("香港") || pro.equals("澳门")
				|| pro.equals("台湾")) {
			holder.iv.setImageResource(0);
		} else {
			// isExpanded is passed in on every bind, so the arrow tracks the group's current
			// state.
			if (isExpanded) {
				holder.iv.setImageResource(R.drawable.fold);
			} else {
				holder.iv.setImageResource(R.drawable.fold_down);
			}
		}
		holder.tv
				.setText(flist.get(groupPosition).get("province_name").toString());

		return convertView;
	}

	private class ViewHolder2 {
		public TextView tv;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		ViewHolder2 holder;
		if (convertView == null) {
			LayoutInflater mInflater = LayoutInflater.from(mContext);
			holder = new ViewHolder2();
			convertView = mInflater.inflate(R.layout.register_bank_address_city_item,
					null);
			holder.tv = (TextView) convertView
					.findViewById(R.id.register_address_city_textview);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder2) convertView.getTag();
		}
		// Same lookup as getChild, then the "city_name" value of that city map is shown.
		holder.tv.setText(clist
				.get(groupPosition)
				.get(flist.get(groupPosition).get("province_name").toString()).get(childPosition)
				.get("city_name").toString());
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
