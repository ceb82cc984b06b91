/*
 * Shows a fund's purchase fee tiers: for each tier, its amount range, its original rate struck
 * through, and its rate after discount. setDisCount picks a discount mode from the first discount
 * entry. Mode 1 multiplies every tier by one factor, fix_discount. Mode 3 applies each tier's own
 * entry at the same index. A fee of at most 1 is read as a fraction and shown as a percent, and a
 * larger fee is shown as a fixed amount per trade. Binding row 0 stores its rates for getRateMin
 * and getRateDisMin.
 */
package com.selrelia.android.tty.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selrelia.android.tty.activity.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RateListAdapter extends BaseAdapter {

    private Context mContext;
    private List<HashMap<String, Object>> dataList;
    /**
     * Multiplier for every tier in mode 1, held as a decimal string such as "1".
     */
    private String fix_discount;
    private List<HashMap<String, Object>> discountlist;
    private String minRate;
    private String minRateDis;
    /**
     * 1 means one factor for all tiers and 3 means per-tier entries from discountlist. It stays 0
     * until setDisCount sets it, and while it is 0 getView leaves the discounted rate empty.
     */
    private int discounttype;
    /**
     * Reassigned by each getView call.
     */
    private ViewHolder holder = null;

    public RateListAdapter(Context context, List<HashMap<String, Object>> list) {
        mContext = context;
        dataList = list;
    }

    public void setData(ArrayList<HashMap<String, Object>> arrayList) {
        dataList = arrayList;
    }

    /**
     * Call after dataList is set, since policy "3" compares list sizes. Policy "1" takes the first
     * entry's fix_discount. Policy "3" uses per-tier mode only when there is one entry per tier;
     * otherwise it falls back to factor "1", so the discounted rate equals the original. Null or
     * empty input also gives factor "1". Any other policy leaves the mode and factor as they were.
     */
    public void setDisCount(List<HashMap<String, Object>> discount) {

        if (discount != null && discount.size() > 0) {

            if (discount.get(0).get("discount_policy").toString().equals("1")) {
                discounttype = 1;
                fix_discount = discount.get(0).get("fix_discount").toString();

            } else if (discount.get(0).get("discount_policy").toString()
                    .equals("3")) {
                if (discount.size() == dataList.size()) {
                    discounttype = 3;
                    fix_discount = "1";
                } else {
                    discounttype = 1;
                    fix_discount = "1";
                }
            }
        } else {
            discounttype = 1;
            fix_discount = "1";
        }
        // Stored in every case, though only mode 3 reads it.
        discountlist = discount;
    }

    @Override
    public int getCount() {
        return dataList != null ? dataList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns what row 0 stored during its latest bind. Before any bind it stores and returns
     * "0.00%".
     */
    public String getRateMin() {
        if (TextUtils.isEmpty(minRate)) {
            minRate = "0.00%";
            return minRate;
        } else {
            return minRate;
        }
    }

    /**
     * Like getRateMin: "0.00%" while the discounted rate is unset.
     */
    public String getRateDisMin() {
        if (TextUtils.isEmpty(minRateDis)) {
            minRateDis = "0.00%";
            return minRateDis;
        } else {
            return minRateDis;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater mInflater = LayoutInflater.from(mContext);
            holder = new ViewHolder();
            convertView = mInflater.inflate(
                    R.layout.listitem_fund_purchaserate, null);
            holder.limit = (TextView) convertView
                    .findViewById(R.id.fund_rate_limit);
            holder.rate_percent = (TextView) convertView
                    .findViewById(R.id.fund_rate_rate);
            // Applied once per inflated row, so every recycled row shows the original rate crossed
            // out.
            holder.rate_percent.getPaint().setFlags(
                    Paint.STRIKE_THRU_TEXT_FLAG); // 文本划线
            holder.current_rate_percent = (TextView) convertView
                    .findViewById(R.id.fund_rate_current);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String rate = dataList.get(position).get("Fee").toString();
        // A fee such as "0.015" keeps type "1" and shows "1.50%"; a fee such as "1000" becomes
        // type "3" and shows "1000元/笔".
        double fee = Double.parseDouble(rate);
        String rate_type = "1";
        if (fee > 1) {
            rate_type = "3";
        }

        String original_rate = getRate(rate, rate_type);
        String discount_rate = "";
        if (discounttype == 1) {
            discount_rate = getRateDis(rate, fix_discount, rate_type);
        } else if (discounttype == 3) {
            // With value_type "0", rate_value multiplies this tier's fee; with "1", rate_value is
            // itself a fixed amount per trade. Any other value type leaves the discounted text
            // empty.
            if (discountlist.get(position).get("value_type").toString()
                    .equals("0")) {
                discount_rate = getRateDis(rate, discountlist.get(position)
                        .get("rate_value").toString(), rate_type);
            } else if (discountlist.get(position).get("value_type").toString()
                    .equals("1")) {
                discount_rate = getRate(discountlist.get(position)
                        .get("rate_value").toString(), "3");
            }
        }
        // Set only when the list binds row 0, so the values reflect the latest bind of that row.
        if (position == 0) {
            minRate = original_rate;
            minRateDis = discount_rate;
        }
        holder.limit.setText(getLimit(position));
        holder.rate_percent.setText(original_rate);
        holder.current_rate_percent.setText(discount_rate);
        return convertView;
    }

    /**
     * Cuts the text to two decimals without rounding: "1.5" gives "1.50", "1.567" gives "1.56",
     * and "2" gives "2.00".
     */
    protected String StringFormatWith2Decimal(String str) {
        StringBuffer sb = new StringBuffer();
        String afterFormat = "";
        if (str.contains(".")) {
            // 包含小数点的情况
            String[] s = str.split("\\.");
            sb.append(s[0] + ".");

            if (s[1].length() == 1) {
                sb.append(s[1] + "0");
            } else if (s[1].length() == 2) {
                sb.append(s[1]);
            } else {
                sb.append(s[1].substring(0, 2));
            }
            afterFormat = sb.toString();
        } else {
            afterFormat = str + ".00";
        }
        return afterFormat;
    }

    /**
     * Builds the tier label in units of ten thousand. bottom 0 shows only an upper bound, so top
     * 500000 gives "≤50.00万元". top 0 shows only a lower bound. Otherwise both bounds appear, so
     * bottom 500000 and top 1000000 give "＞50.00万元，≤100.00万元".
     */
    protected String getLimit(int position) {
        double top = Double.valueOf(dataList.get(position).get("value_top")
                .toString());
        double bottom = Double.valueOf(dataList.get(position).get("value_bottom")
                .toString());
        String limit;
        if (bottom == 0) {
            top = top / 10000;
            limit = "≤" + StringFormatWith2Decimal(top + "") + "万元";
        } else if (top == 0) {
            bottom = bottom / 10000;
            limit = "＞" + StringFormatWith2Decimal(bottom + "") + "万元";
        } else {
            top = top / 10000;
            bottom = bottom / 10000;
            limit = "＞" + StringFormatWith2Decimal(bottom + "") + "万元，" + "≤"
                    + StringFormatWith2Decimal(top + "") + "万元";
        }
        return limit;
    }

    /**
     * Type "1" multiplies by 100 as a percent, so "0.0150" becomes 1.5000 and then "1.50%". Any
     * other type drops the decimals through intValue, so "1000.00" gives "1000元/笔".
     */
    protected String getRate(String rate_o, String type) {
        BigDecimal rate_b = new BigDecimal(rate_o);
        String realrate = "";
        if (type.equals("1")) {
            BigDecimal percent = new BigDecimal(100);
            rate_b = rate_b.multiply(percent);
            realrate = StringFormatWith2Decimal(rate_b.toString()) + "%";
        } else {
            realrate = rate_b.intValue() + "元/笔";
        }
        return realrate;
    }

    /**
     * Same as getRate after multiplying by the discount factor, except that a rate of exactly
     * "0.0000" is left unchanged. For example, "0.0150" × "0.4" gives 0.00600, ×100 gives 0.60000,
     * and the result is "0.60%".
     */
    protected String getRateDis(String rate_o, String discount, String type) {
        BigDecimal rate_b = new BigDecimal(rate_o);
        BigDecimal discount_b = new BigDecimal(discount);
        if (!rate_o.equals("0.0000")) {
            // 比例0.0000不用改变数值
            rate_b = rate_b.multiply(discount_b);
        }
        String realrate = "";
        if (type.equals("1")) {
            BigDecimal percent = new BigDecimal(100);
            rate_b = rate_b.multiply(percent);
            realrate = StringFormatWith2Decimal(rate_b.toString()) + "%";
        } else {
            realrate = rate_b.intValue() + "元/笔";
        }
        return realrate;
    }

    /**
     * Holds the row's three TextViews, stored as its tag for reuse.
     */
    private class ViewHolder {
        public TextView limit;
        public TextView rate_percent;
        public TextView current_rate_percent;
    }
}
