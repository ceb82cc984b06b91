/*
 * Binds fund records to search-result rows that show a code, a shortened name, a star for the
 * followed state and, for some records, a subscribe button. A star tap goes through ClickListener,
 * which flips the record's attention value in memory, writes it to "fund_key_list_table" through
 * DbDao and sends a tracking event. A subscribe tap sends its own event and opens the subscribe
 * screen when logged in, or the login screen with the same fund extras otherwise. refresh swaps
 * the backing list and redraws the rows.
 */
package com.selrelia.android.tty.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.TextUtils;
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
import com.selrelia.android.tty.db.FundKeyInfo;
import com.selrelia.android.tty.utils.HelperUtils;
import com.selrelia.android.tty.utils.PostBeConstant;
import com.selrelia.android.tty.utils.PostBeUtils;
import com.selrelia.android.tty.utils.TypefaceUtil;

import java.util.List;

/**
 * 搜索页面的适配器
 */
public class SearchListAdapter extends BaseAdapter {

    private Context mContext;
    private List<FundKeyInfo> datalist;
    private Typeface tf;
    private DbDao dbDao;
    /**
     * Set to true by any star tap and never set back to false in this class, so callers can read
     * it to learn whether a followed state changed.
     */
    public boolean ifChangeAtten;
    private boolean subscribeOnly;

    /**
     * 构造方法
     *
     * @param context
     * @param datalist
     */
    public SearchListAdapter(Context context, List<FundKeyInfo> datalist, DbDao dbDao, boolean subonly) {
        mContext = context;
        this.datalist = datalist;
        // Loaded once here and applied to every fund code text in getView.
        tf = TypefaceUtil.getLightFont(mContext);
        this.dbDao = dbDao;
        subscribeOnly = subonly;
    }

    /**
     * 刷新数据
     * @param datalist
     */
    public void refresh(List<FundKeyInfo> datalist) {
        // The caller's list is kept by reference, not copied, so its later changes appear on the
        // next redraw.
        this.datalist = datalist;
        notifyDataSetChanged();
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
        // Final so the subscribe listener created below can read this row's record.
        final FundKeyInfo fundInfo = datalist.get(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_search_list, null);
            holder.tvFundId = (TextView) convertView.findViewById(R.id.tv_search_fundid);
            holder.tvFundNm = (TextView) convertView.findViewById(R.id.tv_search_fundnm);
            holder.btnSubscribe = (Button) convertView.findViewById(R.id.btn_search_subscribe);
            holder.ivStar = (ImageView) convertView.findViewById(R.id.iv_search_star);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tvFundId.setTypeface(tf);
        holder.tvFundId.setText(fundInfo.getFund_code());
        holder.tvFundNm.setText(getFundName(fundInfo.getFund_alias()));
        // An attention value of 1 shows the red star; any other value shows the gray one.
        if (1 == fundInfo.getAttention()) {
            holder.ivStar.setImageResource(R.drawable.xing_red);
        } else {
            holder.ivStar.setImageResource(R.drawable.xing_gray);
        }
        // A new listener is attached on every bind, so a recycled row acts on the record it
        // currently shows, not the one it showed before.
        holder.ivStar.setOnClickListener(new ClickListener(holder.ivStar, fundInfo));


        // Only records whose sall_state is exactly "95" get the button; calling equals on the
        // literal means a null sall_state does not throw.
        if ("95".equals(fundInfo.getSall_state())) {
            holder.btnSubscribe.setVisibility(View.VISIBLE);
            holder.btnSubscribe.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PostBeUtils.send(PostBeConstant.SEARCH_05, new String[][]{{"fund_code", fundInfo.getFund_code()}});
                    Intent intent;
                    // Both branches pass the same name, code and net value extras, with the net
                    // value turned into text by concatenation; the login branch also adds
                    // intent_flag 12.
                    if (HelperUtils.getInstance().isIs_login_ok()) {// 已登录，进入申购页
                        intent = new Intent(mContext, SubscribeActivity.class);
                        intent.putExtra("fund_name", fundInfo.getFund_alias());
                        intent.putExtra("fund_code", fundInfo.getFund_code());
                        intent.putExtra("fund_netval", fundInfo.getNet_worth() + "");
                    } else {// 未登录，进入登录页
                        intent = new Intent(mContext, LoginActivity.class);
                        intent.putExtra("fund_name", fundInfo.getFund_alias());
                        intent.putExtra("fund_code", fundInfo.getFund_code());
                        intent.putExtra("fund_netval", fundInfo.getNet_worth() + "");
                        intent.putExtra("intent_flag", 12);
                    }
                    mContext.startActivity(intent);
                }
            });
        } else {
            // INVISIBLE keeps the button's space, so row layouts stay aligned whether or not the
            // button is shown.
            holder.btnSubscribe.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    /**
     * 基金名字超长时截断
     *
     * @param fundName
     * @return
     */
    private String getFundName(String fundName) {
        // Example: a 12-character name keeps its first 10 characters plus "...", 13 characters in
        // all; a 10-character name is unchanged; a blank name gives null.
        String value = fundName.trim();
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        if (value.length() > 10) {
            value = value.substring(0, 10) + "...";
        }
        return value;
    }

    private final class ViewHolder {
        public TextView tvFundNm;
        public TextView tvFundId;
        public Button btnSubscribe;
        public ImageView ivStar;
    }

    /**
     * 关注、取消关注逻辑
     */
    private class ClickListener implements View.OnClickListener {
        /**
         * Each listener captures one row's star view and record, so a tap updates exactly the row
         * that was bound.
         */
        private ImageView iv;
        private FundKeyInfo fundInfo;

        private ClickListener(ImageView iv, FundKeyInfo fundInfo) {
            this.iv = iv;
            this.fundInfo = fundInfo;
        }

        @Override
        public void onClick(View v) {
            ifChangeAtten = true;
            // The record itself is changed along with the image and the database, so the next bind
            // of this row shows the new state without reloading the list.
            if (1 == fundInfo.getAttention()) { //已经关注 取消关注
                iv.setImageResource(R.drawable.xing_gray);
                fundInfo.setAttention(0);
                dbDao.updateAttentionState("fund_key_list_table", fundInfo.getFund_code(), 0);
                //上报 取消关注
                PostBeUtils.send(PostBeConstant.SEARCH_04,
                        new String[][]{{"fund_code", fundInfo.getFund_code()}});
            } else { // 添加关注
                iv.setImageResource(R.drawable.xing_red);
                fundInfo.setAttention(1);
                dbDao.updateAttentionState("fund_key_list_table", fundInfo.getFund_code(), 1);
                // 上报 关注
                PostBeUtils.send(PostBeConstant.SEARCH_03,
                        new String[][]{{"fund_code", fundInfo.getFund_code()}});
            }
        }
    }

}
