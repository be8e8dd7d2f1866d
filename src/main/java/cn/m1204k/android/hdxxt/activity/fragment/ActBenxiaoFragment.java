/*
 * Lists activities of type "1" for the logged-in user. The data comes from the activity-list
 * endpoint with the user id, user type and type as query parameters. onCreateView sets up the list
 * and adapter and only requests data when no rows are held. A JSON-object reply with resultcode 0
 * swaps in a new actBeanList and notifies the adapter. A row tap opens ActShowActivity with the
 * row's activity id as "actid".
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

/**
 * 本校活动
 */
public class ActBenxiaoFragment extends Fragment {
	
	ListView listView;
	/**
	 * Passed as the "type" parameter to choose which activity category the server returns.
	 */
	String type = "1";
	private FragmentActivity mActivity;
	
	/**
	 * Written only by the response handler and read by the adapter and the click listener through
	 * the same positions.
	 */
	ArrayList<ActBean> actBeanList;
	
	LinearLayout progressLayout;

	private Adapter adapter;
	String classid;
	String classname;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mActivity = getActivity();
		View rootView = inflater.inflate(R.layout.searchinfo_list, container,
				false);
		listView = (ListView) rootView.findViewById(R.id.info_list);
		progressLayout = (LinearLayout) rootView
				.findViewById(R.id.progress_layout);
		
		adapter = new Adapter();
		listView.setAdapter(adapter);
		
		// A list already filled by an earlier load in this fragment instance is shown again
		// without another request.
		if (actBeanList == null || actBeanList.size() == 0) {
			this.getData(XxtApplication.getInstance().getUserid() + "",
					XxtApplication.getInstance().getUsertype() + "", type);
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// There is no header view, so the clicked position is used directly as the list
				// index.
				Intent intent = new Intent(mActivity,ActShowActivity.class);
				intent.putExtra("actid", actBeanList.get(position).getId());
				startActivity(intent);
				
			}
		});
		return rootView;
	}
	
	void getData(String userid, String usertype, String type){
		// Shown before the request is sent. Each callback below hides it.
		progressLayout.setVisibility(View.VISIBLE);

		String url = URLManage.getActList();
		RequestParams params = new RequestParams();
		params.put("userid", userid);
		params.put("usertype", usertype);
		params.put("type", type);
		HttpUtil.get(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(JSONArray response) {
				progressLayout.setVisibility(View.GONE);
				Log.i("hck", response.length() + "");
			}

			@Override
			public void onFailure(Throwable e) {
				progressLayout.setVisibility(View.GONE);
				Log.e("hck", " onFailure" + e.toString());
				// The same long toast is shown for any network failure.
				Toast.makeText(mActivity, "网络连接错误", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onFinish() {
				// Runs after success or failure, so the progress layout is hidden in both cases.
				progressLayout.setVisibility(View.GONE);
			}

			@Override
			public void onSuccess(JSONObject response) {
				Log.i("json", response.toString() + "");
				progressLayout.setVisibility(View.GONE);
				try {
					// A missing "resultcode" throws into the catch block, leaving the list and
					// adapter untouched.
					int resultcode = response.getInt("resultcode");
					if (resultcode == 0) {
						JSONArray msgJSONArray = response
								.getJSONArray("list");
						// When "list" is null or empty, the previous rows are kept, yet the
						// adapter is still notified.
						if (msgJSONArray != null && msgJSONArray.length() > 0) {
							// A fresh list replaces the old one once every entry is read, so rows
							// never accumulate across loads.
							ArrayList<ActBean> list = new ArrayList<ActBean>();
							for (int i = 0; i < msgJSONArray.length(); i++) {
								JSONObject jsonObject = (JSONObject) msgJSONArray
										.opt(i);
								if (jsonObject != null) {
									ActBean actBean = new ActBean();
									actBean.setId(jsonObject.optInt("id"));
									// A missing "title" makes getString throw, so the loop stops
									// and the rows shown stay as they were.
									// Missing "id" or "sendtime" default to 0 and "".
									actBean.setTitle(jsonObject
											.getString("title"));
									actBean.setSendtime(jsonObject
											.optString("sendtime"));
									list.add(actBean);
								}
							}
							actBeanList = list;
						}
						adapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					// Any JSON or cast error is logged only, with no message to the user.
					Log.e("hck", e.toString());
				}

			}
		});
	}
	class Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Returns 0 while actBeanList is null, before the first successful response.
			return actBeanList != null ? actBeanList.size() : 0;
		}

		@Override
		public Object getItem(int arg0) {
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates and tags a new row only when the ListView offers no recycled view.
			if (convertView == null) {
				convertView = mActivity.getLayoutInflater().inflate(R.layout.act_list_view,
						parent, false);
				ViewHolder viewHolder = new ViewHolder();
				viewHolder.name_tv = (TextView) convertView.findViewById(R.id.name_tv);
				viewHolder.time_tv = (TextView) convertView.findViewById(R.id.time_tv);
				convertView.setTag(viewHolder);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			ActBean actBean = actBeanList.get(position);
			holder.name_tv.setText(actBean.getTitle());
			holder.time_tv.setText(actBean.getSendtime());
			return convertView;

		}
		
		/**
		 * Holds the row's text views so recycled rows skip repeated view lookups.
		 */
		private class ViewHolder {
			public TextView name_tv;
			public TextView content_tv;
			public TextView time_tv;
		}

	}

}
