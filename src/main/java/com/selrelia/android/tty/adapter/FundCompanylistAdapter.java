/*
 * Backs an expandable list of fund companies. group holds one header string per group, and child
 * holds the names under it at the same index, so both lists must have the same length. Group rows
 * are bare TextViews; child rows cache their name view in a ViewHolder tag.
 */
package com.selrelia.android.tty.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.selrelia.android.tty.activity.R;

import java.util.ArrayList;

/**
 * 基金公司列表: 分组是拼音首字母, 子项是公司名; group 和 child 按下标一一对应
 */
public class FundCompanylistAdapter extends BaseExpandableListAdapter {

	private LayoutInflater mInflater;
	private ArrayList<String> group;
	private ArrayList<ArrayList<String>> child;

	public FundCompanylistAdapter(Context context, ArrayList<String> group,
			ArrayList<ArrayList<String>> child) {
		mInflater = LayoutInflater.from(context);
		this.group = group;
		this.child = child;
	}

	@Override
	public int getGroupCount() {
		return group.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Throws IndexOutOfBoundsException when child has fewer entries than group.
		return child.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return group.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return child.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions, and child ids repeat across groups; hasStableIds returns false,
		// so the list does not rely on them.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// A recycled group row skips inflation and only gets new text.
		if (convertView == null) {
			// 分组布局的根就是 TextView
			convertView = mInflater.inflate(R.layout.item_fund_compgroup, parent, false);
		}
		((TextView) convertView).setText(group.get(groupPosition));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A fresh row is inflated and its name view looked up once; a recycled row reuses the
		// holder stored in its tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_fund_compchild, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.tv_fund_compnm);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(child.get(groupPosition).get(childPosition));
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every company row can be tapped.
		return true;
	}

	private class ViewHolder {

		public TextView name;
	}
}
