/*
 * Callback that receives the X graduation touched on a line, with a position.
 */
package com.selrelia.android.tty.myinterface;

public interface MyAxisXGraduateInterface {
	/**
	 * 获取折线上的Xgraduate
	 */
	public void nowTouchXGraduate(String Xgraduate, int pos);
}
