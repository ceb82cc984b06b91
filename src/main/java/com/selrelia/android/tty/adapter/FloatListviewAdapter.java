/*
 * Wraps another expandable list adapter and forwards every count, item, id and view call to it
 * unchanged. It adds getFloatGroupView so the list can draw a pinned group header using the same
 * group view. Observer registration is forwarded too, so change notifications must come from the
 * wrapped adapter.
 */
package com.selrelia.android.tty.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

/**
 * FloatListview 的适配器: 分组和子项都交给被包装的适配器, 另给出悬浮在顶部的分组标题
 */
public class FloatListviewAdapter extends BaseExpandableListAdapter {

	private BaseExpandableListAdapter wrapped;

	public FloatListviewAdapter(BaseExpandableListAdapter wrapped) {
		this.wrapped = wrapped;
	}

	/**
	 * 悬浮标题: 用被包装适配器的分组视图(展开状态)
	 */
	public View getFloatGroupView(int groupPosition, View convertView, ViewGroup parent) {
		// The header is always drawn as expanded, whatever the group's real state, through the
		// wrapped adapter's own getGroupView.
		return wrapped.getGroupView(groupPosition, true, convertView, parent);
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		// Observers are registered on the wrapped adapter, so notifyDataSetChanged on the wrapped
		// adapter refreshes the list, while calling it on this wrapper reaches none of them.
		wrapped.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		wrapped.unregisterDataSetObserver(observer);
	}

	@Override
	public int getGroupCount() {
		return wrapped.getGroupCount();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return wrapped.getChildrenCount(groupPosition);
	}

	@Override
	public Object getGroup(int groupPosition) {
		return wrapped.getGroup(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return wrapped.getChild(groupPosition, childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return wrapped.getGroupId(groupPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return wrapped.getChildId(groupPosition, childPosition);
	}

	@Override
	public boolean hasStableIds() {
		return wrapped.hasStableIds();
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		return wrapped.getGroupView(groupPosition, isExpanded, convertView, parent);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		return wrapped.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return wrapped.isChildSelectable(groupPosition, childPosition);
	}
}
