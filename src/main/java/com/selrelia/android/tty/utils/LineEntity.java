/*
 * Describes one line of a chart, where T is the point type; the list is stored as passed, without
 * copying, and the title is only ever written here.
 */
package com.selrelia.android.tty.utils;

import java.util.List;

/**
 * 图表上的一条线: 标题、颜色和点
 */
public class LineEntity<T> {
	private String title;
	private int lineColor;
	private List<T> lineData;

	public void setTitle(String title) {
		this.title = title;
	}

	public int getLineColor() {
		return lineColor;
	}

	public void setLineColor(int lineColor) {
		this.lineColor = lineColor;
	}

	public List<T> getLineData() {
		return lineData;
	}

	public void setLineData(List<T> lineData) {
		this.lineData = lineData;
	}
}
