/*
 * Runs a one-to-one chat screen: it finds the other party, shows the stored conversation as
 * bubbles, sends new messages and refreshes when pushed messages arrive. The other party comes
 * from the "recent" extra, else from RecentDB by "fromid", else from a new RecentBean that holds
 * only that id. Every refresh goes through loadMessages, which reloads msgList from MessageDB.
 * Sending saves the message locally first and then calls the server. Pushed messages reach
 * onMessage only while the screen is registered, between onResume and onPause.
 */
package cn.m1204k.android.hdxxt.activity.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.m1204k.android.hdxxt.R;
import cn.m1204k.android.hdxxt.app.XxtApplication;
import cn.m1204k.android.hdxxt.beans.MsgBean;
import cn.m1204k.android.hdxxt.beans.RecentBean;
import cn.m1204k.android.hdxxt.http.URLManage;
import cn.m1204k.android.hdxxt.push.PushMessageReceiver;
import cn.m1204k.android.hdxxt.util.HttpUtil;
import cn.m1204k.android.hdxxt.util.ImageUtil;
import cn.m1204k.android.hdxxt.util.MUtil;
import cn.m1204k.android.hdxxt.view.TitleView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;

import org.json.JSONObject;

/**
 * 一对一聊天。对话保存在 MessageDB（消息）和 RecentDB（对话列表）中。
 * 启动：对话列表、聊天通知传 "fromid"（对方id，对方信息取自 RecentDB）；教师、家长信息页传 Bundle "recent"（RecentBean）。
 * 收到的消息由 PushMessageReceiver 保存后经 EventHandler.onMessage 送到本界面；图片消息点击后用 ImgShowActivity 查看。
 * 发出的消息先保存在本地，再交服务器推送给对方。
 */
