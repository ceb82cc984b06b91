/*
 * Last page of the reset flow, confirming that the login or trade password named by the "pswdtype"
 * extra was reset. Both the button and the back key run finishReset. finishReset logs the leaving
 * event, finishes the earlier flow screens through their static instance fields, and then finishes
 * this page.
 */
package com.selrelia.android.tty.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selrelia.android.tty.utils.HelperUtils;
import com.selrelia.android.tty.utils.MyApplication;
import com.selrelia.android.tty.utils.PostBeConstant;

/**
 * 重置密码成功页面
 */
public class ResetSuccessActivity extends BaseActivity implements View.OnClickListener{
	
	private Button NextBt;
	private TextView ResultMessage;
	private TextView ResultTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);//把当前Activity添加到Application中
		setContentView(R.layout.reset_result);
		
		if (getIntent().getExtras().getString("pswdtype").equals("登录密码")) {
			// Logs that the result page was shown, picking the event by password type.
			sendPostbe(PostBeConstant.RESETLOGINPSWD_RESULT_00);
		}else if (getIntent().getExtras().getString("pswdtype").equals("交易密码")) {
			sendPostbe(PostBeConstant.RESETTRADEPSWD_RESULT_00);
		}
		init();
		
	}

	private void init(){
		NextBt = (Button) findViewById(R.id.reset_result_bt);
		// The button label depends on whether HelperUtils reports the user as logged in.
		if (HelperUtils.getInstance().isIs_login_ok()) {
			NextBt.setText(R.string.reset_result_back);
		}else {
			NextBt.setText(R.string.reset_result_bt);
		}
		ResultTitle = (TextView) findViewById(R.id.reset_result_title);
		ResultTitle.setText("重置"+getIntent().getExtras().getString("pswdtype"));
		ResultMessage = (TextView) findViewById(R.id.reset_result_message);
		ResultMessage.setText(getIntent().getExtras().getString("pswdtype")+"重置成功！");
		NextBt.setOnClickListener(this);
	}
	
	/**
	 * 重写系统返回按钮事件，根据操作日志规范重新定义返回按钮的埋点动作
	 */
    @Override
    public void onBackPressed() {
    	super.onBackPressed();
    	// Back also goes through finishReset, so the leaving event is logged and the earlier reset
    	// screens are closed just as with the button.
    	finishReset();
    };

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reset_result_bt://下一步按钮
			finishReset();
		break;

		default:
			
			break;
		}
	}

	/***结束掉重置密码流程相关页面 */
	private void finishReset() {

		if (getIntent().getExtras().getString("pswdtype").equals("登录密码")) {
			sendPostbe(PostBeConstant.RESETLOGINPSWD_RESULT_01);
		}else if (getIntent().getExtras().getString("pswdtype").equals("交易密码")) {
			sendPostbe(PostBeConstant.RESETTRADEPSWD_RESULT_01);
		}
		// 重置完結束重置密码流程
		if (ResetUserIdCheckActivity.instance != null) {
			ResetUserIdCheckActivity.instance.finish();
		}
		if (ResetPhoneCheckActivity.instance != null) {
			ResetPhoneCheckActivity.instance.finish();
		}
		if (ResetNewPswdActivity.instance != null) {
			ResetNewPswdActivity.instance.finish();
		}
		finish();
	}
}
