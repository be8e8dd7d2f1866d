/*
 * Shows a fixed menu of class space sections for albums, activities and updates, built from
 * groupArr by an inner adapter, and opens the matching screen when a row is tapped. The row
 * position is the only link between label, icon and target screen. So the order of groupArr, the
 * icon branches in getView and the switch in onItemClick must stay in step. No class id or other
 * extra is passed to the screens it opens.
 */
package cn.m1204k.android.hdxxt.activity.space;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.m1204k.android.hdxxt.R;
import cn.m1204k.android.hdxxt.app.XxtApplication;
import cn.m1204k.android.hdxxt.view.TitleView;

/***
 * 班级空间
 * 
 */
public class ClassSpaceListActivity extends Activity implements android.view.View.OnClickListener {

	XxtApplication app;
	LinearLayout boomLayout;
	private Adapter adapter;
	Dialog mDialog;
	ListView listView;
	/**
	 * getCount returns this array's length, so adding or removing a label changes the number of
	 * rows. The branches for position 3 below only matter once a fourth label exists.
	 */
	String[] groupArr = { "相册", "活动", "动态" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_space_list);
		app = XxtApplication.getInstance();
		initView();
	}

	void initView() {
		TitleView titleView = (TitleView) findViewById(R.id.titleview);
		titleView.setTitle("班级空间");
		titleView.setLeftButton("", new TitleView.OnLeftButtonClickListener() {

			@Override
			public void onClick(View button) {
				finish();
			}
		});
		boomLayout = (LinearLayout)findViewById(R.id.boom_layout);
		listView = (ListView) findViewById(R.id.teacher_list_listview);
		adapter = new Adapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// position is the row index from the adapter: 0 opens albums, 1 activities and 2
				// updates, in the same order as groupArr.
				switch (position) {
				case 0:
					Intent bxIntent = new Intent(ClassSpaceListActivity.this,
							SpaceAlbumActivity.class);
					startActivity(bxIntent);
					break;
				case 1:
					Intent hdIntent = new Intent(ClassSpaceListActivity.this, SpaceHuodongActivity.class);
					startActivity(hdIntent);
					break;
				case 2:
					Intent rzIntent = new Intent(ClassSpaceListActivity.this, SpaceDongtaiActivity.class);
					startActivity(rzIntent);
					break;
				case 3:
					Intent sdIntent = new Intent(ClassSpaceListActivity.this, SpaceSoundActivity.class);
					startActivity(sdIntent);
					break;
				default:
					break;
				}
			}
		});
	}

	class Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			return groupArr.length;
		}

		@Override
		public Object getItem(int position) {
			// The item is just the boxed position, not a label; code that needs the text must
			// index groupArr with it.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A row is inflated only when the list offers no recycled view. A recycled view
			// already carries its ViewHolder in its tag, which saves the findViewById lookups.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.space_list_view, parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView
						.findViewById(R.id.image);
				holder.name_tv = (TextView) convertView.findViewById(R.id.name_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Text and icon are set on every call, because a recycled row still shows the label
			// and icon of the row it last displayed.
			holder.name_tv.setText(groupArr[position]);
			if(position==0){
				holder.image.setImageResource(R.drawable.space_ico_1);
			}else if (position==1) {
				holder.image.setImageResource(R.drawable.space_ico_2);
			}else if (position==2) {
				holder.image.setImageResource(R.drawable.space_ico_3);
			}else if (position==3) {
				holder.image.setImageResource(R.drawable.space_ico_4);
			}
			return convertView;
		}

		/**
		 * Holds one row's child views so that getView can reach them through the tag without
		 * searching the layout again.
		 */
		private class ViewHolder {
			public ImageView image;
			public TextView name_tv;
		}
	}

	void startSendMsgActivity(String msgType) {
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		default:
			break;
		}
	}

}
