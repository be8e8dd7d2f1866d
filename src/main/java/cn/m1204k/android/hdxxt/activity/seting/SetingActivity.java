/*
 * Settings screen that changes one value itself: a message-sound flag, written through the app's
 * preference helper each time the checkbox toggles. Other rows open their own activities. Logging
 * out, after a confirmation dialog, clears the stored login flag, sets RESULT_OK and finishes,
 * leaving the caller to act on that result.
 */
package cn.m1204k.android.hdxxt.activity.seting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import cn.m1204k.android.hdxxt.R;
import cn.m1204k.android.hdxxt.app.XxtApplication;
import cn.m1204k.android.hdxxt.view.TitleView;

/**
 * 设置：修改密码、新消息提示音、关于、退出登录。
 * 退出登录只清除登录状态并关闭本页，由打开本页的首页（HDHomeAct）回到登录页。
 */
public class SetingActivity extends Activity implements View.OnClickListener {

	/**
	 * Application singleton that gives access to the stored preferences.
	 */
	XxtApplication app;
	CheckBox soundCb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seting);
		app = XxtApplication.getInstance();
		TitleView titleView = (TitleView) findViewById(R.id.titleview);
		titleView.setTitle(R.string.shezhi);
		titleView.setLeftButton("", new TitleView.OnLeftButtonClickListener() {
			@Override
			public void onClick(View button) {
				finish();
			}
		});
		findViewById(R.id.seting_pw).setOnClickListener(this);
		findViewById(R.id.seting_guanyu).setOnClickListener(this);
		findViewById(R.id.seting_exit).setOnClickListener(this);
		soundCb = (CheckBox) findViewById(R.id.seting_sound);
		// The checked state is set before the listener is attached, so loading the saved value
		// does not write it straight back.
		soundCb.setChecked(app.getmSpUtil().getMsgSound());
		soundCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				app.getmSpUtil().setMsgSound(isChecked);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.seting_pw:
			startActivity(new Intent(this, ChangePasswordAct.class));
			break;
		case R.id.seting_guanyu:
			startActivity(new Intent(this, GuanYuActivity.class));
			break;
		case R.id.seting_exit:
			// Logging out needs confirmation; Cancel passes a null listener, which just closes the
			// dialog.
			new AlertDialog.Builder(this).setMessage(R.string.b_seting_exit_ask)
					.setPositiveButton(R.string.b_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The flag is cleared first, so the stored state is already logged out
							// when the caller receives RESULT_OK.
							app.getmSpUtil().setLogin(false);
							setResult(RESULT_OK);
							finish();
						}
					}).setNegativeButton(R.string.b_cancel, null).show();
			break;
		default:
			break;
		}
	}
}
