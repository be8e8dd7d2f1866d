/*
 * Shows a detail list for one category, with the category title taken from the launching intent's
 * "title" extra. The list is filled with 40 identical sample entries. Tapping an entry opens
 * ActWebView and passes that entry's title and url. The listener and the adapter both index the
 * same itemList, so list positions map directly to entries.
 */
package cn.m1204k.android.hdxxt.activity.edures;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.m1204k.android.hdxxt.R;
import cn.m1204k.android.hdxxt.activity.ActWebView;
import cn.m1204k.android.hdxxt.app.XxtApplication;
import cn.m1204k.android.hdxxt.view.TitleView;

import java.util.ArrayList;

/**
 * Description: 教育资源详列表
 */
public class EduCategoryXqListAct extends FragmentActivity {
	private XxtApplication app;
	private TitleView titleView;// 标题专用控件
	private ListView listview;
	private ArrayList<XqItemData> itemList;
	private ListItemAdp listapd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teacher_list);
		app = XxtApplication.getInstance();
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
		// If the launcher sent no "title" extra, this is null and the title bar is set with null.
		// EduGridViewFgmt supplies the extra.
		String title = getIntent().getStringExtra("title");
		titleView = (TitleView) findViewById(R.id.titleview);
		titleView.setTitle(title);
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

		// The list must exist before setItem adds to it and before the adapter counts it.
		itemList = new ArrayList<XqItemData>();
		setItem();
		listview = (ListView) findViewById(R.id.teacher_list_listview);
		// The click listener reads itemList by position. This works because the ListView has no
		// header rows, so position 0 is the first entry.
		listview.setOnItemClickListener(list_oicl);
		listapd = new ListItemAdp(this);
		listview.setAdapter(listapd);

	}

	/**
	 * 
	 * @Description: 填充固定的示例数据
	 */
	private void setItem() {
		// Adds 40 entries, each with the same fixed title and date string, so the list always has
		// 40 rows.
		for (int i = 0; i < 40; i++) {
			XqItemData itemdata = new XqItemData();
			itemdata.title = "数学竞赛";
			itemdata.date = "2014-11-22 10:21:30";
			itemList.add(itemdata);
		}
	}

	private AdapterView.OnItemClickListener list_oicl = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(EduCategoryXqListAct.this, ActWebView.class);
			intent.putExtra("title", itemList.get(position).title);
			// The url extra is read from the entry's url field; setItem gives it no value.
			intent.putExtra("url", itemList.get(position).url);
			startActivity(intent);
		}
	};

	class ListItemAdp extends BaseAdapter {
		private LayoutInflater layoutInflator;
		ViewHodler vh;

		public ListItemAdp(Context context) {
			this.layoutInflator = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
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
			// A view is inflated only when there is no recycled one. The holder is kept as the
			// view's tag so a reused view skips the lookups.
			if (convertView == null) {
				vh = new ViewHodler();
				convertView = layoutInflator.inflate(R.layout.list_item_eduresdyxq, null);
				vh.title = (TextView) convertView.findViewById(R.id.list_item_tv_xqtitle);
				vh.date = (TextView) convertView.findViewById(R.id.list_item_tv_xqdate);
				convertView.setTag(vh);
			}
			vh = (ViewHodler) convertView.getTag();
			vh.title.setText(itemList.get(position).title);
			vh.date.setText(itemList.get(position).date);
			return convertView;
		}

	}

	class ViewHodler {
		TextView title;
		TextView date;
	}

	/**
	 * Holds one row's data. The adapter shows only title and date, and the click listener also
	 * passes url.
	 */
	class XqItemData {
		String url;
		String title;
		String id;
		String date;
	}
}
