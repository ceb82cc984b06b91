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

/**
 * Lists account records. setData must be called before the list is shown, because getCount reads
 * dataList without a null check.
 */
public class AccountRecordAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<HashMap<String, String>> dataList;

	public AccountRecordAdapter(Context mContext) {

		this.mContext = mContext;

	}

	/**
	 * @comment : UI刷新的数据
	 */
	public void setData(ArrayList<HashMap<String, String>> arrayList) {
		dataList = arrayList;
	}

	/**
	 * @return
	 * @comment : 返回item个数
	 */
	@Override
	public int getCount() {
		return dataList.size();
	}

	/**
	 * @param : 数据项的索引
	 * @return Object对象
	 * @comment : 根据数据项的id返回一个数据项
	 */

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	/**
	 * @param : 索引号
	 * @return id
	 * @comment : 返回索引号的id
	 */
	@Override
	public long getItemId(int position) {

		return position;

	}

	/**
	 * @param :position
	 *            选中item的索引 convertView 复用对象 parent 父视图
	 * @return 选中的view
	 * @comment : 根据索引，填充数据
	 */

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The font is fetched on every bind, but it is applied only to newly inflated rows.
		// Recycled rows keep the font they were created with.
		Typeface typelight=TypefaceUtil.getLightFont(mContext);
		ViewHolder holder;
		// 如果没有，则生成
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.listitem_fundaccountrecord,
					null);
			holder.value = (TextView) convertView.findViewById(R.id.mytty_record_value);
			holder.value2 = (TextView) convertView.findViewById(R.id.mytty_record_value2);
			holder.date = (TextView) convertView.findViewById(R.id.mytty_record_date);
			holder.name = (TextView) convertView.findViewById(R.id.mytty_record_fundname);
			
			holder.date.setTypeface(typelight);
			holder.value2.setTypeface(typelight);
			holder.value.setTypeface(typelight);
			convertView.setTag(holder);
		} else {
			// 从缓存中获得
			holder = (ViewHolder) convertView.getTag();
		}
		// 给控件加名字
		holder.name .setText(dataList.get(position).get("transTypeCmt"));
		// The "date" and "value" keys must be present in every row, or toString throws
		// NullPointerException.
		holder.date .setText(DateDiv(dataList.get(position).get("date").toString()));
		holder.value.setText(value1(dataList.get(position).get("value").toString()));
		holder.value2.setText(value2(dataList.get(position).get("value").toString()));

		return convertView;
	}

	/**
	 * Expects a compact date of at least 8 characters, e.g. "20150312" becomes "2015-03-12". A
	 * shorter string throws StringIndexOutOfBoundsException.
	 */
	private String DateDiv(String value) {
		String date = value;
		String year = date.substring(0, 4);
		String month = date.substring(4, 6);
		String day = date.substring(6, 8);

		String dateFormat = year + "-" + month + "-" + day;
		return dateFormat;
	}

	/**
	 * Integer part of the amount, shown in its own view next to value2. getInt cuts toward zero
	 * and keeps the sign, so -3.25 gives -3 and -0.25 gives -0.
	 */
	private String value1(String value) {
		Double d_value = Double.valueOf(value);
		return FormatUtil.getInt(d_value);
	}

	private String value2(String value) {
		Double d_value = Double.valueOf(value);
		// The remainder's size, without its sign (shown by value1), e.g. 12.34 and -3.25 give
		// about 0.34 and 0.25.
		Double d_value2 = Math.abs(d_value % 1);
		String s2 = FormatUtil.getFloat(d_value2);
		// Drops the first character of the formatted fraction, so a value formatted as "0.34"
		// shows as ".34". This assumes the format starts with one leading character before the
		// point.
		s2 = s2.substring(1);
		return s2;
	}

	private class ViewHolder {

		public TextView value;
		public TextView value2;

		public TextView date;

		public TextView name;

	}

}
