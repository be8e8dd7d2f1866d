/*
 * Feeds a list with one row per MsgBean, showing the formatted send time, the content text from
 * MUtil.msgTypeToStr, and the avatar of the one RecentBean given to the constructor. Rows are
 * recycled through a ViewHolder kept in each view's tag, so findViewById runs only when a row is
 * first inflated.
 */
package cn.m1204k.android.hdxxt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.m1204k.android.hdxxt.R;
import cn.m1204k.android.hdxxt.beans.MsgBean;
import cn.m1204k.android.hdxxt.beans.RecentBean;
import cn.m1204k.android.hdxxt.util.ImageUtil;
import cn.m1204k.android.hdxxt.util.MUtil;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;

/**
 * 系统消息列表：每条显示时间和内容，左边为发送方头像（recentBean 没有头像时用应用图标）
 */
public class SystemMessageAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private LinkedList<MsgBean> msgList;
	private RecentBean recentBean;
	/**
	 * Formats in the device's default time zone to the minute; seconds are dropped.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	public SystemMessageAdapter(Context context, LinkedList<MsgBean> msgList,
			RecentBean recentBean) {
		this.inflater = LayoutInflater.from(context);
		this.msgList = msgList;
		this.recentBean = recentBean;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the list never asks getItem or getView for a
		// position.
		return msgList != null ? msgList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return msgList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they shift when messages are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Passing parent with false uses the parent's layout params without attaching the row;
			// the list attaches it itself.
			convertView = inflater.inflate(R.layout.chat_msg_item, parent, false);
			holder = new ViewHolder();
			holder.time_tv = (TextView) convertView.findViewById(R.id.time_tv);
			holder.head_img = (ImageView) convertView.findViewById(R.id.head);
			holder.content_tv = (TextView) convertView.findViewById(R.id.content_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every field is set on each call, because a recycled row still shows the previous
		// message's values.
		MsgBean msg = msgList.get(position);
		holder.time_tv.setText(sdf.format(new Date(msg.getTime())));
		holder.content_tv.setText(MUtil.msgTypeToStr(msg.getType(), msg.getContent()));
		// A recycled row may still hold another image, so both branches set the avatar.
		if (recentBean.getPhoto() == null) {
			holder.head_img.setImageResource(R.drawable.ic_launcher);
		} else {
			ImageLoader.getInstance().displayImage(recentBean.getPhoto(),
					holder.head_img, ImageUtil.getBigHeadOptions());
		}
		return convertView;
	}

	private class ViewHolder {
		public TextView time_tv;
		public ImageView head_img;
		public TextView content_tv;
	}
}
