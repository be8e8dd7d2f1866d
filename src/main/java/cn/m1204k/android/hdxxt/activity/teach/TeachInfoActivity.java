/*
 * Shows one teacher's contact card from intent extras: name, phone, id, photo URL, user type and
 * push ids. The photo is loaded with the shared ImageLoader. A fixed three-row list built from
 * strArr offers the actions, and the tapped position picks one: dial the phone, open
 * TeachSendMsgActivity for this teacher, or start an instant chat. The chat row builds a
 * RecentBean from the extras and passes it to ChatActivity.
 */
package cn.m1204k.android.hdxxt.activity.teach;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.m1204k.android.hdxxt.R;
import cn.m1204k.android.hdxxt.activity.chat.ChatActivity;
import cn.m1204k.android.hdxxt.app.XxtApplication;
import cn.m1204k.android.hdxxt.beans.RecentBean;
import cn.m1204k.android.hdxxt.util.ImageUtil;
import cn.m1204k.android.hdxxt.view.TitleView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class TeachInfoActivity extends Activity {

	String username;
	String tel;
	String userid;
	String photo;
	int usertype;// 沟通双方的角色 1-老师
	String baidu_userid, baidu_channelid;

	TextView usernameTv;
	TextView telTv;

	ListView listView;
	ImageView headImg;
	ImageLoader imageLoader;
	private Adapter adapter;
	ScrollView scrollView;
	/**
	 * The row order here must match the switch positions 0 to 2 in the item-click handler.
	 */
	String[] strArr = new String[] { "电话", "短信", "即时通讯" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teach_info);
		Intent intent = getIntent();
		username = intent.getStringExtra("username");
		tel = intent.getStringExtra("phone");
		userid = intent.getStringExtra("userid");
		photo = intent.getStringExtra("photo");
		// Falls back to 0 when the extra is absent.
		usertype = intent.getIntExtra("usertype", 0);
		baidu_userid = intent.getStringExtra("baidu_userid");
		baidu_channelid = intent.getStringExtra("baidu_channelid");
		// Fetched before initView, which immediately calls displayImage with it.
		imageLoader = ImageLoader.getInstance();
		initView();
	}

	void initView() {
		TitleView titleView = (TitleView) findViewById(R.id.titleview);
		titleView.setTitle("教师信息");
		titleView.setLeftButton("", new TitleView.OnLeftButtonClickListener() {

			@Override
			public void onClick(View button) {
				finish();
			}
		});
		usernameTv = (TextView) findViewById(R.id.username_tv);
		telTv = (TextView) findViewById(R.id.phone_tv);
		scrollView = (ScrollView) findViewById(R.id.scrollview);

		listView = (ListView) findViewById(R.id.type_list);
		headImg = (ImageView) findViewById(R.id.head_img);
		imageLoader.displayImage(photo, headImg, ImageUtil.getHeadOptions());
		adapter = new Adapter();
		listView.setAdapter(adapter);
		usernameTv.setText(username);
		telTv.setText(tel);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// The position equals the index into strArr, since the adapter adds no extra rows.
				switch (position) {
				case 0:
					Intent intent = new Intent(Intent.ACTION_DIAL,
							Uri.parse("tel:" + tel));
					startActivity(intent);
					break;
				case 1:
					startSendMsgActivity();
					break;
				case 2:
					// 即时通讯
					RecentBean recentBean = new RecentBean();
					recentBean.setId(userid);
					recentBean.setName(username);
					recentBean.setMobile(tel);
					recentBean.setPhoto(photo);
					recentBean.setUsertype(1);
					recentBean.setBaidu_channelid(baidu_channelid);
					recentBean.setBaidu_userid(baidu_userid);
					recentBean.setUsertype(usertype);
					recentBean.setMyid(XxtApplication.getInstance().getUserid()
							+ "");
					recentBean.setTime(System.currentTimeMillis());
					Intent chatIntent = new Intent(getApplicationContext(),
							ChatActivity.class);
					Bundle mBundle = new Bundle();
					// putSerializable needs RecentBean to be Serializable; ChatActivity reads the
					// bean back under the key "recent".
					mBundle.putSerializable("recent", recentBean);
					chatIntent.putExtras(mBundle);
					startActivity(chatIntent);
				}
			}
		});
	}

	/**
	 * Passes only the teacher's id and name; the phone number is not forwarded.
	 */
	void startSendMsgActivity() {
		Intent intent = new Intent(TeachInfoActivity.this,
				TeachSendMsgActivity.class);
		intent.putExtra("userid", userid);
		intent.putExtra("username", username);
		startActivity(intent);
	}

	/**
	 * The row count is always strArr.length, which is three.
	 */
	class Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			return strArr.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		public String getName(int position) {
			return strArr[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			View view;
			// Rows are recycled, with the ViewHolder kept in the view tag.
			if (convertView == null) {
				view = getLayoutInflater().inflate(R.layout.stu_info_list_view,
						parent, false);
				holder = new ViewHolder();
				holder.name_tv = (TextView) view.findViewById(R.id.name_tv);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}

			holder.name_tv.setText(strArr[position]);

			return view;
		}

		private class ViewHolder {
			public TextView name_tv;

		}
	}
}
