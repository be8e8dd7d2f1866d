/*
 * Shows the subscribed news columns from the local cache as a pager of grids, ending with an extra
 * add item. initView creates the adapter once. Each onResume calls setItem, which rebuilds
 * itemList from getItemData, appends the add item and notifies the adapter, and all pages are then
 * rebuilt from the new list.
 */
package cn.m1204k.android.hdxxt.activity.edures;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.m1204k.android.hdxxt.R;
import cn.m1204k.android.hdxxt.activity.fragment.EduGridViewFgmt;
import cn.m1204k.android.hdxxt.app.XxtApplication;
import cn.m1204k.android.hdxxt.beans.ItemData;
import cn.m1204k.android.hdxxt.view.TitleView;

import java.util.ArrayList;

/**
 * Description: 教育资讯：已订阅的栏目分页显示（每页 6 项，EduGridViewFgmt），末项为“添加”（打开订阅列表）
 */
public class EduResAct extends FragmentActivity {
	private XxtApplication app;
	private TitleView titleView;// 标题专用控件
	private ViewPager viewPager;
	private PageAdp pageAdp;
	/** 各页显示的栏目：已订阅的栏目，末项 islast 为“添加” */
	public ArrayList<ItemData> itemList = new ArrayList<ItemData>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_edures);
		app = XxtApplication.getInstance();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 从订阅列表回来时显示新订阅的栏目
		setItem();
	}

	private void initView() {
		titleView = (TitleView) findViewById(R.id.titleview);
		titleView.setTitle("教育资讯");
		titleView.setLeftButton("", new TitleView.OnLeftButtonClickListener() {

			@Override
			public void onClick(View button) {
				finish();
			}
		});

		viewPager = (ViewPager) findViewById(R.id.edures_viewpager);
		pageAdp = new PageAdp();
		viewPager.setAdapter(pageAdp);
	}

	/**
	 * 
	 * @Description: 从数据库读取已订阅的栏目，加上“添加”项，重建各页
	 */
	public void setItem() {
		// Requires pageAdp to exist, which holds because onCreate runs initView before the first
		// onResume.
		itemList.clear();
		for (ItemData item : app.getDataCacheDB().getItemData()) {
			// Only columns flagged isselected are kept, in the order the cache returns them.
			if (item.isselected) {
				itemList.add(item);
			}
		}
		ItemData add = new ItemData();
		add.title = "添加";
		add.resid = R.drawable.edu_item_add;
		add.islast = true;
		itemList.add(add);
		pageAdp.notifyDataSetChanged();
	}

	/**
	 * 每页 6 项
	 */
	class PageAdp extends FragmentStatePagerAdapter {

		public PageAdp() {
			super(getSupportFragmentManager());
		}

		@Override
		public Fragment getItem(int position) {
			return EduGridViewFgmt.newInstance(position, itemList.size(), EduResAct.this);
		}

		@Override
		public int getCount() {
			// Rounds up to whole pages of six, and the add item makes the count at least 1. For
			// example, 6 subscribed columns plus the add item make 7 items, and (7+5)/6 = 2 pages.
			return (itemList.size() + 5) / 6;
		}

		@Override
		public int getItemPosition(Object object) {
			// 栏目变了各页都重建
			return PagerAdapter.POSITION_NONE;
		}
	}
}
