/*
 * A TextSwitcher of single-line text views that slides new text in vertically. The switcher builds
 * its children through makeView, each 14 sp, one line, in a light font. setText also keeps the
 * string so getText can return it. upToNext and downToNext install one of the two pairs of
 * ScrollAnim instances built in init, so the next text change scrolls upward or downward; stopAnim
 * removes them so later changes swap views with no movement. Each ScrollAnim moves its view along
 * y with a Camera over one second.
 */
package com.selrelia.android.tty.view;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.selrelia.android.tty.utils.TypefaceUtil;

public class AutoTextView extends TextSwitcher implements ViewSwitcher.ViewFactory {

  private ScrollAnim upInAnim;
  private ScrollAnim upOutAnim;
  private ScrollAnim downInAnim;
  private ScrollAnim downOutAnim;

  private Context mContext;

  /**
   * Last string given to setText; null until setText is first called.
   */
  private String text;

  public AutoTextView(Context context) {
    this(context, null);
  }

  @Override
  public void setText(CharSequence str) {
    super.setText(str);
    text = str.toString();
  }

  public String getText() {
    return text;
  }

  public void setTextColor(int color) {
    // A ViewSwitcher holds two children, the shown view and the hidden one, so both take the color
    // and it survives the next switch.
    for (int i = 0; i < 2; i++) {
      TextView t = (TextView) getChildAt(i);
      t.setTextColor(color);
    }
  }

  public AutoTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
    mContext = context;
    init();
  }

  private void init() {
    // Registers this class as the factory, so the switcher creates its two children through
    // makeView; it runs before the animations are built.
    setFactory(this);
    // turnIn true builds an entering animation and turnUp true an upward one; all four
    // combinations are built once here and reused.
    upInAnim = createAnim(true, true);
    upOutAnim = createAnim(false, true);
    downInAnim = createAnim(true, false);
    downOutAnim = createAnim(false, false);
  }

  @Override
  public View makeView() {
    Typeface typelight = TypefaceUtil.getLightFont(mContext);
    TextView tv = new TextView(mContext);
    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
    tv.setTypeface(typelight);
    tv.setMaxLines(1);
    return tv;
  }

  /**
   * 设置动画
   */
  public void upToNext() {
    // Reference checks skip setting an animation that is already installed.
    if (this.getInAnimation() != upInAnim) {
      this.setInAnimation(upInAnim);
    }
    if (this.getOutAnimation() != upOutAnim) {
      this.setOutAnimation(upOutAnim);
    }
  }

  public void stopAnim() {
    this.setInAnimation(null);
    this.setOutAnimation(null);
  }

  public void downToNext() {
    if (getInAnimation() != downInAnim) {
      setInAnimation(downInAnim);
    }
    if (getOutAnimation() != downOutAnim) {
      setOutAnimation(downOutAnim);
    }
  }

  private ScrollAnim createAnim(boolean turnIn, boolean turnUp) {
    ScrollAnim anim = new ScrollAnim(turnIn, turnUp);
    anim.setDuration(1000);
    // With fillAfter false the view drops its transform once the animation ends.
    anim.setFillAfter(false);
    return anim;
  }

  private class ScrollAnim extends Animation {

    private boolean mTurnIn;
    private boolean mTurnUp;
    private Camera mCamera;
    private float mCenterY;
    private float mCenterX;

    public ScrollAnim(boolean turnIn, boolean turnUp) {
      mTurnIn = turnIn;
      mTurnUp = turnUp;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
      super.initialize(width, height, parentWidth, parentHeight);
      mCamera = new Camera();
      // getHeight and getWidth here resolve to the enclosing switcher, not the size arguments; a
      // 60 px tall switcher gives a travel distance of 50.
      mCenterY = getHeight() / 1.2f;
      mCenterX = getWidth() / 2;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
      final Matrix matrix = t.getMatrix();
      // +1 for up, -1 for down; the sign flips the direction of every translate below.
      int derection = mTurnUp ? 1 : -1;
      // save and restore keep the shared Camera from accumulating translations across frames.
      mCamera.save();
      if (mTurnIn) {
        // Entering: the offset starts at minus one full distance and reaches 0 at time 1, so the
        // view ends at rest; going up with mCenterY 50, time 0.5 gives -25.
        mCamera.translate(0, derection * mCenterY * (interpolatedTime - 1.0f), 0);
      } else {
        // Leaving: the offset starts at 0 and grows to one full distance, so the old text travels
        // as far as the new text does.
        mCamera.translate(0, derection * mCenterY * interpolatedTime, 0.0f);
      }
      mCamera.getMatrix(matrix);
      mCamera.restore();
      matrix.preTranslate(-mCenterX, -mCenterY);
      matrix.postTranslate(mCenterX, mCenterY);
    }
  }
}
