package cn.m1204k.android.hdxxt.activity.teach;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.m1204k.android.hdxxt.R;
import cn.m1204k.android.hdxxt.activity.fragment.ChengjiFragment;
import cn.m1204k.android.hdxxt.activity.fragment.HistoryDuanxinFragment;
import cn.m1204k.android.hdxxt.activity.fragment.PingyuFragment;
import cn.m1204k.android.hdxxt.activity.fragment.ZuoyeFragment;
import cn.m1204k.android.hdxxt.view.TitleView;

import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;

/**
 * 教师的信息查询：短信（按月查询，默认本月，可选之前的月份）、作业、评语、成绩；
 * 推送的 type（"21"～"24"）决定打开哪一页
 */
public class TeachSearchInfoActivity extends FragmentActivity {
	String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_info);
		type = getIntent().getStringExtra("type");
		initView();
	}

	private static final String[] CONTENT = new String[] { "短信", "作业", "评语", "成绩" };
	private ArrayList<Fragment> fragments;

	void initView() {
		// 与 CONTENT 的顺序一致
		fragments = new ArrayList<Fragment>();
		fragments.add(new HistoryDuanxinFragment());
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
		FragmentPagerAdapter adapter = new TabAdapter(getSupportFragmentManager());
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(adapter);
		TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(pager);

		// "21"～"24" 依次打开第 0～3 页，其他值停在第 0 页
		if (type != null) {
			if ("21".equals(type)) {
				pager.setCurrentItem(0);
			} else if ("22".equals(type)) {
				pager.setCurrentItem(1);
			} else if ("23".equals(type)) {
				pager.setCurrentItem(2);
			} else if ("24".equals(type)) {
				pager.setCurrentItem(3);
			}
		}
	}

	class TabAdapter extends FragmentPagerAdapter {
		public TabAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return CONTENT[position % CONTENT.length];
		}

		@Override
		public int getCount() {
			return CONTENT.length;
		}
	}
}
