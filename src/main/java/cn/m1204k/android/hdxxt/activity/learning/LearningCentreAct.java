/*
 * Shows the learning-centre home screen as a grid of five fixed entries, each an icon and a title.
 * setItemList fills itemList before the adapter is attached, and ItemAdp reads that same list for
 * both its count and its cells. Recycled cells keep their child views in a ViewHodler stored as
 * the view tag. Tapping positions 0–3 opens LearningNextAct with the position as "type" and the
 * entry's title, while position 4 opens LearnDownedListAct.
 */
package cn.m1204k.android.hdxxt.activity.learning;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.m1204k.android.hdxxt.R;
import cn.m1204k.android.hdxxt.beans.ItemData;
import cn.m1204k.android.hdxxt.view.TitleView;

import java.util.ArrayList;

/**
 * 学习园地主页面
 */
public class LearningCentreAct extends FragmentActivity {
	/************* 组件****************************************************************/
	private TitleView titleView;
	private ItemAdp itemAdp;
	private ArrayList<ItemData> itemList;
	private GridView gridView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.act_resmarket);
		initView();
	}

	/*********************************************************************************/
	/** 初始化界面 */
	private void initView() {
		titleView = (TitleView) this.findViewById(R.id.titleview);
		titleView.setTitle("学习园地");
		titleView.setRightIco(R.drawable.nav_setting_button);
		titleView.setLeftButton("", new TitleView.OnLeftButtonClickListener() {
			@Override
			public void onClick(View button) {
				LearningCentreAct.this.finish();
			}
		});
		// The list must exist before setItemList fills it and before the adapter's getCount reads
		// it.
		itemList = new ArrayList<ItemData>();
		itemAdp = new ItemAdp(LearningCentreAct.this);
		gridView = (GridView) findViewById(R.id.resmarket_gridView);
		// Filled before setAdapter, so the grid's first layout already sees all five entries.
		setItemList();
		gridView.setAdapter(itemAdp);
		gridView.setOnItemClickListener(gv_oicl);
	}

	/**
	 * 设置Item数据
	 */
	private void setItemList() {

		// The order of additions fixes each entry's grid position, and the click listener's switch
		// relies on it: indexes 0–3 are practice sections and index 4 must be the downloaded
		// entry.
		ItemData item = new ItemData();
		item.title = "名校题库";
		item.resid = R.drawable.ic_question_bankl;
		itemList.add(item);
		item = new ItemData();
		item.title = "每周一练";
		item.resid = R.drawable.ic_week_practice;
		itemList.add(item);
		item = new ItemData();
		item.title = "一天一练";
		item.resid = R.drawable.ic_day_practice;
		itemList.add(item);
		item = new ItemData();
		item.title = "自主学习";
		item.resid = R.drawable.ic_auto_learn;
		itemList.add(item);
		item = new ItemData();
		item.title = "已下载";
		item.resid = R.drawable.ic_local_disk;
		itemList.add(item);
	}

	/**
	 * A field initializer runs before onCreate, so the listener already exists when initView
	 * attaches it.
	 */
	private AdapterView.OnItemClickListener gv_oicl = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			switch (position) {
			case 0:
			case 1:
			case 2:
			case 3:
				// The position doubles as the "type" extra, and LearningNextAct uses it as an
				// index into its four backgrounds; for example, tapping "每周一练" sends type 1 with
				// that title.
				Intent intent = new Intent(LearningCentreAct.this, LearningNextAct.class);
				intent.putExtra("type", position);
				intent.putExtra("title", itemList.get(position).title);
				startActivity(intent);
				break;
			case 4:
				// This entry sends no extras.
				intent = new Intent(LearningCentreAct.this, LearnDownedListAct.class);
				startActivity(intent);
				break;
			}

		}
	};

	/**
	 * Item适配器
	 */
	class ItemAdp extends BaseAdapter {
		private LayoutInflater layoutInflator;

		public ItemAdp(Context context) {
			layoutInflator = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// getItem and getItemId return placeholders, so anything that needs an entry must read
			// itemList by position instead.
			return itemList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHodler vh;
			// Inflate only when there is no recycled view, and keep the looked-up children in the
			// tag so later calls skip findViewById.
			if (convertView == null) {
				vh = new ViewHodler();
				convertView = layoutInflator.inflate(R.layout.gv_item_resmarket, null);
				vh.icon = (ImageView) convertView.findViewById(R.id.gv_item_ImgV);
				vh.title = (TextView) convertView.findViewById(R.id.gv_item_tv_title);
				convertView.setTag(vh);
			}
			// The holder is reread from the tag for both fresh and recycled cells, and both fields
			// are reset on every call because a recycled cell may still show another entry.
			vh = (ViewHodler) convertView.getTag();
			vh.icon.setImageResource(itemList.get(position).resid);
			vh.title.setText(itemList.get(position).title);
			return convertView;
		}
	}

	class ViewHodler {
		ImageView icon;
		TextView title;
	}
}
