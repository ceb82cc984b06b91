/*
 * Shows recommended funds in a list. Each row has the fund's name, its code, date and type, two
 * return figures with their labels, a favourite star and a subscribe button. getView binds a
 * CommendFundEntity into a reused row, and colorSetting writes each figure and colours it by sign.
 * Both click handlers are attached again on every bind, so a reused row acts on its current fund.
 * The star toggles attention through DbDao; the subscribe button opens the subscribe or the login
 * screen, depending on the login state in HelperUtils.
 */
package com.selrelia.android.tty.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrelia.android.tty.activity.LoginActivity;
import com.selrelia.android.tty.activity.R;
import com.selrelia.android.tty.activity.SubscribeActivity;
import com.selrelia.android.tty.db.DbDao;
import com.selrelia.android.tty.entity.CommendFundEntity;
import com.selrelia.android.tty.utils.HelperUtils;
import com.selrelia.android.tty.utils.TypefaceUtil;

import java.util.List;

/**
 * @comment :ListView适配器
 */
public class CommendFundAdapter extends BaseAdapter {
	private DbDao db;
	private Context mContext;
	private List<CommendFundEntity> datalist;
	/**
	 * The light typeface is loaded once here and applied to the three number fields on every bind.
	 */
	private Typeface tf;
	
	public CommendFundAdapter(Context context,List<CommendFundEntity> datalist,DbDao db) {
		this.mContext=context;
		this.datalist=datalist;
		tf = TypefaceUtil.getLightFont(mContext);
		this.db=db;
	}
	
	/** 数据项刷新 */
	public void refreshList(List<CommendFundEntity> data){
		// Replaces the list reference and redraws the list; the old list itself is left unchanged.
		datalist=data;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datalist.size();
	}

