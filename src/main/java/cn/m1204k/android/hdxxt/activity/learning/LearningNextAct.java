/*
 * Shows one learning section, taking its background from the "type" extra and its header text from
 * the "title" extra. The right header button opens LearningNextSetAct. Three subject buttons share
 * one listener that opens LearnListAct with a subject type of 1–3 and a matching title.
 */
package cn.m1204k.android.hdxxt.activity.learning;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.m1204k.android.hdxxt.R;
import cn.m1204k.android.hdxxt.view.TitleView;

public class LearningNextAct extends Activity {
	private LinearLayout linlay;
	private Button btn_yw, btn_shx, btn_yy;
	String title;
	private TitleView titleView;
	/**
	 * Stays 0 when the launching intent carries no "type" extra.
	 */
	private int classType = 0;
	/**
	 * Indexed by classType, so its four entries match the types 0–3 sent by the grid; any other
	 * value would throw at setBackgroundResource's index.
	 */
	private int[] resids = { R.drawable.res_main_bg1, R.drawable.res_main_bg2, R.drawable.res_main_bg3,
			R.drawable.res_main_bg4 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_learningnext);
		initView();
	}

	private void initView() {
		classType = getIntent().getIntExtra("type", 0);
		title = getIntent().getStringExtra("title");
		titleView = (TitleView) this.findViewById(R.id.titleview);
		titleView.setTitle(title);
		titleView.setRightIco(R.drawable.nav_setting_button);
		titleView.setLeftButton("", new TitleView.OnLeftButtonClickListener() {
			@Override
			public void onClick(View button) {
				LearningNextAct.this.finish();
			}
		});
		titleView.setRightButton("", new TitleView.OnRightButtonClickListener() {
			@Override
			public void onClick(View button) {
				Intent intent = new Intent(LearningNextAct.this, LearningNextSetAct.class);
				startActivity(intent);
			}
		});
		linlay = (LinearLayout) findViewById(R.id.learningnext_linlay);
		linlay.setBackgroundResource(resids[classType]);
		btn_yw = (Button) findViewById(R.id.learningnext_btn_yw);
		btn_shx = (Button) findViewById(R.id.learningnext_btn_shx);
		btn_yy = (Button) findViewById(R.id.learningnext_btn_yy);
		btn_yw.setOnClickListener(btn_ocl);
		btn_shx.setOnClickListener(btn_ocl);
		btn_yy.setOnClickListener(btn_ocl);
	}

	/**
	 * One listener serves all three buttons, dispatched by view id; any other id falls to default
	 * and does nothing.
	 */
	private View.OnClickListener btn_ocl = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
			case R.id.learningnext_btn_yw:
				intent = new Intent(LearningNextAct.this, LearnListAct.class);
				// Subject types here start at 1 (1 Chinese, 2 maths, 3 English), unlike the
				// 0-based section type this screen received.
				intent.putExtra("type", 1);
				intent.putExtra("title", "语文");
				startActivity(intent);
				break;
			case R.id.learningnext_btn_shx:
				intent = new Intent(LearningNextAct.this, LearnListAct.class);
				intent.putExtra("type", 2);
				intent.putExtra("title", "数学");
				startActivity(intent);
				break;
			case R.id.learningnext_btn_yy:
				intent = new Intent(LearningNextAct.this, LearnListAct.class);
				intent.putExtra("type", 3);
				intent.putExtra("title", "英语");
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};
}
