/*
 * Shows three activity-list pages in a swipeable pager, with a tab strip above it and a title bar
 * whose left button closes the screen. initView builds one fragment per tab and gives a
 * FragmentPagerAdapter to the ViewPager. It then binds the TabPageIndicator to that pager, so the
 * adapter must be set before setViewPager.
 */
package cn.m1204k.android.hdxxt.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.m1204k.android.hdxxt.R;
import cn.m1204k.android.hdxxt.activity.fragment.ActBenbanFragment;
import cn.m1204k.android.hdxxt.activity.fragment.ActBenxiaoFragment;
import cn.m1204k.android.hdxxt.activity.fragment.ActXitongFragment;
import cn.m1204k.android.hdxxt.view.TitleView;

import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;

/**
 * 活动：系统活动、本校活动、本班活动三页（getActList 的 type 0、1、2）
 */
public class ActListActivity extends FragmentActivity {

	/**
	 * Tab titles. Their count is the page count, so each entry needs a fragment at the same index
	 * in fragments, or getItem goes out of range.
	 */
	private static final String[] CONTENT = new String[] { "系统活动", "本校活动", "本班活动" };
	private ArrayList<Fragment> fragments;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_info);
		initView();
	}

	void initView() {
		// 与 CONTENT 的顺序一致
		fragments = new ArrayList<Fragment>();
		fragments.add(new ActXitongFragment());
		fragments.add(new ActBenxiaoFragment());
		fragments.add(new ActBenbanFragment());

		TitleView titleView = (TitleView) findViewById(R.id.titleview);
		titleView.setTitle("活动");
		titleView.setLeftButton("", new TitleView.OnLeftButtonClickListener() {
			@Override
			public void onClick(View button) {
				finish();
			}
		});
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new TabAdapter(getSupportFragmentManager()));
		TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(pager);
	}

	class TabAdapter extends FragmentPagerAdapter {
		public TabAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * Called only when the FragmentManager holds no fragment for this position yet, so a page
		 * built earlier is reused instead of being taken from the list again.
		 */
		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return CONTENT[position];
		}

		@Override
		public int getCount() {
			return CONTENT.length;
		}
	}
}
