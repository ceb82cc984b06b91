/*
 * Draws an area chart of one or more date/value lines inside a data quadrant framed by title
 * strips for the axes. A touch selects a point, and two fingers change how many points are shown.
 * onDraw first recomputes the value range over the visible window, which is displayFrom and
 * displayNumber as clamped by getFrom and getShowNumber. It then draws grid and titles, filled
 * areas, axes and border, and the touch marker, in that order. The first line sets the point
 * count, the dates on the x titles and the touched point, and the other lines use the same x
 * positions. touchAt and zoom change touchIndex, displayFrom and displayNumber, then invalidate.
 */
package com.selrelia.android.tty.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.selrelia.android.tty.myinterface.IAxis;
import com.selrelia.android.tty.myinterface.IGrid;
import com.selrelia.android.tty.myinterface.MyAxisXGraduateInterface;
import com.selrelia.android.tty.utils.DateValueEntity;
import com.selrelia.android.tty.utils.LineEntity;

import java.util.List;
import java.util.Locale;

/**
 * 面积走势图: 每条线画成折线加下方的填充区域, 带坐标轴、经纬线和标题.
 * 点的数值是乘以100后的值(FundDetailActivity 传入 净值*100), 纬线标题再除以100显示.
 * 手指按下/滑动时取最近的点, 把它的日期(yyyyMMdd)回调给 MyAxisXGraduateInterface; 双指缩放显示的点数.
 */
public class SlipAreaChart extends View implements IAxis, IGrid {

	/** 缩放基准: 0 中间不动, 1 左边不动, 2 右边不动 */
	private static final int ZOOM_BASE_LINE_CENTER = 0;
	/**
	 * There is no constant for 1; zoom treats every value other than 0 and 2 as keeping the left
	 * edge fixed.
	 */
	private static final int ZOOM_BASE_LINE_RIGHT = 2;

	private int axisXColor = Color.WHITE;
	private int axisYColor = Color.WHITE;
	private int borderColor = Color.WHITE;
	private int longitudeFontColor = Color.GRAY;
	private int latitudeColor = Color.GRAY;
	private int latitudeFontColor = Color.GRAY;
	private int longitudeColor = Color.GRAY;
	/** 经线(纵向)间隔数 */
	private int longitudeNum = 3;
	/** 纬线(横向)间隔数 */
	private int latitudeNum = 4;

	/**
	 * displayFrom is a requested start that getFrom clamps into the data. A displayNumber of 0 or
	 * less means every point from there on, and minDisplayNumber is the floor when zooming in.
	 */
	private int displayFrom = 0;
	private int displayNumber = 0;
	private int minDisplayNumber = 1;
	private int zoomBaseLine = ZOOM_BASE_LINE_CENTER;

	private boolean displayLongitudeTitle = true;
	private boolean displayLatitudeTitle = true;
	private boolean displayLatitude = true;
	private boolean displayLongitude = true;

	private float dataQuadrantPaddingTop;
	private float dataQuadrantPaddingBottom;
	private float dataQuadrantPaddingLeft;
	private float dataQuadrantPaddingRight;
	/**
	 * Widths and heights are in pixels; the data padding fields start at 0.
	 */
	private float axisYTitleQuadrantWidth = 60;
	private float axisXTitleQuadrantHeight = 30;
	private int axisXPosition = AXIS_X_POSITION_BOTTOM;
	private int axisYPosition = AXIS_Y_POSITION_LEFT;

	private List<LineEntity<DateValueEntity>> linesData;

	private MyAxisXGraduateInterface xValueListener;
	private int listenerViewId;

	/** 触摸选中的点(数据下标), -1为未选中 */
	private int touchIndex = -1;
	/** 双指间距, 0为未在缩放 */
	private float touchDistance;

	/**
	 * Both are recomputed by calcValueRange on every draw; valueY and the latitude titles read
	 * them.
	 */
	private float minValue;
	private float maxValue;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * This is 10 sp in pixels; fitFont only ever shrinks text from this size.
	 */
	private final float fontSize;

	public SlipAreaChart(Context context) {
		this(context, null);
	}

	public SlipAreaChart(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlipAreaChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		fontSize = 10 * getResources().getDisplayMetrics().scaledDensity;
	}

	/**
	 * 触摸监听: 回调时把 viewId 原样传回, 以区分竖屏和横屏的图表
	 */
	public void setXvalueListener(MyAxisXGraduateInterface listener, int viewId) {
		this.xValueListener = listener;
		this.listenerViewId = viewId;
	}

