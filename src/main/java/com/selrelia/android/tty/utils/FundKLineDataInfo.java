/*
 * Mutable holder for one day of a fund's price history; the date is an int such as yyyyMMdd and
 * the four figures are floats.
 */
package com.selrelia.android.tty.utils;

/**
 * 基金净值走势(K线)的一天: 日期yyyyMMdd, 单位净值, 累计净值, 七日年化, 万份收益
 */
public class FundKLineDataInfo {
	/**
	 * Every field starts at zero, so a figure that was never set reads as 0 rather than as
	 * missing.
	 */
	private int date;
	private float nav;
	private float accm_nav;
	private float sevenRate;
	private float one_of_ten_thousand;

	public int getDate() {
		return date;
	}

	public void setDate(int date) {
		this.date = date;
	}

	public float getNav() {
		return nav;
	}

	public void setNav(float nav) {
		this.nav = nav;
	}

	public float getAccm_nav() {
		return accm_nav;
	}

	public void setAccm_nav(float accm_nav) {
		this.accm_nav = accm_nav;
	}

	public float getSevenRate() {
		return sevenRate;
	}

	public void setSevenRate(float sevenRate) {
		this.sevenRate = sevenRate;
	}

	public float getOne_of_ten_thousand() {
		return one_of_ten_thousand;
	}

	public void setOne_of_ten_thousand(float one_of_ten_thousand) {
		this.one_of_ten_thousand = one_of_ten_thousand;
	}
}
