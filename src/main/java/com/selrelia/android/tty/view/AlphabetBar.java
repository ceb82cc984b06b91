/*
 * Draws a vertical column of index strings read from a string-array resource and reports which
 * entry the user touches. onDraw splits the view height evenly among the entries and centres each
 * one horizontally. dispatchTouchEvent maps the touch y back to an entry index with the same
 * proportion and passes it to the listener given to setOnSideBarListener. Lifting the finger, or
 * any other action, clears the background and reports a null entry with position 0. The listener
 * must be set before the first touch, since every branch of the touch handler calls it.
 */
package com.selrelia.android.tty.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.selrelia.android.tty.activity.R;

public class AlphabetBar extends View {
  /**
   * Entries to show, read once in initView; their count sets both the row height and the touch
   * mapping.
   */
  private String[] indexList;
  /** 绘制字母列表的_画笔 */
  private Paint paint;
  private OnSideBarChangedListener listener;

  public AlphabetBar(Context context) {
    super(context);
    initView();
  }

  public AlphabetBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView();
  }

  public AlphabetBar(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initView();
  }

  /**
   * 初始化
   */
  private void initView() {
    // One paint shared by all entries; onDraw resets it after each entry, so its settings are
    // applied again on every pass of the loop.
    paint = new Paint();
    indexList = getResources().getStringArray(R.array.alphabet_bar);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // ------------- 按比例显示字母 -------------
    // 每个字母所占的高度
    int height = getHeight() / indexList.length;
    // 获得View的宽度
    int width = getWidth();
    for (int i = 0; i < indexList.length; i++) {
      // 设置字母的颜色
      paint.setColor(Color.GRAY);
      // 设置字体模型
      paint.setTypeface(Typeface.DEFAULT_BOLD);
      paint.setAntiAlias(true);
      paint.setTextSize(getUnitToSp(13));
      // 字母居中的横坐标
      float xPos = width / 2 - paint.measureText(indexList[i]) / 2;
      // 字母的纵坐标
      float yPos = height * i + height;
      // 绘制字母
      canvas.drawText(indexList[i], xPos, yPos, paint);
      paint.reset();// 重置画笔
    }
  }

  /**
   * 当前用户触屏的位置（y轴的位置）和列表的size做比例计算
   */
  @Override
  public boolean dispatchTouchEvent(MotionEvent event) {

    // Same proportion as onDraw: y=95 on a 520 px view with 26 entries gives 95/520*26 = 4.75,
    // truncated to 4. A touch above or below the view falls outside the range and is clamped next.
    int pos = (int) (event.getY() / getHeight() * indexList.length);
    // 保证指定位置在0到25之间
    if (pos < 0) {
      pos = 0;
    } else if (pos > 25) {
      pos = 25;
    }
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        listener.sideBarChanged(indexList[pos], pos);
        break;
      case MotionEvent.ACTION_MOVE:
        listener.sideBarChanged(indexList[pos], pos);
        break;
      case MotionEvent.ACTION_UP:
        setBackgroundResource(android.R.color.transparent);
        listener.sideBarChanged(null, 0);
        break;
      default:
        setBackgroundResource(android.R.color.transparent);
        listener.sideBarChanged(null, 0);
        break;
    }
    // Consuming every event keeps the move and up events of the gesture coming to this view.
    return true;
  }

  public void setOnSideBarListener(OnSideBarChangedListener listener) {
    this.listener = listener;
  }

  public interface OnSideBarChangedListener {
    /**
     * Gets the touched entry and its index, or null and 0 when the touch ends.
     */
    void sideBarChanged(String city, int position);
  }

  /**
   * 根据手机的分辨率，将单位 sp 转成 px(像素)
   */
  private float getUnitToSp(float unit) {
    // Converts sp to pixels with the current display metrics, so the 13 sp text follows the user's
    // font scale.
    DisplayMetrics dm = getResources().getDisplayMetrics();
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, unit, dm);
  }

}
