/*
 * Fetches messages for the logged-in user from the search-info endpoint with type fixed to "2",
 * and lists each one's sender name, send time and content. onCreateView attaches the adapter, then
 * calls getData only when no messages are held. The asynchronous handler rebuilds searchInfoList
 * from the JSON reply and notifies the adapter. Row taps are received but do nothing.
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

public class ZuoyeFragment extends Fragment {
	ListView listView;
	private Adapter adapter;
	private FragmentActivity mActivity;
	LinearLayout progressLayout;
	/**
	 * Read by the adapter on each layout pass. It stays null until a reply arrives with resultcode
	 * 0 and a non-empty "list".
	 */
	ArrayList<SearchInfoBean> searchInfoList;
	String classid, classname;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mActivity = getActivity();
		View view = inflater.inflate(R.layout.searchinfo_list, container, false);
		listView = (ListView) view.findViewById(R.id.info_list);
		progressLayout = (LinearLayout) view.findViewById(R.id.progress_layout);
		adapter = new Adapter();
		listView.setAdapter(adapter);
		// Because the list lives on the fragment, a recreated view reuses the earlier data instead
		// of fetching again.
		if (searchInfoList == null || searchInfoList.size() == 0) {// 如果本地没有数据就去取
			// The type "2" is hard-coded here, although getData itself accepts any type value.
			getData(XxtApplication.getInstance().getUserid() + "",
					XxtApplication.getInstance().getUsertype() + "", "2");
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
		return view;
	}

	void getData(String userid, String usertype, String type) {
		// Every callback below hides this again, and onFinish also covers replies that fail to
		// parse.
		progressLayout.setVisibility(View.VISIBLE);
		String url = URLManage.searchInfo();
		RequestParams params = new RequestParams();
		params.put("userid", userid);
		params.put("usertype", usertype);
		params.put("type", type);
		HttpUtil.get(url, params, new JsonHttpResponseHandler() {
			// Called for array bodies. It only logs the length, so the displayed list changes only
			// through the object overload.
			public void onSuccess(JSONArray response) {
				progressLayout.setVisibility(View.GONE);
				Log.i("hck", response.length() + "");
			};

			@Override
			public void onFailure(Throwable error) {
				progressLayout.setVisibility(View.GONE);
				Log.e("hck", " onFailure" + error.toString());
				Toast.makeText(mActivity, "网络连接错误", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onFinish() {
				progressLayout.setVisibility(View.GONE);
			}

			public void onSuccess(JSONObject json) {
				Log.i("json", json.toString() + "");
				progressLayout.setVisibility(View.GONE);
				try {
					// getInt throws when "resultcode" is absent or not numeric, which jumps
					// straight to the catch and leaves the rows unchanged.
					int code = json.getInt("resultcode");
					if (code == 0) {
						JSONArray jsonArray = json.getJSONArray("list");
						if (jsonArray != null && jsonArray.length() > 0) {
							// The field is replaced before parsing starts, so an exception inside
							// the loop leaves it holding only the entries read up to that point,
							// without notifyDataSetChanged having run.
							searchInfoList = new ArrayList<SearchInfoBean>();
							for (int j = 0; j < jsonArray.length(); j++) {
								JSONObject jsonObject = (JSONObject) jsonArray.opt(j);
								if (jsonObject != null) {
									SearchInfoBean bean=new SearchInfoBean();
									// optString with a "" fallback keeps a missing key from
									// throwing, so each object in the array yields one row, with
									// blank text for any absent field.
									bean.setContent(jsonObject.optString("content", ""));
									bean.setSendid(jsonObject.optString("sendid", ""));
									bean.setSendname(jsonObject.optString("sendname", ""));
									bean.setSendtime(jsonObject.optString("sendtime", ""));
									searchInfoList.add(bean);
								}
							}
						}
						// Also runs when "list" is empty; the earlier list stays in place and is
						// simply redrawn.
						adapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					Log.e("hck", e.toString());
				}
			};
		});

	}

	class Adapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Null-safe so the ListView can ask for the count before the first reply arrives.
			return searchInfoList != null ? searchInfoList.size() : 0;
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
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder;
			// Inflates the three-text row layout only when no recycled view is passed in, and
			// caches its text views in a ViewHolder tag for reuse.
			if (view == null) {
				view = mActivity.getLayoutInflater().inflate(R.layout.searchinfo_list_view,
						parent, false);
				holder = new ViewHolder();
				holder.name_tv = (TextView) view.findViewById(R.id.name_tv);
				holder.time_tv = (TextView) view.findViewById(R.id.time_tv);
				holder.content_tv = (TextView) view.findViewById(R.id.content_tv);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			SearchInfoBean searchInfoBean = searchInfoList.get(position);
			holder.name_tv.setText(searchInfoBean.getSendname());
			holder.time_tv.setText(searchInfoBean.getSendtime());
			holder.content_tv.setText(searchInfoBean.getContent());
			return view;
		}

		private class ViewHolder {
			public TextView name_tv, time_tv, content_tv;
		}
	}
}
