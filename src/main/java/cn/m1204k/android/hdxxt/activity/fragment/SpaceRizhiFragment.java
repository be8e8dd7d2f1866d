/*
 * Shows a list of titled, timestamped items for the logged-in user, fetched from the class-space
 * list endpoint. onCreateView attaches the adapter first, then calls getData only when no items
 * are already held. getData sends an asynchronous GET, and its handler parses the JSON reply into
 * ActBean objects, swaps them into actBeanList and notifies the adapter. actBeanList is the single
 * store read by both the adapter and the click listener, so a row's position maps directly to a
 * bean.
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
 * Lists entries from the class-space list endpoint for the current user. Tapping a row opens
 * ActShowActivity with the row's id as "actid".
 */
public class SpaceRizhiFragment extends Fragment {
	ListView listView;
	private Adapter adapter;
	private FragmentActivity mActivity;
	LinearLayout progressLayout;
	/**
	 * Null until the first successful parse. It is replaced whole rather than edited, and it
	 * survives view recreation because it lives on the fragment instance.
	 */
	ArrayList<ActBean> actBeanList;
	String classid, classname;
	/**
	 * Sent as the "type" query parameter on each request this fragment makes.
	 */
	String type = "0";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mActivity = getActivity();
		View view = inflater.inflate(R.layout.searchinfo_list, container, false);
		listView = (ListView) view.findViewById(R.id.info_list);
		progressLayout = (LinearLayout) view.findViewById(R.id.progress_layout);
		// The adapter is attached before the fetch starts so the later notifyDataSetChanged has a
		// list to refresh; until then getCount reports zero.
		adapter = new Adapter();
		listView.setAdapter(adapter);
		if (actBeanList == null || actBeanList.size() == 0) {// 如果本地没有数据就去取
			// Appending "" turns whatever the application returns into the String that getData
			// takes.
			getData(XxtApplication.getInstance().getUserid() + "",
					XxtApplication.getInstance().getUsertype() + "", type);
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(mActivity, ActShowActivity.class);
				// The position indexes actBeanList directly because the adapter's rows are that
				// list in order; getItem returns only the position, so it cannot supply the bean.
				intent.putExtra("actid", actBeanList.get(position).getId());
				startActivity(intent);
			}
		});
		return view;
	}

	void getData(String userid, String usertype, String type) {
		// Every handler callback below hides this again, including onFinish, so the spinner clears
		// on success, failure or a body that will not parse.
		progressLayout.setVisibility(View.VISIBLE);
		String url = URLManage.getClassSpaceList();
		RequestParams params = new RequestParams();
		params.put("userid", userid);
		params.put("usertype", usertype);
		params.put("type", type);
		HttpUtil.get(url, params, new JsonHttpResponseHandler() {
			// The library calls this overload when the body is a JSON array. It only logs the
			// count and leaves the list untouched, so only an object body fills the list.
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

			// Expects an object with an integer "resultcode" and an array "list"; any code other
			// than 0 leaves the current rows as they are.
			public void onSuccess(JSONObject json) {
				Log.i("json", json.toString() + "");
				progressLayout.setVisibility(View.GONE);
				try {
					int code = json.getInt("resultcode");
					if (code == 0) {
						JSONArray jsonArray = json.getJSONArray("list");
						if (jsonArray != null && jsonArray.length() > 0) {
							// The new beans go into a local list that is assigned only after the
							// loop, so an exception part way through leaves the previous rows
							// intact.
							ArrayList<ActBean> list = new ArrayList<ActBean>();
							for (int j = 0; j < jsonArray.length(); j++) {
								JSONObject jsonObject = (JSONObject) jsonArray.opt(j);
								if (jsonObject != null) {
									ActBean bean=new ActBean();
									bean.setId(jsonObject.optInt("id"));
									// getString throws if "title" is missing, which jumps to the
									// catch before the rows shown are replaced. optInt and
									// optString default to 0 and "" instead.
									bean.setTitle(jsonObject.getString("title"));
									bean.setSendtime(jsonObject.optString("sendtime"));
									list.add(bean);
								}
							}
							// For an empty "list" array this assignment is skipped and the earlier
							// rows stay on screen; a missing "list" key makes getJSONArray throw
							// into the catch instead.
							actBeanList = list;
						}
						adapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					Log.e("hck", e.toString());
				}
			};
		});

	}

	/**
	 * Exposes actBeanList to the ListView and recycles row views through a ViewHolder stored as
	 * each view's tag.
	 */
	class Adapter extends BaseAdapter {
		@Override
		public int getCount() {
			// The null check is needed because the ListView asks for the count as soon as the
			// adapter is set, before any data has arrived.
			return actBeanList != null ? actBeanList.size() : 0;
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
			// A null view means no recycled row is available, so the layout is inflated once and
			// its text views are cached in the tag; recycled rows skip both findViewById calls.
			if (view == null) {
				view = mActivity.getLayoutInflater().inflate(R.layout.act_list_view,
						parent, false);
				holder = new ViewHolder();
				holder.name_tv = (TextView) view.findViewById(R.id.name_tv);
				holder.time_tv = (TextView) view.findViewById(R.id.time_tv);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			ActBean bean = actBeanList.get(position);
			holder.name_tv.setText(bean.getTitle());
			holder.time_tv.setText(bean.getSendtime());
			return view;
		}

		private class ViewHolder {
			public TextView name_tv, time_tv, content_tv;
		}
	}
}
