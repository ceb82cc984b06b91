/*
 * A horizontally scrolling tab bar bound to a ViewPager. setViewPager has to be called first: it
 * stores the pager and the activity as the tab callback, installs the inner page listener on the
 * pager and builds one TextView per adapter page. Page scroll callbacks record the position and
 * offset, scroll the strip to keep the active tab near its left edge, and redraw. onDraw paints a
 * bottom rule, an orange indicator interpolated between the current and next tab, and dividers
 * between tabs. A selection recolors the tabs and tells the activity whether a swipe caused it,
 * and a listener given to setOnPageChangeListener also receives each page event.
 */
package com.selrelia.android.tty.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrelia.android.tty.activity.R;

import java.util.ArrayList;

public class PagerTabStrip extends HorizontalScrollView {

  private ViewPager viewpager;

  private Paint rectPaint;
  private Paint dividerPaint;
  /**
   * Optional outer listener; each page callback forwards to it when it is non-null.
   */
  private android.support.v4.view.ViewPager.OnPageChangeListener delegatePageListener;
  private LinearLayout tabsContainer;

  private MyPagerListener myPageListener;

  /**
   * Last value passed to scrollTo, kept to skip repeated calls with the same position.
   */
  private int lastScrollX = 0;
  /**
   * Page index and fraction (0 to 1) toward the next page from the latest onPageScrolled; onDraw
   * reads both to place the indicator.
   */
  private int currentPosition;
  private float currentPosOffset;

  /**
   * 50 dp in pixels; tabs other than the first are scrolled to sit this far right of the strip's
   * left edge.
   */
  private int scrollOffset;

  private ArrayList<TextView> textviewList;

  /**
   * True from the start of a drag until the pager goes idle, so onPageSelected can tell swipes
   * from tab clicks and programmatic changes.
   */
  private boolean scrollActionFlag = false;

  public PagerTabStrip(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    setFillViewport(true);
    // A ViewGroup skips onDraw by default; the indicator and dividers need it to run.
    setWillNotDraw(false);
    setBackgroundColor(getResources().getColor(R.color.title_gray));
    tabsContainer = new LinearLayout(context);
    tabsContainer.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

    addView(tabsContainer);

    rectPaint = new Paint();
    rectPaint.setAntiAlias(true);
    rectPaint.setStyle(Paint.Style.FILL);
    dividerPaint = new Paint();
    dividerPaint.setAntiAlias(true);
    dividerPaint.setStrokeWidth((float) 1.5);

    myPageListener = new MyPagerListener();


    textviewList = new ArrayList<TextView>();
    scrollOffset = (int) getUnitToDp(50);
    currentPosOffset = 0.0f;

  }

  public PagerTabStrip(Context context) {
    this(context, null);
  }

  public PagerTabStrip(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public void setViewPager(ViewPager vp, int tabid, Activity activity) {
    this.viewpager = vp;
    // The activity must implement OnTabListener, or this cast throws ClassCastException.
    this.mCallback = (OnTabListener) activity;
    // Replaces any listener already on the pager, so other code has to register through
    // setOnPageChangeListener to keep receiving page events.
    vp.setOnPageChangeListener(myPageListener);
    notifyDataSetChanged(tabid);
  }

  public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
    this.delegatePageListener = listener;
  }

  private void notifyDataSetChanged(int tabid) {

    // Clearing both first keeps index i pointing at the same tab in the container and in
    // textviewList.
    tabsContainer.removeAllViews();
    textviewList.clear();

    int mTabCount = viewpager.getAdapter().getCount();

    for (int i = 0; i < mTabCount; i++) {

      TextView tvTab = new TextView(getContext());
      tvTab.setText(viewpager.getAdapter().getPageTitle(i).toString());
      tvTab.setGravity(Gravity.CENTER);
      tvTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
      tvTab.setSingleLine();
      tvTab.setFocusable(true);
      // Only the initial tab is colored here; the rest keep the default text color until
      // textviewAdapter runs.
      if (i == tabid) {
        tvTab.setTextColor(getResources().getColor(R.color.tty_orange));
      }

      final int pos = i;

      tvTab.setOnClickListener(new OnClickListener() {

        @Override
        public void onClick(View v) {
          // Recolors at once, then switches the page; when the page actually changes,
          // onPageSelected recolors again and notifies the callback with the current swipe flag.
          textviewAdapter(pos);
          viewpager.setCurrentItem(pos);
        }
      });
      int padding = (int) getUnitToDp(20);

      tvTab.setPadding(padding, 0, padding, 0);
      LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
      tabsContainer.addView(tvTab, i, layoutparams);
      textviewList.add(tvTab);
    }
    // Selecting tabid fires onPageSelected through myPageListener when it differs from the pager's
    // current page.
    viewpager.setCurrentItem(tabid);
  }


