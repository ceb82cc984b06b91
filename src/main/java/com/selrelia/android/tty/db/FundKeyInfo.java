/*
 * Plain bean for one row of fund_key_list_table, with fields named after its columns and getters
 * and setters that assign without checks. Unset numeric fields stay 0 and strings stay null.
 */
package com.selrelia.android.tty.db;

/**
 *  基金基本信息
 *
 */
public class FundKeyInfo {
	private String fund_code;//基金代码
	private String fund_alias;//简称
	private String fund_name;//基金名称（全称）
	private String fund_type;//类型（列表结构：股票型、混合型……）
	private String com_code;//基金公司代码
	private String com_alias;//基金公司简称
	/**
	 * Mirrors the integer attention column: 1 means followed, 0 means not followed.
	 */
	private int attention;//关注（1关注；0不关注）
	private String sall_state;//销售状态
	/**
	 * Matches the real net_worth column.
	 */
	private float net_worth;//当前净值

	

	public float getNet_worth() {
		return net_worth;
	}
	public void setNet_worth(float net_worth) {
		this.net_worth = net_worth;
	}
	public int getAttention() {
		return attention;
	}
	public String getSall_state() {
		return sall_state;
	}
	public void setSall_state(String sall_state) {
		this.sall_state = sall_state;
	}
	public void setAttention(int attention) {
		this.attention = attention;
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
	/**
	 * Builds a one-line debug string with every field of this class, including sall_state and
	 * net_worth.
	 */
	@Override
	public String toString() {
		return "FundKeyInfo [fund_code=" + fund_code + ", fund_alias="
				+ fund_alias + ", fund_name=" + fund_name + ", fund_type="
				+ fund_type + ", com_code=" + com_code + ", com_alias="
				+ com_alias + ", attention=" + attention + ", sall_state="
				+ sall_state + ", net_worth=" + net_worth + "]";
	}
	
}
