/*
 * Shows the funds a user holds, one row per map with name, code, net value and share count, plus a
 * sell button. The button's clicks are not handled here. Each bind attaches a listener that passes
 * the view, the row position and the button id to the ListItemClickHelp set by setCallback, and
 * the owner decides what to do. setData must be called with a list before the view asks for
 * getCount.
 */
package com.selrelia.android.tty.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrelia.android.tty.activity.R;
import com.selrelia.android.tty.myinterface.ListItemClickHelp;
import com.selrelia.android.tty.utils.TypefaceUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * @comment ：持有份额ListView控件中的Adapter
 */
public class FundHoldAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<HashMap<String, String>> dataList;
	
	/**
	 * This may stay null, in which case sell clicks are ignored.
	 */
	public ListItemClickHelp mCallback;

	public FundHoldAdapter(Context mContext) {

		this.mContext = mContext;

	}

	public void setCallback(ListItemClickHelp callback) {
        mCallback = callback;
    }
	/**
	 * @comment ：UI刷新的数据
	 */
	public void setData(ArrayList<HashMap<String, String>> arrayList) {
		// Keeps the caller's list by reference; changes show only after notifyDataSetChanged.
		dataList = arrayList;
	}

	/**
	 * @return 
	 * @comment ：返回item个数
	 */
	@Override
	public int getCount() {
		return dataList.size();
	}

	/**
	 * @param position 数据项的索引
	 * @return Object对象
	 * @comment ：根据数据项的id返回一个数据项
	 */

	@Override
	public Object getItem(int position) {	
		return dataList.get(position);
	}

	/**
	 * @param position 索引号
	 * @return id
	 * @comment ：返回索引号的id
	 */
	@Override
	public long getItemId(int position) {
		
		return position;
	}

	/**
	 * @param position 选中item的索引
	 * 		  convertView 复用对象
	 * 	 	  parent 父视图
	 * @return 选中的view
	 * @comment ：根据索引，填充数据
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A final copy, so the click listener reports the position of the bind that created it.
		final int pos = position;
		ViewHolder holder;
		
		// 如果没有，则生成
		
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_fundhold, null);
			holder.item=(LinearLayout) convertView.findViewById(R.id.linear_item);
			holder.fundName= (TextView) convertView.findViewById(R.id.tv_item_fundName);
			holder.number = (TextView) convertView.findViewById(R.id.tv_item_number);
			holder.netValue = (TextView) convertView.findViewById(R.id.tv_item_netValue);
			holder.poShare = (TextView) convertView.findViewById(R.id.tv_item_poShare);
			holder.sale = (TextView) convertView.findViewById(R.id.btn_item_scal);
			convertView.setTag(holder);
		} else {
			// 从缓存中获得
			holder = (ViewHolder) convertView.getTag();
		}
		// 给控件加值
		holder.fundName.setText(dataList.get(position).get("fundName"));
		holder.number.setText(dataList.get(position).get("fundCode"));
		holder.netValue.setText(dataList.get(position).get("netValue"));
		holder.poShare.setText(dataList.get(position).get("fundShare"));
		
		// Reapplied on every bind, which also loads the light typeface through TypefaceUtil each
		// time.
		viewsTypeSetting(holder.number,holder.netValue,holder.poShare);
		// A new listener on each bind stops a reused row from reporting an old position.
		holder.sale.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (mCallback != null) {
					// Passes the button's own id and true, so the callback can tell this click
					// apart by its id.
					mCallback.onClick(v, pos, R.id.btn_item_scal, true);
				}
			}
		});
		
		return convertView;
	}
	/**
	 * @comment ：统一设置字体
	 */
	private void viewsTypeSetting(TextView... views){
		Typeface typelight=TypefaceUtil.getLightFont(mContext);
		for(TextView mTextView:views){
			mTextView.setTypeface(typelight);
		}
	}
	private class ViewHolder {
		
		public LinearLayout item;
		public TextView fundName;
		public TextView number;
        public TextView netValue;
        public TextView poShare;
		public TextView sale;
	}

}
