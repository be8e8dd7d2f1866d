/*
 * Shows the URL from the starting intent in a WebView created in code as the whole content, with
 * no layout or title bar.
 */
package cn.m1204k.android.hdxxt.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 对话框样式的网页（活动报名、签到码），显示 url
 */
public class WebViewDialog extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		setContentView(webView);
		webView.getSettings().setJavaScriptEnabled(true);
		// Keeps followed links inside this view.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
