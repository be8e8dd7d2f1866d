/*
 * Shows the system messages, read once in onCreate from the message database under id "0". They
 * are displayed through SystemMessageAdapter with an empty RecentBean and the list is scrolled to
 * the newest entry. msgList must be loaded before findView, which hands it to the adapter and
 * reads its size.
 */
package cn.m1204k.android.hdxxt.activity.chat;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import cn.m1204k.android.hdxxt.R;
import cn.m1204k.android.hdxxt.adapter.SystemMessageAdapter;
import cn.m1204k.android.hdxxt.app.XxtApplication;
import cn.m1204k.android.hdxxt.beans.MsgBean;
import cn.m1204k.android.hdxxt.beans.RecentBean;
import cn.m1204k.android.hdxxt.view.TitleView;

import java.util.LinkedList;

public class SystemMessageActivity extends Activity {

	ListView msg_listView;
	SystemMessageAdapter messageAdapter;
	LinkedList<MsgBean> msgList;
	XxtApplication app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system_message);
		app = XxtApplication.getInstance();
		msgList = app.getMessageDB().getMessageList("0");
		findView();
	}

	public void findView() {
		TitleView mTitleView = (TitleView) findViewById(R.id.titleview);
		mTitleView.setLeftButton("", new TitleView.OnLeftButtonClickListener() {

			@Override
			public void onClick(View v) {
				SystemMessageActivity.this.finish();
			}
		});
		mTitleView.setTitle("系统消息");
		msg_listView = (ListView) findViewById(R.id.msg_listView);

		messageAdapter = new SystemMessageAdapter(this, msgList, new RecentBean());

		msg_listView.setAdapter(messageAdapter);
		// Selects the last row so the newest message is visible. With 5 messages the position is
		// 4, and an empty list stays at 0.
		int position = 0;
		if (msgList.size() > 0)
			position = msgList.size() - 1;
		msg_listView.setSelection(position);
	}

}
