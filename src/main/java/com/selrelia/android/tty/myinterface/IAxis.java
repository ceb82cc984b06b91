package com.selrelia.android.tty.myinterface;

import android.graphics.Canvas;

/**
 * 表格X轴的坐标以及(辅助)线在Activity上的位置
 * 
 */
public interface IAxis {
	/**
	 * 在最底部
	 */
	public static final int AXIS_X_POSITION_BOTTOM = 0x00000001;
	/**
	 * 顶部
	 */
	public static final int AXIS_X_POSITION_TOP = 0x00000002;
	/**
	 * 左边
	 */
	public static final int AXIS_Y_POSITION_LEFT = 0x00000004;
	/**
	 * 右边
	 */
	public static final int AXIS_Y_POSITION_RIGHT = 0x00000008;

	/**
	 * 绘图
	 * 
	 */
	void drawAxis(Canvas canvas);

}
