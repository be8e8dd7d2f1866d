/*
 * Shows one contact's name, phone and photo taken from intent extras, above a fixed five-row
 * action list built from strArr. A tap on a row dials the number, opens StuSendMsgActivity with
 * one of three type codes, or opens ChatActivity with a RecentBean describing this contact. The
 * row position alone picks the action, so strArr and the switch must stay in the same order.
 */
package cn.m1204k.android.hdxxt.activity.stu;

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

public class StuInfoActivity extends Activity {

	TextView usernameTv;
	TextView telTv;
	ImageView headImg;

	ScrollView scrollView;
	ListView listView;

	ImageLoader imageLoader;

	String username;
	String tel;
	String userid;
	String photo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_student_info);

		// Extras not present in the intent come back as null.
		Intent intent = getIntent();
		username = intent.getStringExtra("username");
		tel = intent.getStringExtra("phone");
		userid = intent.getStringExtra("userid");
		photo = intent.getStringExtra("photo");

		imageLoader = ImageLoader.getInstance();

		initView();
	}

	void initView() {
		TitleView titleView = (TitleView) findViewById(R.id.titleview);
		titleView.setTitle("家长信息");
		titleView.setLeftButton("", new TitleView.OnLeftButtonClickListener() {
			@Override
			public void onClick(View button) {
				finish();
			}
		});

		usernameTv = (TextView) findViewById(R.id.username_tv);
		telTv = (TextView) findViewById(R.id.phone_tv);
		scrollView = (ScrollView) findViewById(R.id.scrollview);
		headImg = (ImageView) findViewById(R.id.head_img);

		listView = (ListView) findViewById(R.id.type_list);
		// The adapter field is declared further down; it is assigned here before the list uses it.
		adapter = new Adapter();
		listView.setAdapter(adapter);

		usernameTv.setText(username);
		telTv.setText(tel);
		imageLoader.displayImage(photo, headImg, ImageUtil.getStuHeadOptions());

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Positions follow strArr: 0 dials, 1 to 3 map to the three StuSendMsgActivity
				// codes, and 4 opens chat; reordering strArr without this switch sends taps to the
				// wrong action.
				switch (position) {
				case 0:
					// ACTION_DIAL only opens the dialer with the number filled in; the user still
					// has to place the call.
					Intent intent = new Intent(Intent.ACTION_DIAL,
							Uri.parse("tel:" + tel));
					startActivity(intent);
					break;
				case 1:
					startSendMsgActivity(StuSendMsgActivity.DUANXIN_CODE);
					break;
				case 2:
					startSendMsgActivity(StuSendMsgActivity.ZUOYE_CODE);
					break;
				case 3:
					startSendMsgActivity(StuSendMsgActivity.PINGYU_CODE);
					break;
				case 4:
					// The bean is filled in for the other party, with usertype 0, the current
					// user's id as myid and the current time, and is passed as a Serializable
					// under the key "recent".
					RecentBean recentBean = new RecentBean();
					recentBean.setId(userid);
					recentBean.setName(username);
					recentBean.setMobile(tel);
					recentBean.setPhoto(photo);
					recentBean.setUsertype(0);
					recentBean.setMyid(XxtApplication.getInstance().getUserid()
							+ "");
					recentBean.setTime(System.currentTimeMillis());

					Intent chatIntent = new Intent(getApplicationContext(),
							ChatActivity.class);
					Bundle mBundle = new Bundle();
					mBundle.putSerializable("recent", recentBean);
					chatIntent.putExtras(mBundle);
					startActivity(chatIntent);
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * Row labels; their count sets getCount, and each index is the position the click switch acts
	 * on.
	 */
	String[] strArr = new String[] { "电话", "短信", "作业", "评语", "即时通讯" };

	/**
	 * param is one of StuSendMsgActivity's type codes and is passed on under "type", together with
	 * this contact's id and name.
	 */
	void startSendMsgActivity(String param) {
		Intent mIntent = new Intent(this, StuSendMsgActivity.class);
		mIntent.putExtra("userid", userid);
		mIntent.putExtra("username", username);
		mIntent.putExtra("type", param);
		startActivity(mIntent);
	}

	private Adapter adapter;

	class Adapter extends BaseAdapter {
		@Override
		public int getCount() {
			return strArr.length;
		}

		@Override
		public Object getItem(int position) {

			// Returns the position itself, not the label; getName gives the label.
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
			// A recycled row reuses the holder stored in its tag, so findViewById runs only when a
			// row is first inflated.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.stu_info_list_view, parent, false);
				holder = new ViewHolder();
				holder.name_tv = (TextView) convertView
						.findViewById(R.id.name_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.name_tv.setText(strArr[position]);
			return convertView;
		}

		private class ViewHolder {
			public TextView name_tv;

		}
	}
}
