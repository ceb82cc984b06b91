/*
 * Builds one FundListFragment per fund-type title and passes each a five-string query built from
 * the current column, order, name and page title. refresh changes those settings. Because
 * getItemPosition returns POSITION_NONE, the pager then drops and rebuilds every page with the new
 * query.
 */
package com.selrelia.android.tty.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.selrelia.android.tty.fragment.FundListFragment;

public class FragPagerAdapter extends FragmentStatePagerAdapter {

	private String[] titleArr;
	/**
	 * Chooses the column placed in slot 0 in getItem; it starts at 2.
	 */
	private int secPos = 2;
	private String rise;
	private String sort;
	private String name;

	public FragPagerAdapter(FragmentManager fm, String[] title, String rise,
			String sort, String name) {
		super(fm);
		if(!"week_rose".equals(rise)){
			this.rise = rise;
		}
		this.sort = sort;
		this.name = name;
		changeTitle(title);
	}

	/** 选择触发刷新 */
	public void refresh(String rise, String sort, String name, int pos) {
		
		// These three column names are not stored here. When one of them is chosen, rise keeps its
		// previous value, or stays null.
		if (!"week_rose".equals(rise) && !"one_of_ten_thousand_income".equals(rise) && !"net_worth".equals(rise)) {
			this.rise = rise;
		}
		this.secPos = pos;
		this.sort = sort;
		this.name = name;
		notifyDataSetChanged();
	}

	private void changeTitle(String[] title) {
		titleArr = title;
		if (title.length < 8) {
			for (int i = 0; i < title.length; i++)
				titleArr[i] = title[i];
		}
	}

	private String getCondition(int pageid) {
		String query = titleArr[pageid];
		if ("全部".equals(query)) {
			// The "全部" tab passes null as its type.
			query = null;
		}
		return query;
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public Fragment getItem(int position) {

		Bundle b = new Bundle();
		String[] arrays = new String[5];

		arrays[1] = sort;
		arrays[2] = getCondition(position);
		arrays[3] = name;

		if ("货币".equals(arrays[2])) {
			if (1 == secPos) {
				arrays[0] = "one_of_ten_thousand_income";
			} else if (2 == secPos)
				arrays[0] = "week_rose";

		}

		else {
			// Example: with rise still null, a non-money tab at position 2 gets "date_rose" in
			// slots 0 and 4. At position 1 it gets "net_worth" in slot 0 and "date_rose" in slot
			// 4. Any other position leaves slot 0 null, in both branches.
			if (2 == secPos) {
				arrays[0] = rise;
				if (rise == null) {
					arrays[0] = "date_rose";
				}
			} else if (1 == secPos) {

				arrays[0] = "net_worth";

			}
		}

		if (rise == null) {
			arrays[4] = "date_rose";
		} else {
			arrays[4] = rise;
		}

		b.putStringArray("query_condition", arrays);
		System.out.println("排序>>>>>>" + "condition:" + arrays[0] + "  sort:"
				+ arrays[1] + "  fundtype:" + arrays[2] + "  compname:"
				+ arrays[3] + "   adapterQuery:" + arrays[4]);

		return FundListFragment.newInstance(b);
	}

	@Override
	public int getCount() {
		return titleArr.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titleArr[position];
	}
}
