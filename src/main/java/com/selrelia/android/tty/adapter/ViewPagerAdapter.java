/*
 * Pages a fixed list of prebuilt views: each page is added to the pager when shown and removed
 * when dropped, and the view itself serves as the page key.
 */
package com.selrelia.android.tty.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 固定页面的 ViewPager 适配器: 每页是一个现成的 View
 */
public class ViewPagerAdapter extends PagerAdapter {

	private ArrayList<View> viewList;

	public ViewPagerAdapter(ArrayList<View> viewList) {
		this.viewList = viewList;
	}

	@Override
	public int getCount() {
		return viewList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Identity comparison works because instantiateItem returns the same view it added.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(viewList.get(position));
		return viewList.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
