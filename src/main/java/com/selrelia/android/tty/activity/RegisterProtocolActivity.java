/*
 * Shows an agreement page: the title comes from the protocol_name extra, and the page from
 * protocol_url, loaded through WebviewActivity.loadPage.
 */
package com.selrelia.android.tty.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selrelia.android.tty.utils.MyApplication;

/**
 * 注册协议: 标题为 extra protocol_name, 显示 extra protocol_url (assets 里的协议页)
 */
public class RegisterProtocolActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.register_protocol);
		((TextView) findViewById(R.id.protocol_title)).setText(getIntent().getStringExtra("protocol_name"));
		// A null title view is passed so that the page's own title never replaces the
		// protocol_name set above.
		WebviewActivity.loadPage((WebView) findViewById(R.id.protocol_wv),
				(ProgressBar) findViewById(R.id.protocol_pb), null, getIntent().getStringExtra("protocol_url"));
	}
}
