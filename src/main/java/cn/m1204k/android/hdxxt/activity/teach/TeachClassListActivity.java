/*
 * Shows the signed-in teacher's classes as a list and opens a class's students when a row is
 * tapped. The data is loaded from the class-list URL, first from the cache database keyed by URL
 * and request parameters, and otherwise by an HTTP GET. parseJson stores the response's "list"
 * array in classJSONArray, and the inner Adapter reads that field on every call. The intent extra
 * "isSelect" switches the activity into a picking mode: the bottom button bar is hidden, and a tap
 * opens the student selector and closes this screen. In normal mode the bottom buttons open the
 * send-message screen with a type code and then finish.
 */
package cn.m1204k.android.hdxxt.activity.teach;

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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.m1204k.android.hdxxt.R;
import cn.m1204k.android.hdxxt.activity.stu.StuListActivity;
import cn.m1204k.android.hdxxt.activity.stu.StuSelectActivity;
import cn.m1204k.android.hdxxt.activity.stu.StuSendMsgActivity;
import cn.m1204k.android.hdxxt.app.XxtApplication;
import cn.m1204k.android.hdxxt.beans.DataCacheBean;
import cn.m1204k.android.hdxxt.db.DataCacheDB;
import cn.m1204k.android.hdxxt.util.HttpUtil;
import cn.m1204k.android.hdxxt.http.URLManage;
import cn.m1204k.android.hdxxt.util.DialogUtil;
import cn.m1204k.android.hdxxt.util.L;
import cn.m1204k.android.hdxxt.util.T;
import cn.m1204k.android.hdxxt.view.TitleView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeachClassListActivity extends Activity implements
		View.OnClickListener {

	ListView listView;
	private Adapter adapter;
	/**
	 * Stays null until a response with resultcode 0 is parsed; until then the adapter reports zero
	 * rows.
	 */
	private JSONArray classJSONArray;
	DataCacheDB cacheDB;
	

	/**
	 * A new loading dialog is created for each HTTP request; it is null when data came only from
	 * the cache.
	 */
	Dialog mDialog;

	XxtApplication app;
	LinearLayout boomLayout;
	Button duanxinBt;
	Button zuoyeBt;
	Button pingyuBt;
	/**
	 * Read from the intent before initView, because initView uses it to decide bar visibility and
	 * where a row tap leads.
	 */
	boolean isSelect = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_techer_class_list);
		// The cache must be ready before initView, because initView's first getData call reads it.
		cacheDB = XxtApplication.getInstance().getDataCacheDB();

		app = XxtApplication.getInstance();
		isSelect = getIntent().getBooleanExtra("isSelect", false);
		initView();
	}

	void initView() {
		TitleView titleView = (TitleView) findViewById(R.id.titleview);
		titleView.setTitle("班级通讯录");
		titleView.setLeftButton("", new TitleView.OnLeftButtonClickListener() {

			@Override
			public void onClick(View button) {
				finish();
			}
		});

		// 刷新
		titleView.setRightButton("", new TitleView.OnRightButtonClickListener() {

			@Override
			public void onClick(View button) {
				// Passing true skips the cache, so a refresh always goes to the network and
				// rewrites the cached copy.
				getData(
						XxtApplication.getInstance().getUserid() + "",
						"" + app.getUsertype(),true);
			}
		});
		boomLayout = (LinearLayout) findViewById(R.id.boom_layout);
		duanxinBt = (Button) findViewById(R.id.duanxin_bt);
		zuoyeBt = (Button) findViewById(R.id.zuoye_bt);
		pingyuBt = (Button) findViewById(R.id.pingyu_bt);
		duanxinBt.setOnClickListener(this);
		zuoyeBt.setOnClickListener(this);
		pingyuBt.setOnClickListener(this);
		if (isSelect) {
			boomLayout.setVisibility(View.GONE);
		}  else {
			boomLayout.setVisibility(View.VISIBLE);
		}
		listView = (ListView) findViewById(R.id.teacher_list_listview);
		// The adapter must be attached before getData runs, because a cache hit parses
		// synchronously and calls adapter.notifyDataSetChanged.
		adapter = new Adapter();
		listView.setAdapter(adapter);
		
		getData(app.getUserid() + "",
				app.getUsertype() + "",false);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position indexes classJSONArray directly, since no header
				// rows are added and getItemId returns the position.
				if (isSelect) {
					Intent intent = new Intent(TeachClassListActivity.this,
							StuSelectActivity.class);
					intent.putExtra("classname", adapter.getName(position));
					intent.putExtra("classid", adapter.getClassid(position));
					startActivity(intent);
					// Finishing here keeps this list out of the back stack after a class is
					// picked.
					finish();
				} else {
					Intent intent = new Intent(TeachClassListActivity.this,
							StuListActivity.class);
					intent.putExtra("classname", adapter.getName(position));
					intent.putExtra("classid", adapter.getClassid(position));
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * Sends userid and usertype as request parameters; the cache key is the URL plus
	 * params.toString(), the same pair saved at onSuccess. With byNet false, a missing cache row
	 * or a row with null data falls back to the network.
	 */
	void getData(String userid, String usertype,Boolean byNet) {
		String urlStr = URLManage.getTecherClassList();
		RequestParams params = new RequestParams();
		params.put("userid", userid);
		params.put("usertype", usertype);
		if (byNet) {
			getDataByHttp(urlStr, params);
		} else {
			DataCacheBean cacheBean = cacheDB.getDataCahe(urlStr,params.toString());
			if (cacheBean!=null && cacheBean.getDatastr()!=null) {
				parseJson(cacheBean.getDatastr());
			} else {
				getDataByHttp(urlStr, params);
			}
		}

	}

	/**
	 * The callbacks below dismiss the dialog more than once (on success or failure, again in
	 * onFinish, and in parseJson). Only the JSONObject overload feeds parseJson; an array response
	 * is just logged.
	 */
	void getDataByHttp(final String urlStr, final RequestParams params) {
		mDialog = DialogUtil.getLoginDialog(this);
		mDialog.show();
		HttpUtil.get(urlStr, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONArray arg0) {
				if (mDialog != null) {
					mDialog.dismiss();
				}
				Log.i("hck", arg0.length() + "");
			}

			@Override
			public void onFailure(Throwable arg0) {
				if (mDialog != null) {
					mDialog.dismiss();
				}
				Log.e("hck", " onFailure" + arg0.toString());
				// Any request failure shows the same generic toast; the list keeps whatever it
				// showed before.
				Toast.makeText(TeachClassListActivity.this, "网络连接错误",
						Toast.LENGTH_LONG).show();
			}

			@Override
			public void onFinish() {
				if (mDialog != null) {
					mDialog.dismiss();
				}
			}

			// Only an object response is parsed, and only one with resultcode 0 is cached.
			@Override
			public void onSuccess(JSONObject json) {
				String jsonStr = json.toString();
				cacheDB.saveDataCacheIfOk(urlStr, params.toString(), json);
				parseJson(jsonStr);
			}
		});
	}

	/**
	 * Any parse error, such as malformed text or a missing "resultcode" or "list" key, is logged
	 * and swallowed, and the list is left unchanged. Example:
	 * {"resultcode":0,"list":[{"classname":"A","classid":"7"}]} sets a one-element array and the
	 * list shows one row "A". A non-zero code changes nothing.
	 */
	void parseJson(String josnStr) {
		L.i("json", "" + josnStr);
		// Cache hits never create a dialog, hence the null check.
		if (mDialog != null) {
			mDialog.dismiss();
		}
		try {
			JSONObject json = new JSONObject(josnStr);
			int resultcode = json.getInt("resultcode");
			switch (resultcode) {
			case 0:
				classJSONArray = json.getJSONArray("list");
				adapter.notifyDataSetChanged();
				break;
			}
		} catch (Exception e) {
			Log.e("hck", e.toString());
		}
	}

	/**
	 * Builds a six-entry menu for one phone number. Entry 0 opens the dialer and entry 1 opens an
	 * SMS compose screen for smsto:tel; entries 2 to 5 only toast their own label.
	 */
	void showDialog(final String tel) {
		String[] strArr = new String[] { "电话", "短信", "消息", "通知", "作业", "评语" };
		AlertDialog dialog = new AlertDialog.Builder(this).setItems(strArr,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							Intent intent = new Intent(
									Intent.ACTION_DIAL,
									Uri.parse("tel:"
											+ tel));
							startActivity(intent);
							break;
						case 1:
							Uri uri = Uri.parse("smsto:" + tel);
							Intent it = new Intent(
									Intent.ACTION_SENDTO, uri);
							startActivity(it);
							break;
						case 2:
							T.showShort(TeachClassListActivity.this, "消息");
							break;
						case 3:
							T.showShort(TeachClassListActivity.this, "通知");
							break;
						case 4:
							T.showShort(TeachClassListActivity.this, "作业");
							break;
						case 5:
							T.showShort(TeachClassListActivity.this, "评语");
							break;
						}
					}
				}).create();
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	/**
	 * Holds no data of its own. Replacing classJSONArray and calling notifyDataSetChanged is
	 * enough to redraw the list.
	 */
	class Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			return classJSONArray != null ? classJSONArray.length() : 0;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		/**
		 * Returns "" when the entry or its "classname" key is missing, so a tap still starts the
		 * next screen, with an empty extra.
		 */
		public String getName(int position) {
			String name = "";
			try {
				name = classJSONArray.getJSONObject(position).getString(
						"classname");
			} catch (JSONException e) {
				Log.e("json", e.toString());
			}
			return name;
		}

		public String getClassid(int position) {
			String id = "";
			try {
				id = classJSONArray.getJSONObject(position).getString("classid");
			} catch (JSONException e) {
				Log.e("json", e.toString());
			}
			return id;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			View view;
			// Reuses recycled rows; the ViewHolder stored in the tag saves a findViewById call on
			// each bind.
			if (convertView == null) {
				view = getLayoutInflater().inflate(R.layout.class_list_view,
						parent, false);
				holder = new ViewHolder();
				holder.name_tv = (TextView) view.findViewById(R.id.name_tv);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}

			try {
				JSONObject jo = classJSONArray.getJSONObject(position);
				holder.name_tv.setText(jo.getString("classname"));
			} catch (JSONException e) {
				Log.e("json", e.toString());
			}

			return view;
		}

		private class ViewHolder {
			public TextView name_tv;

		}
	}

	/**
	 * Each bottom button passes a different type code to the same send-message screen, then closes
	 * this list.
	 */
	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.duanxin_bt:
			startSendMsgActivity(StuSendMsgActivity.DUANXIN_CODE);
			finish();
			break;
		case R.id.zuoye_bt:
			startSendMsgActivity(StuSendMsgActivity.ZUOYE_CODE);
			finish();
			break;
		case R.id.pingyu_bt:
			startSendMsgActivity(StuSendMsgActivity.PINGYU_CODE);
			finish();
			break;
		}

	}

	/**
	 * The receiving activity reads the message kind from the "type" extra.
	 */
	void startSendMsgActivity(String msgType) {
		Intent intent = new Intent(TeachClassListActivity.this,
				StuSendMsgActivity.class);
		intent.putExtra("type", msgType);
		startActivity(intent);
	}

}
