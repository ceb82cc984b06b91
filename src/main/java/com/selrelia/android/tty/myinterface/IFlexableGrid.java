package com.selrelia.android.tty.myinterface;

/**
 * 动态改变表格样式的接口
 * 
 */
public interface IFlexableGrid extends IGrid {
	/**
	 * 均衡表格, 将边距放入结果数组中一起平分进行布置, 左右表格边缘没有间距
	 */
	public static final int ALIGN_TYPE_CENTER = 0;
	/**
	 * 两端分布, 将边距放入结果数组再进行分布, 左右边各有一半的间距
	 */
	public static final int ALIGN_TYPE_JUSTIFY = 1;

	/**
	 * 前面的边距
	 */
	float longitudeOffset();

	/**
	 * 后面的边距
	 */
	float longitudePostOffset();
}
