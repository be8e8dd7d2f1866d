/*
 * Builds a showHtml.do address from the WorkType extra and the logged-in user, then shows it
 * through ActWebView.show.
 */
package cn.m1204k.android.hdxxt.activity;

import android.app.Activity;
import android.os.Bundle;

import cn.m1204k.android.hdxxt.R;
import cn.m1204k.android.hdxxt.app.XxtApplication;

/**
 * 按业务类型显示网页：WorkType 1 为“E学100”，2 为“成长帮手”
 */
public class ShowHtmlActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_webview);
		XxtApplication app = XxtApplication.getInstance();
		// getIPURL is joined with no separator, so it has to end with a slash. With no WorkType
		// extra the query starts WorkType=1&userid=.
		String url = app.getIPURL() + "showHtml.do?WorkType=" + getIntent().getIntExtra("WorkType", 1)
				+ "&userid=" + app.getUserid() + "&usertype=" + app.getUsertype();
		ActWebView.show(this, getIntent().getStringExtra("title"), url);
	}
}
