/*
 * Shows an about screen: the title bar's left button closes the activity, and a text view shows
 * the installed app's version name after a fixed label.
 */
package cn.m1204k.android.hdxxt.activity.seting;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.m1204k.android.hdxxt.R;
import cn.m1204k.android.hdxxt.view.TitleView;

/**
 * 
 * @description 关于
 * 
 */
public class GuanYuActivity extends Activity {
	TextView banbenhao_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guan_yu);
		initView();
	}

	/**
	 * The version comes from the package manager's entry for this app's own package; the flag 0
	 * asks for no extra package details.
	 */
	void initView() {
		TitleView titileView = (TitleView) findViewById(R.id.titleview);
		titileView.setTitle(R.string.guanyu);
		titileView.setLeftButton("", new TitleView.OnLeftButtonClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		banbenhao_tv = (TextView) findViewById(R.id.banbenhao_tv);
		PackageManager manager = this.getPackageManager();
		PackageInfo info;
		try {
			info = manager.getPackageInfo(this.getPackageName(), 0);
			String version = info.versionName;
			banbenhao_tv.setText("移动校讯通v" + version);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
