/*
 * Constants shared by the fund database code: the file name and schema version passed to the open
 * helper, the three table names, sort-order keywords for SQL ORDER BY, and default values.
 */
package com.selrelia.android.tty.db;

/**
 * 控制工具类
 *
 */
public class ConfigUtil {
	public static final String DB_NAME="chinapnrfund.db";
	public static final int FUND_DB_VERSION=3;
	public static final String FUNDLIST_KEY_TABLE="fund_key_list_table";
	public static final String  FUNDLIST_VALUE_TABLE="fund_value_list_table";
	public static final String  ATTENTION_FUNDLIST_TABLE="attention_fund_list_table";
	
	public static final int FUND_DEFAULT_DATA_MAX=Integer.MAX_VALUE;
	public static final int FUND_DEFAULT_DATA_MIN=Integer.MIN_VALUE;
	/**
	 * Float.MIN_VALUE is the smallest positive float, not the most negative one.
	 */
	public static final float FUND_DEFAULT_VALUE=Float.MIN_VALUE;
	
	public static final String SORTUP="ASC";
	public static final String SORTDOWM="DESC";
}
