/*
 * Shows a full-screen guide layout whose onClick handler, onGuideClose, finishes it. Unlike the
 * sibling screens that call addActivity, it does not register with MyApplication.
 */
package com.selrelia.android.tty.activity;

import android.os.Bundle;
import android.view.View;

/**
 * 我的关注的引导蒙层: 首次安装时显示一次, 点击任意处关闭
 */
public class GuideMaskActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
	}

	/**
	 * 点击蒙层(android:onClick)
	 */
	public void onGuideClose(View view) {
		finish();
	}
}
