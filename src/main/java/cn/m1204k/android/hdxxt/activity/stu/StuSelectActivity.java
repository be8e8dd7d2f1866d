/*
 * Lets the user tick students of one class and passes the chosen names and ids back through the
 * application object. onCreate reads classname and classid from the intent, wires the title,
 * select-all and OK buttons, then calls getData. getData serves the student list from the local
 * cache when it has one, or else fetches it over HTTP. Both paths end in parseJson, which fills
 * userList and name in the same order and then calls showCheckBoxListView to build the rows.
 * listStr and useridStr hold the current picks side by side, and only the OK button copies them
 * into XxtApplication before the screen finishes.
 */
package cn.m1204k.android.hdxxt.activity.stu;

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

public class StuSelectActivity extends Activity {
	ListView lv = null;
	Button btn_selectAll = null;
	Button btn_calcel = null;
	String name[] = new String[0];
	/**
	 * listStr and useridStr gain or lose one entry per ticked or unticked row and stay null until
	 * rows have been shown, so OK publishes nothing before then.
	 */
	ArrayList<String> listStr = null;
	ArrayList<String> useridStr = null;
	private MyAdapter adapter;
	private List<HashMap<String, Object>> list = null;
	String classname;
	DataCacheDB cacheDB;
	String classid ;
	Button okButton;
	ArrayList<UserBean> userList;
	Dialog mDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stu_select);
		classname = getIntent().getStringExtra("classname");
		classid = getIntent().getStringExtra("classid");
		cacheDB = XxtApplication.getInstance().getDataCacheDB();
		
		TitleView titleView = (TitleView) findViewById(R.id.titleview);
		titleView.setTitle(classname);
		titleView.setLeftButton("", new TitleView.OnLeftButtonClickListener() {
			@Override
			public void onClick(View button) {
				finish();
			}
		});

		// The right title button forces a network reload that skips the cache lookup; its reply is
		// then passed to saveDataCacheIfOk like any other.
		titleView.setRightButton("", new TitleView.OnRightButtonClickListener() {
			@Override
			public void onClick(View button) {
				getData(
						XxtApplication.getInstance().getUserid() + "", "1", classid,true);
			}
		});
		
		
		lv = (ListView) findViewById(R.id.list);
		btn_selectAll = (Button) findViewById(R.id.all_select_bt);
		okButton =(Button)findViewById(R.id.ok);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// With no list loaded the button only closes the screen, so names and userids
				// already stored in XxtApplication stay as they were.
				if (listStr != null && useridStr!=null) {
					for (int i = 0; i < listStr.size(); i++) {
						L.i("listStr = " + listStr.get(i));
					}
					// These are plain reference assignments, so the application holds the very
					// list objects this screen built.
					XxtApplication.getInstance().names = listStr;
					XxtApplication.getInstance().userids = useridStr;
				}
				finish();
			}
		});
		
		btn_selectAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Rebuilding both lists here means pressing select-all again never adds
				// duplicates. Row i matches userList index i because name was filled from userList
				// in order. Before a list has been shown there is nothing to select.
				if (adapter == null) {
					return;
				}
				listStr = new ArrayList<String>();
				useridStr = new ArrayList<String>();
				for (int i = 0; i < list.size(); i++) {
					MyAdapter.isSelected.put(i, true);
					
					listStr.add(userList.get(i).getName());
					useridStr.add(userList.get(i).getId());
				}
				adapter.notifyDataSetChanged();
			}
		});

		// The first load passes byNet false, so a cached reply is used before any request is made.
		getData(XxtApplication.getInstance().getUserid() + "", "1", classid,false);

	}

	/**
	 * Builds one unticked row per entry of name and resets listStr and useridStr, so picks from an
	 * earlier load do not carry over.
	 */
	public void showCheckBoxListView() {
		list = new ArrayList<HashMap<String, Object>>();
		
		for (int i = 0; i < name.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("item_tv", name[i]);
			map.put("item_cb", false);
			list.add(map);
			adapter = new MyAdapter(this, list, R.layout.listviewitem,
					new String[] { "item_tv", "item_cb" }, new int[] {
							R.id.item_tv, R.id.item_cb });
			lv.setAdapter(adapter);

			listStr = new ArrayList<String>();
			useridStr = new ArrayList<String>();
			// A row click flips that row's checkbox, records the new state in
			// MyAdapter.isSelected, and adds or removes that student. Row position indexes
			// userList because the rows follow its order.
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View view,
						int position, long arg3) {
					MyAdapter.ViewHolder holder = (MyAdapter.ViewHolder) view
							.getTag();
					holder.cb.toggle();
					MyAdapter.isSelected.put(position, holder.cb.isChecked());
					if (holder.cb.isChecked()) {
						listStr.add(userList.get(position).getName());
						useridStr.add(userList.get(position).getId());
					} else {
						// Both removals match by value and drop the first equal entry, so they
						// depend on the strings, not on the row position.
						listStr.remove(userList.get(position).getName());
						useridStr.remove(userList.get(position).getId());
					}
				}

			});
		}
	}
	
	
	/**
	 * The same URL and params.toString() pair is used for the cache lookup and for
	 * saveDataCacheIfOk, so a stored reply is looked up with the same userid, usertype and classid
	 * it was saved under.
	 */
	void getData(String userid,String usertype, String classid,Boolean byNet) {

		String urlStr = URLManage.getStudentList();
		RequestParams params = new RequestParams();   
		params.put("userid", userid);
		params.put("usertype", usertype);
		params.put("classid", classid);
		
		if(byNet){
			getDataByHttp(urlStr, params);
		}else{
			DataCacheBean cacheBean = cacheDB.getDataCahe(urlStr, params.toString());
			// A cached entry with no text counts as a miss and falls through to the network.
			if(cacheBean!=null&&cacheBean.getDatastr()!=null){
				parseJson(cacheBean.getDatastr());
			}else{
				getDataByHttp(urlStr, params);
			}
		}
	}
	
	/**
	 * Shows a dialog, then issues an asynchronous GET. The reply arrives through the handler
	 * callbacks, and each callback that closes the dialog checks mDialog for null first.
	 */
	void getDataByHttp(final String urlString,final RequestParams params){
		//显示dialog
		mDialog = DialogUtil.getLoginDialog(this);
		mDialog.show();
		L.i("url",urlString + "?" +params.toString());
		HttpUtil.get(urlString, params, new JsonHttpResponseHandler() {
			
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
				Toast.makeText(StuSelectActivity.this, "网络连接错误",
						Toast.LENGTH_LONG).show();
				
			}
			
			@Override
			public void onFinish() {
				if (mDialog != null) {
					mDialog.dismiss();
				}
			}

			@Override
			public void onSuccess(JSONObject json) {
				L.i("json", "" + json.toString());
				
				String jsonStr = json.toString();
				// The reply goes to the cache before parsing, keyed by the same URL and params
				// text that getData uses for its lookup.
				cacheDB.saveDataCacheIfOk(urlString, params.toString(), json);
				parseJson(jsonStr);
			}
		});
	}
	
	/**
	 * Closes the dialog here too, because the cache path reaches this method without any HTTP
	 * callback. It expects an object with resultcode 0 and a "list" array. With any other
	 * resultcode the screen stays unchanged, and a parse exception is only logged.
	 */
	void parseJson(String josnStr){
		if (mDialog != null) {
			mDialog.dismiss();
		}
		
		try {
			JSONObject json = new JSONObject(josnStr);
			int resultcode = json.getInt("resultcode");
			if (resultcode == 0) {
				JSONArray stuJSONArray = json.getJSONArray("list");
				if (stuJSONArray != null
						&& stuJSONArray.length() > 0) {
					userList = new ArrayList<UserBean>();
					for (int i = 0; i < stuJSONArray
							.length(); i++) {
						JSONObject jo = (JSONObject)stuJSONArray.opt(i);
						if (jo != null) {
							UserBean userBean = new UserBean();
							// Missing fields become empty strings instead of failing, so a student
							// with no studentid is still listed, with an empty id.
							userBean.setId(jo.optString("studentid",""));
							userBean.setName(jo.optString("studentname",""));
							userBean.setPhone(jo.optString("mobile",""));
							userList.add(userBean);
						}
					}
				}
				
				// name is filled from userList in the same order, so row i in the list view is
				// userList index i.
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
