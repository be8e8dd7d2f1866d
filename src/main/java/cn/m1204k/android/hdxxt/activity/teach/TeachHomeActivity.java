/*
 * Serves as the teacher's home screen, routing taps on its tiles and buttons to the feature
 * activities. onCreate first starts the Frontia push service, or only lists tags if it is already
 * running. It then inflates the layout, publishes this instance in the static teachActivity, wires
 * the views, checks for an app update and checks the push id for the current user. The single
 * onClick maps each registered view id to one target activity, and the title's right button opens
 * settings. setChatNew lets other code reach the instance through teachActivity to show or hide
 * the new-chat marker.
 */
package cn.m1204k.android.hdxxt.activity.teach;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.m1204k.android.hdxxt.R;
import cn.m1204k.android.hdxxt.activity.ActListActivity;
import cn.m1204k.android.hdxxt.activity.chat.RecentActivity;
import cn.m1204k.android.hdxxt.activity.seting.SetingActivity;
import cn.m1204k.android.hdxxt.activity.space.ClassSpaceListActivity;
import cn.m1204k.android.hdxxt.activity.space.SpaceAlbumActivity;
import cn.m1204k.android.hdxxt.activity.space.SpaceSoundActivity;
import cn.m1204k.android.hdxxt.activity.space.SpaceVideoActivity;
import cn.m1204k.android.hdxxt.activity.stu.StuSelectGroupActivity;
import cn.m1204k.android.hdxxt.app.XxtApplication;
import cn.m1204k.android.hdxxt.http.CheckPushId;
import cn.m1204k.android.hdxxt.util.UpdateManager;
import cn.m1204k.android.hdxxt.view.TitleView;

import com.baidu.frontia.Frontia;

