/*
 * Plain bean for one dated row of fund_value_list_table, keyed by fund code plus date. Each growth
 * figure maps to a real column of the same name, and the accessors only read or assign.
 */
package com.selrelia.android.tty.db;

/**
 * 基金变动信息 
 *
 */
public class FundValueInfo {
	private String fund_code;//基金代码
	/**
	 * An int to match the integer date column in the value table.
	 */
	private int date;//日期
	private float date_rose;//日增长率
	private float one_of_ten_thousand_income;//万份收益
	private float week_rose;//周增长率
	private float month_rose;//月增长率
	private float quater_rose;//季增长率
	private float year_rose;//年增长率
	/**
	 * On databases from an older schema, this column exists only after DbFundHelper.onUpgrade adds
	 * it.
	 */
	private float half_year_rose;//半年增长率


	public float getHalf_year_rose() {
		return half_year_rose;
	}
	public void setHalf_year_rose(float half_year_rose) {
		this.half_year_rose = half_year_rose;
	}

	public String getFund_code() {
		return fund_code;
	}
	public void setFund_code(String fund_code) {
		this.fund_code = fund_code;
	}
	public int getDate() {
		return date;
	}
	public void setDate(int date) {
		this.date = date;
	}
	public float getDate_rose() {
		return date_rose;
	}
	public void setDate_rose(float date_rose) {
		this.date_rose = date_rose;
	}
	public float getOne_of_ten_thousand_income() {
		return one_of_ten_thousand_income;
	}
	public void setOne_of_ten_thousand_income(float one_of_ten_thousand_income) {
		this.one_of_ten_thousand_income = one_of_ten_thousand_income;
	}
	public float getWeek_rose() {
		return week_rose;
	}
	public void setWeek_rose(float week_rose) {
		this.week_rose = week_rose;
	}
	public float getMonth_rose() {
		return month_rose;
	}
	public void setMonth_rose(float month_rose) {
		this.month_rose = month_rose;
	}
	public float getQuater_rose() {
		return quater_rose;
	}
	public void setQuater_rose(float quater_rose) {
		this.quater_rose = quater_rose;
	}
	public float getYear_rose() {
		return year_rose;
	}
	public void setYear_rose(float year_rose) {
		this.year_rose = year_rose;
	}
	
}
