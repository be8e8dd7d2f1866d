/*
 * Lists recent conversations below one fixed "system message" header row. The list is reloaded
 * from the recent-chat database in every onResume, so returning from a chat shows fresh rows, and
 * the adapter reads the shared recentList field. The header occupies ListView position 0, so a row
 * click at position 0 opens the system messages and any other click subtracts one to index
 * recentList. Emoticon tags in each row's last message are drawn as image spans.
 */
package cn.m1204k.android.hdxxt.activity.chat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.m1204k.android.hdxxt.R;
import cn.m1204k.android.hdxxt.app.XxtApplication;
import cn.m1204k.android.hdxxt.beans.RecentBean;
import cn.m1204k.android.hdxxt.util.ImageUtil;
import cn.m1204k.android.hdxxt.view.TitleView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 对话列表
 */
public class RecentActivity extends Activity {
	// 需要截停的正则项
	public static final Pattern EMOTION_URL = Pattern.compile("\\[(\\S+?)\\]");

	private ListView listView;
	private Adapter adapter;

	/**
	 * Stays null from onCreate until the first onResume. getCount treats null as an empty list.
	 */
	private LinkedList<RecentBean> recentList;
	private XxtApplication app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recont);
		app = XxtApplication.getInstance();
		initView();
	}

	void initView() {
		TitleView mTitleView = (TitleView) findViewById(R.id.titleview);
		mTitleView.setTitle("消息");
		mTitleView.setLeftButton("", new TitleView.OnLeftButtonClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		listView = (ListView) findViewById(R.id.recont_list_listview);
		// The header must be added before setAdapter so the ListView counts it as position 0.
		listView.addHeaderView(getHeadView());
		adapter = new Adapter();
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long id) {
				// Position counts the header row, so 0 is always the system-message entry.
				if (position == 0) {
					Intent intent = new Intent(getApplicationContext(),
							SystemMessageActivity.class);
					startActivity(intent);
				} else {
					// Maps a ListView position to a recentList index. For example, position 3
					// becomes index 2.
					position = position - 1;
					RecentBean bean = recentList.get(position);
					Intent intent = new Intent(getApplicationContext(),
							ChatActivity.class);
					intent.putExtra("fromid", bean.getId());
					startActivity(intent);
				}

			}
		});
	}

	/**
	 * 将消息中的表情文本替换为表情图片
	 */
	private CharSequence convertNormalStringToSpannableString(
			String convertedString) {
		// Null text becomes an empty spannable with no spans.
		if (convertedString == null) {
			convertedString = "";
		}

		String hackTxt;
		// Text that starts with "[" and ends with "]" gets a trailing space, so there is a
		// character after the last tag. For example, "[smile]" becomes "[smile] ".
		if (convertedString.startsWith("[") && convertedString.endsWith("]")) {
			hackTxt = convertedString + " ";
		} else {
			hackTxt = convertedString;
		}
		SpannableString value = SpannableString.valueOf(hackTxt);

		// The pattern matches the shortest run of non-whitespace inside square brackets, so
		// "[a][b]" yields two tags.
		Matcher matcher = EMOTION_URL.matcher(value);
		while (matcher.find()) {
			String tag = matcher.group(0);
			int start = matcher.start();
			int end = matcher.end();

			// Only tags shorter than 8 characters, brackets included, are replaced. "[abcde]" (7)
			// qualifies, while "[abcdef]" (8) stays as text.
			if (end - start < 8) {
				if (XxtApplication.getInstance().getFaceMap()
						.containsKey(tag)) {

					// The face map's value is a drawable resource id, which is decoded into a
					// bitmap for the span.
					int face = XxtApplication.getInstance().getFaceMap()
							.get(tag);

					Bitmap bitmap = BitmapFactory.decodeResource(
							getApplicationContext().getResources(), face);
					// If decoding fails, the tag stays as plain text.
					if (bitmap != null) {
						ImageSpan span = new ImageSpan(
								getApplicationContext(), bitmap,
								ImageSpan.ALIGN_BASELINE);
						// The span covers the whole bracketed tag, so the tag text is hidden
						// behind the image.
						value.setSpan(span, start, end,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}

			}
		}
		return value;

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The list is replaced rather than merged, and the adapter is notified so the visible rows
		// match the database.
		recentList = app.getRecentDB().getRecentList();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Builds the header from the same row layout as the list rows, but with no ViewHolder tag. It
	 * is called once from initView, so the system-message text is set only when the activity is
	 * created.
	 */
	View getHeadView() {
		View convertView = getLayoutInflater().inflate(
				R.layout.recont_head_list_view, null, false);
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.head_img = (ImageView) convertView.findViewById(R.id.head);
		viewHolder.name_tv = (TextView) convertView.findViewById(R.id.name_tv);
		viewHolder.sign_tv = (TextView) convertView.findViewById(R.id.sign_tv);
		viewHolder.head_img.setImageResource(R.drawable.ic_launcher);
		viewHolder.name_tv.setText("系统消息");
		viewHolder.sign_tv.setText(app.getmSpUtil().getSystemMessage());
		return convertView;
	}

	class Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			return recentList != null ? recentList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are inflated only when no recycled view is offered. The holder is stored as the
			// tag so reused rows skip findViewById.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.recont_head_list_view, parent, false);
				ViewHolder viewHolder = new ViewHolder();
				viewHolder.head_img = (ImageView) convertView
						.findViewById(R.id.head);
				viewHolder.name_tv = (TextView) convertView
						.findViewById(R.id.name_tv);
				viewHolder.sign_tv = (TextView) convertView
						.findViewById(R.id.sign_tv);
				convertView.setTag(viewHolder);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			RecentBean bean = recentList.get(position);
			holder.name_tv.setText(bean.getName());
			// SPANNABLE buffer type keeps the emoticon ImageSpans from the converter.
			holder.sign_tv.setText(
					convertNormalStringToSpannableString(bean.getNewmsg()),
					TextView.BufferType.SPANNABLE);
			// The avatar loads asynchronously into the reused ImageView, using the big-head
			// display options.
			ImageLoader.getInstance().displayImage(bean.getPhoto(),
					holder.head_img, ImageUtil.getBigHeadOptions());
			return convertView;

		}

	}

	private class ViewHolder {
		public ImageView head_img;
		public TextView name_tv;
		public TextView sign_tv;
	}
}
