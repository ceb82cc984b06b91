/*
 * Forwards a leftward or rightward swipe to an ISlipable target, doing nothing when the target is
 * null; the event argument is not read.
 */
package com.selrelia.android.tty.view;

import android.view.MotionEvent;

import com.selrelia.android.tty.utils.ISlipable;

public class OnSlipGestureListener {
  public void onMoveLeft(ISlipable view, MotionEvent event) {
    if (view != null) {
      view.moveLeft();// 从右往左滑动
    }
  }

  public void onMoveRight(ISlipable view, MotionEvent event) {
    if (view != null) {
      view.moveRight();// 从左往右滑动
    }
  }

}
