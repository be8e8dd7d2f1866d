/*
 * Lists the students of the class named in the intent extras. getData builds the request
 * parameters and either parses the JSON cached in DataCacheDB under the URL and parameter string,
 * or fetches it over HTTP. An HTTP object response is handed to the cache and then parsed.
 * parseJson rebuilds userList and refreshes the adapter. Tapping a row replaces the application's
 * names and userids lists with that one student and opens StuInfoActivity. The right title button
 * forces a network reload, while the first load prefers the cache.
 */
package cn.m1204k.android.hdxxt.activity.stu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.m1204k.android.hdxxt.R;
import cn.m1204k.android.hdxxt.app.XxtApplication;
import cn.m1204k.android.hdxxt.beans.DataCacheBean;
import cn.m1204k.android.hdxxt.beans.UserBean;
import cn.m1204k.android.hdxxt.db.DataCacheDB;
import cn.m1204k.android.hdxxt.util.HttpUtil;
import cn.m1204k.android.hdxxt.http.URLManage;
import cn.m1204k.android.hdxxt.util.DialogUtil;
import cn.m1204k.android.hdxxt.util.ImageUtil;
import cn.m1204k.android.hdxxt.util.L;
import cn.m1204k.android.hdxxt.util.T;
import cn.m1204k.android.hdxxt.view.TitleView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class StuListActivity extends Activity {

	String classid;
	String classname;

	DataCacheDB cacheDB;

	/**
	 * Shared by getDataByHttp and parseJson; every dismissal checks for null because a cached load
	 * can reach parseJson before any dialog has been created.
	 */
	Dialog mDialog;

	ImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_student_list);
		classname = getIntent().getStringExtra("classname");
		classid = getIntent().getStringExtra("classid");

		cacheDB = XxtApplication.getInstance().getDataCacheDB();

		imageLoader = ImageLoader.getInstance();
		initView();
	}

	void initView() {
		TitleView titleView = (TitleView) findViewById(R.id.titleview);
		titleView.setTitle(classname);
		titleView.setLeftButton("", new TitleView.OnLeftButtonClickListener() {
			@Override
			public void onClick(View button) {
				finish();
			}
		});
		// The right button always goes to the network, skipping the cache, and a successful
		// response is stored again.
		titleView.setRightButton("", new TitleView.OnRightButtonClickListener() {

			@Override
			public void onClick(View button) {
				getData(XxtApplication.getInstance().getUserid() + "", "1",
						classid, true);
			}

		});
		listView = (ListView) findViewById(R.id.teacher_list_listview);
		adapter = new Adapter();
		listView.setAdapter(adapter);

		// The first load passes false, so cached data is used when present.
		getData(XxtApplication.getInstance().getUserid() + "", "1", classid,
				false);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position indexes userList directly. Rows exist only once userList is non-null, so a
				// click implies it is loaded.
				UserBean item = userList.get(position);
				// Fresh single-element lists replace any earlier selection, so what is read from
				// these lists after this tap holds just this student.
				XxtApplication.getInstance().names=new ArrayList<String>();
				XxtApplication.getInstance().names.add(item.getName());
				XxtApplication.getInstance().userids=new ArrayList<String>();
				XxtApplication.getInstance().userids.add(item.getId());
				Intent intent=new Intent(StuListActivity.this,StuInfoActivity.class);
				intent.putExtra("username", item.getName());
				intent.putExtra("phone", item.getPhone());
				intent.putExtra("userid", item.getId());
				intent.putExtra("photo", item.getPhoto());
				startActivity(intent);
			}
		});
	}

	/**
	 * Of the six items, only dialing and SMS act on the number: "smsto:" opens a messaging app
	 * addressed to tel. The other four only show their own label as a toast.
	 */
	void showDialog(final String tel) {
		final String[] items = new String[] { "电话", "短信", "消息", "通知", "作业",
				"评语" };
		AlertDialog dlg = new AlertDialog.Builder(this).setItems(items,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						switch (which) {
						case 0:
							Intent intent = new Intent(Intent.ACTION_DIAL,
									Uri.parse("tel:" + tel));
							startActivity(intent);
							break;
						case 1:
							Uri uri = Uri.parse("smsto:" + tel);
							Intent send = new Intent(Intent.ACTION_SENDTO, uri);
							startActivity(send);
							break;
						case 2:
							T.showShort(StuListActivity.this, "消息");
							break;
						case 3:
							T.showShort(StuListActivity.this, "通知");
							break;
						case 4:
							T.showShort(StuListActivity.this, "作业");
							break;
						case 5:
							T.showShort(StuListActivity.this, "评语");
							break;
						default:
							break;
						}
					}
				}).create();
		if (!dlg.isShowing()) {
			dlg.show();
		}
	}

	void getData(String userid, String usertype, String classid,
			Boolean isNetData) {
		String urlStr = URLManage.getStudentList();

		RequestParams params = new RequestParams();
		L.i("url", urlStr + "&" + params.toString());
		params.put("userid", userid);
		params.put("usertype", usertype);
		params.put("classid", classid);

		// isNetData is a boxed Boolean, so passing null throws NullPointerException when it is
		// unboxed here.
		if (isNetData) {
			getDataByHttp(urlStr, params);
		} else {
			// The cache key is the URL plus the parameter string, so the same userid, usertype and
			// classid (for example userid=5&usertype=1&classid=3) always hit the same entry.
			DataCacheBean cacheBean = cacheDB.getDataCahe(urlStr, params
					.toString());
			// A missing entry, or one without data, falls through to the network.
			if (cacheBean == null || cacheBean.getDatastr() == null) {
				getDataByHttp(urlStr, params);
			} else {
				parseJson(cacheBean.getDatastr());
				return;
			}

		}

	}

	void getDataByHttp(final String urlString, final RequestParams params) {
		// A new dialog is created on every call, replacing the field; only the latest one is
		// tracked for dismissal.
		mDialog = DialogUtil.getLoginDialog(this);
		mDialog.show();
		L.i("url", urlString + "?" + params.toString());
		// The handler calls the JSONArray or the JSONObject onSuccess depending on the response
		// body. An array is only logged by its length: it is neither cached nor parsed.
		HttpUtil.get(urlString, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONArray array) {
				if (mDialog != null) {
					mDialog.dismiss();
				}// 隐藏加载进度框
				Log.i("hck", array.length() + "");
			}

			@Override
			public void onFailure(Throwable e) {
				if (mDialog != null) {
					mDialog.dismiss();
				}// 隐藏加载进度框
				Log.e("hck", " onFailure" + e.toString());
				Toast.makeText(StuListActivity.this, "网络连接错误",
						Toast.LENGTH_LONG).show();

			}

			// onFinish follows both success and failure, so the dialog is dismissed on either
			// path.
			@Override
			public void onFinish() {
				if (mDialog != null) {
					mDialog.dismiss();
				}// 隐藏加载进度框
			}

			@Override
			public void onSuccess(JSONObject obj) {
				L.i("json", "" + obj.toString());
				String jsonStr = obj.toString();
				// Stored under the same key getData reads, before parsing, so a later non-forced
				// load can use it; whether it is actually saved is decided inside DataCacheDB.
				cacheDB.saveDataCacheIfOk(urlString, params.toString(), obj);
				parseJson(jsonStr);

			}

		});
	}

	void parseJson(String josnStr) {
		if (mDialog != null) {
			mDialog.dismiss();
		}
		try {
			JSONObject json = new JSONObject(josnStr);
			// A missing resultcode or list throws JSONException, which the catch below only logs,
			// leaving the list as it was.
			int resultcode = json.getInt("resultcode");
			// Any non-zero resultcode leaves userList untouched and skips the refresh.
			if (resultcode == 0) {
				JSONArray stuJSONArray = json.getJSONArray("list");
				// An empty list keeps the previous userList, yet the adapter is still notified, so
				// a reload that returns zero students keeps showing the old rows.
				if (stuJSONArray != null && stuJSONArray.length() > 0) {
					userList = new ArrayList<UserBean>();
					for (int i = 0; i < stuJSONArray.length(); i++) {
						// An element that is not an object throws ClassCastException, caught
						// below; userList is then already replaced by the partly filled list, but
						// the adapter is not notified.
						JSONObject jo = (JSONObject) stuJSONArray.opt(i);
						if (jo != null) {
							UserBean userBean = new UserBean();
							// Missing string fields become empty strings and a missing devicetype
							// becomes 0, so every parsed row has non-null text.
							userBean.setId(jo.optString("studentid", ""));
							userBean.setName(jo.optString("studentname", ""));
							userBean.setPhone(jo.optString("mobile", ""));
							userBean.setPhoto(jo.optString("photo"));
							userBean.setBaidu_channelid(jo
									.optString("baidu_channelid"));
							userBean.setBaidu_userid(jo.optString("baidu_userid"));
							userBean.setDevicetype(jo.optInt("devicetype"));
							userBean.setOpen_flag(jo.optInt("open_flag", 0));
							// Every parsed entry gets usertype 0.
							userBean.setUsertype(0);
							userList.add(userBean);
						}
					}
				}
				adapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			Log.e("hck", e.toString());
		}

	}

	ListView listView;
	ArrayList<UserBean> userList;
	private Adapter adapter;

	class Adapter extends BaseAdapter {
		@Override
		public int getCount() {
			// userList stays null until the first successful parse, so the list shows zero rows
			// until then.
			return userList != null ? userList.size() : 0;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.stu_head_list_view, parent, false);
				holder = new ViewHolder();
				holder.head_img = (ImageView) convertView
						.findViewById(R.id.head_img);
				holder.name_tv = (TextView) convertView
						.findViewById(R.id.name_tv);
				holder.sign_tv = (TextView) convertView
						.findViewById(R.id.sign_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Each row shows the name, puts the phone number in sign_tv and loads the photo
			// through ImageLoader.
			UserBean userBean = userList.get(position);
			holder.name_tv.setText(userBean.getName());
			holder.sign_tv.setText(userBean.getPhone());
			imageLoader.displayImage(userBean.getPhoto(), holder.head_img,
					ImageUtil.getStuHeadOptions());
			return convertView;
		}

		private class ViewHolder {
			public ImageView head_img;
			public TextView name_tv;
			public TextView sign_tv;

		}
	}

}
