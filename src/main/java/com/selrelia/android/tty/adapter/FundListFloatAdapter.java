/*
 * Backs an expandable list in which each group is a date key and each child row is one fund, built
 * from a TreeMap handed to the constructor. The constructor flattens the map's values into child
 * and its keys into group, both in ascending key order, so one index picks a group and its rows.
 * getChildView uses orderby to pick which figures a row shows. The star on each row reads
 * attention state from dbDao on every bind. ClickListener flips that state in the database, in the
 * icon and in the row's FundAllInfo together, and reports the change through PostBeUtils.
 */
package com.selrelia.android.tty.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrelia.android.tty.activity.R;
import com.selrelia.android.tty.db.ConfigUtil;
import com.selrelia.android.tty.db.DbDao;
import com.selrelia.android.tty.db.FundAllInfo;
import com.selrelia.android.tty.utils.FormatUtil;
import com.selrelia.android.tty.utils.PostBeConstant;
import com.selrelia.android.tty.utils.PostBeUtils;
import com.selrelia.android.tty.utils.TypefaceUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;

public class FundListFloatAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    private DbDao dbDao;
    /**
     * One row list per group, kept at the same index as its key in group.
     */
    public ArrayList<ArrayList<FundAllInfo>> child;
    /**
     * Keys in ascending order; Integer.MAX_VALUE and Integer.MIN_VALUE are accepted and get an
     * empty group title.
     */
    private ArrayList<Integer> group;
    /**
     * Chooses which value column and which rise a child row shows; null or any unrecognised value
     * falls through to net worth and year rise.
     */
    private String orderby;
    /**
     * Only picks which event codes ClickListener sends: true sends the NETVLAUE_TYPE pair, false
     * the NETVLAUE_COMPANY pair.
     */
    private boolean pageType;

    public FundListFloatAdapter(Context mContext,
                                TreeMap<Integer, ArrayList<FundAllInfo>> mapList, String orderby, boolean pageType) {
        this.mContext = mContext;
        dbDao = new DbDao(this.mContext, ConfigUtil.DB_NAME, ConfigUtil.FUND_DB_VERSION);// 本地数据库
        // turnToArray and the keySet copy below both walk the TreeMap in ascending key order,
        // which is what keeps child.get(i) paired with group.get(i).
        turnToArray(mapList);
        group = new ArrayList<Integer>(mapList.keySet()); // group 按日期从早到晚排序

        this.orderby = orderby;
        this.pageType = pageType;
    }

    /**
     * 转换 TreeMap 进 ArrayList
     *
     * @param mapList
     */
    private void turnToArray(TreeMap<Integer, ArrayList<FundAllInfo>> mapList) {
        // Each element added is the map's own list object, not a copy, so child shares those lists
        // with the caller's map.
        child = new ArrayList<ArrayList<FundAllInfo>>();
        Iterator<Integer> it = mapList.keySet().iterator();

        while (it.hasNext()) {
            int key = it.next();
            child.add(mapList.get(key));
        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return child.get(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are just positions and hasStableIds reports false, so the list does not track a row
        // across data changes.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        Typeface tf = TypefaceUtil.getLightFont(mContext);
        ViewHolder holder;
        FundAllInfo obj = child.get(groupPosition).get(childPosition);
        // Views are inflated and looked up once per row view; a recycled view brings its
        // ViewHolder back through the tag.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_fundlist_fundchild,
                    null);
            holder.childFundName = (TextView) convertView
                    .findViewById(R.id.tv_fundlist_name);
            holder.childFundId = (TextView) convertView
                    .findViewById(R.id.tv_fundlist_fundid);
            holder.childNetVal = (TextView) convertView
                    .findViewById(R.id.tv_fundlist_netval);
            holder.childRises = (TextView) convertView
                    .findViewById(R.id.tv_fundlist_rise);
            holder.childStar = (ImageView) convertView
                    .findViewById(R.id.iv_fundlist_star);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.childFundId.setTypeface(tf);
        holder.childNetVal.setTypeface(tf);
        holder.childRises.setTypeface(tf);

        holder.childFundName.setText(obj.getFund_alias().trim());// 基金名去空格
        holder.childFundId.setText(obj.getFund_code());

        String netval;// 最近交易日基金净值
        float rose;// 涨跌

        // The week_rose and one_of_ten_thousand_income orders show the ten-thousand-share income
        // in the value column and the week rise. Every other order shows net worth and the rise it
        // names, for example month_rose gives getMonth_rose.
        if (!"week_rose".equals(orderby)
                && !"one_of_ten_thousand_income".equals(orderby)) {// 若非七日年化，则最新净值保留四位小数
            netval = FormatUtil.getFloatFour(obj.getNet_worth());
            if ("date_rose".equals(orderby)) {
                rose = obj.getDate_rose();
            } else if ("month_rose".equals(orderby)) {
                rose = obj.getMonth_rose();
            } else if ("quater_rose".equals(orderby)) {
                rose = obj.getQuater_rose();
            } else {
                rose = obj.getYear_rose();
            }

        } else {
            netval = FormatUtil.getFloatFour(obj
                    .getOne_of_ten_thousand_income());
            rose = obj.getWeek_rose();
        }

        // Float.MIN_VALUE marks a missing figure; the value column shows a dash when the one it
        // displays is missing.
        if (Float.MIN_VALUE == ("week_rose".equals(orderby) || "one_of_ten_thousand_income".equals(orderby)
                ? obj.getOne_of_ten_thousand_income() : obj.getNet_worth())) {
            holder.childNetVal.setTextColor(Color.BLACK);
            holder.childNetVal.setText("-");
        } else {
            holder.childNetVal.setText(netval);

        }

        String riseVal = FormatUtil.StringFormatWith2Decimal(rose + "");// 四舍五入
        // The missing check uses the raw float before the rounded string is looked at, so a
        // missing figure shows a dash, not a rounded number.
        if (Float.MIN_VALUE == rose) {
            holder.childRises.setTextColor(Color.BLACK);
            holder.childRises.setText("-");

        } else if ("0.00".equals(riseVal)) {

            // Every branch sets the colour as well as the text, so a recycled row never keeps the
            // colour of the fund it showed before.
            holder.childRises.setTextColor(Color.BLACK);

            holder.childRises.setText(riseVal + "%");
        } else if ("-0.00".equals(riseVal)) {
            // When riseVal comes back as "-0.00", substring(1) cuts the leading minus, so zero is
            // never shown with a sign.
            holder.childRises.setTextColor(Color.BLACK);
            holder.childRises.setText(riseVal.substring(1) + "%");

        } else if (rose > 0) {
            // A positive rise is shown in orange and a negative one in green; if riseVal is "1.24"
            // the text is "1.24%".
            holder.childRises.setText(riseVal + "%");
            holder.childRises.setTextColor(mContext.getResources().getColor(
                    R.color.tty_orange));
        } else if (rose < 0) {
            holder.childRises.setTextColor(mContext.getResources().getColor(
                    R.color.pie_green));
            holder.childRises.setText(riseVal + "%");
        }

        // The star is taken from the database on each bind, not from the attention field of
        // FundAllInfo.
        if (dbDao.isAttention(obj.getFund_code())) {
            holder.childStar.setImageResource(R.drawable.xing_red);
        } else {
            holder.childStar.setImageResource(R.drawable.xing_gray);
        }

        // A new listener is attached on every bind, so a recycled star always acts on the fund it
        // now shows.
        holder.childStar
                .setOnClickListener(new ClickListener(holder.childStar, obj));

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return child.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return group.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return group.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_fund_compgroup, null);
            holder.groupTitle = (TextView) convertView;

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.groupTitle.setTypeface(TypefaceUtil.getLightFont(mContext));

        String date = "" + String.valueOf(group.get(groupPosition));
        // The two extreme integer keys mark groups with no real date and get an empty title.
        if ((Integer.MAX_VALUE == group.get(groupPosition))
                || (Integer.MIN_VALUE == group.get(groupPosition))) {
            holder.groupTitle.setText("");
        } else {
            // An eight-digit key is split 4-2-2 into year, month and day joined by dashes.
            date = date.substring(0, 4) + "-" + date.substring(4, 6) + "-"
                    + date.substring(6, date.length());
            holder.groupTitle.setText(date);
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private final class ViewHolder {
        public TextView groupTitle;

        public TextView childFundName;
        public TextView childFundId;
        public TextView childNetVal;
        public TextView childRises;
        public ImageView childStar;
    }

    private class ClickListener implements View.OnClickListener {
        private ImageView iv; // 收藏星
        private FundAllInfo fundInfo; // 一行基金的所有属性

        private ClickListener(ImageView iv, FundAllInfo fundInfo) {
            this.iv = iv;
            this.fundInfo = fundInfo;
        }

        @Override
        public void onClick(View v) {
            // The toggle direction is decided from the database, not from the icon, so a stale
            // icon still flips to the right state.
            if (dbDao.isAttention(fundInfo.getFund_code())) {
                // Unfollow path: sends the event for this pageType with the fund code, greys the
                // icon, then writes 0 to the database and to fundInfo.
                PostBeUtils.send(pageType ? PostBeConstant.NETVLAUE_TYPE_27 : PostBeConstant.NETVLAUE_COMPANY_25,
                        new String[][]{{"fund_code", fundInfo.getFund_code()}});
                iv.setImageResource(R.drawable.xing_gray);
                dbDao.updateAttentionState("fund_key_list_table",
                        fundInfo.getFund_code(), 0);
                fundInfo.setAttention(0);

            } else {

                // Follow path: the same steps with the other event code, the red icon and state 1.
                PostBeUtils.send(pageType ? PostBeConstant.NETVLAUE_TYPE_26 : PostBeConstant.NETVLAUE_COMPANY_24,
                        new String[][]{{"fund_code", fundInfo.getFund_code()}});
                iv.setImageResource(R.drawable.xing_red);
                dbDao.updateAttentionState("fund_key_list_table",
                        fundInfo.getFund_code(), 1);
                fundInfo.setAttention(1);

            }
        }
    }

}