  private OnTabListener mCallback;

  public interface OnTabListener {
    public void onTabSelect(String name, boolean isScrollAction);
  }

  private class MyPagerListener implements ViewPager.OnPageChangeListener {
    @Override
    public void onPageScrollStateChanged(int state) {
      // Settling snaps the strip to the target tab; dragging sets the swipe flag and idle clears it.
      if (state == ViewPager.SCROLL_STATE_SETTLING) {
        // While settling, getCurrentItem already gives the target page, so the strip snaps to that
        // tab with no offset.
        scrollToChild(viewpager.getCurrentItem(), 0);
      }
      if (delegatePageListener != null) {
        delegatePageListener.onPageScrollStateChanged(state);
      }
      if (state == ViewPager.SCROLL_STATE_DRAGGING) {
        scrollActionFlag = true;
      } else if (state == ViewPager.SCROLL_STATE_IDLE) {
        scrollActionFlag = false;
      }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

      currentPosition = position;
      currentPosOffset = positionOffset;
      // The pixel offset is the fraction times the current tab's width: a 200 px tab at offset
      // 0.25 scrolls 50 px past its left edge.
      scrollToChild(position, (int) (positionOffset * tabsContainer.getChildAt(position).getWidth()));

      invalidate();

      if (delegatePageListener != null) {
        delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
      }
    }

    @Override
    public void onPageSelected(int select) {
      textviewAdapter(select);
      // Passes the page title and whether a drag led to this selection.
      mCallback.onTabSelect(viewpager.getAdapter().getPageTitle(select).toString(), scrollActionFlag);
      if (delegatePageListener != null) {
        delegatePageListener.onPageSelected(select);
      }

    }

  }

  /**
   * The selected tab turns orange and every other tab black; an index outside the list turns all
   * tabs black.
   */
  private void textviewAdapter(int select) {
    for (int i = 0; i < textviewList.size(); i++) {
      if (i == select) {
        textviewList.get(i).setTextColor(getResources().getColor(R.color.tty_orange));
      } else {
        textviewList.get(i).setTextColor(Color.BLACK);
      }
    }
  }

  private void scrollToChild(int position, int offset) {

    int tabCount = viewpager.getAdapter().getCount();
    // With no pages there are no tab children to measure.
    if (tabCount == 0) {
      return;
    }
    int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
    // Only the first tab at zero offset stays flush left; any other position is pulled back by
    // scrollOffset, so a tab whose left edge is 400 px with a 150 px scrollOffset scrolls to 250.
    if (position > 0 || offset > 0) {
      newScrollX -= scrollOffset;
    }
    if (newScrollX != lastScrollX) {
      lastScrollX = newScrollX;
      scrollTo(newScrollX, 0);
    }

  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // In the layout editor no pager is attached, so drawing stops here.
    if (isInEditMode() || viewpager.getAdapter().getCount() == 0) {
      return;
    }
    final int height = getHeight();
    int tabCount = viewpager.getAdapter().getCount();

    View currentTab = tabsContainer.getChildAt(currentPosition);
    float lineLeft = currentTab.getLeft();
    float lineRight = currentTab.getRight();

    if (currentPosOffset > 0f && currentPosition < tabCount - 1) {
      View nextTab = tabsContainer.getChildAt(currentPosition + 1);
      final float nextTabLeft = nextTab.getLeft();
      final float nextTabRight = nextTab.getRight();

      // Linear interpolation toward the next tab: current tab spanning 0 to 200, next spanning 200
      // to 350, offset 0.5 gives an indicator from 100 to 275.
      lineLeft = (currentPosOffset * nextTabLeft + (1.0f - currentPosOffset) * lineLeft);
      lineRight = (currentPosOffset * nextTabRight + (1.0f - currentPosOffset) * lineRight);

    }
    rectPaint.setColor(getResources().getColor(R.color.tty_divider));
    // 1 px rule along the bottom, across the full width of the tabs.
    canvas.drawRect(0, height - 1, tabsContainer.getWidth(), height, rectPaint);

    rectPaint.setColor(getResources().getColor(R.color.tty_orange));
    // The indicator is an 8 px bar over the same bottom edge.
    canvas.drawRect(lineLeft, height - 8, lineRight, height, rectPaint);

    dividerPaint.setColor(getResources().getColor(R.color.tty_divider));
    // One divider at the right edge of each tab except the last, inset 5 dp from the top and
    // bottom.
    for (int i = 0; i < tabCount - 1; i++) {
      View tab = tabsContainer.getChildAt(i);
      canvas.drawLine(tab.getRight(), getUnitToDp(5), tab.getRight(), height - getUnitToDp(5), dividerPaint);
    }


  }

  private float getUnitToDp(float unit) {
    DisplayMetrics dm = getResources().getDisplayMetrics();
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, unit, dm);
  }
}
