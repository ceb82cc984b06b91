/*
 * Lists the answer options of the current risk-assessment question, showing each string as given.
 * setData swaps in the list for the next question, and each row caches its TextView as the view
 * tag.
 */
package com.selrelia.android.tty.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selrelia.android.tty.activity.R;

import java.util.List;

/**
 * 风险测评: 当前问题的答案选项
 */
public class RiskLevelAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<String> answerList;

	public RiskLevelAdapter(Context context, List<String> answerList) {
		mInflater = LayoutInflater.from(context);
		this.answerList = answerList;
	}

	/**
	 * 换成下一题的答案
	 */
	public void setData(List<String> answerList) {
		// Only swaps the reference; the list redraws when notifyDataSetChanged is called
		// afterward.
		this.answerList = answerList;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so getItem and getView are not reached for it.
		return answerList == null ? 0 : answerList.size();
	}

	@Override
	public Object getItem(int position) {
		return answerList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tvAnswer;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_risklevel_lv, parent, false);
			tvAnswer = (TextView) convertView.findViewById(R.id.tv_item_risk_level);
			convertView.setTag(tvAnswer);
		} else {
			tvAnswer = (TextView) convertView.getTag();
		}
		tvAnswer.setText(answerList.get(position));
		return convertView;
	}
}
