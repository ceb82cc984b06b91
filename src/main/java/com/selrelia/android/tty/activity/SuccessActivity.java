/*
 * Shows the result page after a withdrawal or a purchase, then sends the user back to the main
 * screen. initView picks the mode from the "encash_amt" intent extra and stores it in
 * pageTypeFlag. Both the open event and the finish-button event follow that flag. The back key is
 * swallowed, so completeEncash is the only way out of this screen.
 */
package com.selrelia.android.tty.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.selrelia.android.tty.utils.FormatUtil;
import com.selrelia.android.tty.utils.PostBeConstant;

public class SuccessActivity extends BaseActivity {

	private boolean pageTypeFlag;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_success);
		initView();
	}
	
	private void initView(){
		
		String encashAmt = getIntent().getStringExtra("encash_amt");
		// A null or empty amount means purchase mode, which keeps the layout's own texts. Any
		// other text must parse as a double below, or NumberFormatException is thrown.
		pageTypeFlag=!TextUtils.isEmpty(encashAmt);
		
		if(pageTypeFlag){
			
			TextView tvTitle = (TextView) findViewById(R.id.tv_success_title); // 委托标题
			TextView tvTip1 = (TextView) findViewById(R.id.tv_success_tip1); // 委托提示1
			TextView tvTip2 = (TextView) findViewById(R.id.tv_success_tip2); // 委托提示2		
			
			tvTitle.setText(getString(R.string.encash_title));
			tvTip1.setText(getString(R.string.encash_ok));
			tvTip2.setText("金额" + FormatUtil.getIntTwo(Double.parseDouble(encashAmt)) + "元");
		}
		
		setOpenActPostBe(pageTypeFlag ? PostBeConstant.ENCASH_RESULT_00 : PostBeConstant.BUY_RESULT_00);
	}
	
	/** 完成 */
	public void completeEncash(View v) {
		sendPostbe(pageTypeFlag ? PostBeConstant.ENCASH_RESULT_01 : PostBeConstant.BUY_RESULT_01);
		
		Intent main = new Intent(SuccessActivity.this,MainActivity.class);
		main.putExtra("success", true);
		// CLEAR_TOP with SINGLE_TOP removes the activities above a running MainActivity and hands
		// this intent to that instance instead of creating a new one.
		main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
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
