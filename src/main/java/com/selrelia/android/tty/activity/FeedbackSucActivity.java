/*
 * Shows the thank-you layout after feedback is submitted and registers the screen with
 * MyApplication; it makes no requests.
 */
package com.selrelia.android.tty.activity;

import android.os.Bundle;

import com.selrelia.android.tty.utils.MyApplication;

/**
 * 意见反馈已提交: 感谢页, 返回或完成即关闭
 */
public class FeedbackSucActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_feedback_sucess);
	}
}