	public void setLinesData(List<LineEntity<DateValueEntity>> linesData) {
		this.linesData = linesData;
		// A new data set may be shorter, so the old selection is dropped; displayFrom and
		// displayNumber are kept and clamped when read.
		touchIndex = -1;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Without points in the first line nothing is drawn, which also keeps the later get(0)
		// calls off empty data.
		if (getPointCount() == 0) {
			return;
		}
		calcValueRange();
		drawGrid(canvas);
		drawAreas(canvas);
		drawAxis(canvas);
		drawTouchLine(canvas);
	}

	/** 第一条线的点数 */
	private int getPointCount() {
		// The count comes from the first line only; other lines may be shorter and are cut off at
		// their own end.
		if (linesData == null || linesData.size() == 0 || linesData.get(0).getLineData() == null) {
			return 0;
		}
		return linesData.get(0).getLineData().size();
	}

	/** 实际显示的第一个点 */
	private int getFrom() {
		// With 50 points, displayFrom 60 gives 49 and displayFrom -3 gives 0.
		return Math.max(0, Math.min(displayFrom, getPointCount() - 1));
	}

	/** 实际显示的点数 */
	private int getShowNumber() {
		int left = getPointCount() - getFrom();
		// Example: with 50 points, from 40 and displayNumber 20, the result is min(20, 10) = 10.
		return displayNumber <= 0 ? left : Math.min(displayNumber, left);
	}

	private float dataLeft() {
		return (axisYPosition == AXIS_Y_POSITION_LEFT ? axisYTitleQuadrantWidth : 0) + dataQuadrantPaddingLeft;
	}

	/**
	 * The right edge sits one pixel inside the width, matching the border drawn at getWidth() - 1.
	 */
	private float dataRight() {
		return getWidth() - (axisYPosition == AXIS_Y_POSITION_RIGHT ? axisYTitleQuadrantWidth : 0)
				- dataQuadrantPaddingRight - 1;
	}

	private float dataTop() {
		return (axisXPosition == AXIS_X_POSITION_TOP ? axisXTitleQuadrantHeight : 0) + dataQuadrantPaddingTop;
	}

	private float dataBottom() {
		return getHeight() - (axisXPosition == AXIS_X_POSITION_BOTTOM ? axisXTitleQuadrantHeight : 0)
				- dataQuadrantPaddingBottom;
	}

	/** 第i个显示点的横坐标 */
	private float pointX(int i) {
		int num = getShowNumber();
		if (num <= 1) {
			return (dataLeft() + dataRight()) / 2;
		}
		// Points are spread evenly so the first and last touch the edges. Example: left 60, right
		// 460 and num 5 give x = 60, 160, 260, 360, 460. A single point sits in the middle, which
		// also avoids dividing by num - 1 = 0.
		return dataLeft() + (dataRight() - dataLeft()) * i / (num - 1);
	}

	private float valueY(float value) {
		// minValue maps to dataBottom and maxValue to dataTop. Example: top 0, bottom 200 and
		// range 100..150 put value 125 at y = 100.
		return dataBottom() - (dataBottom() - dataTop()) * (value - minValue) / (maxValue - minValue);
	}

	/** 显示范围内所有线的最大最小值 */
	private void calcValueRange() {
		minValue = Float.MAX_VALUE;
		maxValue = -Float.MAX_VALUE;
		int from = getFrom();
		int num = getShowNumber();
		for (LineEntity<DateValueEntity> line : linesData) {
			List<DateValueEntity> data = line.getLineData();
			for (int i = from; data != null && i < from + num && i < data.size(); i++) {
				minValue = Math.min(minValue, data.get(i).getValue());
				maxValue = Math.max(maxValue, data.get(i).getValue());
			}
		}
		// A flat window makes max equal min. Widening to ±1 keeps valueY from dividing by zero and
		// puts the line at mid-height; for example, all values 123 give the range 122..124.
		if (maxValue <= minValue) {
			maxValue = minValue + 1;
			minValue = minValue - 1;
		}
	}

