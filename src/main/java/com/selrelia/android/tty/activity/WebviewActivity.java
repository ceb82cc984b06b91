/*
 * Opens the click_url extra in a WebView. The static loadPage does the setup and is also used by
 * RegisterProtocolActivity; it wires a progress bar that tracks loading and an optional title view
 * that takes the page title.
 */
package com.selrelia.android.tty.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selrelia.android.tty.utils.MyApplication;

/**
 * 网页: 打开 extra click_url (首页广告的链接), 标题栏显示网页标题
 */
public class WebviewActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_webview);
		loadPage((WebView) findViewById(R.id.wv_webview_web), (ProgressBar) findViewById(R.id.pb_webview_bar),
				(TextView) findViewById(R.id.tv_webview_title), getIntent().getStringExtra("click_url"));
	}

	/**
	 * 在 webView 里打开 url, 页内链接也在其中打开; 加载时显示进度条, titleView 不为 null 时显示网页标题
	 */
	static void loadPage(WebView webView, final ProgressBar progressBar, final TextView titleView, String url) {
		// A plain WebViewClient makes link clicks load in this WebView instead of being handed to
		// another app.
		webView.setWebViewClient(new WebViewClient());
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
				// The bar stays visible while progress is below 100 and is removed from the layout
				// at 100. For example, 40 shows it and 100 hides it.
				progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				if (titleView != null) {
					titleView.setText(title);
				}
			}
		});
		webView.loadUrl(url);
	}
}
