/*
 * Draws frames from a GifDecoder, stretched into the view's padded area. Playback comes from the
 * nextFrame runnable, which reposts itself on the view's queue. showAnimation starts it, and
 * showCover and detaching from the window remove it. Nothing is drawn until setDecoder supplies a
 * decoder that has frames.
 */
package com.selrelia.android.tty.gifviewengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * 播放 GifDecoder 解出的帧: showCover 停在第一帧, showAnimation 循环播放
 */
public class GifView extends View {

	private GifDecoder decoder;
	private int frameIndex = 0;
	/**
	 * This flag guards showAnimation, so repeated calls never start a second chain of posts.
	 */
	private boolean animating = false;
	/** 播放速度: 每秒帧数 */
	private int sp = 10;
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Rect dst = new Rect();

	private final Runnable nextFrame = new Runnable() {
		@Override
		public void run() {
			// The index wraps to 0 after the last frame. The delay is read on every step, so setSp
			// takes effect on the next frame: sp 10 gives 100 ms.
			frameIndex = (frameIndex + 1) % decoder.getFrameCount();
			invalidate();
			postDelayed(this, 1000 / sp);
		}
	};

	public GifView(Context context) {
		super(context);
	}

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GifView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setDecoder(GifDecoder decoder) {
		this.decoder = decoder;
		// The index is reset because the old index may exceed the new decoder's frame count.
		frameIndex = 0;
		invalidate();
	}

	/**
	 * 停止播放, 显示第一帧
	 */
	public void showCover() {
		animating = false;
		removeCallbacks(nextFrame);
		frameIndex = 0;
		invalidate();
	}

	/**
	 * 从当前帧开始循环播放
	 */
	public void showAnimation() {
		if (decoder == null || decoder.getFrameCount() == 0 || animating) {
			return;
		}
		animating = true;
		postDelayed(nextFrame, 1000 / sp);
	}

	/**
	 * 播放速度, 每秒帧数
	 */
	public void setSp(int sp) {
		// The value is clamped to at least 1 so 1000 / sp cannot divide by zero; values above 1000
		// give a zero delay.
		this.sp = Math.max(1, sp);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (decoder == null || decoder.getFrameCount() == 0) {
			return;
		}
		// The source rectangle is null, so the whole frame is stretched to fill the area and its
		// aspect ratio is ignored.
		dst.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
				getHeight() - getPaddingBottom());
		canvas.drawBitmap(decoder.getFrame(frameIndex), null, dst, paint);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		animating = false;
		removeCallbacks(nextFrame);
	}
}
