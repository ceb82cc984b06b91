/*
 * DrawerLayout subclass that, on any key-down event it receives, sets a flag and passes
 * PostBeConstant.BASE_99 to PostBeUtils.send before the normal drawer key handling. The flag is
 * only ever set here and cleared through its setter.
 */
package com.selrelia.android.tty.view;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.selrelia.android.tty.utils.PostBeConstant;
import com.selrelia.android.tty.utils.PostBeUtils;

public class MyDrawerLayout extends DrawerLayout {
    /**
     * Package-private and starts false; once a key is pressed it stays true until a caller resets
     * it.
     */
    boolean backClickedFlag;
    public boolean getBackClickedFlag() {
        return backClickedFlag;
    }
    public void setBackClickedFlag(boolean backClickedFlag) {
        this.backClickedFlag = backClickedFlag;
    }

    public MyDrawerLayout(Context context) {
        super(context);
    }

    public MyDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        backClickedFlag=true;
        PostBeUtils.send(PostBeConstant.BASE_99);
        return super.onKeyDown(keyCode, event);
    }
}
