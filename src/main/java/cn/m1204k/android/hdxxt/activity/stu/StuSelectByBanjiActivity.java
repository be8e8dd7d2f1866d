/*
 * Lets the user tick classes and starts StuSendGroupMsgActivity with their names and ids as
 * comma-joined text. onCreate wires the title buttons, select-all and OK, then calls getData.
 * getData loads the class list from the local cache or over HTTP, and both paths end in parseJson.
 * parseJson builds classList and the row labels in the same order, then calls showCheckBoxListView
 * to create the rows. listStr and classidStr hold the picks side by side. OK joins them and opens
 * the next screen only when both lists exist, and it finishes this screen either way.
 */
package cn.m1204k.android.hdxxt.activity.stu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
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
import cn.m1204k.android.hdxxt.beans.ClassBean;
import cn.m1204k.android.hdxxt.beans.DataCacheBean;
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

public class StuSelectByBanjiActivity extends Activity {
	ListView lv = null;
	Button btn_selectAll = null;
	Button btn_calcel = null;
	String name[] = new String[0];
	ArrayList<String> listStr = null;
	/**
	 * Class ids as boxed Integers, kept side by side with listStr. Boxing matters when an id is
	 * removed by value in the row click handler.
	 */
	ArrayList<Integer> classidStr = null;
	private MyAdapter adapter;
	private List<HashMap<String, Object>> list = null;
	String classname;
	DataCacheDB cacheDB;
	String classid ;
	Button okButton;
	ArrayList<ClassBean> classList;
	Dialog mDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stu_select);
		classname = getIntent().getStringExtra("classname");
		classid = getIntent().getStringExtra("classid");
		cacheDB = XxtApplication.getInstance().getDataCacheDB();
		
		TitleView titleView = (TitleView) findViewById(R.id.titleview);
		titleView.setTitle("班级群发");
		titleView.setLeftButton("", new TitleView.OnLeftButtonClickListener() {
			@Override
			public void onClick(View button) {
				finish();
			}
		});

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
				// Joins both lists in one pass, so names and ids keep matching positions. For
				// example, picks "A" with id 7 and "B" with id 9 give names "A,B" and ids "7,9".
				// If rows exist but none are ticked, both extras are empty strings.
				if (listStr != null && classidStr!=null) {
					StringBuffer namesBuff = new StringBuffer();
					StringBuffer idsBuff = new StringBuffer();
					for (int i = 0; i < listStr.size(); i++) {
						L.i("listStr = " + listStr.get(i));
						// The first entry is added bare and each later one gets a leading comma,
						// so the text never ends with a separator.
						if(namesBuff.length()==0){
							namesBuff.append(listStr.get(i));
							idsBuff.append(classidStr.get(i));
						}else{
							namesBuff.append(",").append(listStr.get(i));
							idsBuff.append(",").append(classidStr.get(i));
						}
					}
					
					Intent intent = new Intent(StuSelectByBanjiActivity.this,StuSendGroupMsgActivity.class);
					// type goes in as an int extra, so the receiving screen has to read it with an
					// int getter to get 3.
					intent.putExtra("type", 3);
					intent.putExtra("names", namesBuff.toString());
					intent.putExtra("ids", idsBuff.toString());
					
					startActivity(intent);
				}
				// Runs whether or not the group-message screen was started, so Back from that
				// screen does not return to this list.
				finish();
			}
		});
		
		btn_selectAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Fresh lists mean a repeated select-all does not duplicate entries. Row i matches
				// classList index i. Before a list has been shown there is nothing to select.
				if (adapter == null) {
					return;
				}
				listStr = new ArrayList<String>();
				classidStr = new ArrayList<Integer>();
				for (int i = 0; i < list.size(); i++) {
					MyAdapter.isSelected.put(i, true);
					
					ClassBean classBean = classList.get(i);
					listStr.add(classBean.getClassAllName());
					classidStr.add(classBean.getClassid());
				}
				adapter.notifyDataSetChanged();
			}
		});

		// The first load passes byNet false, so the cache is tried first. The right title button
		// makes the same call with true.
		getData(XxtApplication.getInstance().getUserid() + "", "1", classid,false);

	}

	/**
	 * Builds one unticked row per label in name and resets listStr and classidStr, so selections
	 * from an earlier load do not carry over.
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
			classidStr = new ArrayList<Integer>();
			// A row click flips that row's checkbox, stores the state in MyAdapter.isSelected, and
			// adds or removes that class. Row position indexes classList because the rows follow
			// its order.
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View view,
						int position, long arg3) {
					MyAdapter.ViewHolder holder = (MyAdapter.ViewHolder) view
							.getTag();
					holder.cb.toggle();
					MyAdapter.isSelected.put(position, holder.cb.isChecked());
					if (holder.cb.isChecked()) {
						listStr.add(classList.get(position).getClassAllName());
						classidStr.add(classList.get(position).getClassid());
					} else {
						// remove(Object) drops the first entry equal to this name.
						listStr.remove(classList.get(position).getClassAllName());
						// remove by value, not by index
						classidStr.remove(Integer.valueOf(classList.get(position).getClassid()));
					}
				}

			});
		}
	}
	
	
	/**
	 * Requests the teacher class list with the same three parameters the student screen sends,
	 * using the same URL and params text for both the cache lookup and the later save.
	 */
	void getData(String userid,String usertype, String classid,Boolean byNet) {

		String urlStr = URLManage.getTecherClassList();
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
				Toast.makeText(StuSelectByBanjiActivity.this, "网络连接错误",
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
	 * Closes the dialog here too, because the cache path calls this method directly. It expects an
	 * object with resultcode 0 and a "list" array. Any other resultcode leaves the screen
	 * unchanged, and a parse exception is only logged.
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
					classList = new ArrayList<ClassBean>();
					for (int i = 0; i < stuJSONArray
							.length(); i++) {
						JSONObject jo = (JSONObject)stuJSONArray.opt(i);
						if (jo != null) {
							ClassBean classBean = new ClassBean();
							// Missing numeric fields default to -1 and text fields to empty
							// strings, so a class without a classid is still listed and would be
							// sent with id -1.
							classBean.setClassid(jo.optInt("classid",-1));
							classBean.setClassname(jo.optString("classname",""));
							classBean.setGradeid(jo.optInt("gradeid",-1));
							classBean.setGradename(jo.optString("gradename",""));
							classBean.setPartid(jo.optInt("partid",-1));
							classBean.setPartname(jo.optString("partname",""));
							classList.add(classBean);
						}
					}
				}
				
				// Labels come from getClassAllName in classList order, so row i is classList index
				// i, and select-all and row clicks rely on this.
				name = new String[classList.size()];
				for (int i = 0; i < name.length; i++) {
					name[i] = classList.get(i).getClassAllName();
				}
				
				showCheckBoxListView();
			}
		} catch (Exception e) {
			Log.e("hck", e.toString());
		}
	}
}
