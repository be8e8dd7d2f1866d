/*
 * Home screen shown after login. onCreate starts push, builds the view, checks for updates and the
 * push id, then may open a web dialog chosen by the participation flag saved at login. The title's
 * right button opens settings for a result, and onActivityResult sends the user back to the login
 * screen when settings leave the saved login flag false. A two-page pager of menu fragments fills
 * the middle, and the avatar is reloaded on every resume from the saved image path.
 */
package cn.m1204k.android.hdxxt.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.m1204k.android.hdxxt.R;
import cn.m1204k.android.hdxxt.activity.fragment.HomeMeunFgmt;
import cn.m1204k.android.hdxxt.activity.seting.SetingActivity;
import cn.m1204k.android.hdxxt.app.XxtApplication;
import cn.m1204k.android.hdxxt.http.CheckPushId;
import cn.m1204k.android.hdxxt.util.UpdateManager;
import cn.m1204k.android.hdxxt.util.ImageUtil;
import cn.m1204k.android.hdxxt.util.L;
import cn.m1204k.android.hdxxt.util.SharePreferenceUtil;
import com.viewpagerindicator.CirclePageIndicator;
import cn.m1204k.android.hdxxt.view.RoundImageView;
import cn.m1204k.android.hdxxt.view.TitleView;

import com.baidu.frontia.Frontia;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

public class HDHomeAct extends FragmentActivity   {

	/**
	 * Request code for the settings screen; onActivityResult matches only this code and ignores
	 * the result code.
	 */
	private static final int EXIT_CODE = 100;
	
	private ViewPager vp_MenuContainer;
	private CirclePageIndicator cpi_Indicator;
	private MeunPagerAdapter mpa;
	private TitleView titleView;
	private TextView tv_UserData;
	private RoundImageView cimgView_Avatar;
	
	XxtApplication app;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = XxtApplication.getInstance();
		// Frontia must be initialised before any getPush() call below.
		Frontia.init(this, "YOUR_FRONTIA_API_KEY");
		// If push is not running it is started first; tags are listed in both branches.
		if(Frontia.getPush().isPushWorking()){
			Frontia.getPush().listTags();
		}else{
			Frontia.getPush().start();
			Frontia.getPush().listTags();
		}
		// The layout must be set before initView, whose findViewById calls depend on it.
		setContentView(R.layout.act_hdhome);
		initView();
		
		//检查更新
		new UpdateManager(this).checkUpdateInfo(false);
		
		//检查百度推送id是否已经更新
		CheckPushId.checkBaiduid( String.valueOf(XxtApplication.getInstance().getUserid()), XxtApplication.getInstance().getUsertype(),HDHomeAct.this);
		
		// Value 0 opens the check-login page and 2 opens the sign-in index page; 1 and any other
		// value open nothing. A login reply without hasPartIn yields 0 through optInt, so it takes
		// the first branch.
		if(app.getHasPartIn() == 0){
			String url = app.getIPURL()+"checklogin.do?userid="+app.getUserid()+"&usertype="+app.getUsertype();
			Intent artIt = new Intent(app.getApplicationContext(), WebViewDialog.class);
			artIt.putExtra("url", url);
			startActivity(artIt);
		}else if(app.getHasPartIn() == 2){
			String url = app.getIPURL()+"getSigninIndex.do?userid="+app.getUserid()+"&usertype="+app.getUsertype();
			Intent artIt = new Intent(app.getApplicationContext(), WebViewDialog.class);
			artIt.putExtra("url", url);
			startActivity(artIt);
		}
	}
	
	@Override
	protected void onResume() {
		 // Reloaded on every resume so a head image changed elsewhere, such as in settings,
		 // appears on return; the circle flag is set before the image is drawn.
		 cimgView_Avatar.isCircle =true;
		 ImageLoader.getInstance().displayImage(app.getmSpUtil().getHeadImg(), cimgView_Avatar,ImageUtil.getOptions());
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * fragment滑动视图适配器
	 */
	public class MeunPagerAdapter extends FragmentStatePagerAdapter {
		
		/**
		 * Fixed page count, also passed to each fragment so it knows how many pages exist.
		 */
		private int size = 2;
		
		public MeunPagerAdapter(FragmentManager fm,Context context) {
			super(fm);
		}
		
		@Override
		public Fragment getItem(int position) {
			// FragmentStatePagerAdapter may drop pages that are out of view and call this again,
			// so a new fragment is built on each call.
			return HomeMeunFgmt.newInstance(position,size);
		}
		
		@Override
		public int getCount() {
			return size;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event finishes the screen; held-key repeats and every other key are
		// consumed, because true is returned for all of them.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
		}
		return true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(EXIT_CODE == requestCode){
			// The login flag is read from preferences after settings closes; when it is false,
			// push is stopped and the login screen replaces this one.
			if (!app.getmSpUtil().getLogin()) {
				Frontia.getPush().stop();
				Intent intent=new Intent(HDHomeAct.this,NewMainActivity.class);
				startActivity(intent);
				finish();
			} 
			L.d("onActivityResult==========");
		} 
	    super.onActivityResult(requestCode, resultCode, data);
	}
	private void initView(){
		File userfile = new File(XxtApplication.userFolder);
		// mkdir creates only the last folder, so its parent must already exist.
		if (!userfile.exists()) {
			userfile.mkdir();
		}
		SharePreferenceUtil mSpUtile = app.getmSpUtil();

		tv_UserData = (TextView) findViewById(R.id.home_tv_userdata);
		tv_UserData.setText(mSpUtile.getRealname() + "\n" + mSpUtile.getCorpname());
		
		cimgView_Avatar = (RoundImageView)findViewById(R.id.home_cImgView);
		cimgView_Avatar.isCircle = true;
		
		vp_MenuContainer = (ViewPager)findViewById(R.id.home_pager);
		cpi_Indicator = (CirclePageIndicator)findViewById(R.id.home_indicator);
		mpa = new MeunPagerAdapter(getSupportFragmentManager(),this);
		// The adapter is set before the indicator is attached, since CirclePageIndicator rejects a
		// pager that has no adapter.
		vp_MenuContainer.setAdapter(mpa);
		cpi_Indicator.setViewPager(vp_MenuContainer);
		
		
		titleView = (TitleView)findViewById(R.id.titleview);
		titleView.setTitle(R.string.xiaoxuntong);		
		titleView.setRightIco(R.drawable.nav_setting_button);
		titleView.setRightButton("", new TitleView.OnRightButtonClickListener() {
			@Override
			public void onClick(View button) {				
				Intent intent=new Intent(HDHomeAct.this,SetingActivity.class);
				// The result comes back to onActivityResult under EXIT_CODE.
				startActivityForResult(intent,EXIT_CODE);

			}
		});
	}
}