	/**
	 * 绘制经线、纬线和它们的标题
	 */
	@Override
	public void drawGrid(Canvas canvas) {
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
		float left = dataLeft(), right = dataRight(), top = dataTop(), bottom = dataBottom();
		// 纬线及数值标题
		for (int i = 0; i <= latitudeNum; i++) {
			// i = 0 is the bottom line, for minValue, and i = latitudeNum is the top line, for
			// maxValue.
			float y = bottom - (bottom - top) * i / latitudeNum;
			if (displayLatitude) {
				paint.setColor(latitudeColor);
				canvas.drawLine(left, y, right, y, paint);
			}
			if (displayLatitudeTitle) {
				// Example: min 100, max 120 and latitudeNum 4 give, for i = 1, 105 / 100, shown as
				// 1.0500.
				String title = String.format(Locale.US, "%.4f",
						(minValue + (maxValue - minValue) * i / latitudeNum) / 100);
				float titleX = axisYPosition == AXIS_Y_POSITION_LEFT ? 2 : right + 2;
				// The baseline sits a third of the fitted size below the line and is clamped
				// between one font size and the view height. fitFont also leaves the paint at that
				// size for the drawText call that follows.
				float titleY = Math.min(Math.max(y + fitFont(title, axisYTitleQuadrantWidth - 4) / 3,
						fontSize), getHeight());
				paint.setColor(latitudeFontColor);
				drawText(canvas, title, titleX, titleY, Paint.Align.LEFT);
			}
		}
		// 经线及日期标题
		int from = getFrom();
		int num = getShowNumber();
		List<DateValueEntity> data = linesData.get(0).getLineData();
		for (int i = 0; i <= longitudeNum; i++) {
			float x = left + (right - left) * i / longitudeNum;
			if (displayLongitude) {
				paint.setColor(longitudeColor);
				canvas.drawLine(x, top, x, bottom, paint);
			}
			if (displayLongitudeTitle) {
				// Picks the point under each meridian. Example: from 10, num 31 and longitudeNum 3
				// give indices 10, 20, 30 and 40.
				int index = from + Math.round((float) (num - 1) * i / longitudeNum);
				String title = formatDate(data.get(index).getDate());
				// Shrinks the date to fit one grid cell minus 4 px.
				float size = fitFont(title, (right - left) / Math.max(longitudeNum, 1) - 4);
				float titleY = axisXPosition == AXIS_X_POSITION_BOTTOM ? bottom + dataQuadrantPaddingBottom
						+ (axisXTitleQuadrantHeight + size) / 2 : (axisXTitleQuadrantHeight + size) / 2;
				paint.setColor(longitudeFontColor);
				// The end titles are aligned inward, so the first and last dates extend over the
				// data area rather than past its edges.
				Paint.Align align = i == 0 ? Paint.Align.LEFT : i == longitudeNum ? Paint.Align.RIGHT
						: Paint.Align.CENTER;
				drawText(canvas, title, x, titleY, align);
			}
		}
	}

