/*
 * Turns a ListView into a pull-to-refresh list whose refresh header is added as a header row and
 * kept hidden by a negative top padding. onTouchEvent records a start Y once the first visible
 * position is 0. It turns half the finger travel into the header's exposed height and moves state
 * through DONE, PULL_TO_REFRESH, RELEASE_TO_REFRESH and REFRESHING. changeHeaderView applies each
 * state to the header. Releasing past headHeight calls onRefresh, and the caller must then call
 * onRefreshComplete to collapse the header; scroll events go to the same listener, tagged with the
 * list's id.
 */
package com.selrelia.android.tty.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.selrelia.android.tty.activity.R;

/**
 * 下拉刷新的 ListView: 唯一的头部行是刷新头(view_refresh_header), 平时高度为0;
 * 列表在顶部时下拉露出刷新头, 拉过头部高度后松手开始刷新, 刷新完成后调用 onRefreshComplete() 收起.
 * 回调里的 tag 是本列表的 id.
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * Only REFRESHING blocks new pulls. DONE and REFRESHING set the header height in
	 * changeHeaderView, while the two pull states leave the height to onTouchEvent.
	 */
	private static final int DONE = 0;// 收起
	private static final int PULL_TO_REFRESH = 1;// 下拉中, 还没拉够
	private static final int RELEASE_TO_REFRESH = 2;// 拉够了, 松手刷新
	private static final int REFRESHING = 3;// 刷新中

	/** 手指移动距离和头部露出距离的比例 */
	private static final int RATIO = 2;

	private View headView;
	private View progress;
	private TextView explain;
	/** 刷新时头部的高度 */
	private int headHeight;
	/** 头部内容(进度圈和文字)的高度 */
	private int contentHeight;

	private int state = DONE;
	/**
	 * recording is true once this gesture has a start Y. pulled is true after the list's own press
	 * has been cancelled for this gesture.
	 */
	private boolean recording = false;
	private float startY;
	private boolean pulled = false;

	private OnRefreshListener refreshListener;

	public RefreshListView(Context context) {
		super(context);
		init(context);
	}

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public RefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		headView = LayoutInflater.from(context).inflate(R.layout.view_refresh_header, this, false);
		progress = headView.findViewById(R.id.refresh_progress);
		explain = (TextView) headView.findViewById(R.id.refresh_explain);
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		headView.measure(unspecified, unspecified);
		// Measured while the minimum height still applies, this is both the height held while
		// refreshing and the pull needed to reach RELEASE_TO_REFRESH.
		headHeight = headView.getMeasuredHeight();
		// 露出的高度靠顶部留白调节(负值把内容藏到上面), 所以去掉最小高度
		headView.setMinimumHeight(0);
		headView.measure(unspecified, unspecified);
		// This is the content alone. With it subtracted in setHeadViewHeight, a height of 0 gives
		// a top padding of -contentHeight, which pushes all content above the row.
		contentHeight = headView.getMeasuredHeight();
		setHeadViewHeight(0);
		// Passed as not selectable with null data, so the adapter reports the header row as not
		// enabled.
		addHeaderView(headView, null, false);
		setOnScrollListener(this);
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/**
	 * 刷新结束, 收起刷新头
	 */
	public void onRefreshComplete() {
		state = DONE;
		changeHeaderView();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Only a press while the header row is in view starts tracking here; otherwise
				// MOVE starts it once the list has scrolled back to the top.
				if (getFirstVisiblePosition() == 0) {
					recording = true;
					startY = ev.getY();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (!recording && getFirstVisiblePosition() == 0) {
					recording = true;
					startY = ev.getY();
				}
				if (recording && state != REFRESHING) {
					// Example: with headHeight 120, a 300 px drag gives pull 150, which is at
					// least 120, so state becomes RELEASE_TO_REFRESH; a 200 px drag gives 100, so
					// state stays PULL_TO_REFRESH.
					float pull = (ev.getY() - startY) / RATIO;
					if (pull > 0) {
						state = pull >= headHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
						changeHeaderView();
						setHeadViewHeight((int) pull);
						setSelection(0);
						if (!pulled) {
							// 开始下拉: 取消列表自己的按下状态, 不再触发点击、长按
							MotionEvent cancel = MotionEvent.obtain(ev);
							cancel.setAction(MotionEvent.ACTION_CANCEL);
							super.onTouchEvent(cancel);
							cancel.recycle();
							pulled = true;
						}
						// Consuming the move keeps ListView from scrolling the rows while the
						// header grows.
						return true;
					} else if (state != DONE) {
						state = DONE;
						changeHeaderView();
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Both flags reset on every UP or CANCEL so the next gesture starts fresh; a pull
				// short of headHeight just collapses.
				recording = false;
				pulled = false;
				if (state == RELEASE_TO_REFRESH) {
					state = REFRESHING;
					changeHeaderView();
					if (refreshListener != null) {
						refreshListener.onRefresh(getId());
					}
				} else if (state == PULL_TO_REFRESH) {
					state = DONE;
					changeHeaderView();
				}
				break;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * 按状态设置刷新头的位置、进度圈和文字
	 */
	private void changeHeaderView() {
		switch (state) {
			case PULL_TO_REFRESH:
				progress.setVisibility(View.GONE);
				explain.setText(R.string.pull_to_refresh_pull_label);
				break;
			case RELEASE_TO_REFRESH:
				progress.setVisibility(View.GONE);
				explain.setText(R.string.pull_to_refresh_release_label);
				break;
			case REFRESHING:
				setHeadViewHeight(headHeight);
				progress.setVisibility(View.VISIBLE);
				explain.setText(R.string.pull_to_refresh_refreshing_label);
				break;
			default:
				setHeadViewHeight(0);
				progress.setVisibility(View.GONE);
				explain.setText(R.string.pull_to_refresh_pull_label);
				break;
		}
	}

	/** 刷新头露出的高度, 0为收起 */
	private void setHeadViewHeight(int height) {
		// Only the top padding changes. Example: with contentHeight 80, height 0 gives padding -80
		// (hidden) and height 80 gives 0 (content fully shown).
		headView.setPadding(headView.getPaddingLeft(), height - contentHeight, headView.getPaddingRight(),
				headView.getPaddingBottom());
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// init registers the list as its own scroll listener, so another setOnScrollListener call
		// would replace this forwarding.
		if (refreshListener != null) {
			refreshListener.onMyScrollStateChanged(view, scrollState, getId());
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (refreshListener != null) {
			refreshListener.onMyScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, getId());
		}
	}

	/**
	 * A listener must implement all three methods, and each call receives the list's id as tag.
	 */
	public interface OnRefreshListener {
		/** 松手开始刷新 */
		void onRefresh(int tag);

		void onMyScrollStateChanged(AbsListView view, int scrollState, int tag);

		void onMyScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int tag);
	}
}
