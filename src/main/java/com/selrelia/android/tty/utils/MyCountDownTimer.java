/*
 * Drives a 60-second countdown on a send-code TextView: each one-second tick disables the view and
 * shows the remaining seconds. Both the natural finish and cancelTimer restore it through
 * resetView.
 */
package com.selrelia.android.tty.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.selrelia.android.tty.activity.R;

/**
 * 发送验证码后的60秒倒计时: 期间"发送"控件不可点, 显示剩余秒数; 结束后恢复为"重新发送".
 */
public class MyCountDownTimer extends CountDownTimer {

    private static final long TOTAL = 60 * 1000L;
    private static final long INTERVAL = 1000L;

    private Context context;
    private TextView textView;

    public MyCountDownTimer(Context context, TextView textView) {
        super(TOTAL, INTERVAL);
        this.context = context;
        this.textView = textView;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        textView.setEnabled(false);
        textView.setClickable(false);
        textView.setTextColor(context.getResources().getColor(R.color.reg_sendcode_no));
        // Integer division drops the fraction, so 45,300 ms left shows "45秒后重发".
        textView.setText((millisUntilFinished / 1000) + "秒后重发");
    }

    @Override
    public void onFinish() {
        resetView();
    }

    /**
     * 取消倒计时, 发送控件恢复可点
     */
    public void cancelTimer() {
        // cancel stops further ticks before the reset, so no pending tick can disable the view
        // again.
        cancel();
        resetView();
    }

    private void resetView() {
        textView.setEnabled(true);
        textView.setClickable(true);
        textView.setTextColor(context.getResources().getColor(R.color.reg_sendcode_yes));
        textView.setText(R.string.reset_phone_resent);
    }
}
