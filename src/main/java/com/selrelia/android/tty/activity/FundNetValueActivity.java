/*
 * Shows fund rankings in a tabbed pager, either across all funds or, when the intent's "type"
 * extra is false, for one company whose fund types are read from the local database. Two column
 * headers pick the sort field and direction, and a drop-down filter swaps the field shown in
 * column two. Each of these ends in FragPagerAdapter.refresh, which receives the shared riseType,
 * sortType, compName and sellectPos state. Filter choices reach the refresh through MyHandler, and
 * tab changes switch the column labels between money-fund and other wording. Nearly every user
 * action also sends a behaviour-tracking event.
 */
package com.selrelia.android.tty.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrelia.android.tty.adapter.FragPagerAdapter;
import com.selrelia.android.tty.db.ConfigUtil;
import com.selrelia.android.tty.db.DbDao;
import com.selrelia.android.tty.utils.MyApplication;
import com.selrelia.android.tty.utils.PostBeConstant;
import com.selrelia.android.tty.view.FundFilterPPW;
import com.selrelia.android.tty.view.PagerTabStrip;

import java.lang.ref.WeakReference;
import java.util.List;

public class FundNetValueActivity extends BaseActivity implements PagerTabStrip.OnTabListener {
	private ImageView ivArrow1, ivArrow2, ivFilter, ivCorner;
	private LinearLayout lyRise1, lyRise2;
	private FrameLayout flCover;
	private TextView tvTip1, tvTip2, tvOrgLine;
	private ViewPager viewPager;
	private FragPagerAdapter adapter;
	/**
	 * While a flag is true, the next tap on that column sorts ascending; sort2 starts true because
	 * the list opens sorted descending on column two.
	 */
	private boolean sort1, sort2 = true;
	/**
	 * riseType is the database field of the sorted column and sortType is "ASC" or "DESC";
	 * compName stays null in ranking mode, and all three go into every refresh.
	 */
	private String riseType = "date_rose", sortType = "DESC", compName;
	/**
	 * Which header (1 or 2) the current sort belongs to, passed as the last argument of refresh.
	 */
	private int sellectPos = 2;
	private MyHandler myHandler;
	/**
	 * Only created in company mode, so it stays null on the ranking page.
	 */
	private DbDao dbDao;
	// 货币基金标记
	private boolean currentMoneyFundFlag = false;
	// true 为基金净值排行，false为 基金公司界面
	private boolean pageTypeFlag = true;

	/**
	 * Reports the mode chosen in onCreate; the flag is not changed after that.
	 */
	public boolean getPageTypeFlag(){
		return pageTypeFlag;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_netval);
		// Defaults to the ranking page when the extra is absent, and must be read before initView,
		// which branches on it.
		pageTypeFlag = getIntent().getBooleanExtra("type", true);
		