	@Override
	public Object getItem(int position) {
		return datalist.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Declared final so that the click listeners created below capture this row's entity.
		final CommendFundEntity fundInfo=datalist.get(position);
		ViewHolder holder;
		// 如果没有，则生成
		if (convertView == null) {
			
			holder = new ViewHolder();
			
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_commend_fund, null);
			
			holder.ivStar = (ImageView) convertView.findViewById(R.id.iv_commend_star); // 星级
			holder.tvFundNm = (TextView) convertView.findViewById(R.id.tv_commend_name); // 基金名称
			holder.tvFundVal = (TextView) convertView.findViewById(R.id.tv_commend_value); // 基金数据
			holder.btnSubscribe = (Button) convertView.findViewById(R.id.btn_commend_subscribe); // 基金定投
			holder.tvSixVal = (TextView) convertView.findViewById(R.id.tv_commend_six); // 基金6月年化
			holder.tvSixtip=(TextView) convertView.findViewById(R.id.tv_commend_sixtip);	
			holder.tvThrVal = (TextView) convertView.findViewById(R.id.tv_commend_thr); // 基金3月年化
			holder.tvThrtip=(TextView) convertView.findViewById(R.id.tv_commend_thrtip);
			
			convertView.setTag(holder);
		} else {
			// 从缓存中获得
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Any exception while binding is printed and the rest of this block is skipped. The
		// listeners below are still attached.
		try {
			holder.tvFundVal.setTypeface(tf);
			holder.tvSixVal.setTypeface(tf);
			holder.tvThrVal.setTypeface(tf);
			
			holder.tvFundNm.setText(fundInfo.getFund_alias());
			holder.tvFundVal.setText(fundInfo.getFund_code() + "  " + fundInfo.getDate() + "  " + fundInfo.getFund_type());
			// colorSetting sets these two texts again below. For the money-market type "货币型" it
			// writes the week rise and the income per ten thousand instead of the six-month and
			// three-month values.
			holder.tvSixVal.setText(fundInfo.getSix_month());
			holder.tvThrVal.setText(fundInfo.getThree_month());
			
			if ("货币型".equals(fundInfo.getFund_type())) { // 货基
				holder.tvSixtip.setText(mContext.getString(R.string.fund_annual));
				holder.tvThrtip.setText(mContext.getString(R.string.fund_yield));
				
				//颜色设置
				colorSetting(holder.tvSixVal, fundInfo.getWeek_rose());
				colorSetting(holder.tvThrVal, fundInfo.getOne_of_ten_thousand_income());
			} else {
				//颜色设置
				colorSetting(holder.tvSixVal, fundInfo.getSix_month());
				colorSetting(holder.tvThrVal, fundInfo.getThree_month());
				holder.tvSixtip.setText(mContext.getString(R.string.home_sixMon));
				holder.tvThrtip.setText(mContext.getString(R.string.home_thrMon));
			}
			
			//收藏状态设置
			if(fundInfo.getAttention()){
				holder.ivStar.setImageResource(R.drawable.favourite_red);
			}else{
				holder.ivStar.setImageResource(R.drawable.favourite);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// A new listener on each bind points the star of a reused row at this row's fund.
		holder.ivStar.setOnClickListener(new ClickListener(holder.ivStar, fundInfo));
		
		holder.btnSubscribe.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = null;
				
				if (HelperUtils.getInstance().isIs_login_ok()) {
					intent = new Intent(mContext,SubscribeActivity.class);
					intent.putExtra("fund_name", fundInfo.getFund_alias());
					intent.putExtra("fund_code", fundInfo.getFund_code());
					intent.putExtra("fund_netval", fundInfo.getNet_worth());
					
				} else {
					intent = new Intent(mContext,LoginActivity.class);
					intent.putExtra("fund_name", fundInfo.getFund_alias());
					intent.putExtra("fund_code", fundInfo.getFund_code());
					intent.putExtra("fund_netval", fundInfo.getNet_worth());
					// When the user is not logged in, the same fund extras go to the login screen,
					// with intent_flag 12 added.
					intent.putExtra("intent_flag", 12);
				}
				
				// NEW_TASK lets startActivity work when mContext is not an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}
	
	/**
	 * Sets both colour and text. "0.00%" and "0.0000" are grey, and "-0.00%" is grey and shown as
	 * "0.00%". Any other value containing a minus is green, and everything else is orange:
	 * "-1.25%" is green and "3.40%" is orange. A null value throws at contains, and the caller's
	 * catch prints it.
	 */
	private void colorSetting(TextView tv,String value){
		
			if("0.00%".equals(value) || "0.0000".equals(value)){
				tv.setTextColor(mContext.getResources().getColor(R.color.home_txt_gray));
			}else if("-0.00%".equals(value)){
				tv.setTextColor(mContext.getResources().getColor(R.color.home_txt_gray));
				value = value.substring(1);
			}else if (value.contains("-")) {
				tv.setTextColor(mContext.getResources().getColor(R.color.pie_green));
			} else {
				tv.setTextColor(mContext.getResources().getColor(R.color.tty_orange));
			}
		
		tv.setText(value);
	}

	private final class ViewHolder {

		public TextView tvFundNm;
		
		public TextView tvFundVal;
		
		public TextView tvSixVal;
		
		public TextView tvSixtip;

		public TextView tvThrVal;
		
		public TextView tvThrtip;
		
		public Button btnSubscribe;
		
		public ImageView ivStar;

	}
	
	/** 收藏点击监听 */
	private class ClickListener implements View.OnClickListener{
		
		private ImageView iv;
		private CommendFundEntity fundInfo;
		
		private ClickListener(ImageView iv,CommendFundEntity fundInfo){
			this.iv=iv;
			this.fundInfo=fundInfo;
		}

		@Override
		public void onClick(View v) {
			
			// Flips the flag on the shared entity, so the next bind of this fund shows the new
			// star. It then writes 1 or 0 for the fund code to fund_key_list_table.
			if(fundInfo.getAttention()){
				iv.setImageResource(R.drawable.favourite);
				fundInfo.setAttention(false);
				db.updateAttentionState("fund_key_list_table", fundInfo.getFund_code(), 0);
			}else{
				iv.setImageResource(R.drawable.favourite_red);
				fundInfo.setAttention(true);
				db.updateAttentionState("fund_key_list_table", fundInfo.getFund_code(), 1);
			}
		} 
	}
}
