/*
 * A popup for choosing one of four periods, day, month, quarter or year, held as index 0 to 3. The
 * constructor taking a view and a label maps the label to an index, finds the four rows and check
 * icons inside the given content view, marks the chosen row with a green check, and sets size,
 * focus and dismissal handlers. Tapping a row dismisses the popup and reports true with the new
 * index; a touch that reaches the content view itself, or the back key, dismisses it and reports
 * false with the unchanged index. The listener must be set before the user interacts, as each of
 * these paths calls it.
 */
package com.selrelia.android.tty.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.selrelia.android.tty.activity.R;

public class FundFilterPPW extends PopupWindow implements OnClickListener {

	/**
	 * Chosen period: 0 day, 1 month, 2 quarter, 3 year; passed to the listener as type.
	 */
	private int selected = 0;
	
	private OnFundFilterListener listener;
	
	private ImageView ivDay, ivMonth, ivQtr, ivYear;
	
	private RelativeLayout rlDay, rlMonth, rlQtr, rlYear;
	
	public FundFilterPPW(Context context) {
		super(context);
	}

	public FundFilterPPW(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Only this constructor finds the views and installs the handlers; the other two leave them
	 * unset.
	 */
	public FundFilterPPW(View view, String str) {
		super(view);
		this.setSelectPos(str);
		this.initView(view);
	}
	
	private void setSelectPos(String str) {
	
		// equals is called on the literal, so a null label does not throw; any label other than
		// the day, month and quarter ones, null included, selects 3.
		if ("日涨幅".equals(str)) {
			selected = 0;
		} else if ("月涨幅".equals(str)) {
			selected = 1;
		} else if ("季涨幅".equals(str)) {
			selected = 2;
		} else {
			selected = 3;
		}
	}

	private void initView(View view) {
		
		ivDay = (ImageView) view.findViewById(R.id.iv_filter_byday);
		ivMonth  = (ImageView) view.findViewById(R.id.iv_filter_bymonth);
		ivQtr = (ImageView) view.findViewById(R.id.iv_filter_byseason);
		ivYear = (ImageView) view.findViewById(R.id.iv_filter_byyear);
		
		rlDay = (RelativeLayout) view.findViewById(R.id.rl_filter_byday);
		rlMonth = (RelativeLayout) view.findViewById(R.id.rl_filter_bymonth);
		rlQtr = (RelativeLayout) view.findViewById(R.id.rl_filter_byseason);
		rlYear = (RelativeLayout) view.findViewById(R.id.rl_filter_byyear);
		
		rlDay.setOnClickListener(this);
		rlMonth.setOnClickListener(this);
		rlQtr.setOnClickListener(this);
		rlYear.setOnClickListener(this);
		
		// Runs after setSelectPos in the constructor, since it reads selected.
		iconSetting();
		
		menuSetting(view);
	}
	
	private void iconSetting() {
		
		// Only the selected row's icon is replaced; the other three keep what the layout gives
		// them.
		switch (selected) {
		case 0:
			ivDay.setImageResource(R.drawable.gou_green);
			break;
		case 1:
			ivMonth.setImageResource(R.drawable.gou_green);
			break;
		case 2:
			ivQtr.setImageResource(R.drawable.gou_green);
			break;
		case 3:
			ivYear.setImageResource(R.drawable.gou_green);
			break;
		}
	}
	
	private void menuSetting(View view) {
		
		this.setWidth(LayoutParams.FILL_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// The popup takes focus and the content view can hold focus in touch mode, so the key
		// listener below can see the back key.
		this.setFocusable(true);
		view.setFocusableInTouchMode(true);
		
		view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Runs for every touch event that reaches the content view and consumes it,
				// reporting false with the current index.
				dismiss();
				listener.onFilterState(false, selected);
				return true;
			}
		});
		
		view.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dismiss();
					listener.onFilterState(false, selected);
				}
				// Returns true for every key, so keys other than back are consumed without effect.
				return true;
			}
		});
	}
	
	public void setOnFundFilterListener(OnFundFilterListener listener) {
		this.listener = listener;
	}
	
	public interface OnFundFilterListener {
		/**
		 * select is true when a row was tapped and false when the popup closed without a choice;
		 * type is the period index.
		 */
		void onFilterState(boolean select, int type);
	}

	@Override
	public void onClick(View v) {
		
		// Each branch stores the new index before notifying, so the listener receives the tapped
		// period.
		switch (v.getId()) {
		case R.id.rl_filter_byday:
			dismiss();
			selected = 0;
			listener.onFilterState(true, selected);
			break;
		case R.id.rl_filter_bymonth:
			dismiss();
			selected = 1;
			listener.onFilterState(true, selected);
			break;
		case R.id.rl_filter_byseason:
			dismiss();
			selected = 2;
			listener.onFilterState(true, selected);
			break;
		case R.id.rl_filter_byyear:
			dismiss();
			selected = 3;
			listener.onFilterState(true, selected);
			break;
		default:
			break;
		}
	}
}
