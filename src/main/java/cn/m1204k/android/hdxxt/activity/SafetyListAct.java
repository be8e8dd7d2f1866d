/*
 * Shows a fixed list of six sample swipe records and opens SafetyDetailAct for the logged-in user
 * when any row is tapped. initView builds the records with setData before attaching the adapter,
 * and the adapter reads them by position, labelling each row by its flag and showing its date
 * text. The refresh button has an empty handler.
 */
package cn.m1204k.android.hdxxt.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.m1204k.android.hdxxt.R;
import cn.m1204k.android.hdxxt.app.XxtApplication;
import cn.m1204k.android.hdxxt.beans.SafetyDate;
import cn.m1204k.android.hdxxt.util.SharePreferenceUtil;
import cn.m1204k.android.hdxxt.view.TitleView;

import java.util.ArrayList;

/**
 * 平安通刷卡列表
 * 
 */
public class SafetyListAct extends Activity {

	private ListView listview;
	private ArrayList<SafetyDate> safetlist;


	/**
	 * Preference store that supplies the user id and real name used in rows and in the detail
	 * intent.
	 */
	private SharePreferenceUtil mSpUtile;
	private XxtApplication app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teacher_list);
		initView();
	}

	private void initView() {
		app = XxtApplication.getInstance();
		mSpUtile = app.getmSpUtil();
		TitleView titleView = (TitleView) findViewById(R.id.titleview);
		titleView.setTitle("平安通学生列表");
		titleView.setRightIco(R.drawable.nav_refresh_button);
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

		safetlist = new ArrayList<SafetyDate>();
		setData();
		listview = (ListView) findViewById(R.id.teacher_list_listview);
		listAdp = new ListItemAdp(this);
		listview.setAdapter(listAdp);
		listview.setOnItemClickListener(list_oicl);
	}

	private void setData() {
		// Even indices get flag 0 and the later time; odd indices keep flag 1 and the earlier
		// time, so the rows alternate from the first row on.
		for (int i = 0; i < 6; i++) {
			SafetyDate sfd = new SafetyDate();
			sfd.setDate("2014-11-07 08:00:00");
			sfd.setFlag(1);
			if (i % 2 == 0) {
				sfd.setDate("2014-11-07 18:00:00");
				sfd.setFlag(0);
			}
			sfd.setResid(i + "");
			safetlist.add(sfd);
		}
	}

	private AdapterView.OnItemClickListener list_oicl = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The tapped position is not used, so every row opens the same user's details.
			Intent safetyIt = new Intent(SafetyListAct.this,SafetyDetailAct.class);
			// Appending an empty string makes the extra a non-null string, which SafetyDetailAct
			// needs or it closes at once.
			safetyIt.putExtra("userid", mSpUtile.getUserid()+"");
			safetyIt.putExtra("username", mSpUtile.getRealname()+"");
			startActivity(safetyIt);
		}
	};

	private ListItemAdp listAdp;

	class ListItemAdp extends BaseAdapter {
		private LayoutInflater layoutInflator;
		ViewHodler vh;

		public ListItemAdp(Context c) {
			layoutInflator = LayoutInflater.from(c);
		}

		@Override
		public int getCount() {
			int size = 0;
			// The count follows safetlist directly, which setData filled before the adapter was
			// attached.
			if (null != safetlist) {
				size = safetlist.size();
			}
			return size;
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

			if (null == convertView) {
				vh = new ViewHodler();
				convertView = layoutInflator.inflate(
						R.layout.list_item_safexq, null);
				vh.title = (TextView) convertView
						.findViewById(R.id.list_item_tv_xqtitle);
				vh.date = (TextView) convertView
						.findViewById(R.id.list_item_tv_xqdate);

				convertView.setTag(vh);
			}
			vh = (ViewHodler) convertView.getTag();
			// Flag 0 reads as a sign-out, 1 as a sign-in and 2 as uncertain; any other flag keeps
			// a reused row's old title.
			if (safetlist.get(position).getFlag() == 0) {
				vh.title.setText(mSpUtile.getRealname() + "签退");
			} else if (safetlist.get(position).getFlag() == 1) {
				vh.title.setText(mSpUtile.getRealname() + "签到");
			} else if (safetlist.get(position).getFlag() == 2) {
				vh.title.setText(mSpUtile.getRealname() + "不确定");
			}
			vh.date.setText(safetlist.get(position).getDate());

			return convertView;
		}

	}

	/**
	 * Caches a row's title and date views in the row's tag so reused rows skip findViewById.
	 */
	class ViewHodler {
		TextView title;
		TextView date;
	}
}
