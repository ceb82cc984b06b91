/*
 * Shows the redemption result using the same layout as the purchase result page, with the
 * redemption title set and the second tip hidden. The open event is set before the layout is
 * inflated. The finish button sends a second event and returns to MainActivity with "success" set.
 * The back key is swallowed, so that button is the only exit here.
 */
package com.selrelia.android.tty.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import com.selrelia.android.tty.utils.PostBeConstant;

/**
 * @comment 赎回结果页面
 */
public class SuccessRedeemActivity extends BaseActivity {
    private TextView tvTitle;
    private TextView tv_success_tip2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setOpenActPostBe(PostBeConstant.REDEEM_RESULT_00);
        setContentView(R.layout.activity_success);
        //标签初始化
        tvTitle = (TextView) findViewById(R.id.tv_success_title);
        tv_success_tip2 = (TextView) findViewById(R.id.tv_success_tip2);

        tv_success_tip2.setVisibility(View.GONE);

        tvTitle.setText(R.string.redeemresult_title);

    }

    /**
     * 完成
     */
    public void completeEncash(View v) {
        sendPostbe(PostBeConstant.REDEEM_RESULT_01);
        Intent main = new Intent(SuccessRedeemActivity.this, MainActivity.class);
        main.putExtra("success", true);
        // These are the same flags as on the purchase result page: an existing MainActivity is
        // reused and the screens above it are cleared.
        main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(main);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (KeyEvent.KEYCODE_BACK == keyCode) {
            return true;//屏蔽返回键
        }
        return super.onKeyDown(keyCode, event);
    }

}
