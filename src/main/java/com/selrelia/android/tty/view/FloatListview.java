/*
 * Draws the header of the group that owns the first visible row on top of the list, after the
 * children are drawn. It pushes that header up as the next group's header arrives, and blocks item
 * clicks that start on it. The header view comes from the adapter's getFloatGroupView and is
 * recycled between frames.
 */
package com.selrelia.android.tty.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.selrelia.android.tty.adapter.FloatListviewAdapter;

/**
 * 分组标题悬浮的 ExpandableListView: 第一个可见行所在分组的标题固定画在顶部,
 * 下一个分组的标题上来时把它顶上去. 适配器须是 FloatListviewAdapter.
 */
public class FloatListview extends ExpandableListView {

	private FloatListviewAdapter floatAdapter;
	/** 悬浮的分组标题 */
	private View floatView;
	/** 悬浮标题的下边缘 */
	private int floatBottom;
	/** 这次触摸从悬浮标题上开始 */
	private boolean touchOnFloat;

	public FloatListview(Context context) {
		super(context);
	}

	public FloatListview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FloatListview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		super.setAdapter(adapter);
		floatAdapter = adapter instanceof FloatListviewAdapter ? (FloatListviewAdapter) adapter : null;
		// Dropping the old view keeps a header built by a previous adapter from being passed back
		// as the view to reuse.
		floatView = null;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Reset on every frame so that touches are not blocked when no header is drawn.
		floatBottom = 0;
		if (floatAdapter == null || getChildCount() == 0) {
			return;
		}
		long packed = getExpandableListPosition(getFirstVisiblePosition());
		int group = getPackedPositionGroup(packed);
		if (packed == PACKED_POSITION_VALUE_NULL || group < 0) {
			return;
		}
		floatView = floatAdapter.getFloatGroupView(group, floatView, this);
		// Measured at the list's exact width with free height and laid out at the origin, because
		// it is drawn by hand rather than laid out by the list.
		floatView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		floatView.layout(0, 0, floatView.getMeasuredWidth(), floatView.getMeasuredHeight());

		// 下一个分组的标题顶上来时, 悬浮标题跟着上移
		int offset = 0;
		int nextFlat = getFlatListPosition(getPackedPositionForGroup(group + 1));
		View next = getChildAt(nextFlat - getFirstVisiblePosition());
		if (group + 1 < floatAdapter.getGroupCount() && next != null
				&& next.getTop() < floatView.getHeight()) {
			// With a header 60 px tall and the next header's top at 40, the offset is -20, so the
			// floating header is drawn 20 px higher and floatBottom becomes 40.
			offset = next.getTop() - floatView.getHeight();
		}
		floatBottom = floatView.getHeight() + offset;

		canvas.save();
		canvas.translate(0, offset);
		floatView.draw(canvas);
		canvas.restore();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// Decided once at the down event and reused for the click that may follow the up
			// event.
			touchOnFloat = ev.getY() < floatBottom;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 点在悬浮标题上时, 不把点击交给标题下面被盖住的行
	 */
	@Override
	public boolean performItemClick(View v, int position, long id) {
		if (touchOnFloat) {
			return true;
		}
		return super.performItemClick(v, position, id);
	}
}
