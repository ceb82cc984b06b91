package com.selrelia.android.tty.myinterface;

/**
 * 表格基本数据的接口, 稍加改动后可能作为表格已经看到的
 * 
 * 
 * 
 */
public interface IHasDate {

	/**
	 * 此单元格的数值(内部用途, 具体使用要看是多重线型还是单着线型)
	 */
	public int getDate();

	/**
	 * 设置此单元格的数值
	 */
	public void setDate(int date);
}
