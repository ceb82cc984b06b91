package com.selrelia.android.tty.myinterface;

import android.graphics.Canvas;

/**
 * 表格的经线(纵向)和纬线(横向)
 */
public interface IGrid {
	/**
	 * 绘制经线、纬线及其标题
	 */
	void drawGrid(Canvas canvas);
}
