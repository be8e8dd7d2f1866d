/*
 * Shows the current class's list of audio entries and lets one be deleted through a long-press
 * menu. getData either reads a cached response or calls getDataByHttp. The cache key is the URL
 * plus the serialized params, and getDataByHttp stores each response under that key. Both paths
 * end in parseJson, which rebuilds soundBeans and refreshes the adapter. onCreate allows a cache
 * read, while onResume and the title's right button always fetch from the network. A successful
 * delete removes the row locally and clears the cached list through delData, so a later cache read
 * cannot bring the row back.
 */
package cn.m1204k.android.hdxxt.activity.space;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.m1204k.android.hdxxt.R;
import cn.m1204k.android.hdxxt.app.XxtApplication;
import cn.m1204k.android.hdxxt.beans.DataCacheBean;
import cn.m1204k.android.hdxxt.beans.SoundBean;
import cn.m1204k.android.hdxxt.db.DataCacheDB;
import cn.m1204k.android.hdxxt.util.HttpUtil;
import cn.m1204k.android.hdxxt.http.URLManage;
import cn.m1204k.android.hdxxt.util.DialogUtil;
import cn.m1204k.android.hdxxt.util.ImageUtil;
import cn.m1204k.android.hdxxt.util.L;
import cn.m1204k.android.hdxxt.util.MUtil;
import cn.m1204k.android.hdxxt.util.T;
import cn.m1204k.android.hdxxt.view.PlayBubble;
import cn.m1204k.android.hdxxt.view.TitleView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpaceSoundActivity extends Activity {
	XxtApplication	app;
	ListView		listView;
	/**
	 * Loading dialog shared by the list request and the delete request; each handler dismisses
	 * whatever dialog is stored here when it runs.
	 */
	Dialog			mDialog;
	String			type	= "0";
	DataCacheDB		cacheDB;
	/**
	 * Null until the first parseJson, and each parse replaces it with a new list; adapter row
	 * positions index it directly.
	 */
	ArrayList<SoundBean>	soundBeans;
	private Adapter			adapter;
	/**
	 * Row position whose context menu item was last chosen; it equals the adapter position because
	 * getItemId returns the position.
	 */
	public int				MID;
	Button					fabiaoBt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sound_space);
		app = XxtApplication.getInstance();
		cacheDB = app.getDataCacheDB();
		initView();
		// Must run after initView, since it registers on listView, which initView looks up.
		ItemOnLongClick();
	}

	void initView() {
		TitleView titleView = (TitleView) findViewById(R.id.titleview);
		titleView.setTitle("声音列表");
		titleView.setLeftButton("", new TitleView.OnLeftButtonClickListener() {

			@Override
			public void onClick(View button) {
				finish();
			}
		});
		titleView.setRightButton("", new TitleView.OnRightButtonClickListener() {

			@Override
			public void onClick(View button) {
				// Passes true so a manual refresh skips the cache and always hits the network.
				getData(app.getUserid() + "", app.getUsertype() + "", true);
			}
		});
		listView = (ListView) findViewById(R.id.teacher_list_listview);
		fabiaoBt = (Button) findViewById(R.id.fabiao_bt);
		adapter = new Adapter();
		listView.setAdapter(adapter);
		// Allows a cache read so rows can appear at once; onResume then runs right after this and
		// fetches from the network anyway.
		getData(app.getUserid() + "", app.getUsertype() + "", false);
		
		fabiaoBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// A usertype of 1 first goes through class selection with TYPE_SOUND; every other
				// usertype opens AddSoundActivity directly with the stored class id.
				if (app.getUsertype() == 1) {
					Intent intent = new Intent(SpaceSoundActivity.this, SelectTeachClassActivity.class);
					intent.putExtra("type", SelectTeachClassActivity.TYPE_SOUND);
					startActivity(intent);
				} else {
					String classId = app.getmSpUtil().getClassid();
					Intent intent = new Intent(SpaceSoundActivity.this, AddSoundActivity.class);
					intent.putExtra("classid", classId);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * 获取数据
	 * 
	 * @param userid
	 * @param usertype
	 * @param isHttpOnly
	 *            只从网关获取，不从缓存获取
	 */
	void getData(String userid, String usertype, Boolean isHttpOnly) {
		// The URL and params.toString() together are the cache key, so the parameters put here
		// must stay identical to those built in delData.
		String url = URLManage.getClassAudioList();
		RequestParams params = new RequestParams();
		params.put("userid", userid);
		params.put("usertype", usertype);
		params.put("classid", app.getmSpUtil().getClassid());
		params.put("mediatype", "0");
		if (isHttpOnly) {
			getDataByHttp(url, params);
		} else {
			// Only a cached entry with non-null data is used; otherwise the code falls back to a
			// network request.
			DataCacheBean dataCahe = cacheDB.getDataCahe(url, params.toString());
			if (dataCahe != null && dataCahe.getDatastr() != null) {
				parseJson(dataCahe.getDatastr());
			} else {
				getDataByHttp(url, params);// 本地缓存没有请求服务器
			}
		}
	}

	/**
	 * 网络获取
	 * 
	 * @param url
	 * @param params
	 */
	void getDataByHttp(String url, RequestParams params) {
		// Each call builds and shows a new dialog and keeps it in mDialog; the one of a request
		// still running (onCreate's, followed at once by onResume's) is closed first, or it
		// would stay on screen.
		if (mDialog != null)
			mDialog.dismiss();
		mDialog = DialogUtil.getLoginDialog(this);
		mDialog.show();
		L.i("url", url + "?" + params.toString());
		// Only the JSONObject callback feeds the list; an array response is only logged, and the
		// rows stay unchanged.
		HttpUtil.get(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONArray array) {
				if (mDialog != null)
					mDialog.dismiss();
				Log.i("hck", array.length() + "");
			}

			@Override
			public void onFailure(Throwable error) {
				if (mDialog != null)
					mDialog.dismiss();
				Log.e("hck", " onFailure" + error.toString());
				Toast.makeText(SpaceSoundActivity.this, "网络连接错误", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onFinish() {
				// Runs after success or failure, so the dialog is closed even when the response is
				// not an object.
				if (mDialog != null)
					mDialog.dismiss();
			}

			@Override
			public void onSuccess(JSONObject json) {
				L.i("json", "" + json.toString());
				String str = json.toString();
				// The raw response is offered to the cache under the same key getData reads,
				// before parsing, so a later cache read sees it.
				cacheDB.saveDataCacheIfOk(url, params.toString(), json);
				parseJson(str);
			}
		});
	}

	/**
	 * 解析数据
	 * 
	 * @param josnStr
	 */
	void parseJson(String josnStr) {
		// The cache path reaches this method directly, so it closes any dialog still showing.
		if (mDialog != null)
			mDialog.dismiss();
		try {
			JSONObject jsonObject = new JSONObject(josnStr);
			// getInt throws when resultcode is absent; the catch then only logs it, and soundBeans
			// and the rows stay as they were.
			int resultcode = jsonObject.getInt("resultcode");
			if (resultcode == 0) {
				JSONArray msgJSONArray = jsonObject.optJSONArray("list");
					// A new list is created even when "list" is missing or empty, so the view then
					// shows zero rows. Entries that are not objects are skipped, so a row position
					// may differ from its index in the JSON array.
					soundBeans = new ArrayList<SoundBean>();
					if (msgJSONArray != null && msgJSONArray.length() > 0) {
						int count = msgJSONArray.length();
						for (int i = 0; i < count; i++) {
							JSONObject obj = msgJSONArray.optJSONObject(i);
							if (obj != null) {
								SoundBean soundBean = new SoundBean();
								soundBean.setId(obj.optInt("id"));
								soundBean.setAudiofile(obj.optString("audiofile"));
								soundBean.setAudioname(obj.optString("audioname"));
								soundBean.setCdate(obj.optString("cdate"));
								soundBean.setSendid(obj.optInt("sendid"));
								soundBean.setSendname(obj.optString("sendname"));
								soundBean.setSendtype(obj.optInt("sendtype"));
								soundBean.setPhoto(obj.optString("photo"));
								soundBeans.add(soundBean);
							}
						}
					}
				// The adapter is notified only for resultcode 0; any other code leaves the
				// displayed rows unchanged.
				adapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			Log.e("hck", e.toString());
		}
	}

	private void ItemOnLongClick() {
		listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				// Item id 0 is the value that onContextItemSelected matches in case 0.
				menu.add(0, 0, 0, "删除");
			}

		});
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// info.id comes from Adapter.getItemId, which returns the position, so it indexes
		// soundBeans directly.
		MID = (int) info.id;
		switch (item.getItemId()) {
		case 0:
			// The entry's server id identifies it in the request, and MID is passed as the index
			// of the row to remove once the request succeeds.
			delClassSpaceLog(app.getUserid(), app.getUsertype(), soundBeans.get(MID).getId(), MID);
			break;
		default:
			break;
		}
		return super.onContextItemSelected(item);
	}

	void delClassSpaceLog(int userid, int usertype, int actid, final int index) {
		mDialog = DialogUtil.getLoginDialog(this);
		mDialog.show();
		String url = URLManage.delClassSpaceLog();
		RequestParams params = new RequestParams();
		params.put("userid", userid + "");
		params.put("usertype", usertype + "");
		params.put("actid", actid + "");

		HttpUtil.get(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONArray array) {
				if (mDialog != null)
					mDialog.dismiss();
				Log.i("hck", array.length() + "");
			}

			@Override
			public void onFailure(Throwable error) {
				if (mDialog != null)
					mDialog.dismiss();
				Log.e("hck", " onFailure" + error.toString());
				Toast.makeText(SpaceSoundActivity.this, "网络连接错误", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onFinish() {
				if (mDialog != null)
					mDialog.dismiss();
			}

			@Override
			public void onSuccess(JSONObject json) {
				L.i("json", json.toString());
				if (mDialog != null)
					mDialog.dismiss();
				try {
					int resultcode = json.getInt("resultcode");
					if (resultcode == 0) {
						// index is the position captured when the request was sent; the row is
						// removed only after the server returns resultcode 0.
						soundBeans.remove(index);
						adapter.notifyDataSetChanged();
						// Clears the cached list so that a later cache read in getData cannot show
						// the deleted entry.
						delData(app.getUserid() + "", app.getUsertype() + "");
					} else {
						// A non-zero code is turned into a message by MUtil.ResultCode2Text and
						// shown as a short toast.
						T.showShort(SpaceSoundActivity.this, MUtil.ResultCode2Text(resultcode));
					}
				} catch (Exception e) {
					Log.e("hck", e.toString());
				}
			}
		});
	}

	/**
	 * Drops the sound list's cached entry: the same URL and params, in the same order, as getData.
	 */
	void delData(String userid, String usertype) {
		String url = URLManage.getClassAudioList();
		RequestParams params = new RequestParams();
		params.put("userid", userid);
		params.put("usertype", usertype);
		params.put("classid", app.getmSpUtil().getClassid());
		params.put("mediatype", "0");
		cacheDB.delDataCahe(url, params.toString());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refetches from the network each time the screen returns, for example after
		// AddSoundActivity closes, so new entries appear.
		getData(app.getUserid() + "", app.getUsertype() + "", true);
	}

	class Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Returns 0 before the first parse, when soundBeans is still null.
			return soundBeans != null ? soundBeans.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			// Returning the position is what lets onContextItemSelected use info.id as a list
			// index.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A recycled row keeps its ViewHolder in the tag, so the findViewById lookups run only
			// when a row view is first inflated.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.sound_list_view, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.name_tv = (TextView) convertView.findViewById(R.id.name_tv);
				viewHolder.time_tv = (TextView) convertView.findViewById(R.id.time_tv);
				viewHolder.title_tv = (TextView) convertView.findViewById(R.id.content_tv);
				viewHolder.playBubble = (PlayBubble) convertView.findViewById(R.id.mplaybubble);
				viewHolder.headImg = (ImageView) convertView.findViewById(R.id.head_img);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			SoundBean soundBean = soundBeans.get(position);
			viewHolder.name_tv.setText(soundBean.getSendname());
			viewHolder.time_tv.setText(soundBean.getCdate());
			viewHolder.title_tv.setText(soundBean.getAudioname());
			// 绑定播放
			viewHolder.playBubble.setAudioUrl(soundBean.getAudiofile(), position);
			viewHolder.playBubble.setLeft(true);
			// The sender's photo is loaded into the head image with the shared big-head display
			// options.
			ImageLoader.getInstance().displayImage(soundBean.getPhoto(), viewHolder.headImg,
					ImageUtil.getBigHeadOptions());
			return convertView;
		}

		private class ViewHolder {
			public TextView name_tv;
			public TextView time_tv;
			public TextView title_tv;
			public PlayBubble playBubble;
			public ImageView headImg;
		}
	}
}