		setOpenActPostBe(pageTypeFlag ? PostBeConstant.NETVLAUE_TYPE_00 : PostBeConstant.NETVLAUE_COMPANY_00);
		// Created before initView so the filter callback always has a handler to post to.
		myHandler = new MyHandler(this);
		initView();
	}

	private void initView() {
		tvTip1 = (TextView) findViewById(R.id.tv_fund_tip);
		tvTip2 = (TextView) findViewById(R.id.tv_fund_sorttip);
		ivArrow1 = (ImageView) findViewById(R.id.iv_fund_arrow1);
		ivArrow2 = (ImageView) findViewById(R.id.iv_fund_arrow2);
		lyRise1 = (LinearLayout) findViewById(R.id.ly_fund_rise1);
		lyRise2 = (LinearLayout) findViewById(R.id.ly_fund_rise2);
		flCover = (FrameLayout) findViewById(R.id.fl_fund_cover);
		ivFilter = (ImageView) findViewById(R.id.iv_fund_filter);
		ivCorner = (ImageView) findViewById(R.id.iv_fund_corner);
		tvOrgLine = (TextView) findViewById(R.id.tv_fund_orgline);
		viewPager = (ViewPager) findViewById(R.id.vp_fund_pager);
		PagerTabStrip strip = (PagerTabStrip) findViewById(R.id.tb_fund_strip);

		// 判断是否是基金净值排行
		if (pageTypeFlag) {
			// 添加adapter
			currentMoneyFundFlag = false;
			String[] str = getResources().getStringArray(R.array.fund_tab);
			adapter = new FragPagerAdapter(getSupportFragmentManager(), str,
					riseType, sortType, null);
			viewPager.setAdapter(adapter);
			// 添加tab
			int position = getIntent().getIntExtra("type_id", 0);
			// Opens on the tab index from the "type_id" extra, or the first tab if it is absent.
			strip.setViewPager(viewPager, position, this);
		} else {
			// 基金公司界面：tab 为该公司拥有的基金类型
			TextView tvTitle = (TextView) findViewById(R.id.tv_fund_title);
			compName = getIntent().getStringExtra("name");
			dbDao = new DbDao(this, ConfigUtil.DB_NAME, ConfigUtil.FUND_DB_VERSION);
			// The company's fund types become the tab titles in the order the query returns them.
			List<String> names = dbDao.queryAllFundTypeByCom(compName);
			String[] str = names.toArray(new String[names.size()]);
			// If the first tab is money funds, the page opens on it, so the columns start with the
			// money-fund wording and sort by week_rose; the tag 七日年化 makes onTabSelect fall back
			// to 日涨幅 when that tab is left.
			if ("货币".equals(str[0])) {
				currentMoneyFundFlag = true;
				adapter = new FragPagerAdapter(getSupportFragmentManager(), str,
						"week_rose", sortType, compName);
				riseType = "week_rose";
				tvTip1.setText(R.string.fund_yield);
				tvTip2.setText(R.string.fund_annual);
				tvTip2.setTag("七日年化");
			} else {
				currentMoneyFundFlag = false;
				adapter = new FragPagerAdapter(getSupportFragmentManager(), str,
						riseType, sortType, compName);
			}
			tvTitle.setText(compName);
			viewPager.setAdapter(adapter);
			// Company pages always open on their first tab.
			strip.setViewPager(viewPager, 0, this);
		}

		lyRise2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sellectPos = 2;
				// The field comes from whatever label column two shows now, which the filter or a
				// tab change may have replaced.
				riseType = getField2("" + tvTip2.getText());
				ivArrow2.setVisibility(View.VISIBLE);
				ivArrow1.setVisibility(View.INVISIBLE);
				// Trace: the page opens with sort2 true, so the first tap sorts ascending and sets
				// sort2 false, and a second tap sorts descending.
				if (sort2) {
					ivArrow2.setImageResource(R.drawable.index_org_rise);
					adapter.refresh(riseType, "ASC", compName, sellectPos);
					sortType = "ASC";
					sort2 = false;
				} else {
					ivArrow2.setImageResource(R.drawable.index_org_down);
					adapter.refresh(riseType, "DESC", compName, sellectPos);
					sortType = "DESC";
					sort2 = true;
				}
				// Clearing sort1 makes the next tap on column one start with a descending sort.
				sort1 = false;
				// 行为统计  涨幅排序的事件打点
				sendPostbe(pageTypeFlag ? (currentMoneyFundFlag ? PostBeConstant.NETVLAUE_TYPE_24 : PostBeConstant.NETVLAUE_TYPE_22) : (currentMoneyFundFlag ? PostBeConstant.NETVLAUE_COMPANY_22 : PostBeConstant.NETVLAUE_COMPANY_20));
			}
		});

		lyRise1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sellectPos = 1;
				// Labels that getField1 does not know are passed on unchanged as the field name.
				riseType = getField1("" + tvTip1.getText());
				ivArrow2.setVisibility(View.INVISIBLE);
				ivArrow1.setVisibility(View.VISIBLE);
				if (sort1) {
					ivArrow1.setImageResource(R.drawable.index_org_rise);
					adapter.refresh(riseType, "ASC", compName, sellectPos);
					sortType = "ASC";
					sort1 = false;
				} else {
					ivArrow1.setImageResource(R.drawable.index_org_down);
					adapter.refresh(riseType, "DESC", compName, sellectPos);
					sortType = "DESC";
					sort1 = true;
				}
				sort2 = false;
				// 行为统计  净值排序的事件打点
				sendPostbe(pageTypeFlag ? (currentMoneyFundFlag ? PostBeConstant.NETVLAUE_TYPE_23 : PostBeConstant.NETVLAUE_TYPE_21) : (currentMoneyFundFlag ? PostBeConstant.NETVLAUE_COMPANY_21 : PostBeConstant.NETVLAUE_COMPANY_19));
			}
		});

		ivFilter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 行为统计  筛选按钮的事件打点
				sendPostbe(pageTypeFlag ?PostBeConstant.NETVLAUE_TYPE_02:PostBeConstant.NETVLAUE_COMPANY_02);
				// 货币基金不能筛选
				if ("七日年化".equals("" + tvTip2.getText())) {
					// The filter only switches column two among the four rise periods, so it is
					// refused while that column shows the seven-day annualised yield.
					showToast(FundNetValueActivity.this, "货币基金不能筛选", 3000);
				} else {
					// Shows the cover and highlighted icon while the popup is open.
					filterClick(true);
					View view = LayoutInflater.from(FundNetValueActivity.this)
							.inflate(R.layout.ppw_fund_filter, null);
					FundFilterPPW filterPPW = new FundFilterPPW(view, ""
							+ tvTip2.getText());
					filterPPW.showAsDropDown(ivFilter, 0, 0);
					filterPPW.update();
					filterPPW
							.setOnFundFilterListener(new FundFilterPPW.OnFundFilterListener() {
								@Override
								public void onFilterState(boolean ifClick,
										int select) {
									// Runs on every close of the popup, before checking whether an
									// option was picked, so the cover never stays up.
									filterClick(false);
									if (ifClick) {
										String str = null;
										switch (select) {
										case 0:
											//筛选按钮日涨幅的事件打点
											sendPostbe(pageTypeFlag ? PostBeConstant.NETVLAUE_TYPE_03 : PostBeConstant.NETVLAUE_COMPANY_03);
											// Each case sets the new column-two label and the
											// matching database field passed on to the handler.
											tvTip2.setText("日涨幅");
											str = "date_rose";
											break;
										case 1:
											//筛选按钮月涨幅的事件打点
											sendPostbe(pageTypeFlag ? PostBeConstant.NETVLAUE_TYPE_04 : PostBeConstant.NETVLAUE_COMPANY_04);
											tvTip2.setText("月涨幅");
											str = "month_rose";
											break;
										case 2:
											//筛选按钮季涨幅的事件打点
											sendPostbe(pageTypeFlag ? PostBeConstant.NETVLAUE_TYPE_05 : PostBeConstant.NETVLAUE_COMPANY_05);
											tvTip2.setText("季涨幅");
											str = "quater_rose";
											break;
										case 3:
											//筛选按钮年涨幅的事件打点
											sendPostbe(pageTypeFlag ? PostBeConstant.NETVLAUE_TYPE_06 : PostBeConstant.NETVLAUE_COMPANY_06);
											tvTip2.setText("年涨幅");
											str = "year_rose";
											break;
										default:
											break;
										}
										// what 0 is the only code MyHandler acts on, and obj
										// carries the chosen field name.
										Message msg = myHandler.obtainMessage();
										msg.obj = str;
										msg.what = 0;
										myHandler.sendMessage(msg);
									}
								}
							});
				}
			}
		});
	}

	/**
	 * Static, holding only a weak reference, so a pending message does not keep a finished
	 * activity in memory.
	 */
	static class MyHandler extends Handler {
		private WeakReference<FundNetValueActivity> mOuter;

		public MyHandler(FundNetValueActivity activity) {
			mOuter = new WeakReference<FundNetValueActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			final FundNetValueActivity outer = mOuter.get();
			// If the activity has already been collected, the message is dropped.
			if (outer != null) {
				switch (msg.what) {
				case 0:
					// 处理筛选后逻辑
					outer.ivArrow1.setVisibility(View.INVISIBLE);
					outer.ivArrow2.setVisibility(View.VISIBLE);
					// After filtering, the list always shows column two in descending order.
					// sortType, riseType and sellectPos are updated to match, so a later refresh
					// repeats this view, and the next tap on column two flips it to ascending.
					outer.ivArrow2.setImageResource(R.drawable.index_org_down);
					outer.adapter.refresh("" + msg.obj, "DESC", outer.compName,
							2);
					outer.riseType = "" + msg.obj;
					outer.sortType = "DESC";
					outer.sellectPos = 2;
					outer.sort2 = true;
					break;

				default:
					break;
				}
			}
		}
	}

	/**
	 * Maps the column-one label to its database field, for example "净值" becomes "net_worth"; any
	 * other text is returned as it is.
	 */
	private String getField1(String type) {
		if ("净值".equals(type)) {
			type = "net_worth";
		} else if ("万份收益".equals(type)) {
			type = "one_of_ten_thousand_income";
		}
		return type;
	}

	/**
	 * Maps the column-two label to its database field, for example "季涨幅" becomes "quater_rose" and
	 * "七日年化" becomes "week_rose"; unknown text is returned unchanged.
	 */
	private String getField2(String type) {
		if ("日涨幅".equals(type)) {
			type = "date_rose";
		} else if ("月涨幅".equals(type)) {
			type = "month_rose";
		} else if ("季涨幅".equals(type)) {
			type = "quater_rose";
		} else if ("年涨幅".equals(type)) {
			type = "year_rose";
		} else if ("七日年化".equals(type)) {
			type = "week_rose";
		}
		return type;
	}

	/**
	 * Sends the search event, then opens SearchActivity.
	 */
	public void searchFund(View v) {
		// 行为统计  搜索按钮的事件打点
		sendPostbe(pageTypeFlag ? PostBeConstant.NETVLAUE_TYPE_01 : PostBeConstant.NETVLAUE_COMPANY_01);
		Intent intent = new Intent(this, SearchActivity.class);
		startActivity(intent);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// 监测关注是否有改变
		if (SearchActivity.ifAttenChange) {
			// Reloads with the current field, direction, company and column so the list keeps the
			// order the user last chose.
			adapter.refresh(riseType, sortType, compName, sellectPos);
		}
	}

	/**
	 * Shows the cover, corner mark and line while the filter popup is open, and hides them again
	 * when called with false.
	 */
	private void filterClick(boolean ifClick) {
		if (ifClick) {
			ivFilter.setImageResource(R.drawable.ic_filter_select);
			flCover.setVisibility(View.VISIBLE);
			ivCorner.setVisibility(View.VISIBLE);
			tvOrgLine.setVisibility(View.VISIBLE);
		} else {
			ivFilter.setImageResource(R.drawable.ic_filter);
			flCover.setVisibility(View.INVISIBLE);
			ivCorner.setVisibility(View.INVISIBLE);
			tvOrgLine.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onTabSelect(String tabName, boolean scrollSelect) {
		// 跳转到货币基金，自动改设到万份收益、七日年化收益
		if (!"七日年化".equals(tvTip2.getText())) {
			// Saves the current column-two label so it can be restored when a non-money tab is
			// selected; the money-fund label itself is not saved.
			tvTip2.setTag(tvTip2.getText());
		}
		if ("货币".equals(tabName)) {
			tvTip1.setText(R.string.fund_yield);
			tvTip2.setText(R.string.fund_annual);

			// Tab货币选中标志为true
			currentMoneyFundFlag = true;
		} else {
			tvTip1.setText(R.string.fund_netval);

			// 显示之前筛选的类型
			if ("七日年化".equals(tvTip2.getTag())) {
				tvTip2.setText("日涨幅");
			} else {
				tvTip2.setText("" + tvTip2.getTag());
			}

			// Tab货币选中标志为false
			currentMoneyFundFlag = false;
		}
		// 行为统计，各个页面的打点
		sendPostBeTab(tabName, scrollSelect);
	}

	/**
	 * 各个页面的打点
	 * @param tabName 基金类型
	 * @param scrollSelect 是否为左右滑动切换
	 */
	private void sendPostBeTab(String tabName,boolean scrollSelect){
		// 全部 sends a ranking-page event even in company mode, and tab names outside the seven
		// listed send no event.
		if(tabName.equals("全部")){
			sendPostbe(scrollSelect ? PostBeConstant.NETVLAUE_TYPE_14 : PostBeConstant.NETVLAUE_TYPE_07);
		}else if(tabName.equals("股票")){
			sendPostbe(pageTypeFlag ? (scrollSelect ? PostBeConstant.NETVLAUE_TYPE_15 : PostBeConstant.NETVLAUE_TYPE_08):(scrollSelect ? PostBeConstant.NETVLAUE_COMPANY_13 : PostBeConstant.NETVLAUE_COMPANY_07));
		}else if(tabName.equals("债券")){
			sendPostbe(pageTypeFlag ? (scrollSelect ? PostBeConstant.NETVLAUE_TYPE_16 : PostBeConstant.NETVLAUE_TYPE_09):(scrollSelect ? PostBeConstant.NETVLAUE_COMPANY_14 : PostBeConstant.NETVLAUE_COMPANY_08));
		}else if(tabName.equals("货币")){
			sendPostbe(pageTypeFlag ? (scrollSelect ? PostBeConstant.NETVLAUE_TYPE_17 : PostBeConstant.NETVLAUE_TYPE_10):(scrollSelect ? PostBeConstant.NETVLAUE_COMPANY_15 : PostBeConstant.NETVLAUE_COMPANY_09));
		}else if(tabName.equals("混合")){
			sendPostbe(pageTypeFlag ? (scrollSelect ? PostBeConstant.NETVLAUE_TYPE_18 : PostBeConstant.NETVLAUE_TYPE_11):(scrollSelect ? PostBeConstant.NETVLAUE_COMPANY_16 : PostBeConstant.NETVLAUE_COMPANY_10));
		}else if(tabName.equals("指数")){
			sendPostbe(pageTypeFlag ? (scrollSelect ? PostBeConstant.NETVLAUE_TYPE_19 : PostBeConstant.NETVLAUE_TYPE_12):(scrollSelect ? PostBeConstant.NETVLAUE_COMPANY_17 : PostBeConstant.NETVLAUE_COMPANY_11));
		}else if(tabName.equals("QDII")){
			sendPostbe(pageTypeFlag ? (scrollSelect ? PostBeConstant.NETVLAUE_TYPE_20 : PostBeConstant.NETVLAUE_TYPE_13):(scrollSelect ? PostBeConstant.NETVLAUE_COMPANY_18 : PostBeConstant.NETVLAUE_COMPANY_12));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 关闭数据库
		if (dbDao != null) {
			dbDao.close();
		}
	}
}
