/*
 * Feeds an ExpandableListView with provinces as groups and cities as children. Each flist entry
 * holds "province_name". The clist entry at the same index maps that province name to its list of
 * city maps, each holding "city_name". The two lists must therefore stay index-aligned and be
 * keyed by the same names. Groups with a fixed set of names show no fold arrow, and the others
 * show an arrow that matches whether the group is expanded.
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

/** 省市级联菜单适配器 */
public class PersonDataAdapter extends BaseExpandableListAdapter {
	private Context mContext;
	/**
	 * These empty lists are replaced in the constructor by the caller's lists.
	 */
	private List<HashMap<String, Object>> flist = new ArrayList<HashMap<String, Object>>();
	private List<HashMap<String, List<HashMap<String, Object>>>> clist = new ArrayList<HashMap<String, List<HashMap<String, Object>>>>();

	public PersonDataAdapter(Context context, ExpandableListView personlist,
			List<HashMap<String, Object>> list1,
			List<HashMap<String, List<HashMap<String, Object>>>> list2) {
		mContext = context;
		this.flist = list1;
		this.clist = list2;
	}

	@Override
	public int getGroupCount() {
		return flist.size();
	}

	/**
	 * The province name doubles as the key into the clist map at the same index.
	 */
	public String getChildKey(int groupPosition) {
		return flist.get(groupPosition).get("province_name").toString();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Throws if the clist map at this index lacks the group's province name as a key.
		return clist.get(groupPosition).get(getChildKey(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return flist.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return clist.get(groupPosition).get(getChildKey(groupPosition))
				.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions: the group index, and the child index within its group.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	/* 在getChildView和getGroupView方法里，使用convertView来存储之前使用过的view,使之达到重用的目的 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null ) {
			LayoutInflater mInflater = LayoutInflater.from(mContext);
			holder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.item_persondata_group_province, null);
			holder.tv = (TextView) convertView
					.findViewById(R.id.persondata_group_pro_textview);
			holder.iv = (ImageView) convertView
					.findViewById(R.id.persondata_group_pro_bankrow);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String pro = flist.get(groupPosition).get("province_name").toString();
		
		// These names get no arrow, and setImageResource(0) clears any arrow left on a recycled
		// view.
		if (pro.equals("北京") || pro.equals("上海") || pro.equals("重庆")
				|| pro.equals("天津") || pro.equals("香港") || pro.equals("澳门")|| pro.equals("台湾")) {		
			holder.iv.setImageResource(0);
		} else {
			// Both arrow states are set so that a recycled view never keeps another group's arrow.
			if (isExpanded) {
				holder.iv.setImageResource(R.drawable.fold);
			} else {
				holder.iv.setImageResource(R.drawable.fold_down);
			}
		}

		holder.tv.setText(flist.get(groupPosition).get("province_name")
				.toString());
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder2 holder;
		if (convertView == null) {
			LayoutInflater mInflater = LayoutInflater.from(mContext);
			holder = new ViewHolder2();
			convertView = mInflater.inflate(R.layout.item_persondata_child_city, null);
			holder.tv = (TextView) convertView.findViewById(R.id.persondata_child_city_textview);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder2) convertView.getTag();
		}
		
		// Same lookup as getChild, then reads "city_name" from the child map.
		holder.tv.setText(clist.get(groupPosition)
				.get(flist.get(groupPosition).get("province_name").toString())
				.get(childPosition).get("city_name").toString());
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}   

	private class ViewHolder {
		public TextView tv;
		public ImageView iv;
	}
	
	private class ViewHolder2 {
		public TextView tv;
	}
}
