/*
 * Shows four swipeable pages with a tab strip above them, one fragment per page. onCreate stores
 * the intent extra "type" before calling initView, because initView uses it to pick the starting
 * page. initView builds the fragments in page order, gives them to GoogleMusicAdapter over the
 * ViewPager, and links a TabPageIndicator to the pager so the tab titles come from CONTENT.
 * firstFragment is protected, so a subclass can replace the first page while the other three stay
 * fixed.
 */
package cn.m1204k.android.hdxxt.activity.stu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.m1204k.android.hdxxt.R;
import cn.m1204k.android.hdxxt.activity.fragment.ChengjiFragment;
import cn.m1204k.android.hdxxt.activity.fragment.DuanxinFragment;
import cn.m1204k.android.hdxxt.activity.fragment.PingyuFragment;
import cn.m1204k.android.hdxxt.activity.fragment.ZuoyeFragment;
import cn.m1204k.android.hdxxt.view.TitleView;

import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;

public class StuSearchInfoActivity extends FragmentActivity {
	/**
	 * Raw intent extra. When the launcher passed none it is null, and the pager stays on its
	 * default first page.
	 */
	String type;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_info);
		type = getIntent().getStringExtra("type");
		initView();
	}
	
	 /**
	  * Tab titles, one per page. Its length also sets getCount, so it must stay equal to the
	  * number of fragments added in initView.
	  */
	 private static final String[] CONTENT = new String[] {"短信", "作业", "评语","成绩"};
	 private ArrayList<Fragment> fragments;

	/**
	 * 短信页（教师的信息查询换成按月查询的一页）
	 */
	protected Fragment firstFragment() {
		return new DuanxinFragment();
	}

	void initView(){
		
		// List order is page order: indexes 0 to 3 line up with the CONTENT positions and with the
		// type codes checked below.
		fragments = new ArrayList<Fragment>();
		fragments.add(firstFragment());
		fragments.add(new ZuoyeFragment());
		fragments.add(new PingyuFragment());
		fragments.add(new ChengjiFragment());
		
		TitleView titleView = (TitleView) findViewById(R.id.titleview);
		titleView.setTitle("信息查询");
		titleView.setLeftButton("", new TitleView.OnLeftButtonClickListener() {
			@Override
			public void onClick(View button) {
				finish();
			}
		});
		FragmentPagerAdapter adapter = new GoogleMusicAdapter(
				getSupportFragmentManager());  
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(adapter);
		TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(pager);
		
		
		// Each known code maps to one page index, for example "23" gives setCurrentItem(2), the
		// third page. Any other non-null value leaves the pager on its first page. This runs after
		// setAdapter, so the pager already knows its pages.
		if(type!=null){
			if("21".equals(type)){
				pager.setCurrentItem(0);
			}else if("22".equals(type)){
				pager.setCurrentItem(1);
			}else if("23".equals(type)){
				pager.setCurrentItem(2);
			}else if("24".equals(type)){
				pager.setCurrentItem(3);
			}
		}
	}
	
	
	
	
	
	class GoogleMusicAdapter extends FragmentPagerAdapter {
		public GoogleMusicAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public Fragment getItem(int position) {
			// Returns the prebuilt instance. FragmentPagerAdapter asks for it only when its
			// FragmentManager holds no fragment for that position yet.
			return fragments.get(position);
		}
		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the index in range even for a position past the array, for example
			// position 5 with 4 titles gives index 1.
			return CONTENT[position % CONTENT.length].toUpperCase();
		}
		@Override
		public int getCount() {
			return CONTENT.length;
		}
	}

}
