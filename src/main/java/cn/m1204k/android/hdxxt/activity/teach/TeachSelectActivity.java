/*
 * Lets the user pick several teachers from a checkbox list and hands the chosen names and ids to
 * the application object. Data loading follows the same cache-then-network path as the contact
 * list, with classid added to the request. parseJson copies the names into the name array, and
 * showCheckBoxListView builds one row map per name. Row taps and the select-all button keep
 * listStr and useridStr as parallel lists. The OK button publishes them to XxtApplication and
 * closes the screen. Checkbox state lives in MyAdapter's static isSelected map, keyed by row
 * position.
 */
package cn.m1204k.android.hdxxt.activity.teach;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import cn.m1204k.android.hdxxt.R;
import cn.m1204k.android.hdxxt.adapter.MyAdapter;
import cn.m1204k.android.hdxxt.app.XxtApplication;
import cn.m1204k.android.hdxxt.beans.DataCacheBean;
import cn.m1204k.android.hdxxt.beans.UserBean;
import cn.m1204k.android.hdxxt.db.DataCacheDB;
import cn.m1204k.android.hdxxt.util.HttpUtil;
import cn.m1204k.android.hdxxt.http.URLManage;
import cn.m1204k.android.hdxxt.util.DialogUtil;
import cn.m1204k.android.hdxxt.util.L;
import cn.m1204k.android.hdxxt.view.TitleView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeachSelectActivity extends Activity {

	/**
	 * Filled in the same order as name and the adapter rows, so a row position indexes straight
	 * into it.
	 */
	ArrayList<UserBean> userList;
	String classid;
	String classname;
	DataCacheDB cacheDB;

	ListView lv = null;
	Button btn_selectAll = null;
	Button btn_calcel = null;

	String[] name = new String[] {};
	/**
	 * listStr and useridStr grow and shrink together, holding the names and ids of the currently
	 * checked rows.
	 */
	ArrayList<String> listStr = null;
	ArrayList<String> useridStr = null;
	private List<HashMap<String, Object>> list = null;
	private MyAdapter adapter = null;
	Button okButton;

	Dialog mDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stu_select);
		classname = getIntent().getStringExtra("classname");
		classid = getIntent().getStringExtra("classid");
		cacheDB = XxtApplication.getInstance().getDataCacheDB();
		TitleView mTitleView = (TitleView) findViewById(R.id.titleview);// 实例化标题组件

		mTitleView.setTitle("教师列表");// 设置标题显示内容
		mTitleView.setLeftButton("", new TitleView.OnLeftButtonClickListener() {
			@Override
			public void onClick(View button) {
				finish();
			}
		});
		mTitleView.setRightButton("", new TitleView.OnRightButtonClickListener() {
			@Override
			public void onClick(View button) {
				// Passing true bypasses the cache; the new response then replaces the cached copy.
				getData(XxtApplication.getInstance().getUserid() + "",
						XxtApplication.getInstance().getUsertype() + "", classid, true);
			}
		});

		lv = (ListView) findViewById(R.id.list);
		btn_selectAll = (Button) findViewById(R.id.all_select_bt);
		okButton = (Button) findViewById(R.id.ok);
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When either list is still null, the application's earlier selection is left
				// untouched; the screen closes either way.
				if (listStr != null && useridStr != null) {
					for (int i = 0; i < listStr.size(); i++) {
						L.i("listStr = " + listStr.get(i));
					}
					XxtApplication.getInstance().names = listStr;
					XxtApplication.getInstance().userids = useridStr;
				}

				finish();
			}

		});

		btn_selectAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both lists are rebuilt from scratch, so repeated taps do not add the same
				// teacher twice. Before a list has been shown there is nothing to select.
				if (adapter == null) {
					return;
				}
				listStr = new ArrayList<String>();
				useridStr = new ArrayList<String>();
				// Row i corresponds to userList.get(i), because the rows were built from the name
				// array in userList order.
				for (int i = 0; i < list.size(); i++) {
					MyAdapter.isSelected.put(i, true);
					listStr.add(userList.get(i).getName());
					useridStr.add(userList.get(i).getId());
				}
				adapter.notifyDataSetChanged();

			}
		});

		getData(XxtApplication.getInstance().getUserid() + "",
				XxtApplication.getInstance().getUsertype() + "", classid, false);
	}

	/**
	 * Each row starts unchecked under the keys "item_tv" and "item_cb", which map to the item
	 * layout's text and checkbox views. listStr and useridStr are reset to empty, so a reload
	 * drops any earlier picks.
	 */
	public void showCheckBoxListView() {
		list = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < name.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("item_tv", name[i]);
			map.put("item_cb", false);
			list.add(map);

			adapter = new MyAdapter(this, list, R.layout.listviewitem, new String[] { "item_tv", "item_cb" },
					new int[] { R.id.item_tv, R.id.item_cb });
			lv.setAdapter(adapter);

			listStr = new ArrayList<String>();
			useridStr = new ArrayList<String>();

			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					// The view holder comes from MyAdapter's tag on the row view. After the
					// checkbox is toggled, its new state is saved by position in isSelected so
					// that a recycled row redraws correctly.
					MyAdapter.ViewHolder holder = (MyAdapter.ViewHolder) view.getTag();
					holder.cb.toggle();

					MyAdapter.isSelected.put(position, holder.cb.isChecked());
					if (holder.cb.isChecked()) {
						listStr.add(userList.get(position).getName());
						useridStr.add(userList.get(position).getId());
					} else {
						// remove(Object) drops the first equal entry, so if two teachers share a
						// name, the earliest matching name is removed.
						listStr.remove(userList.get(position).getName());
						useridStr.remove(userList.get(position).getId());
					}

				}
			});
		}

	}

	/**
	 * Adding classid to the parameters also gives this screen cache entries separate from the
	 * contact list's.
	 */
	void getData(String user_id, String usertype, String classid, Boolean byNet) {
		String urlStr = URLManage.getTeacher();// 教师列表接口地址
		RequestParams params = new RequestParams();// 请求参数对象
		params.put("userid", user_id);
		params.put("usertype", usertype);
		params.put("classid", classid);

		if (byNet) {
			getDataByHttp(urlStr, params);
		} else {
			DataCacheBean cacheBean = cacheDB.getDataCahe(urlStr, params.toString());
			if (cacheBean != null && cacheBean.getDatastr() != null) {
				parseJson(cacheBean.getDatastr());
			} else {
				getDataByHttp(urlStr, params);
			}
		}
	}

	void getDataByHttp(final String urlString, final RequestParams params) {
		mDialog = DialogUtil.getLoginDialog(this);// 加载登陆动画
		mDialog.show();

		L.i("url", urlString + "?" + params.toString());

		HttpUtil.get(urlString, params, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(JSONArray array) {
						if (mDialog != null) {
							mDialog.dismiss();
						}
						Log.i("hck", array.length() + "");
					}

					@Override
					public void onFailure(Throwable error) {
						if (mDialog != null) {
							mDialog.dismiss();
						}
						Log.e("hck", " onFailure" + error.toString());
						Toast.makeText(TeachSelectActivity.this, "网络连接错误", Toast.LENGTH_LONG).show();

					}

					@Override
					public void onFinish() {
						if (mDialog != null) {
							mDialog.dismiss();
						}

					}

					@Override
					public void onSuccess(JSONObject json) {
						// Unlike the contact list, this overload does not close the dialog itself;
						// parseJson does that as its first step.
						L.i("json", json + "");

						String jsonStr = json.toString();
						cacheDB.saveDataCacheIfOk(urlString, params.toString(), json);
						parseJson(jsonStr);
					}
				});

	}

	/**
	 * Keeps only id, realname and mobile for each teacher. With resultcode 0, the name array is
	 * rebuilt from userList and the checkbox list is redrawn. Errors are logged and leave the
	 * screen as it was.
	 */
	void parseJson(String josnStr) {
		if (mDialog != null) {
			mDialog.dismiss();
		}
		try {
			JSONObject json = new JSONObject(josnStr);// 基于josnStr创建对象
			int resultcode = json.getInt("resultcode");// 获取对象中的对应键的值
			if (resultcode == 0) {// 请求成功
				// 解析教师列表

				JSONArray stuJSONArray = json.getJSONArray("list");
				if (stuJSONArray != null && stuJSONArray.length() > 0) {
					userList = new ArrayList<UserBean>();// 用户列表
					for (int i = 0; i < stuJSONArray.length(); i++) {
						JSONObject jo = (JSONObject) stuJSONArray.opt(i);

						if (jo != null) {
							UserBean userBean = new UserBean();

							userBean.setId(jo.optString("id", ""));
							userBean.setName(jo.optString("realname", ""));
							userBean.setPhone(jo.optString("mobile", ""));
							userList.add(userBean);
						}

					}

				}

				// The name array mirrors userList in order. For a two-teacher list ["A","B"] it
				// becomes {"A","B"}, and row 1 maps back to userList.get(1).
				name = new String[userList.size()];

				for (int i = 0; i < name.length; i++) {
					name[i] = userList.get(i).getName();
				}
				showCheckBoxListView();

			}
		} catch (Exception e) {
			Log.e("hck", e.toString());
		}

	}

}
