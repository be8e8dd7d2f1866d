/*
 * Shows a list of group-messaging targets and opens the screen that matches the tapped row, then
 * finishes itself. onCreate fills groupArr from the stored user level before initView builds the
 * list, because the inner Adapter reads groupArr for both the row count and the row labels. Level
 * 0 gets four rows and any other level gets two. The item-click handler reads the same level
 * again, so each row position maps to the screen its label names.
 */
package cn.m1204k.android.hdxxt.activity.stu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.m1204k.android.hdxxt.R;
import cn.m1204k.android.hdxxt.activity.teach.TeachSendMsgAllActivity;
import cn.m1204k.android.hdxxt.app.XxtApplication;
import cn.m1204k.android.hdxxt.view.TitleView;
import cn.m1204k.android.hdxxt.view.TitleView.OnLeftButtonClickListener;

public class StuSelectGroupActivity extends Activity implements
		OnClickListener {

	/**
	 * Row labels, set once in onCreate and read by Adapter, so they must be assigned before
	 * initView attaches the adapter.
	 */
	String[] groupArr;

	ListView listView;

	private Adapter adapter;
	Dialog mDialog;

	LinearLayout boomLayout;

	XxtApplication app ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stu_select_group);
		app = XxtApplication.getInstance();
		
		// Level 0 gets department, grade, class and all-teacher rows. Other levels get only the
		// class and all-teacher rows, so for them those two rows sit at positions 0 and 1 instead
		// of 2 and 3.
		if(app.getmSpUtil().getUserlevel() == 0){ //校级用户
			groupArr = new String[] { "按部系群发", "按年级群发", "按班级群发", "全校教师群发" };
		}else{
			groupArr = new String[] { "按班级群发", "全校教师群发" };
		}

		initView();
	}

	void initView() {
		TitleView titleView = (TitleView) findViewById(R.id.titleview);
		titleView.setTitle("消息群发");
		titleView.setLeftButton("", new OnLeftButtonClickListener() {

			@Override
			public void onClick(View button) {
				finish();
			}
		});

		boomLayout = (LinearLayout) findViewById(R.id.boom_layout);
		listView = (ListView) findViewById(R.id.teacher_list_listview);

		adapter = new Adapter();
		listView.setAdapter(adapter);

		listView
				.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// A position means different things per level. For level 0, row 1 opens
						// the grade screen; for any other level, row 1 is the all-teacher row and
						// opens TeachSendMsgAllActivity. Each branch finishes this activity after
						// starting the next one, so Back does not return to this list.
						switch (position) {
						case 0:
							if (app.getmSpUtil().getUserlevel() == 0) { // 校级用户
								Intent bxIntent = new Intent(
										StuSelectGroupActivity.this,
										StuSelectByBuxiActivity.class);
								startActivity(bxIntent);
								finish();
							} else {
								Intent bjIntent = new Intent(
										StuSelectGroupActivity.this,
										StuSelectByBanjiActivity.class);
								startActivity(bjIntent);
								finish();
							}
							break;
						case 1:
							if (app.getmSpUtil().getUserlevel() == 0) { // 校级用户
								Intent njIntent = new Intent(
										StuSelectGroupActivity.this,
										StuSelectByNianjiActivity.class);
								startActivity(njIntent);
								finish();
							} else {
								Intent qxjsIntent = new Intent(
										StuSelectGroupActivity.this,
										TeachSendMsgAllActivity.class);
								startActivity(qxjsIntent);
								finish();
							}
							break;
						// Only level 0 has rows 2 and 3, so for other levels these cases do
						// nothing, matching their two-row list.
						case 2:
							if (app.getmSpUtil().getUserlevel() == 0) {
								Intent bjIntent = new Intent(
										StuSelectGroupActivity.this,
										StuSelectByBanjiActivity.class);
								startActivity(bjIntent);
								finish();
							}
							break;
						case 3:
							if (app.getmSpUtil().getUserlevel() == 0) {
								Intent qxjsIntent = new Intent(
										StuSelectGroupActivity.this,
										TeachSendMsgAllActivity.class);
								startActivity(qxjsIntent);
								finish();
							}
							break;
						default:
							break;
						}

					}

				});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		
		default:
			break;
		}

	}

	void startSendMsgActivity(String msgType) {

	}

	class Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The row count follows groupArr: 4 rows for level 0 and 2 for any other level.
			return groupArr.length;
		}

		@Override
		public Object getItem(int position) {

			// The item is the position itself; the click handler works only from the position.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			View view = convertView;

			ViewHolder holder;
			// A null convertView means a fresh row, so the layout is inflated and its TextView is
			// cached in a ViewHolder tag. Recycled rows reuse the tag, so findViewById runs once
			// per row view.
			if (convertView == null) {
				view = getLayoutInflater().inflate(R.layout.class_list_view,
						parent, false);
				holder = new ViewHolder();
				holder.name_tv = (TextView) view.findViewById(R.id.name_tv);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			holder.name_tv.setText(groupArr[position]);

			return view;
		}

		private class ViewHolder {
			public TextView name_tv;
		}
	}
}
