/*
 * Lists activities of type "2" for the current user. The list is fetched from the activity-list
 * endpoint with the user id, user type and type as parameters. onCreateView builds the list and
 * adapter and starts a request only when no rows are held yet. A JSON-object response with
 * resultcode 0 replaces actBeanList and refreshes the adapter. Tapping a row opens ActShowActivity
 * with that row's activity id.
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
 * 本班活动
 */
public class ActBenbanFragment extends Fragment {

	ListView listView;
	/**
	 * Sent as the "type" request parameter to choose which activities the server returns.
	 */
	String type = "2";
	private FragmentActivity mActivity;

	/**
	 * Shared by the response handler, which replaces it, and by the adapter and click listener,
	 * which read it by position.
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

		// When the view is recreated in the same fragment instance and a previous load already
		// filled the list, the existing rows are reused without a new request.
		if (actBeanList == null || actBeanList.size() == 0) {
			this.getData(XxtApplication.getInstance().getUserid() + "",
					XxtApplication.getInstance().getUsertype() + "", type);
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// There is no header row, so the click position indexes actBeanList directly.
				Intent intent = new Intent(mActivity,ActShowActivity.class);
				intent.putExtra("actid", actBeanList.get(position).getId());
				startActivity(intent);
				
			}
		});
		return rootView;
	}

	void getData(String userid, String usertype, String type) {
		// The progress layout stays visible until a success, failure or finish callback hides it.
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
				// Every network failure shows the same long toast, whatever the cause.
				Toast.makeText(mActivity, "网络连接错误", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onFinish() {
				// Hides the progress layout again after either outcome.
				progressLayout.setVisibility(View.GONE);
			}

			@Override
			public void onSuccess(JSONObject response) {
				Log.i("json", response.toString() + "");
				progressLayout.setVisibility(View.GONE);
				try {
					// A missing or non-integer "resultcode" throws and ends up in the catch block,
					// so nothing is refreshed.
					int resultcode = response.getInt("resultcode");
					if (resultcode == 0) {
						JSONArray msgJSONArray = response.getJSONArray("list");
						// A null or empty "list" keeps the previous rows, but the adapter is still
						// notified below.
						if (msgJSONArray != null && msgJSONArray.length() > 0) {
							// Each successful load replaces the whole list instead of appending to
							// it, once every entry is read.
							ArrayList<ActBean> list = new ArrayList<ActBean>();
							for (int i = 0; i < msgJSONArray.length(); i++) {
								JSONObject jsonObject = (JSONObject) msgJSONArray.opt(i);
								if (jsonObject != null) {
									ActBean actBean = new ActBean();
									actBean.setId(jsonObject.optInt("id"));
									// "title" is required: if it is missing, getString throws and the
									// rows shown stay as they were. "id" and "sendtime" fall back to
									// 0 and "".
									actBean.setTitle(jsonObject.getString("title"));
									actBean.setSendtime(jsonObject.optString("sendtime"));
									list.add(actBean);
								}
							}
							actBeanList = list;
						}
						adapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					// Parse errors are only logged and no toast is shown, so the user sees the old
					// list or an empty one.
					Log.e("hck", e.toString());
				}

			}
		});
	}

	class Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Returns 0 before the first successful load, while actBeanList is still null.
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
			// A new row view is inflated only when there is none to recycle. Its holder is kept as
			// the tag for later reuse.
			if (convertView == null) {
				convertView = mActivity.getLayoutInflater().inflate(
						R.layout.act_list_view, parent, false);
				ViewHolder viewHolder = new ViewHolder();
				viewHolder.name_tv = (TextView) convertView
						.findViewById(R.id.name_tv);
				viewHolder.time_tv = (TextView) convertView
						.findViewById(R.id.time_tv);
				convertView.setTag(viewHolder);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			ActBean actBean = actBeanList.get(position);
			holder.name_tv.setText(actBean.getTitle());
			holder.time_tv.setText(actBean.getSendtime());
			return convertView;

		}

		/**
		 * Caches the row's text views so getView does not repeat findViewById on recycled rows.
		 */
		private class ViewHolder {
			public TextView name_tv;
			public TextView content_tv;
			public TextView time_tv;
		}

	}

}
