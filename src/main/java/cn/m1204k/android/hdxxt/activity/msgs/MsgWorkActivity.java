/*
 * Shows the messages of one kind (SMS, homework or comment, chosen by the "type" extra) in a
 * pull-to-refresh list. At start a cached list is loaded first, and the server is queried only
 * when that cache is missing or empty; a pull-down always queries the server. Users with usertype
 * 1 use the sender query and a separate cache key, and only they see the send icon, which opens
 * MsgSendActivity with the same type. Each successful response replaces the shared list and
 * updates the cache. A long-press popup offers a single "copy" action that puts a message's
 * content on the clipboard.
 */
package cn.m1204k.android.hdxxt.activity.msgs;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.m1204k.android.hdxxt.R;
import cn.m1204k.android.hdxxt.activity.login.Model;
import cn.m1204k.android.hdxxt.util.AES;
import cn.m1204k.android.hdxxt.util.DialogUtil;
import cn.m1204k.android.hdxxt.util.HttpUtil;
import cn.m1204k.android.hdxxt.util.PopupList;
import cn.m1204k.android.hdxxt.util.URLManage;

import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.jingchen.pulltorefresh.PullableListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalvenor.lazy.cache.CacheLoaderManager;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息（短信，作业，评语）
 */

public class MsgWorkActivity extends AppCompatActivity implements View.OnClickListener, PopupList.OnPopupListClickListener {
	private int type;
	private TextView tv_work;
	private PullToRefreshLayout refresh;
	private List<MsgModel> list;
	private MyAdapter adapter;
	private Dialog dialog;
	/**
	 * Set by a pull-down refresh: it stops the loading dialog from showing and tells the callbacks
	 * to end the refresh animation, after which they reset it.
	 */
	private boolean isRefresh;
	private AES aes;
	private Model model;
	/**
	 * Holds serialized message lists under "workmsgt"+type for usertype 1 and "workmsgs"+type for
	 * other users, e.g. "workmsgs2" for a student's homework.
	 */
	private CacheLoaderManager cache;
	private ClipboardManager manager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msgs_work_activity);
		model = Model.getInstance();
		aes = new AES();
		cache = CacheLoaderManager.getInstance();
		adapter = new MyAdapter();
		list = new ArrayList<>();
		type = getIntent().getIntExtra("type", 0);
		initView();
	}
	
	/**
	 * 初始化控件
	 */
	private void initView() {
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		ImageView iv_back = (ImageView) findViewById(R.id.iv_title_back);
		ImageView iv_send = (ImageView) findViewById(R.id.iv_title_send);
		if(type == 1) {
			tv_title.setText("短信");
		}else if(type == 2) {
			tv_title.setText("作业");
		}else if(type == 3){
			tv_title.setText("评语");
		}
		iv_back.setVisibility(View.VISIBLE);
		// Only usertype 1 gets the send icon; for other users it stays hidden and its listener is
		// never triggered.
		if(Model.getInstance().getUsertype() == 1) {
			iv_send.setVisibility(View.VISIBLE);
		}
		tv_work = (TextView) findViewById(R.id.tv_msgs_work);
		refresh = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		PullableListView lv_work = (PullableListView) findViewById(R.id.lv_msgs_work);
		// The popup holds a single item, so onPopupListClick does not need to tell items apart.
		PopupList popupList = new PopupList();
		List<String> itemList = new ArrayList<>();
		itemList.add("复制");
		popupList.init(this, lv_work, itemList, this);
		popupList.setTextSize(popupList.sp2px(15f));
		popupList.setTextPadding(popupList.dp2px(10f), popupList.dp2px(5f), popupList.dp2px(10f), popupList.dp2px(5f));
		popupList.setIndicatorView(popupList.getDefaultIndicatorView(popupList.dp2px(16f), popupList.dp2px(8f), Color.DKGRAY));
		iv_back.setOnClickListener(this);
		iv_send.setOnClickListener(this);
		// Only pull-down refresh is used; onLoadMore is left empty.
		refresh.setPullUpEnable(false);
		refresh.setOnPullListener(new MyOnPullListener());
		lv_work.setAdapter(adapter);
		// The adapter must be attached before getCache, because a cache hit notifies it at once.
		getCache();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_back:
			finish();
			break;
		case R.id.iv_title_send:
			Intent intent = new Intent(this, MsgSendActivity.class);
			// Passes this screen's type on, so the sender screen matches the list it was opened
			// from.
			intent.putExtra("type", type);
			startActivity(intent);
			break;
		}
	}
	
	/**
	 * 获取缓存
	 */
	private void getCache() {
		if (model.getUsertype() == 1) {
			List<MsgModel> cacheList = (List<MsgModel>) cache.loadSerializable("workmsgt" + type);
			// A null or empty cache falls through to a network fetch; otherwise the cached list is
			// shown without a request.
			if (cacheList != null && cacheList.size()>0) {
				list.addAll(cacheList);
				adapter.notifyDataSetChanged();
			} else {
				getTeacherMsg();
			}
		} else {
			List<MsgModel> cacheList = (List<MsgModel>) cache.loadSerializable("workmsgs" + type);
			if (cacheList != null && cacheList.size()>0) {
				list.addAll(cacheList);
				adapter.notifyDataSetChanged();
			} else {
				getStudentMsg();
			}
		}
	}
	
	/**
	 * 获取老师通知信息
	 */
	private void getTeacherMsg() {
		tv_work.setText("");
		// The dialog is created and shown only when no dialog exists yet and no pull-refresh is
		// running, so it appears on the first loading fetch.
		if(dialog == null && !isRefresh) {
			dialog = DialogUtil.loadingDialog(this, "");
			dialog.show();
		}
		RequestParams params = new RequestParams();
		try {
			params.put("userid", aes.encrypt(model.getUserid().getBytes("UTF-8")));
			params.put("pwd", aes.encrypt(model.getPassword().getBytes("UTF-8")));
			params.put("smstype", "" + type);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HttpUtil.get(URLManage.getSmsViaSender(), params, new JsonHttpResponseHandler() {
			@Override
			public void onFinish() {
				super.onFinish();
				if(dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				if(isRefresh) {
					isRefresh = false;
					// 刷新失败
					refresh.refreshFinish(PullToRefreshLayout.FAIL);
				}
				tv_work.setText("请求失败，请稍后重试");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if(isRefresh) {
					isRefresh = false;
					// 刷新成功
					refresh.refreshFinish(PullToRefreshLayout.SUCCEED);
				}
				// The list is cleared before parsing, so a refresh replaces the rows rather than
				// appending to them.
				list.clear();
				if(response.optInt("resultcode") == 1) {
					JSONArray array = response.optJSONArray("list");
					if(array != null && array.length() > 0) {
						for(int i = 0; i < array.length(); i++) {
							JSONObject jo = (JSONObject) array.opt(i);
							// Null or empty array entries are skipped. For this query the content
							// comes from "msg" and the shown name from "totype".
							if(jo != null && jo.length() > 0) {
								MsgModel msg = new MsgModel();
								msg.setContent(jo.optString("msg"));
								msg.setSendname(jo.optString("totype"));
								msg.setSendtime(jo.optString("sendtime"));
								list.add(msg);
							}
						}
						// The cache is written only when the array has entries, so an empty result
						// leaves the previous cache in place.
						cache.saveSerializable("workmsgt" + type, (Serializable)list, -1L);
					}
				}else {
					// A non-1 resultcode leaves the list empty and shows a "none" text; type 1 has
					// no label here, so only "没有" is shown.
					String str = "";
					if(type == 2) {
						str = "作业";
					}else if(type == 3) {
						str = "评语";
					}
					tv_work.setText("没有" + str);
				}
				adapter.notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * 获取学生通知信息
	 */
	private void getStudentMsg() {
		tv_work.setText("");
		if(dialog == null && !isRefresh) {
			dialog = DialogUtil.loadingDialog(this, "");
			dialog.show();
		}
		RequestParams params = new RequestParams();
		try {
			params.put("userid", aes.encrypt(model.getUserid().getBytes("UTF-8")));
			params.put("pwd", aes.encrypt(model.getPassword().getBytes("UTF-8")));
			// Unlike the sender query, this one also sends usertype, and it reads "content" and
			// "sendname" from each entry.
			params.put("usertype", model.getUsertype());
			params.put("smstype", "" + type);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HttpUtil.get(URLManage.querySmsInfo(), params,
				new JsonHttpResponseHandler() {

			@Override
			public void onFinish() {
				super.onFinish();
				if(dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				if(isRefresh) {
					isRefresh = false;
					// 刷新失败
					refresh.refreshFinish(PullToRefreshLayout.FAIL);
				}
				tv_work.setText("请求失败，请稍后重试");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if(isRefresh) {
					isRefresh = false;
					// 刷新成功
					refresh.refreshFinish(PullToRefreshLayout.SUCCEED);
				}
				list.clear();
				if(response.optInt("resultcode") == 1) {
					JSONArray array = response.optJSONArray("list");
					if(array != null && array.length() > 0) {
						for(int i = 0; i < array.length(); i++) {
							JSONObject jo = (JSONObject) array.opt(i);
							if(jo != null && jo.length() > 0) {
								MsgModel msg = new MsgModel();
								msg.setContent(jo.optString("content"));
								msg.setSendname(jo.optString("sendname"));
								msg.setSendtime(jo.optString("sendtime"));
								list.add(msg);
							}
						}
						cache.saveSerializable("workmsgs" + type, (Serializable)list, -1L);
					}
				}else {
					String str = "";
					// This branch names all three types, so type 1 shows the SMS label as well.
					if(type == 1) {
						str = "短信";
					}else if(type == 2) {
						str = "作业";
					}else if(type == 3) {
						str = "评语";
					}
					tv_work.setText("没有" + str);
				}
				adapter.notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * 显示信息的ListView OnPullListener "下拉刷新"监听器
	 */
	private class MyOnPullListener implements PullToRefreshLayout.OnPullListener {
		@Override
		public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		}

		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
			// Setting the flag before the fetch keeps the dialog hidden and lets the callback end
			// the refresh animation.
			isRefresh = true;
			if(model.getUsertype() == 1) {
				getTeacherMsg();
			}else {
				getStudentMsg();
			}
		}
	}
	
	private class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are list positions.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MsgModel msg = list.get(position);
			ViewHolder holder = null;
			// Reuses a recycled row and its ViewHolder instead of inflating and finding the views
			// again.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.msgs_info_item, parent, false);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Homework and comment rows show a fixed label instead of a sender name; other types
			// show the sender name.
			if(type == 2) {
				holder.tv_name.setText("作业");
			}else if(type == 3) {
				holder.tv_name.setText("评语");
			}else {
				holder.tv_name.setText(msg.getSendname());
			}
			holder.tv_data.setText(msg.getSendtime());
			holder.tv_text.setText(msg.getContent());
			return convertView;
		}

		private class ViewHolder {
			private TextView tv_name, tv_data, tv_text;

			ViewHolder(View convertView) {
				tv_name = (TextView) convertView.findViewById(R.id.tv_msgs_item_name);
				tv_data = (TextView) convertView.findViewById(R.id.tv_msgs_item_data);
				tv_text = (TextView) convertView.findViewById(R.id.tv_msgs_item_text);
			}
		}
	}

	@Override
	public void onPopupListClick(View contextView, int contextPosition, int position) {
		// The clipboard service is fetched on the first copy and kept for later ones.
		if (manager == null) {
			manager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		}
		// contextPosition is the long-pressed row in list; position, the chosen popup item, is not
		// needed because there is only one item.
		manager.setPrimaryClip(ClipData.newPlainText("msg", list.get(contextPosition).getContent()));
		Toast.makeText(this,"消息已成功复制到剪切板", Toast.LENGTH_SHORT).show();
	}
}