public class TeachHomeActivity extends Activity implements View.OnClickListener {
	Button teachListBt;
	Button xxcxBt;
	TitleView titleView;
	LinearLayout jxgtLayout;
	LinearLayout xxqfLayout;
	LinearLayout huodongLayout;
	LinearLayout bjkjLayout;
	LinearLayout stu_home_sound_layout;
	LinearLayout stu_home_video_layout;
	LinearLayout stu_home_xiangce_layout;
	Button xiaoxiLayout;
	/**
	 * Public so code holding teachActivity can reach it; it is toggled through setChatNew.
	 */
	public ImageView new_chat_view;
	/**
	 * Set in onCreate to the most recently created instance; this class never resets it.
	 */
	public static TeachHomeActivity teachActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getPush can return null, in which case push setup is skipped entirely.
		if (Frontia.getPush() != null) {
			if (Frontia.getPush().isPushWorking()) {
				Frontia.getPush().listTags();
			} else {
				Frontia.getPush().start();
			}
		}
		setContentView(R.layout.activity_teach_home);
		// Assigned before initView, so new_chat_view is still null until initView returns on this
		// same thread.
		teachActivity = this;
		initView();
		// 检查更新
		new UpdateManager(this).checkUpdateInfo(false);
		// 验证pushid
		CheckPushId.checkBaiduid(XxtApplication.getInstance().getUserid()
				+ "", XxtApplication.getInstance().getUsertype(), this);
	}

	/**
	 * Each of the ten views registered in initView has its own case here, and each case starts
	 * exactly one activity. Unknown ids do nothing.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.stu_home_xiangce_layout:
			Intent albumIntent = new Intent(this, SpaceAlbumActivity.class);
			startActivity(albumIntent);
			break;
		case R.id.stu_home_sound_layout:
			Intent sdIntent = new Intent(this, SpaceSoundActivity.class);
			startActivity(sdIntent);
			break;
		case R.id.stu_home_video_layout:
			Intent svIntent = new Intent(this, SpaceVideoActivity.class);
			startActivity(svIntent);
			break;
		case R.id.teach_home_bjkj_layout:
			Intent bjkjIt = new Intent(this, ClassSpaceListActivity.class);
			startActivity(bjkjIt);
			break;
		case R.id.teach_home_huodong_layout:
			Intent huodongIt = new Intent(this, ActListActivity.class);
			startActivity(huodongIt);
			break;
		case R.id.home_xxcx_bt:
			Intent searchInfoIt = new Intent(this, TeachSearchInfoActivity.class);
			startActivity(searchInfoIt);
			break;
		case R.id.teach_home_teachlist_btn:
			Intent teachlistIt = new Intent(this, TeachListActivity.class);
			startActivity(teachlistIt);
			break;

		case R.id.teach_home_xiaoxi_layout:
			Intent xiaoxiIt = new Intent(this, RecentActivity.class);
			startActivity(xiaoxiIt);
			break;
		case R.id.teach_home_jxgt_layout:
			// Opened without the "isSelect" extra, so the class list shows its bottom message bar.
			Intent techerClassListActivityIt = new Intent(this, TeachClassListActivity.class);
			startActivity(techerClassListActivityIt);
			break;
		case R.id.teach_home_xxqf_layout:
			Intent xxqfIt = new Intent(this, StuSelectGroupActivity.class);
			startActivity(xxqfIt);
			break;
		}

	}

	/**
	 * The cast requires the view's parent to be a LinearLayout; otherwise it throws
	 * ClassCastException. The height is in pixels.
	 */
	void setHight(View view, int hight) {
		Log.d("setHight", hight + "");
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) view
				.getLayoutParams();
		linearParams.height = hight;
		view.setLayoutParams(linearParams);
	}

	/**
	 * Must run after setContentView, since every findViewById here looks in the inflated layout.
	 */
	void initView() {
		titleView = (TitleView) findViewById(R.id.titleview);
		titleView.setTitle(R.string.xiaoxuntong);
		titleView.setRightIco(R.drawable.nav_setting_button);
		titleView.setRightButton("", new TitleView.OnRightButtonClickListener() {

			@Override
			public void onClick(View button) {
				Intent intent = new Intent(TeachHomeActivity.this,
						SetingActivity.class);
				startActivity(intent);
			}
		});
		teachListBt = (Button) findViewById(R.id.teach_home_teachlist_btn);
		teachListBt.setOnClickListener(this);
		stu_home_sound_layout = (LinearLayout) findViewById(R.id.stu_home_sound_layout);
		stu_home_video_layout = (LinearLayout) findViewById(R.id.stu_home_video_layout);
		stu_home_xiangce_layout = (LinearLayout) findViewById(R.id.stu_home_xiangce_layout);
		jxgtLayout = (LinearLayout) findViewById(R.id.teach_home_jxgt_layout);
		xxqfLayout = (LinearLayout) findViewById(R.id.teach_home_xxqf_layout);
		huodongLayout = (LinearLayout) findViewById(R.id.teach_home_huodong_layout);
		bjkjLayout = (LinearLayout) findViewById(R.id.teach_home_bjkj_layout);
		// Despite its layout-style id, this view is cast to Button, so the layout must declare a
		// Button there.
		xiaoxiLayout = (Button) findViewById(R.id.teach_home_xiaoxi_layout);
		new_chat_view = (ImageView) findViewById(R.id.new_chat_view);
		xiaoxiLayout.setOnClickListener(this);
		huodongLayout.setOnClickListener(this);
		bjkjLayout.setOnClickListener(this);

		xxcxBt = (Button) findViewById(R.id.home_xxcx_bt);
		jxgtLayout.setOnClickListener(this);
		xxcxBt.setOnClickListener(this);
		xxqfLayout.setOnClickListener(this);
		stu_home_sound_layout.setOnClickListener(this);
		stu_home_video_layout.setOnClickListener(this);
		stu_home_xiangce_layout.setOnClickListener(this);
	}
	
	/**
	 * GONE removes the marker from layout, so it takes no space. Calling this before initView
	 * would hit a null new_chat_view.
	 */
	public void setChatNew(boolean isShow) {
		if (isShow) {
			new_chat_view.setVisibility(View.VISIBLE);
		} else {
			new_chat_view.setVisibility(View.GONE);
		}
	}
}
