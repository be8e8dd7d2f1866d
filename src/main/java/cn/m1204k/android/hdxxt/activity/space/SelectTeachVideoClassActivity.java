/*
 * Shows the current user's classes and, when one is tapped, passes its class id on to a screen
 * chosen by the "type" intent extra. initView starts a network load through getData and
 * getDataByHttp. A JSON object response is saved to DataCacheDB, keyed by the URL and the params
 * string, and then handed to parseJson. parseJson stores the "list" array in classJSONArray and
 * refreshes the Adapter, which reads its rows straight from that array. When the network fails,
 * getDBData parses the cached copy for the same key instead. onClick opens StuSendMsgActivity with
 * a message-type code for three button ids.
 */
package cn.m1204k.android.hdxxt.activity.space;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.m1204k.android.hdxxt.R;
import cn.m1204k.android.hdxxt.activity.stu.StuSendMsgActivity;
import cn.m1204k.android.hdxxt.app.XxtApplication;
import cn.m1204k.android.hdxxt.beans.DataCacheBean;
import cn.m1204k.android.hdxxt.db.DataCacheDB;
import cn.m1204k.android.hdxxt.util.HttpUtil;
import cn.m1204k.android.hdxxt.http.URLManage;
import cn.m1204k.android.hdxxt.util.DialogUtil;
import cn.m1204k.android.hdxxt.util.L;
import cn.m1204k.android.hdxxt.view.TitleView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectTeachVideoClassActivity extends Activity implements View.OnClickListener {
	/**
	 * Values of the "type" extra; each one picks what a tapped class leads to in onItemClick.
	 */
	public static final int TYPE_DONGTAI =1;
	public static final int TYPE_XIANGCE =2;
	public static final int TYPE_TUPIAN =3;
	public static final int TYPE_SOUND =4;
	public static final int TYPE_VIDEO =5;
	
	
	ListView listView;
	private Adapter adapter;
	Dialog mDialog;
	/**
	 * Stays null until the first successful parse; the Adapter counts null as an empty list.
	 */
	private JSONArray classJSONArray;
	DataCacheDB cacheDB;
	int type;
	XxtApplication app;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_teach_class);
		cacheDB =XxtApplication.getInstance().getDataCacheDB();
		// Defaults to 0, which matches no TYPE_ constant, so a tap then does nothing.
		type =getIntent().getIntExtra("type", 0);
		app =XxtApplication.getInstance();
		initView();
		
	}
	
	void initView() {
		TitleView titleView =(TitleView) findViewById(R.id.titleview);
		titleView.setTitle("请选择班级");
		titleView.setLeftButton("", new TitleView.OnLeftButtonClickListener() {
			
			@Override
			public void onClick(View button) {
				finish();
			}
		});
		// The right title button reloads the list from the network, using the same arguments as
		// the first load.
		titleView.setRightButton("", new TitleView.OnRightButtonClickListener() {

			@Override
			public void onClick(View button) {
						getData(XxtApplication.getInstance().getUserid()+"",app.getUsertype()+"",true);
			}
		});

		listView =(ListView) findViewById(R.id.teacher_list_listview);
		adapter =new Adapter();
		listView.setAdapter(adapter);
		// Called after setAdapter so that notifyDataSetChanged in parseJson redraws a list that is
		// already attached.
		getData(XxtApplication.getInstance().getUserid()+"",app.getUsertype()+"",true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
						if (type ==TYPE_DONGTAI) {
							Intent intent =new Intent(SelectTeachVideoClassActivity.this,AddDongtaiActivity.class);
							intent.putExtra("classid", adapter.getClassid(position));
							startActivity(intent);
							finish();
						}else if(type ==TYPE_XIANGCE){
							Intent intent =new Intent(SelectTeachVideoClassActivity.this,AddAlbumActivity.class);
							intent.putExtra("classid", adapter.getClassid(position));
							startActivity(intent);
							finish();
						}else if (type ==TYPE_TUPIAN) {
							Bundle bundle = new Bundle();
							bundle.putString("classid", adapter.getClassid(position));
							Intent intent = new Intent();
							intent.putExtras(bundle);
							setResult(1, intent);
							finish();
						}
						else if (type == TYPE_SOUND) {
							Intent intent = new Intent(SelectTeachVideoClassActivity.this, AddSoundActivity.class);
							intent.putExtra("classid", adapter.getClassid(position));
							startActivity(intent);
							finish();
						}
						    else if (type == TYPE_VIDEO) {
							Intent intent = new Intent(SelectTeachVideoClassActivity.this,
									SpaceVideoActivity.class);
							intent.putExtra("classid", adapter.getClassid(position));
							startActivity(intent);
							finish();
							
						}
			}
		});
	}
	
	/**
	 * Only the network path runs from here; the cache is read only after a network failure.
	 */
	void getData(String userid ,String usertype,Boolean byNet) {
		String urlStr =URLManage.getTecherClassList();
		RequestParams params =new RequestParams();
		params.put("userid", userid);
		params.put("usertype", usertype);
		if (byNet) {
			getDataByHttp(urlStr, params);
		}
	}
	private void getDBData(String urlStr ,RequestParams params) {
		// Looks up the same url-and-params key that getDataByHttp saved under. For example, a
		// request with the same userid and usertype finds the last saved response.
		DataCacheBean cacheBean =cacheDB.getDataCahe(urlStr,params.toString());
		if (cacheBean !=null &&cacheBean.getDatastr() !=null) {
			parseJson(cacheBean.getDatastr());
		}else {
			Toast.makeText(getApplicationContext(), "无数据!", Toast.LENGTH_SHORT).show();
		}
	}
	void getDataByHttp(final String urlStr ,final RequestParams params){
		// A new dialog is created on every load and replaces the previous reference.
		mDialog =DialogUtil.getLoginDialog(SelectTeachVideoClassActivity.this);
		mDialog.show();
		HttpUtil.get(urlStr, params,new JsonHttpResponseHandler() {
			@Override
			public void onSuccess( JSONArray response) {
				if (mDialog !=null) {
					mDialog.dismiss();
				}
				Log.i("hck", response.length()+"");
			}
			
			@Override
			public void onSuccess(JSONObject json) {
				String jsonStr=json.toString();
				// The raw response is cached before parsing, so it is saved even when its
				// resultcode is not 0.
				cacheDB.saveDataCache(urlStr, params.toString(), jsonStr);
				parseJson(jsonStr);
			}
			
			@Override
			public void onFinish() {
				if (mDialog !=null) {
					mDialog.dismiss();
				}
			}
			@Override
			public void onFailure(Throwable error) {
				if (mDialog !=null) {
					mDialog.dismiss();
				}
				Log.e("hck"," onFailure"+error.toString());
				Toast.makeText(SelectTeachVideoClassActivity.this, "网络连接错误加载本地数据", Toast.LENGTH_LONG).show();
				// Falls back to the cached copy; if no cache entry exists, getDBData shows a
				// toast.
				getDBData(urlStr, params);
			}
		});
	}
	void parseJson(String josnStr) {
		L.i("json", "" +josnStr);
		// The dialog is dismissed here too because the cache path reaches parseJson without any
		// HTTP callback.
		if (mDialog !=null) {
			mDialog.dismiss();
		}
		try {
			JSONObject json =new JSONObject(josnStr);
			int resultcode =json.getInt("resultcode");
			// A non-zero resultcode keeps the previous list. A missing key or malformed text is
			// caught and only logged.
			if (resultcode ==0) {
				classJSONArray =json.getJSONArray("list");
				adapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			Log.e("hck", e.toString());
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.duanxin_bt:
			this.startSendMsgActivity(StuSendMsgActivity.DUANXIN_CODE);
			finish();
			break;
		case R.id.zuoye_bt:
			this.startSendMsgActivity(StuSendMsgActivity.ZUOYE_CODE);
			finish();
			break;
		case R.id.pingyu_bt:
			this.startSendMsgActivity(StuSendMsgActivity.PINGYU_CODE);
			finish();
			break;
		}
	}
	class Adapter extends BaseAdapter {

		public int getCount() {
			return classJSONArray!=null?classJSONArray.length() :0;
		}

		/**
		 * Returns the position itself; row data is read through getName and getClassid.
		 */
		public Object getItem(int position) {
			return position;
		}
		public String getName(int position) {
			String name ="";
			try {
				name =classJSONArray.getJSONObject(position).getString("classname");
			} catch (JSONException e) {
				Log.e("json", e.toString());
			}
			return name;
		}
		/**
		 * Returns "" when the row has no classid, and that empty id is what gets passed on in the
		 * intent.
		 */
		public String getClassid(int position) {
			String id ="";
			try {
				id =classJSONArray.getJSONObject(position).getString("classid");
			} catch (JSONException e) {
				Log.e("json", e.toString());
			}
			return id;
		}
		public long getItemId(int position) {
			return position;
		}
		/**
		 * Inflates a row only when no recycled view is given and caches its TextView in a
		 * ViewHolder tag, so reused rows skip findViewById.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder ;
			if (convertView==null) {
				convertView =getLayoutInflater().inflate(R.layout.class_list_view, parent,false);
				holder =new ViewHolder();
				holder.name_tv =(TextView) convertView.findViewById(R.id.name_tv);
				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder) convertView.getTag() ;
			}
			try {
				JSONObject jo = classJSONArray.getJSONObject(position);
				holder.name_tv.setText(jo.getString("classname"));
			} catch (JSONException e) {
				Log.e("json", e.toString());
			}
			return convertView;
		}
		private class ViewHolder {
			public TextView name_tv;
		}
	}
	/**
	 * The message-type code is sent to StuSendMsgActivity as the "type" string extra.
	 */
	void startSendMsgActivity(String msgType) {
		Intent intent=new Intent(this, StuSendMsgActivity.class);
		intent.putExtra("type", msgType);
		startActivity(intent);
	}
}
