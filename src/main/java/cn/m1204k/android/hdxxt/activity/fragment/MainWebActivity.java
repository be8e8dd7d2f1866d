/*
 * Shows a web page from the url extra inside the app, with a title bar, a progress bar and a close
 * button. onCreate sets up the WebView, keeps link clicks inside it, drives the progress bar and
 * the title from the chrome client, and then loads the URL. onBackPressed walks the page history
 * first, and onDestroy tears the WebView down.
 */
package cn.m1204k.android.hdxxt.activity.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.m1204k.android.hdxxt.R;

/**
 * 应用内网页：标题取 extra "name"，打开 extra "url"。
 * 页面内的链接仍在本页打开；返回键先后退网页，没有可后退的再关闭；标题栏“返回”直接关闭。
 */
public class MainWebActivity extends AppCompatActivity implements View.OnClickListener {
    private WebView webView;
    private ProgressBar progressBar;
    private TextView tv_title;
    /** 调用方给的标题；为空时用网页自己的标题 */
    private String name;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_main_web_activity);

        name = getIntent().getStringExtra("name");
        String url = getIntent().getStringExtra("url");

        tv_title = (TextView) findViewById(R.id.new_tv_web_title);
        progressBar = (ProgressBar) findViewById(R.id.new_pb_web);
        webView = (WebView) findViewById(R.id.new_wv_web);
        findViewById(R.id.new_tv_web_back).setOnClickListener(this);

        // A null name shows as blank until a page title arrives.
        tv_title.setText(TextUtils.isEmpty(name) ? "" : name);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // A wide viewport with overview mode lays pages out at their own viewport width and zooms
        // out to fit the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 链接在本页打开
                view.loadUrl(url);
                // Returning true tells the WebView that this code handled the load itself.
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setProgress(newProgress);
                // The bar hides at 100 and shows again when a new load reports less, e.g. after a
                // link is followed.
                progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // A title given by the caller is never replaced by the page's own title.
                if (TextUtils.isEmpty(name) && title != null) {
                    tv_title.setText(title);
                }
            }
        });

        // With an empty url nothing loads and the page stays blank.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.new_tv_web_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Loading stops and the clients are detached before destroy, so no callback reaches
            // the views. webView is then set to null, which the null checks here and in
            // onBackPressed rely on.
            webView.stopLoading();
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
