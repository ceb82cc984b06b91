package com.selrelia.android.tty.myinterface;

import android.view.MotionEvent;

/**
 * 手势探测器
 * 
 */
public interface IGestureDetector {
	/**
	 * 在View OnTouchEvent中调用，处理手势
	 * 
	 * @param event
	 * @return
	 */
	boolean onTouchEvent(MotionEvent event);
}
