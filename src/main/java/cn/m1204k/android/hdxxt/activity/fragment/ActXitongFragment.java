/*
 * Loads a list of activities for the current user and opens one in detail when a row is tapped.
 * onCreateView builds the ListView and adapter, then calls getData with the user id and user type
 * from XxtApplication, but only while actBeanList is null or empty. getData sends a GET request.
 * Its JSON object callback turns the "list" array into ActBean rows, swaps them into actBeanList
 * and asks the adapter to redraw. The adapter and the click handler both read actBeanList, so a
 * row's position is its index in that list.
 */
package cn.m1204k.android.hdxxt.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.m1204k.android.hdxxt.R;
import cn.m1204k.android.hdxxt.activity.ActShowActivity;
import cn.m1204k.android.hdxxt.app.XxtApplication;
import cn.m1204k.android.hdxxt.beans.ActBean;
import cn.m1204k.android.hdxxt.util.HttpUtil;
import cn.m1204k.android.hdxxt.http.URLManage;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActXitongFragment extends Fragment {

	private FragmentActivity mActivity;
	LinearLayout progressLayout;

	// 查询后的内容列表
	ArrayList<ActBean> actBeanList;
	// 列表展示内容
	private Adapter adapter;
	ListView listView;

	String classid;
	String classname;

	/**
	 * Sent as the request's "type" parameter by onCreateView.
	 */
	String type = "0";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mActivity = this.getActivity();
		View view = inflater.inflate(R.layout.searchinfo_list, container, false);
		listView = (ListView) view.findViewById(R.id.info_list);
		progressLayout = (LinearLayout) view.findViewById(R.id.progress_layout);

		adapter = new Adapter();

		listView.setAdapter(adapter);

		// actBeanList is an instance field, so it outlives a recreated view. A fragment that
		// already holds rows reuses them and does not query again.
		if (actBeanList == null || actBeanList.size() == 0) {
			// 发起查询
			getData(XxtApplication.getInstance().getUserid() + "",
					XxtApplication.getInstance().getUsertype() + "", type);
		}

		// 查看详情
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// position indexes actBeanList directly. This holds because getCount reports
				// exactly that list's size.
				Intent intent = new Intent(mActivity,ActShowActivity.class);
				intent.putExtra("actid", actBeanList.get(position).getId());
				startActivity(intent);
			}
		});

		return view;
	}

	/**
	 * Feeds actBeanList to the ListView. getCount returns 0 while the list is null, so getView is
	 * never asked for a row before the first reply arrives.
	 */
	class Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			return actBeanList != null ? actBeanList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns the boxed position, not the ActBean. Code that needs the bean reads
			// actBeanList itself, as the click handler does.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = convertView;
			ViewHolder viewHolder = null;
			// A null convertView means there is no recycled row, so act_list_view is inflated and
			// its two TextViews are cached in a ViewHolder stored as the tag. A recycled row takes
			// the tagged holder and skips findViewById.
			if (convertView == null) {
				view = mActivity.getLayoutInflater().inflate(R.layout.act_list_view,
						parent, false);
				viewHolder = new ViewHolder();
				viewHolder.name_tv = (TextView) view.findViewById(R.id.name_tv);
				viewHolder.time_tv = (TextView) view.findViewById(R.id.time_tv);
				view.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder) view.getTag();
			}

			ActBean actBean = actBeanList.get(position);

			viewHolder.name_tv.setText(actBean.getTitle());
			viewHolder.time_tv.setText(actBean.getSendtime());

			return view;
		}

		private class ViewHolder {
			public TextView name_tv;
			public TextView time_tv;
			public TextView content_tv;
		}

	}

	/**
	 * 发起活动列表查询
	 * 
	 */
	void getData(String userid, String usertype, String type) {

		// The spinner is shown before the request. Every callback below hides it, and onFinish
		// hides it too, so it does not stay up after an error.
		progressLayout.setVisibility(View.VISIBLE);

		String url = URLManage.getActList();

		RequestParams params = new RequestParams();
		params.put("userid", userid);
		params.put("usertype", usertype);
		params.put("type", type);

		HttpUtil.get(url, params, new JsonHttpResponseHandler() {

			// A bare JSON array reply only hides the spinner and logs its length. Rows are built
			// only from a JSON object reply.
			@Override
			public void onSuccess(JSONArray response) {
				progressLayout.setVisibility(View.GONE);
				Log.i("hck", response.length() + "");
			}

			// On failure the current rows stay on screen and a long toast is shown.
			@Override
			public void onFailure(Throwable e) {
				progressLayout.setVisibility(View.GONE);
				Log.e("hck", " onFailure" + e.toString());
				Toast.makeText(mActivity, "网络连接错误", Toast.LENGTH_LONG).show();
			}

			// Runs after success or failure, so the spinner is hidden whichever handler ran.
			@Override
			public void onFinish() {
				progressLayout.setVisibility(View.GONE);
			}

			// Expected reply: {"resultcode":0,"list":[{"id":..,"title":..,"sendtime":..},...]}.
			// Any other resultcode leaves the list untouched.
			@Override
			public void onSuccess(JSONObject response) {
				Log.i("json", "" + response.toString());
				progressLayout.setVisibility(View.GONE);
				try {
					// getInt throws when resultcode is missing or not numeric, and getJSONArray
					// throws when "list" is missing. Both cases end in the catch with the old rows
					// kept.
					int resultcode = response.getInt("resultcode");
					if (resultcode == 0) {
						JSONArray msgJSONArray = response.getJSONArray("list");
						if (msgJSONArray != null) {
							// An empty array keeps the previous rows. notifyDataSetChanged still
							// runs below, but there is nothing new to draw.
							if (msgJSONArray.length() > 0) {
								// The rows are collected in a local list and assigned only after
								// the loop, so the adapter never sees a half-filled list.
								ArrayList<ActBean> list = new ArrayList<ActBean>();

								for (int i = 0; i < msgJSONArray.length(); i++) {
									// An entry that is not a JSON object fails this cast and
									// throws into the catch, which drops the whole reply.
									JSONObject jo = (JSONObject) msgJSONArray
											.opt(i);

									if (jo != null) {
										ActBean actBean = new ActBean();

										// A missing id becomes 0 and a missing sendtime becomes
										// "". A missing title throws and ends parsing in the
										// catch, before the rows shown are replaced.
										actBean.setId(jo.optInt("id"));
										actBean.setTitle(jo.getString("title"));
										actBean.setSendtime(jo.optString("sendtime"));

										list.add(actBean);
									}

								}
								actBeanList = list;
							}
							adapter.notifyDataSetChanged();

						}

					}
				} catch (Exception e) {
					// Parse errors are only logged. No toast is shown.
					Log.e("hck", e.toString());
				}
			}
		});
	}
}
