/*
 * Holds one chart point. The constructor takes the value before the date, the reverse of the field
 * order, and afterwards only the date can be changed.
 */
package com.selrelia.android.tty.utils;

import com.selrelia.android.tty.myinterface.IHasDate;

/**
 * 图表上的一个点: 日期(yyyyMMdd)和数值
 */
public class DateValueEntity implements IHasDate {
	private int date;
	private float value;

	public DateValueEntity(float value, int date) {
		this.value = value;
		this.date = date;
	}

	public int getDate() {
		return date;
	}

	public void setDate(int date) {
		this.date = date;
	}

	public float getValue() {
		return value;
	}
}
