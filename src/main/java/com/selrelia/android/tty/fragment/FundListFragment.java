/*
 * Builds one page of the fund ranking from the local database and shows it as fixed, expanded
 * groups. onCreateView reads the query condition array from the arguments and runs two DbDao
 * queries whose results are joined into one list. It groups that list by date in a TreeMap and
 * hands the map to a FundListFloatAdapter, which is wrapped in a FloatListviewAdapter. A child tap
 * opens FundDetailActivity. The DbDao opened in onCreateView is closed in onDestroyView, so the
 * two calls must stay paired. The host activity must be a FundNetValueActivity, because its page
 * type flag is read through a cast.
 */
package com.selrelia.android.tty.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.selrelia.android.tty.activity.FundDetailActivity;
import com.selrelia.android.tty.activity.FundNetValueActivity;
import com.selrelia.android.tty.activity.R;
import com.selrelia.android.tty.adapter.FloatListviewAdapter;
import com.selrelia.android.tty.adapter.FundListFloatAdapter;
import com.selrelia.android.tty.db.ConfigUtil;
import com.selrelia.android.tty.db.DbDao;
import com.selrelia.android.tty.db.FundAllInfo;
import com.selrelia.android.tty.view.FloatListview;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * 基金净值排行的一页: 按查询条件从本地数据库取基金, 按净值日期分组显示
 */
public class FundListFragment extends Fragment {

	/**
	 * Set on every onCreateView before any early return, so it is non-null from the first view
	 * creation until onDestroyView closes it.
	 */
	private DbDao dbDao;

	/**
	 * @param b query_condition: [0]排序字段 [1]ASC/DESC [2]基金类型(null为全部) [3]基金公司(排行页为null) [4]涨跌字段
	 */
	public static Fragment newInstance(Bundle b) {
		// The bundle must hold a String array under query_condition; onCreateView indexes it up to
		// position 4.
		FundListFragment fragment = new FundListFragment();
		fragment.setArguments(b);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.view_fund_fundlist, container, false);
		FloatListview listView = (FloatListview) view.findViewById(R.id.flv_fund_complist);
		TextView tvNodata = (TextView) view.findViewById(R.id.tv_fundlist_nodata);

		String[] condition = getArguments().getStringArray("query_condition");
		dbDao = new DbDao(getActivity(), ConfigUtil.DB_NAME, ConfigUtil.FUND_DB_VERSION);
		// 没有净值数据的基金日期为极值, 单独成一组(标题为空)
		List<FundAllInfo> list = dbDao.queryAllFund(condition[0], condition[1], condition[2], condition[3]);
		// These rows are appended after the main query's rows, so grouping below sees them last.
		list.addAll(dbDao.queryAllKeyFundWithoutValueFund(condition[1], condition[2], condition[3]));

		// 按日期分组, 组内保持查询的顺序
		TreeMap<Integer, ArrayList<FundAllInfo>> mapList = new TreeMap<Integer, ArrayList<FundAllInfo>>();
		// The TreeMap orders groups by ascending integer date, so a group's position follows date
		// order and not query order.
		for (FundAllInfo info : list) {
			ArrayList<FundAllInfo> funds = mapList.get(info.getDate());
			if (funds == null) {
				funds = new ArrayList<FundAllInfo>();
				mapList.put(info.getDate(), funds);
			}
			funds.add(info);
		}

		// The map is empty only when both queries return nothing; then no adapter or listeners are
		// set.
		if (mapList.isEmpty()) {
			listView.setVisibility(View.GONE);
			tvNodata.setVisibility(View.VISIBLE);
			return view;
		}

		// 货币基金显示万份收益和七日年化, 其他基金显示净值和所选的涨跌字段
		String orderby = "货币".equals(condition[2]) ? "week_rose" : condition[4];
		final FundListFloatAdapter adapter = new FundListFloatAdapter(getActivity(), mapList, orderby,
				((FundNetValueActivity) getActivity()).getPageTypeFlag());
		listView.setAdapter(new FloatListviewAdapter(adapter));
		// Each group is expanded once here; the group click listener consumes clicks, so groups
		// never collapse.
		for (int i = 0; i < mapList.size(); i++) {
			listView.expandGroup(i);
		}
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				//固定分组
				return true;
			}
		});
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				FundAllInfo info = (FundAllInfo) adapter.getChild(groupPosition, childPosition);
				Intent intent = new Intent(getActivity(), FundDetailActivity.class);
				// Only the fund code is passed, under the key fund_code.
				intent.putExtra("fund_code", info.getFund_code());
				startActivity(intent);
				return true;
			}
		});
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (dbDao != null) {
			dbDao.close();
		}
	}
}
