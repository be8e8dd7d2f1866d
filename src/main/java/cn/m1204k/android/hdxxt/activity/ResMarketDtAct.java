/*
 * Shows an activity's detail text, passed as HTML in the "dt" extra, under a title taken from the
 * "name" extra; the left title button closes the screen.
 */
package cn.m1204k.android.hdxxt.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import cn.m1204k.android.hdxxt.R;
import cn.m1204k.android.hdxxt.view.TitleView;

public class ResMarketDtAct extends Activity{

	/**
	 * 活动详情内容显示
	 */
	private TextView tv_text;
	/**
	 * 活动详情内容
	 */
	private String text;
	/**
	 * 活动名字
	 */
	private String title;
	private TitleView titleView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_resmaketdt);
		
		initView();
	}
	
	private void initView(){
		text=getIntent().getStringExtra("dt");
		title=getIntent().getStringExtra("name");
		
		titleView = (TitleView)findViewById(R.id.titleview);
		titleView.setTitle(title);		
		titleView.setRightIco(R.drawable.nav_setting_button);
		titleView.setLeftButton("", new TitleView.OnLeftButtonClickListener() {
			@Override
			public void onClick(View button) {			
				finish();
			}
		});
		
		tv_text=(TextView) findViewById(R.id.resmarket_tv_dt);
		// Html.fromHtml turns the markup into styled text, so tags in the extra are rendered
		// instead of shown as raw text.
		tv_text.setText(Html.fromHtml(text));
	}
	
}
