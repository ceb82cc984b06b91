/*
 * Lists the banks that can be bound, one row per map in the given list. Each row shows the bank's
 * name, an icon chosen from its "bank_id" and a line giving the per-transaction and per-day
 * limits. getView reuses rows through a ViewHolder stored as the view's tag. getUnit turns each
 * raw limit into whole units of ten thousand before the resource texts are joined around it.
 */
package com.selrelia.android.tty.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrelia.android.tty.activity.R;
import com.selrelia.android.tty.utils.BankIconUtil;

import java.util.HashMap;
import java.util.List;

public class BindBankSelectAdapter extends BaseAdapter {
	private List<HashMap<String, String>> myBankList;
	private Context myContext;

	public BindBankSelectAdapter(List<HashMap<String, String>> bankList,
			Context context) {
		super();
		this.myBankList = bankList;
		this.myContext = context;
	}

	@Override
	public int getCount() {
		return myBankList.size();
	}

	@Override
	public Object getItem(int position) {
		return myBankList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(myContext).inflate(
					R.layout.item_banklist, null);
			holder.bankTextView = (TextView) convertView
					.findViewById(R.id.bind_banklist_bankname_tv);
			holder.bankIconView = (ImageView) convertView
					.findViewById(R.id.bind_banklist_bankicon_iv);
			holder.bankDesView = (TextView) convertView
					.findViewById(R.id.bind_banklist_limitdes_tv);
			// 设置标签中的内部类
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.bankTextView.setText(myBankList.get(position).get("bank_name"));
		holder.bankIconView.setImageResource(BankIconUtil
				.getBankIcon(myBankList.get(position).get("bank_id")));
		// The text is built in this order: title, per-transaction limit, unit, day title, per-day
		// limit, unit. Every piece except the two numbers comes from string resources.
		holder.bankDesView.setText(myContext.getResources().getString(
				R.string.bind_banklist_translimit)
				+getUnit((myBankList.get(position).get("limit_per_trans")))
				+ myContext.getResources().getString(
						R.string.bind_banklist_unit)
				+ myContext.getResources().getString(
						R.string.bind_banklist_daylimit)
				+getUnit(
						(myBankList.get(position).get("limit_per_day")))
				+ myContext.getResources().getString(
						R.string.bind_banklist_unit));

		return convertView;
	}

	private final class ViewHolder {
		public TextView bankTextView;
		public ImageView bankIconView;
		public TextView bankDesView;

	}
	
	/**
	 * @comment : 将限额转换为万元为单位
	 */
	private String getUnit(String value){
		// A missing or non-numeric limit throws here, and the row cannot be built.
		double value_d = Double.parseDouble(value);
		value_d = value_d / 10000.00;
		// Floor drops the remainder: "50000" gives 5, "125000" gives 12 and "5000" gives 0.
		// "-5000" gives -1, because floor rounds down.
		return (int) Math.floor(value_d) + "";
	}

}
