/*
 * Flat holder that joins fields from all three fund tables into one object: basic fund data from
 * the key table, dated growth figures from the value table, and the followed-fund sort number from
 * the attention table. Field names match the column names in DbFundHelper, and the getters and
 * setters only read or assign one field without checks. Unset numeric fields stay 0 and strings
 * stay null.
 */
package com.selrelia.android.tty.db;

/**
 * 基金详细信息
 */
public class FundAllInfo {
	private String fund_code;//基金代码
	private String fund_alias;//基金简称
	private String fund_name;//基金名称
	private String fund_type;//基金分类
	private String com_code;//公司代码
	private String com_alias;//公司简称
	/**
	 * Stored as an integer column, where 1 means followed and 0 means not followed. A new object
	 * therefore starts as not followed.
	 */
	private int attention;//1关注；0不关注
	/**
	 * Kept as an int to match the integer date column in the value table.
	 */
	private int date;//日期
	private float net_worth;//单位净值
	private float date_rose;//日增长率
	private float one_of_ten_thousand_income;//万份收益
	private float week_rose;//周增长率
	private float month_rose;//月增长率
	private float quater_rose;//季增长率
	private float year_rose;//年增长率
	/**
	 * Comes from attention_fund_list_table rather than the key or value table.
	 */
	private int sort_num;//关注基金的排序号
	private String sall_state;//销售状态
	/**
	 * Both the key table and the value table define a half_year_rose column, and this single field
	 * can hold a value read from either.
	 */
	private float half_year_rose;//半年增长率
	
	
	
	public float getHalf_year_rose() {
		return half_year_rose;
	}
	public void setHalf_year_rose(float half_year_rose) {
		this.half_year_rose = half_year_rose;
	}
	public String getSall_state() {
		return sall_state;
	}
	public void setSall_state(String sall_state) {
		this.sall_state = sall_state;
	}
	public int getSort_num() {
		return sort_num;
	}
	public void setSort_num(int sort_num) {
		this.sort_num = sort_num;
	}
	public String getFund_code() {
		return fund_code;
	}
	public void setFund_code(String fund_code) {
		this.fund_code = fund_code;
	}
	public String getFund_alias() {
		return fund_alias;
	}
	public void setFund_alias(String fund_alias) {
		this.fund_alias = fund_alias;
	}
	public String getFund_name() {
		return fund_name;
	}
	public void setFund_name(String fund_name) {
		this.fund_name = fund_name;
	}
	public String getFund_type() {
		return fund_type;
	}
	public void setFund_type(String fund_type) {
		this.fund_type = fund_type;
	}
	public String getCom_code() {
		return com_code;
	}
	public void setCom_code(String com_code) {
		this.com_code = com_code;
	}
	public String getCom_alias() {
		return com_alias;
	}
	public void setCom_alias(String com_alias) {
		this.com_alias = com_alias;
	}
	public int getAttention() {
		return attention;
	}
	public void setAttention(int attention) {
		this.attention = attention;
	}
	public int getDate() {
		return date;
	}
	public void setDate(int date) {
		this.date = date;
	}
	public float getNet_worth() {
		return net_worth;
	}
	public void setNet_worth(float net_worth) {
		this.net_worth = net_worth;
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
	/**
	 * Builds a one-line debug string listing the fields by name, in the form FundAllInfo
	 * [fund_code=..., ...].
	 */
	@Override
	public String toString() {
		return "FundAllInfo [fund_code=" + fund_code + ", fund_alias="
				+ fund_alias + ", fund_name=" + fund_name + ", fund_type="
				+ fund_type + ", com_code=" + com_code + ", com_alias="
				+ com_alias + ", attention=" + attention + ", date=" + date
				+ ", net_worth=" + net_worth + ", date_rose=" + date_rose
				+ ", one_of_ten_thousand_income=" + one_of_ten_thousand_income
				+ ", week_rose=" + week_rose + ", month_rose=" + month_rose
				+ ", quater_rose=" + quater_rose + ", year_rose=" + year_rose
				+ ", sort_num=" + sort_num + "]";
	}
}
