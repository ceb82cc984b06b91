/*
 * Shows the about screen: it registers itself with MyApplication, sends the SIDE_ABOUTTTY_00
 * page-open event, then fills the version label from MyApplication.getVersion.
 */
package com.selrelia.android.tty.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.selrelia.android.tty.utils.MyApplication;
import com.selrelia.android.tty.utils.PostBeConstant;

/**
 * 关于本应用: 显示版本号
 */
public class AboutTTYActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// super.onCreate must come first, because BaseActivity sets _activity and _handler there.
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setOpenActPostBe(PostBeConstant.SIDE_ABOUTTTY_00);
		setContentView(R.layout.activity_abouttty);
		((TextView) findViewById(R.id.set_VersionCheckedTv)).setText(MyApplication.getVersion(this));
	}
}
