package com.selrelia.android.tty.utils;

/**
 * 可左右滑动的图表
 */
public interface ISlipable {
	/**
	 * 向左滑动(显示更新的数据)
	 */
	void moveLeft();

	/**
	 * 向右滑动(显示更早的数据)
	 */
	void moveRight();
}
