/*
 * Lets rows be reordered by dragging. A down touch on a row's handle is intercepted and starts a
 * drag with a bitmap snapshot of the row, and move events track the finger, pick the drop row and
 * scroll near the edges. An up event moves the item inside the backing ArrayAdapter, and
 * dispatchDraw paints the snapshot above the rows while dragPosition is set.
 */
package com.selrelia.android.tty.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import com.selrelia.android.tty.activity.R;

/**
 * 可拖动排序的 ListView: 按住行里的拖动把手(iv_item_drag)上下拖, 松手后把该行移到手指所在的行,
 * 调整的是 ArrayAdapter 里的数据, 再通知 DropListener. 没有把手的行(如表头)不能拖, 也不能放到它的位置.
 */
public class DragListView extends ListView {

	/**
	 * Told of each completed move, with list positions that include header rows.
	 */
	private DropListener dropListener;

	/** 正在拖动的行, INVALID_POSITION 为没在拖动 */
	private int dragPosition = INVALID_POSITION;
	/** 松手时要放到的行 */
	private int dropPosition = INVALID_POSITION;
	/** 拖动行的截图, 跟着手指画 */
	private Bitmap dragBitmap;
	/** 手指在拖动行里的纵向偏移 */
	private int dragOffsetY;
	private int dragY;
	/**
	 * Reused for every snapshot draw; startDrag sets its alpha to 0xB0, 176 of 255, so the rows
	 * underneath stay faintly visible.
	 */
	private final Paint dragPaint = new Paint();

	public DragListView(Context context) {
		super(context);
	}

	public DragListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DragListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setDropListener(DropListener dropListener) {
		this.dropListener = dropListener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			int position = pointToPosition((int) ev.getX(), (int) ev.getY());
			View row = getRow(position);
			View handle = row == null ? null : row.findViewById(R.id.iv_item_drag);
			if (handle != null && isOnHandle(row, handle, (int) ev.getX(), (int) ev.getY())) {
				startDrag(row, position, (int) ev.getY());
				// Returning true takes the rest of the gesture from the rows, so the following
				// events arrive in onTouchEvent.
				return true;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dragPosition == INVALID_POSITION) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				dragY = (int) ev.getY();
				int position = pointToPosition((int) ev.getX(), dragY);
				if (isDraggable(position)) {
					// Rows that cannot take a drop keep the previous target, so releasing over a
					// header drops at the last valid row passed.
					dropPosition = position;
				}
				// 拖到上下边缘时滚动列表
				if (dragY < getHeight() / 8) {
					// With a list 800 px tall, a finger above y 100 scrolls up 50 px per move
					// event, and one below y 700 scrolls down 50.
					smoothScrollBy(-getHeight() / 16, 0);
				} else if (dragY > getHeight() * 7 / 8) {
					smoothScrollBy(getHeight() / 16, 0);
				}
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
				// Saved first because stopDrag resets dragPosition.
				int from = dragPosition;
				stopDrag();
				move(from, dropPosition);
				break;
			case MotionEvent.ACTION_CANCEL:
				stopDrag();
				break;
		}
		return true;
	}

	private void startDrag(View row, int position, int y) {
		dragPosition = position;
		dropPosition = position;
		// Keeps the grab point under the finger: grabbed 20 px below the row top with the finger
		// at y 400, the snapshot is drawn from y 380.
		dragOffsetY = y - row.getTop();
		dragY = y;
		// A row that has not been laid out has no size, so no snapshot is taken and the drag runs
		// without one.
		if (row.getWidth() > 0 && row.getHeight() > 0) {
			dragBitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
			row.draw(new Canvas(dragBitmap));
		}
		dragPaint.setAlpha(0xB0);
		invalidate();
	}

	private void stopDrag() {
		dragPosition = INVALID_POSITION;
		if (dragBitmap != null) {
			dragBitmap.recycle();
			dragBitmap = null;
		}
		invalidate();
	}

	/**
	 * 把 from 行移到 to 行(列表位置): 改 adapter 的数据顺序并刷新, 再通知 DropListener.
	 * 两行都必须是可拖动的行.
	 */
	@SuppressWarnings("unchecked")
	private void move(int from, int to) {
		// Dropping back on the same row, or with either end on a header, footer or handle-less
		// row, changes nothing.
		if (from == to || !isDraggable(from) || !isDraggable(to)) {
			return;
		}
		ListAdapter adapter = getAdapter();
		if (adapter instanceof WrapperListAdapter) {
			// When headers or footers exist, the list wraps the caller's adapter, so the inner
			// adapter is unwrapped before the cast.
			adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
		}
		ArrayAdapter<Object> arrayAdapter = (ArrayAdapter<Object>) adapter;
		// List positions count headers but adapter indices do not: with one header, moving from 3
		// to 1 removes index 2 and inserts the item at index 0.
		int headers = getHeaderViewsCount();
		Object item = arrayAdapter.getItem(from - headers);
		arrayAdapter.remove(item);
		// Inserting after the removal leaves the item at its final index; ArrayAdapter notifies
		// the list of the change by default.
		arrayAdapter.insert(item, to - headers);
		if (dropListener != null) {
			dropListener.drop(from, to);
		}
	}

	/** 该位置是数据行, 且行里有拖动把手 */
	private boolean isDraggable(int position) {
		if (position < getHeaderViewsCount() || position >= getCount() - getFooterViewsCount()) {
			return false;
		}
		View row = getRow(position);
		if (row == null) {
			// 不在屏幕上的行: 取 adapter 的行视图来看有没有把手
			row = getAdapter().getView(position, null, this);
		}
		return row.findViewById(R.id.iv_item_drag) != null;
	}

	/** 屏幕上该位置的行, 不在屏幕上为 null */
	private View getRow(int position) {
		if (position == INVALID_POSITION) {
			return null;
		}
		// getChildAt gives null for an index outside the visible children, which is how off-screen
		// rows are reported.
		return getChildAt(position - getFirstVisiblePosition());
	}

	private boolean isOnHandle(View row, View handle, int x, int y) {
		int left = handle.getLeft();
		int top = handle.getTop();
		// The handle's left and top are relative to its parent, so each ancestor's offset up to
		// the row is added to get the handle's box in row coordinates.
		for (View v = (View) handle.getParent(); v != row && v != null; v = (View) v.getParent()) {
			left += v.getLeft();
			top += v.getTop();
		}
		x -= row.getLeft();
		y -= row.getTop();
		return x >= left && x < left + handle.getWidth() && y >= top && y < top + handle.getHeight();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (dragPosition != INVALID_POSITION && dragBitmap != null) {
			// Drawn after the children so it floats above them, always at x 0.
			canvas.drawBitmap(dragBitmap, 0, dragY - dragOffsetY, dragPaint);
		}
	}

	public interface DropListener {
		/** 列表的 from 行被拖到了 to 行 */
		void drop(int from, int to);
	}
}
