/*
 * Opens the URL from the starting intent in a WebView under a title bar. The static show method
 * does the setup, so another screen with the same layout can reuse it.
 */
package cn.m1204k.android.hdxxt.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.m1204k.android.hdxxt.R;
import cn.m1204k.android.hdxxt.view.TitleView;

/**
 * 带标题的网页：显示 title 与 url
 */
public class ActWebView extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_webview);
		show(this, getIntent().getStringExtra("title"), getIntent().getStringExtra("url"));
	}

	/**
	 * 标题栏（左边按钮关闭页面）与网页
	 */
	static void show(final Activity activity, String title, String url) {
		TitleView titleView = (TitleView) activity.findViewById(R.id.titleview);
		titleView.setTitle(title);
		titleView.setLeftButton("", new TitleView.OnLeftButtonClickListener() {
			@Override
			public void onClick(View button) {
				activity.finish();
			}
		});
		WebView webView = (WebView) activity.findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps followed links inside this WebView instead of handing them
		// to an outside browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(url);
	}
}
