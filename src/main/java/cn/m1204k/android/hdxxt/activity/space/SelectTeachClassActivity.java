/*
 * Lists the current user's classes and routes the chosen classid according to the "type" extra.
 * getData reads a cached response for the same URL and params from DataCacheDB, unless the title
 * bar's right button forces a network request. A JSON object from the network is passed to the
 * cache and then parsed. parseJson stores "list" in classJSONArray when resultcode is 0 and
 * refreshes the adapter, which reads names and ids straight from that array. Types 1, 2 and 4
 * start the matching add screen, types 3 and 5 return the classid to the caller, and then the
 * activity finishes.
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

public class SelectTeachClassActivity extends Activity implements View.OnClickListener{
	ListView listView;
	/**
	 * parseJson writes it and Adapter reads it. It is null until the first successful parse, and
	 * getCount returns 0 while it is null.
	 */
	private JSONArray classJSONArray;
	/**
	 * Loading dialog, replaced on each network request. The handler callbacks and parseJson may
	 * dismiss it more than once.
	 */
	Dialog mDialog;
	DataCacheDB cacheDB;
	
	/**
	 * Read from the "type" extra. When the extra is absent it is 0, which matches no TYPE_
	 * constant, so taps on rows then do nothing.
	 */
	int type;
	public static final int TYPE_DONGTAI=1;
	public static final int TYPE_XIANGCE=2;
	public static final int TYPE_TUPIAN=3;
	public static final int TYPE_SOUND=4;
	public static final int TYPE_VIDEO=5;
	private Adapter adapter;
	
	
	XxtApplication app;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_teach_class);
		// getData reads from this cache store and the network handler writes to it.
		cacheDB=XxtApplication.getInstance().getDataCacheDB();
		type=getIntent().getIntExtra("type", 0);
		
		app=XxtApplication.getInstance();
		
		initView();
	}
	
	
   

	void initView()
	{
		TitleView tv=(TitleView)findViewById(R.id.titleview);
		tv.setTitle("请选择班级");
		tv.setLeftButton("", new TitleView.OnLeftButtonClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		tv.setRightButton("", new TitleView.OnRightButtonClickListener() {
			@Override
			public void onClick(View v) {
				// Passing true forces a network request and skips the cache.
				getData(XxtApplication.getInstance().getUserid()+"",app.getUsertype()+"",true);
			}
		});

		listView=(ListView)findViewById(R.id.teacher_list_listview);
		// The adapter must exist before getData, because a cache hit calls parseJson and
		// notifyDataSetChanged at once.
		adapter=new Adapter();
		listView.setAdapter(adapter);
		
		getData(XxtApplication.getInstance().getUserid()+"",app.getUsertype()+"",false);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Each branch takes the classid from the tapped row and then finishes, so this
				// picker leaves the back stack.
				if(type==TYPE_DONGTAI)
				{
					Intent intent=new Intent(SelectTeachClassActivity.this,AddDongtaiActivity.class);
					intent.putExtra("classid", adapter.getClassid(position));
					startActivity(intent);
					finish();
				}else if(type==TYPE_XIANGCE)
				{
					Intent intent=new Intent(SelectTeachClassActivity.this,AddAlbumActivity.class);
					intent.putExtra("classid", adapter.getClassid(position));
					startActivity(intent);
					finish();
				}else if(type==TYPE_TUPIAN)
				{
					Bundle b=new Bundle();
					b.putString("classid", adapter.getClassid(position));
					Intent i=new Intent();
					 i.putExtras(b);
					// Picture selection returns to the caller with result code 1. Video selection
					// (TYPE_VIDEO) uses 8888. The caller tells them apart by these codes.
					setResult(1, i);
					finish();
				}else if(type==TYPE_SOUND)
				{
					Intent intent=new Intent(SelectTeachClassActivity.this,AddSoundActivity.class);
					intent.putExtra("classid", adapter.getClassid(position));
					startActivity(intent);
					finish();
				}else if(type==TYPE_VIDEO)
				{
					Intent i=new Intent();
					i.putExtra("classid", adapter.getClassid(position));
					setResult(8888, i);
					finish();
				}
			}
		});
	}

	/**
	 * The cache key is url plus params.toString(). The same userid and usertype therefore always
	 * map to the same cache entry.
	 */
	void getData(String userid,String usertype,Boolean byNet)
	{
		String url= URLManage.getTecherClassList();
		RequestParams params=new RequestParams();
		params.put("userid", userid);
		params.put("usertype", usertype);
		if (byNet) {
			getDataByHttp(url, params);
		}else {
			DataCacheBean bean=cacheDB.getDataCahe(url, params.toString());
			// An entry without a data string counts as a miss and falls back to the network.
			if (bean!=null&&bean.getDatastr()!=null) {
				parseJson(bean.getDatastr());
			}else {
				getDataByHttp(url, params);
			}
		}


	}

	void getDataByHttp(final String url,final RequestParams params)
	{
		// Shown before the asynchronous request starts; every callback below dismisses it.
		mDialog=DialogUtil.getLoginDialog(SelectTeachClassActivity.this);
		mDialog.show();
		HttpUtil.get(url, params, new JsonHttpResponseHandler(){
				@Override  
				public void onSuccess(JSONArray jsonarray) {  
					if (null != mDialog)
					{
						mDialog.dismiss();
					}
					Log.i("hck",jsonarray.length()+"");
				}  
				
				@Override
				public void onFailure(Throwable error) {
					if(null!=mDialog)
					{
						mDialog.dismiss();
					}
					Log.e("hck", " onFailure"+error.toString());
					Toast.makeText(SelectTeachClassActivity.this, "网络连接错误", Toast.LENGTH_LONG).show();
				}
				
				@Override
				public void onFinish() {
					// onFinish dismisses the dialog after either outcome.
					if(null!=mDialog)
					{
						mDialog.dismiss();
					}
				}
				
				@Override
				public void onSuccess(JSONObject json) {
					String jsonStr=json.toString();
					// Passed to the cache under the same url and params key that getData looks up,
					// then parsed.
					cacheDB.saveDataCacheIfOk(url, params.toString(), json);
					parseJson(jsonStr);
				}
		});
	}
	
	void parseJson(String josnStr)
	{
		L.i("json", ""+josnStr);
		// On the cache path mDialog is null unless an earlier network request created it.
		if (mDialog!=null) {
			mDialog.dismiss();
		}
		try {
			JSONObject json=new JSONObject(josnStr);
			// Only resultcode 0 replaces the list. Other codes or malformed JSON leave the
			// previous rows on screen, and exceptions are only logged.
			int resultcode=json.getInt("resultcode");
			if(resultcode==0)
			{
				classJSONArray=json.getJSONArray("list");
				adapter.notifyDataSetChanged();
			}
			
		} catch (Exception e) {
			Log.e("hck",e.toString());
		}
	}

	
	class Adapter extends BaseAdapter{

		@Override
		public int getCount() {
			if(classJSONArray!=null)
			{
				return classJSONArray.length();
			}else {
				return 0;
			}
		}
		/**
		 * Returns "" when the row lacks the field or the position is outside the array, since
		 * getJSONObject then throws JSONException.
		 */
		public String  getName(int position)
		{
			String name="";
			try {
				JSONObject jo=classJSONArray.getJSONObject(position);
				name=jo.getString("classname");
			} catch (JSONException e) {
				Log.e("json", e.toString());
			}
			return name;
		}
		public String  getClassid(int position)
		{
			String id="";
			try {
				JSONObject jo=classJSONArray.getJSONObject(position);
				id=jo.getString("classid");
			} catch (JSONException e) {
				Log.e("json", e.toString());
			}
			return id;
		}

		@Override
		public Object getItem(int position) {
			// The position stands in for both item and id; the row data lives only in
			// classJSONArray.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mViewHolder;
			View v=null;
			// A recycled row reuses the ViewHolder stored in its tag, so findViewById runs only
			// when a row is first inflated.
			if (convertView==null) {

				 v=getLayoutInflater().inflate(R.layout.class_list_view, parent,false);
				 mViewHolder=new ViewHolder();
				 mViewHolder.name_tv=(TextView)v.findViewById(R.id.name_tv);
				 
				 v.setTag(mViewHolder);
			}else {
				v=convertView;
				mViewHolder=(ViewHolder) v.getTag();
			}
			try {
				JSONObject jo=classJSONArray.getJSONObject(position);
				mViewHolder.name_tv.setText(jo.getString("classname"));
			} catch (JSONException e) {
				Log.e("json", e.toString());
			}
			
			return v;
		}
		private class ViewHolder
		{
			public TextView name_tv;
		}
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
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

		default:
			break;
		}
	}
	/**
	 * This type is a String code from StuSendMsgActivity, separate from the int type field.
	 */
	void startSendMsgActivity(String type)
	{
		Intent i=new Intent(SelectTeachClassActivity.this,StuSendMsgActivity.class);
		i.putExtra("type", type);
		startActivity(i);
	}
	
}
