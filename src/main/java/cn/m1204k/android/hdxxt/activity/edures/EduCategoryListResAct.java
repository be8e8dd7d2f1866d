/*
 * Shows a list of subscribable categories and lets the user subscribe to them. Items are read from
 * the app's data cache database; on the first run, when it is empty, the database is seeded from a
 * string array paired with a fixed icon list. Each row shows a title and an icon. Unselected rows
 * show an add button that marks the item selected, stamps it with the current time, writes it back
 * to the database and refreshes the list. onCreate must set the layout and obtain app before
 * initView, because initView finds views by id and setItem reads the database through app.
 */
package cn.m1204k.android.hdxxt.activity.edures;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.m1204k.android.hdxxt.R;
import cn.m1204k.android.hdxxt.app.XxtApplication;
import cn.m1204k.android.hdxxt.beans.ItemData;
import cn.m1204k.android.hdxxt.view.TitleView;

import java.util.ArrayList;

/**
 * Description: 自选 列表
 */
public class EduCategoryListResAct extends FragmentActivity {
	private XxtApplication app;
	private TitleView titleView;// 标题专用控件
	private ListView listview;
	private ArrayList<ItemData> itemList;
	private ListItemAdp listapd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teacher_list);
		app = XxtApplication.getInstance();
		// Runs only after setContentView, since initView looks up views in that layout.
		initView();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initView() {
		titleView = (TitleView) findViewById(R.id.titleview);
		titleView.setTitle("教育资讯订阅");
		titleView.setLeftButton("", new TitleView.OnLeftButtonClickListener() {

			@Override
			public void onClick(View button) {
				finish();
			}
		});
		titleView.setRightButton("", new TitleView.OnRightButtonClickListener() {

			@Override
			public void onClick(View button) {
			}
		});

		// setItem replaces this empty list with the database result, so the adapter must be
		// created after it runs.
		itemList = new ArrayList<ItemData>();
		setItem();
		listview = (ListView) findViewById(R.id.teacher_list_listview);
		listapd = new ListItemAdp(this);
		listview.setAdapter(listapd);

	}

	/**
	 * 
	 * @Description: 从数据库读取数据，为空时从xml获取title与resid数据并存入数据库
	 */
	private void setItem() {
		// The list now comes from the database; the empty list from initView is discarded.
		itemList = app.getDataCacheDB().getItemData();
		if (itemList.size() == 0) {
			String[] itemtitle = getResources().getStringArray(R.array.itemdata);
			// Icons pair with titles by index, so the string array must have at most as many
			// entries as this array holds, or resids[i] throws ArrayIndexOutOfBoundsException.
			int resids[] = new int[] { R.drawable.home_icon_yexd, R.drawable.home_icon_mzdj, R.drawable.home_icon_yezj,
					R.drawable.home_icon_zthd, R.drawable.home_icon_xqjy, R.drawable.home_icon_jjys,
					R.drawable.home_icon_wmyq, R.drawable.home_icon_xxjy, R.drawable.home_icon_czjy,
					R.drawable.home_icon_gzjy, R.drawable.home_icon_jzdg, R.drawable.home_icon_cyzn };
			for (int i = 0; i < itemtitle.length; i++) {
				ItemData itemdata = new ItemData();
				itemdata.title = itemtitle[i];
				itemdata.resid = resids[i];
				itemdata.isselected = false;
				itemList.add(itemdata);
			}
			// Saving the seeded items means later visits take the database branch and keep each
			// item's selected flag.
			app.getDataCacheDB().insertItemDatas(itemList);
		}
	}

	class ListItemAdp extends BaseAdapter {
		private LayoutInflater layoutInflator;
		ViewHodler vh;

		public ListItemAdp(Context context) {
			this.layoutInflator = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// The count follows itemList, so any change to the list shows after
			// notifyDataSetChanged.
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			final int pos = position;
			// A view is inflated only when there is no recycled one; the holder stored as its tag
			// saves repeating the findViewById lookups when the view is reused.
			if (convertView == null) {
				vh = new ViewHodler();
				convertView = layoutInflator.inflate(R.layout.list_item_eduresdy, null);
				vh.title = (TextView) convertView.findViewById(R.id.list_item_tv_title);
				vh.rimg = (ImageView) convertView.findViewById(R.id.list_item_ImgV);
				vh.btn_add = (Button) convertView.findViewById(R.id.list_btn_add);
				vh.imgv = (ImageView) convertView.findViewById(R.id.list_img_added);
				convertView.setTag(vh);
			}
			vh = (ViewHodler) convertView.getTag();
			vh.title.setText(itemList.get(position).title);
			vh.rimg.setImageResource(itemList.get(position).resid);
			// A selected item shows the added marker instead of the button, so it can be added
			// only once from this screen.
			if (itemList.get(position).isselected == true) {
				vh.btn_add.setVisibility(View.GONE);
				vh.imgv.setVisibility(View.VISIBLE);
			} else {
				vh.btn_add.setVisibility(View.VISIBLE);
				vh.imgv.setVisibility(View.GONE);
				// The listener is set only on unselected rows, and pos fixes which item this row
				// was bound to when it was created.
				vh.btn_add.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The in-memory item is updated before it is written to the database, so
						// the saved record carries the new flag and date.
						itemList.get(pos).isselected = true;
						itemList.get(pos).date = System.currentTimeMillis();
						vh.btn_add.setVisibility(View.GONE);
						vh.imgv.setVisibility(View.VISIBLE);
						app.getDataCacheDB().upDataItemData(itemList.get(pos));// 更新数据库
						// Rebinding every visible row makes it pick up the new selected state
						// through the branch above.
						notifyDataSetChanged();
					}
				});
			}

			return convertView;
		}

	}

	class ViewHodler {
		Button btn_add;
		ImageView imgv;
		TextView title;
		ImageView rimg;
	}
}