	/** 折线加下方填充 */
	private void drawAreas(Canvas canvas) {
		int from = getFrom();
		int num = getShowNumber();
		for (LineEntity<DateValueEntity> line : linesData) {
			List<DateValueEntity> data = line.getLineData();
			// Lines with no data, or with no point at from, are skipped.
			if (data == null || data.size() <= from) {
				continue;
			}
			Path linePath = new Path();
			Path areaPath = new Path();
			// The area starts at the bottom under the first point, follows the line and closes
			// down under the last point drawn, so the shape fills the region below the line.
			areaPath.moveTo(pointX(0), dataBottom());
			for (int i = 0; i < num && from + i < data.size(); i++) {
				float x = pointX(i);
				float y = valueY(data.get(from + i).getValue());
				if (i == 0) {
					linePath.moveTo(x, y);
				} else {
					linePath.lineTo(x, y);
				}
				areaPath.lineTo(x, y);
			}
			// Math.min picks this line's last drawn point when the line is shorter than the
			// window.
			areaPath.lineTo(pointX(Math.min(num, data.size() - from) - 1), dataBottom());
			areaPath.close();

			paint.setStyle(Paint.Style.FILL);
			paint.setColor(line.getLineColor());
			// The alpha is set after setColor to make the fill translucent; the next setColor
			// restores the line color's own alpha for the stroke.
			paint.setAlpha(0x50);
			canvas.drawPath(areaPath, paint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(2);
			paint.setColor(line.getLineColor());
			canvas.drawPath(linePath, paint);
		}
	}

	/**
	 * 坐标轴和边框
	 */
	@Override
	public void drawAxis(Canvas canvas) {
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
		paint.setColor(borderColor);
		canvas.drawRect(0, 0, getWidth() - 1, getHeight() - 1, paint);

		// The axes sit at the edges of the title strips, measured from the view size, so the data
		// padding does not move them.
		float axisY = axisXPosition == AXIS_X_POSITION_BOTTOM ? getHeight() - axisXTitleQuadrantHeight
				: axisXTitleQuadrantHeight;
		paint.setColor(axisXColor);
		canvas.drawLine(0, axisY, getWidth(), axisY, paint);

		float axisX = axisYPosition == AXIS_Y_POSITION_LEFT ? axisYTitleQuadrantWidth
				: getWidth() - axisYTitleQuadrantWidth;
		paint.setColor(axisYColor);
		canvas.drawLine(axisX, 0, axisX, getHeight(), paint);
	}

	/** 选中点的竖线和圆点 */
	private void drawTouchLine(Canvas canvas) {
		// i is the selection relative to the window; the marker is skipped when zooming has moved
		// the selection out of view.
		int i = touchIndex - getFrom();
		List<DateValueEntity> data = linesData.get(0).getLineData();
		if (touchIndex < 0 || i < 0 || i >= getShowNumber() || touchIndex >= data.size()) {
			return;
		}
		float x = pointX(i);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
		paint.setColor(longitudeFontColor);
		canvas.drawLine(x, dataTop(), x, dataBottom(), paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(linesData.get(0).getLineColor());
		canvas.drawCircle(x, valueY(data.get(touchIndex).getValue()), 5, paint);
	}

	/** 字号: 不超过默认字号, 且文字宽度不超过 maxWidth */
	private float fitFont(String text, float maxWidth) {
		paint.setTextSize(fontSize);
		float width = paint.measureText(text);
		// Scales in proportion to the overflow. Example: fontSize 30, width 120 and maxWidth 90
		// give 22.5. A maxWidth of 0 or less keeps the default size.
		if (width > maxWidth && maxWidth > 0) {
			paint.setTextSize(fontSize * maxWidth / width);
		}
		return paint.getTextSize();
	}

	private void drawText(Canvas canvas, String text, float x, float y, Paint.Align align) {
		paint.setStyle(Paint.Style.FILL);
		paint.setTextAlign(align);
		canvas.drawText(text, x, y, paint);
		// Alignment goes back to LEFT so later text starts from the default.
		paint.setTextAlign(Paint.Align.LEFT);
	}

	/** yyyyMMdd -> yyyy-MM-dd */
	private String formatDate(int date) {
		String s = String.valueOf(date);
		// Any date that is not eight digits is shown as its plain number.
		if (s.length() != 8) {
			return s;
		}
		return s.substring(0, 4) + "-" + s.substring(4, 6) + "-" + s.substring(6);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Without data the event goes to View's default handling instead of being consumed.
		if (getPointCount() == 0) {
			return super.onTouchEvent(event);
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// 图表在ScrollView里, 按下后不让父控件拦截滑动
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				touchAt(event.getX());
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				// Only the second finger's arrival records a start distance; a third finger does
				// not reset it.
				if (event.getPointerCount() == 2) {
					touchDistance = distance(event);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (event.getPointerCount() >= 2 && touchDistance > 0) {
					float d = distance(event);
					// A step happens once the spread changes 10 % from the last step's distance.
					// Example: from 200 px, zoom in past 220 and zoom out below about 181.8.
					// Storing d means each further step needs another 10 %.
					if (d > touchDistance * 1.1f) {
						zoom(true);
						touchDistance = d;
					} else if (d < touchDistance / 1.1f) {
						zoom(false);
						touchDistance = d;
					}
				} else {
					// One finger, or two fingers without a recorded distance, moves the selection
					// instead.
					touchAt(event.getX());
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Any finger lifting ends zooming until a second finger comes down again.
				touchDistance = 0;
				break;
		}
		// Once data exists, every event is consumed, so the chart receives the rest of the
		// gesture.
		return true;
	}

	/**
	 * 选中横坐标 x 最近的点, 把它的日期回调出去
	 */
	private void touchAt(float x) {
		int num = getShowNumber();
		// Example: left 60, right 460, num 5 and x = 210 give round(150 / 400 * 4) = round(1.5) =
		// 2. The clamp puts touches in the title strips on the first or last point.
		int i = num <= 1 ? 0 : Math.round((x - dataLeft()) / (dataRight() - dataLeft()) * (num - 1));
		i = Math.max(0, Math.min(num - 1, i));
		touchIndex = getFrom() + i;
		invalidate();
		if (xValueListener != null) {
			xValueListener.nowTouchXGraduate(
					String.valueOf(linesData.get(0).getLineData().get(touchIndex).getDate()), listenerViewId);
		}
	}

	private float distance(MotionEvent event) {
		float dx = event.getX(0) - event.getX(1);
		float dy = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	/**
	 * 放大(少显示点)或缩小(多显示点), 按 zoomBaseLine 决定哪一边不动
	 */
	private void zoom(boolean zoomIn) {
		int count = getPointCount();
		int num = getShowNumber();
		int step = Math.max(1, num / 10);
		// The step is a tenth of the shown points, at least 1. Example: with 50 shown, zooming in
		// gives 45, never below min(minDisplayNumber, count); zooming out gives 55, capped at
		// count.
		int newNum = zoomIn ? Math.max(Math.min(minDisplayNumber, count), num - step) : Math.min(count, num + step);
		int diff = num - newNum;
		if (diff == 0) {
			return;
		}
		int from = getFrom();
		if (zoomBaseLine == ZOOM_BASE_LINE_CENTER) {
			// Example: going from 50 to 45 gives diff 5, and from moves right by 2. Zooming out
			// makes diff negative, which moves from left.
			from += diff / 2;
		} else if (zoomBaseLine == ZOOM_BASE_LINE_RIGHT) {
			from += diff;
		}
		// The clamp keeps the new window inside the data, with from between 0 and count - newNum.
		displayFrom = Math.max(0, Math.min(from, count - newNum));
		displayNumber = newNum;
		invalidate();
	}

	public void setAxisXColor(int axisXColor) {
		this.axisXColor = axisXColor;
	}

	public void setAxisYColor(int axisYColor) {
		this.axisYColor = axisYColor;
	}

	public void setBorderColor(int borderColor) {
		this.borderColor = borderColor;
	}

	public void setLongitudeFontColor(int longitudeFontColor) {
		this.longitudeFontColor = longitudeFontColor;
	}

	public void setLatitudeColor(int latitudeColor) {
		this.latitudeColor = latitudeColor;
	}

	public void setLatitudeFontColor(int latitudeFontColor) {
		this.latitudeFontColor = latitudeFontColor;
	}

	public void setLongitudeColor(int longitudeColor) {
		this.longitudeColor = longitudeColor;
	}

	public void setLongitudeNum(int longitudeNum) {
		// At least 1, because the meridian spacing divides by it.
		this.longitudeNum = Math.max(1, longitudeNum);
	}

	public void setDisplayFrom(int displayFrom) {
		this.displayFrom = displayFrom;
	}

	public void setDisplayNumber(int displayNumber) {
		this.displayNumber = displayNumber;
	}

	public void setMinDisplayNumber(int minDisplayNumber) {
		this.minDisplayNumber = minDisplayNumber;
	}

	public void setZoomBaseLine(int zoomBaseLine) {
		this.zoomBaseLine = zoomBaseLine;
	}

	public void setDisplayLongitudeTitle(boolean displayLongitudeTitle) {
		this.displayLongitudeTitle = displayLongitudeTitle;
	}

	public void setDisplayLatitudeTitle(boolean displayLatitudeTitle) {
		this.displayLatitudeTitle = displayLatitudeTitle;
	}

	public void setDisplayLatitude(boolean displayLatitude) {
		this.displayLatitude = displayLatitude;
	}

	public void setDisplayLongitude(boolean displayLongitude) {
		this.displayLongitude = displayLongitude;
	}

	public void setDataQuadrantPaddingTop(float dataQuadrantPaddingTop) {
		this.dataQuadrantPaddingTop = dataQuadrantPaddingTop;
	}

	public void setDataQuadrantPaddingBottom(float dataQuadrantPaddingBottom) {
		this.dataQuadrantPaddingBottom = dataQuadrantPaddingBottom;
	}

	public void setDataQuadrantPaddingLeft(float dataQuadrantPaddingLeft) {
		this.dataQuadrantPaddingLeft = dataQuadrantPaddingLeft;
	}

	public void setDataQuadrantPaddingRight(float dataQuadrantPaddingRight) {
		this.dataQuadrantPaddingRight = dataQuadrantPaddingRight;
	}

	public void setAxisYTitleQuadrantWidth(float axisYTitleQuadrantWidth) {
		this.axisYTitleQuadrantWidth = axisYTitleQuadrantWidth;
	}

	public void setAxisXTitleQuadrantHeight(float axisXTitleQuadrantHeight) {
		this.axisXTitleQuadrantHeight = axisXTitleQuadrantHeight;
	}

	public void setAxisXPosition(int axisXPosition) {
		this.axisXPosition = axisXPosition;
	}

	public void setAxisYPosition(int axisYPosition) {
		this.axisYPosition = axisYPosition;
	}
}