public class ChatActivity extends Activity implements
		PushMessageReceiver.EventHandler {

	private ListView listView;
	private EditText msg_et;
	private Adapter adapter;
	/**
	 * Replaced, not modified, by loadMessages; the adapter and the click listener read this field
	 * on each call, so they see the latest list.
	 */
	private LinkedList<MsgBean> msgList = new LinkedList<MsgBean>();
	/** 对方 */
	private RecentBean recentBean;
	private XxtApplication app;
	/**
	 * The logged-in user's id as a string, compared with each message's fromid to decide which
	 * side a bubble goes on.
	 */
	private String myid;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		app = XxtApplication.getInstance();
		myid = app.getUserid() + "";
		recentBean = (RecentBean) getIntent().getSerializableExtra("recent");
		// The Bundle extra wins; fromid is looked up only when no RecentBean was passed.
		if (recentBean == null) {
			String fromid = getIntent().getStringExtra("fromid");
			recentBean = app.getRecentDB().getRecent(fromid);
			// With no stored conversation, a bean with just the id is used, so its other fields
			// keep whatever RecentBean starts with.
			if (recentBean == null) {
				recentBean = new RecentBean();
				recentBean.setId(fromid);
			}
		}
		initView();
	}

	void initView() {
		TitleView titleView = (TitleView) findViewById(R.id.titleview);
		titleView.setTitle(recentBean.getName());
		titleView.setLeftButton("", new TitleView.OnLeftButtonClickListener() {
			@Override
			public void onClick(View button) {
				finish();
			}
		});
		listView = (ListView) findViewById(R.id.chat_listview);
		adapter = new Adapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				MsgBean msg = msgList.get(position);
				// 图片消息：查看大图
				if (msg.getType() == 2) {
					Intent intent = new Intent(ChatActivity.this, ImgShowActivity.class);
					intent.putExtra("imgUrl", msg.getContent());
					startActivity(intent);
				}
			}
		});
		msg_et = (EditText) findViewById(R.id.msg_et);
		Button send_bt = (Button) findViewById(R.id.send_bt);
		send_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMsg();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 界面在前台时，新消息由本界面显示，不再发通知
		PushMessageReceiver.ehList.add(this);
		// Reloads on every return to the screen, so messages saved while it was paused show up.
		loadMessages();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Unregistering here stops onMessage calls while another screen is in front.
		PushMessageReceiver.ehList.remove(this);
	}

	/**
	 * 从 MessageDB 读出与对方的全部消息，显示到最后一条，并标为已读
	 */
	void loadMessages() {
		msgList = app.getMessageDB().getMessageList(recentBean.getId());
		adapter.notifyDataSetChanged();
		// Jumps to the last row, e.g. 5 messages select index 4; with no messages it selects 0.
		listView.setSelection(msgList.size() > 0 ? msgList.size() - 1 : 0);
		// Marks the conversation read each time it is shown, including after a send or a pushed
		// message.
		app.getMessageDB().clearNewCount(recentBean.getId());
	}

	void sendMsg() {
		String content = msg_et.getText().toString();
		// Whitespace-only input counts as empty; other input is sent untrimmed.
		if (content.trim().length() == 0) {
			Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
			return;
		}
		long time = System.currentTimeMillis();
		// The send time in milliseconds doubles as msgid, the type is fixed at 1 here, and this
		// user is the sender, with the logged-in account's name and type.
		MsgBean msg = new MsgBean(time + "", myid, recentBean.getId(), 1,
				content, time, 0, myid, app.getmSpUtil().getRealname(),
				app.getUsertype());
		// 存消息，更新最近聊天记录
		app.getMessageDB().saveMessage(msg);
		recentBean.setNewmsg(MUtil.msgTypeToStr(msg.getType(), content));
		recentBean.setTime(time);
		// The conversation entry is updated before the network call, so the list shows the new
		// message even if sending fails.
		app.getRecentDB().saveRecent(recentBean);
		msg_et.setText("");
		loadMessages();

		// 交服务器推送给对方
		RequestParams params = new RequestParams();
		params.put("userid", myid);
		params.put("usertype", app.getUsertype() + "");
		params.put("toid", recentBean.getId());
		params.put("tousertype", recentBean.getUsertype() + "");
		params.put("msgid", msg.getMsgid());
		params.put("type", msg.getType() + "");
		params.put("content", content);
		params.put("time", time + "");
		// The server reports failure only by a toast; the message stays saved locally and shown.
		HttpUtil.get(URLManage.sendChatMsg(), params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				// A missing resultcode reads as -1 and is reported as a failure.
				int resultcode = response.optInt("resultcode", -1);
				if (resultcode != 0) {
					Toast.makeText(ChatActivity.this,
							"发送失败：" + MUtil.ResultCode2Text(resultcode),
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(Throwable e) {
				Log.e("hck", " onFailure" + e.toString());
				Toast.makeText(ChatActivity.this, "网络连接错误，消息未发出",
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onMessage(MsgBean message) {
		// 消息已由 PushMessageReceiver 存入 MessageDB；对方的消息才显示在本对话中
		if (recentBean.getId() != null
				&& recentBean.getId().equals(message.getFromid())) {
			loadMessages();
		}
	}

	/**
	 * Other push events need no handling on this screen.
	 */
	@Override
	public void onBind(String method, int errorCode, String content) {
	}

	@Override
	public void onNetChange(boolean isNetConnected) {
	}

	@Override
	public void onNotify(String title, String content) {
	}

	@Override
	public void onNewFriend(RecentBean newMsg) {
	}

	/**
	 * Reads msgList on every call, so notifyDataSetChanged after loadMessages is enough to show
	 * the new list.
	 */
	class Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			return msgList.size();
		}

		@Override
		public Object getItem(int position) {
			return msgList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled through a ViewHolder tag, so every branch below sets visibility
			// and background again; otherwise a recycled row would keep the previous message's
			// look.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.chat_msg_item, parent, false);
				holder = new ViewHolder();
				holder.time_tv = (TextView) convertView.findViewById(R.id.time_tv);
				holder.msg_layout = (LinearLayout) convertView
						.findViewById(R.id.msg_layout);
				holder.head_img = (ImageView) convertView.findViewById(R.id.head);
				holder.bubble = convertView.findViewById(R.id.bubble);
				holder.content_tv = (TextView) convertView
						.findViewById(R.id.content_tv);
				holder.content_img = (ImageView) convertView
						.findViewById(R.id.content_img);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			MsgBean msg = msgList.get(position);
			holder.time_tv.setText(sdf.format(new Date(msg.getTime())));
			// 自己发的在右边，对方的在左边（带对方头像）
			if (myid.equals(msg.getFromid())) {
				holder.msg_layout.setGravity(Gravity.RIGHT);
				holder.head_img.setVisibility(View.GONE);
				holder.bubble.setBackgroundResource(R.color.chat_bubble_me);
			} else {
				holder.msg_layout.setGravity(Gravity.LEFT);
				holder.head_img.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(recentBean.getPhoto(),
						holder.head_img, ImageUtil.getBigHeadOptions());
				holder.bubble.setBackgroundResource(R.color.chat_bubble_other);
			}
			// Type 2 treats content as an image URL; any other type goes through msgTypeToStr for
			// the displayed text.
			if (msg.getType() == 2) {
				// 图片：content 为图片地址
				holder.content_tv.setVisibility(View.GONE);
				holder.content_img.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(msg.getContent(),
						holder.content_img, ImageUtil.getOptions());
			} else {
				holder.content_img.setVisibility(View.GONE);
				holder.content_tv.setVisibility(View.VISIBLE);
				holder.content_tv.setText(MUtil.msgTypeToStr(msg.getType(),
						msg.getContent()));
			}
			return convertView;
		}
	}

	private class ViewHolder {
		public TextView time_tv;
		public LinearLayout msg_layout;
		public ImageView head_img;
		public View bubble;
		public TextView content_tv;
		public ImageView content_img;
	}
}
