/*
 * Lists SearchInfoBean rows for the current user, fetched from URLManage.searchInfo() with type
 * "1". onCreateView sets up the ListView and adapter, and calls getData only while searchInfoList
 * is null or empty. getData shows a progress layout and issues a GET with userid, usertype and
 * type. When a JSON object reply carries resultcode 0, its "list" entries become beans in
 * searchInfoList and the adapter redraws. Each row shows the sender name, send time and content.
 * Row taps are ignored.
 */
package cn.m1204k.android.hdxxt.activity.fragment;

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
import cn.m1204k.android.hdxxt.app.XxtApplication;
import cn.m1204k.android.hdxxt.beans.SearchInfoBean;
import cn.m1204k.android.hdxxt.util.HttpUtil;
import cn.m1204k.android.hdxxt.http.URLManage;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DuanxinFragment extends Fragment {

	private FragmentActivity mActivity;
	LinearLayout progressLayout;

	// 查询后的内容列表
	ArrayList<SearchInfoBean> searchInfoList;
	// 列表展示内容
	private Adapter adapter;
	ListView listView;

	String classid;
	String classname;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mActivity = this.getActivity();
		View view = inflater
				.inflate(R.layout.searchinfo_list, container, false);
		listView = (ListView) view.findViewById(R.id.info_list);
		progressLayout = (LinearLayout) view.findViewById(R.id.progress_layout);

		adapter = new Adapter();

		listView.setAdapter(adapter);

		// The list field survives view recreation, so a fragment that already loaded rows does not
		// request them again.
		if (searchInfoList == null || searchInfoList.size() == 0) {
			// 发起查询
			getData(XxtApplication.getInstance().getUserid() + "",
					XxtApplication.getInstance().getUsertype() + "", "1");
		}

		// Taps reach this listener, which does nothing.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
			}
		});

		return view;
	}

	/**
	 * Backs the ListView with searchInfoList. While the list is null, getCount is 0 and no row is
	 * bound.
	 */
	class Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			return searchInfoList != null ? searchInfoList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Hands back the position, not the bean.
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
			// Without a recycled view, searchinfo_list_view is inflated and its three TextViews
			// are cached in a ViewHolder tag. A recycled view reuses the cached holder.
			if (convertView == null) {
				view = mActivity.getLayoutInflater().inflate(
						R.layout.searchinfo_list_view, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.name_tv = (TextView) view.findViewById(R.id.name_tv);
				viewHolder.time_tv = (TextView) view.findViewById(R.id.time_tv);
				viewHolder.content_tv = (TextView) view
						.findViewById(R.id.content_tv);
				view.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder) view.getTag();
			}

			SearchInfoBean searchInfoBean = searchInfoList.get(position);

			// Name, time and content slots take sendname, sendtime and content. sendid is parsed
			// but not shown.
			viewHolder.name_tv.setText(searchInfoBean.getSendname());
			viewHolder.time_tv.setText(searchInfoBean.getSendtime());
			viewHolder.content_tv.setText(searchInfoBean.getContent());

			return view;
		}

		private class ViewHolder {
			public TextView name_tv;
			public TextView time_tv;
			public TextView content_tv;
		}

	}

	/**
	 * 发起短信查询
	 * 
	 */
	void getData(String userid, String usertype, String type) {

		// Made visible for the request. Each callback below hides it, onFinish included.
		progressLayout.setVisibility(View.VISIBLE);

		String url = URLManage.searchInfo();

		RequestParams params = new RequestParams();
		params.put("userid", userid);
		params.put("usertype", usertype);
		params.put("type", type);

		// Only the JSON object callback fills rows. An array reply is just logged, and a failure
		// toasts while keeping the current rows.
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
				Toast.makeText(mActivity, "网络连接错误", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onFinish() {
				progressLayout.setVisibility(View.GONE);
			}

			@Override
			public void onSuccess(JSONObject response) {
				Log.i("json", "" + response.toString());
				progressLayout.setVisibility(View.GONE);
				try {
					// Without resultcode, or without "list" when resultcode is 0, the read throws
					// into the catch. Other codes change nothing.
					int resultcode = response.getInt("resultcode");
					if (resultcode == 0) {
						JSONArray msgJSONArray = response.getJSONArray("list");
						if (msgJSONArray != null) {
							// An empty array skips rebuilding, so the old rows stay on screen.
							if (msgJSONArray.length() > 0) {
								// The field is swapped before parsing. If an entry fails the cast
								// mid-loop, the field keeps the partial list, and the notify below
								// is skipped.
								searchInfoList = new ArrayList<SearchInfoBean>();

								for (int i = 0; i < msgJSONArray.length(); i++) {
									JSONObject jo = (JSONObject) msgJSONArray
											.opt(i);

									if (jo != null) {
										SearchInfoBean searchInfoBean = new SearchInfoBean();

										// All four keys use optString with a "" default, so an
										// entry {"content":"hi"} yields content "hi" with empty
										// sendid, sendname and sendtime.
										searchInfoBean.setContent(jo
												.optString("content", ""));
										searchInfoBean.setSendid(jo.optString(
												"sendid", ""));
										searchInfoBean.setSendname(jo
												.optString("sendname", ""));
										searchInfoBean.setSendtime(jo
												.optString("sendtime", ""));

										searchInfoList.add(searchInfoBean);
									}

								}
							}
							adapter.notifyDataSetChanged();

						}

					}
				} catch (Exception e) {
					// Logged only; the user gets no toast.
					Log.e("hck", e.toString());
				}
			}
		});
	}
}
