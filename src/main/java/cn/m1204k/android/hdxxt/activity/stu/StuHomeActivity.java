/*
 * Builds the student home screen: it starts the Baidu push service or lists its tags, keeps itself
 * in a static field, binds the views, then checks for an app update and the push id for the
 * current user. Each tile or button on the screen is routed through the single onClick switch,
 * which opens a different activity. The right title button opens settings instead. setChatNew
 * shows or hides a new-chat badge and needs initView to have run first, because new_chat_view is
 * only bound there.
 */
package cn.m1204k.android.hdxxt.activity.stu;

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
import cn.m1204k.android.hdxxt.activity.seting.GuanYuActivity;
import cn.m1204k.android.hdxxt.activity.seting.SetingActivity;
import cn.m1204k.android.hdxxt.activity.space.ClassSpaceListActivity;
import cn.m1204k.android.hdxxt.activity.space.SpaceAlbumActivity;
import cn.m1204k.android.hdxxt.activity.space.SpaceSoundActivity;
import cn.m1204k.android.hdxxt.activity.space.SpaceVideoActivity;
import cn.m1204k.android.hdxxt.activity.teach.TeachListActivity;
import cn.m1204k.android.hdxxt.app.XxtApplication;
import cn.m1204k.android.hdxxt.http.CheckPushId;
import cn.m1204k.android.hdxxt.util.UpdateManager;
import cn.m1204k.android.hdxxt.view.TitleView;

import com.baidu.frontia.Frontia;

public class StuHomeActivity extends Activity implements View.OnClickListener {

	TitleView titleView;
	Button jstxlBt, xxcxBt;
	Button xiaoxiLayout;

	public ImageView new_chat_view;

	LinearLayout huodongLayout, bjkjLayout, guanyuLayout;
	LinearLayout stu_home_sound_layout, stu_home_video_layout,
			stu_home_xiangce_layout;
	/**
	 * Holds the instance last created by onCreate, so other code can reach this screen, for
	 * example to call setChatNew. It is assigned in onCreate and is not reset in this class.
	 */
	public static StuHomeActivity stuActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_student_home);
		// Starts the push service only when it is not already working; otherwise it only asks for
		// the tag list.
		if (Frontia.getPush().isPushWorking()) {
			Frontia.getPush().listTags();
		} else {
			Frontia.getPush().start();

		}
		// Set before initView, so the static reference exists even while the views are still being
		// bound.
		stuActivity = this;
		initView();
		new UpdateManager(this).checkUpdateInfo(false);

		// The user id is concatenated with an empty string to pass it as a String.
		CheckPushId.checkBaiduid(XxtApplication.getInstance().getUserid()
				+ "", XxtApplication.getInstance().getUsertype(), this);

	}

	@Override
	public void onClick(View v) {
		Intent it;
		// Each id matched here is registered with this listener in initView, so a tap reaches its
		// case only if the view was registered there too; an unmatched id falls to default and
		// does nothing.
		switch (v.getId()) {

		case R.id.stu_home_huodong_layout:
			it = new Intent(StuHomeActivity.this, ActListActivity.class);
			startActivity(it);
			break;
		case R.id.stu_home_bjkj_layout:
			it = new Intent(StuHomeActivity.this, ClassSpaceListActivity.class);
			startActivity(it);
			break;
		case R.id.guanyu_layout:
			it = new Intent(StuHomeActivity.this, GuanYuActivity.class);
			startActivity(it);
			break;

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
		case R.id.xxcx_bt:
			it = new Intent(StuHomeActivity.this, StuSearchInfoActivity.class);
			startActivity(it);
			break;
		case R.id.jstxl_btn:
			it = new Intent(StuHomeActivity.this, TeachListActivity.class);
			startActivity(it);
			break;
		case R.id.stu_home_xiaoxi_layout:
			it = new Intent(StuHomeActivity.this, RecentActivity.class);
			startActivity(it);
			break;
		default:
			break;
		}
	}

	// 设置高度
	void setHight(View v, int hight) {
		Log.d("setHight", String.valueOf(hight));
		// The cast requires v to sit inside a LinearLayout; any other parent's params would throw
		// ClassCastException. The height is in pixels.
		LinearLayout.LayoutParams liparam = (LinearLayout.LayoutParams) v
				.getLayoutParams();
		liparam.height = hight;
		v.setLayoutParams(liparam);
	}

	void initView() {
		titleView = (TitleView) findViewById(R.id.titleview);
		titleView.setTitle(R.string.xiaoxuntong);
		titleView.setRightIco(R.drawable.nav_setting_button);
		// Title text is empty; only the icon set above shows, and a tap opens the settings screen.
		titleView.setRightButton("", new TitleView.OnRightButtonClickListener() {

			@Override
			public void onClick(View button) {
				Intent mIntent = new Intent(StuHomeActivity.this,
						SetingActivity.class);
				startActivity(mIntent);
			}
		});
		xxcxBt = (Button) findViewById(R.id.xxcx_bt);
		jstxlBt = (Button) findViewById(R.id.jstxl_btn);

		// The view with id stu_home_xiaoxi_layout is cast to Button, so the layout must declare it
		// as a Button or this throws ClassCastException.
		xiaoxiLayout = (Button) findViewById(R.id.stu_home_xiaoxi_layout);
		new_chat_view = (ImageView) findViewById(R.id.new_chat_view);
		stu_home_sound_layout = (LinearLayout) findViewById(R.id.stu_home_sound_layout);
		stu_home_video_layout = (LinearLayout) findViewById(R.id.stu_home_video_layout);
		stu_home_xiangce_layout = (LinearLayout) findViewById(R.id.stu_home_xiangce_layout);

		huodongLayout = (LinearLayout) findViewById(R.id.stu_home_huodong_layout);
		bjkjLayout = (LinearLayout) findViewById(R.id.stu_home_bjkj_layout);
		guanyuLayout = (LinearLayout) findViewById(R.id.guanyu_layout);
		// Every clickable tile shares this activity as listener, which is why onClick switches on
		// the view id.
		jstxlBt.setOnClickListener(this);
		xxcxBt.setOnClickListener(this);
		huodongLayout.setOnClickListener(this);
		bjkjLayout.setOnClickListener(this);
		guanyuLayout.setOnClickListener(this);
		xiaoxiLayout.setOnClickListener(this);
		stu_home_sound_layout.setOnClickListener(this);
		stu_home_video_layout.setOnClickListener(this);
		stu_home_xiangce_layout.setOnClickListener(this);

	}

	/**
	 * GONE rather than INVISIBLE, so the hidden badge takes no layout space.
	 */
	public void setChatNew(boolean hasNew) {
		if (hasNew) {
			new_chat_view.setVisibility(View.VISIBLE);
		} else {
			new_chat_view.setVisibility(View.GONE);
		}
	}
}
