/*
 * Shows the current user's class albums and lets the user open, create or delete one. On first
 * load getData reads the list from the cache database, keyed by the album-list URL plus the
 * request parameter string. It falls back to HTTP when nothing is cached, and the title bar's
 * right button always goes to the network. A JSON object reply is cached, then parsed into
 * albumList, which the inner Adapter renders. A long press offers delete; on success the row is
 * removed and the cached list entry dropped. mDialog is one shared progress dialog, replaced on
 * each request.
 */
package cn.m1204k.android.hdxxt.activity.space;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnCreateContextMenuListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.m1204k.android.hdxxt.R;
import cn.m1204k.android.hdxxt.app.XxtApplication;
import cn.m1204k.android.hdxxt.beans.AlbumBean;
import cn.m1204k.android.hdxxt.beans.DataCacheBean;
import cn.m1204k.android.hdxxt.db.DataCacheDB;
import cn.m1204k.android.hdxxt.util.HttpUtil;
import cn.m1204k.android.hdxxt.http.URLManage;
import cn.m1204k.android.hdxxt.util.DialogUtil;
import cn.m1204k.android.hdxxt.util.L;
import cn.m1204k.android.hdxxt.util.MUtil;
import cn.m1204k.android.hdxxt.util.T;
import cn.m1204k.android.hdxxt.view.TitleView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 空间相册列表  activity_class_album
 * 
 */
public class SpaceAlbumActivity extends Activity {

	ListView listView;

	private Adapter adapter;

	ArrayList<AlbumBean> albumList;

	DataCacheDB cacheDB;

	Button chuangjianBt;

	Dialog mDialog;

	XxtApplication app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_album);
		app = XxtApplication.getInstance();
		cacheDB = XxtApplication.getInstance().getDataCacheDB();
		initView();
		// Must run after initView, because listView is only assigned there.
		ItemOnLongClick();
	}

	void initView() {
		TitleView titleView = (TitleView) findViewById(R.id.titleview);
		titleView.setTitle("相册列表");
		titleView
				.setLeftButton(
						"",
						new TitleView.OnLeftButtonClickListener() {

							@Override
							public void onClick(View button) {
								SpaceAlbumActivity.this.finish();
							}
						});
		titleView
				.setRightButton(
						"",
						new TitleView.OnRightButtonClickListener() {

							@Override
							public void onClick(View button) {
								getData(
										app.getUserid() + "",
										app.getUsertype() + "",
										true);
							}
						});
		listView = (ListView) findViewById(R.id.teacher_list_listview);
		chuangjianBt = (Button) findViewById(R.id.chuangjian_bt);
		adapter = new Adapter();
		listView.setAdapter(adapter);
		// The first load passes byNet false, so a cached list is shown when one exists and no
		// request is made.
		getData(XxtApplication.getInstance().getUserid() + "", app
				.getUsertype() + "", false);

		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The row position indexes albumList directly. Rows exist only when
				// albumList is non-null.
				AlbumBean album = albumList.get(position);
				Intent newintent = new Intent(SpaceAlbumActivity.this,
						SpaceAlbumPhotoListActivity.class);
				newintent.putExtra("albumid", album.getId());
				startActivity(newintent);
			}
		});

		chuangjianBt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Usertype 1 first picks a class on another screen; other users create the album
				// for the class id kept in the shared settings.
				if (app.getUsertype() == 1) {
					Intent intent = new Intent(SpaceAlbumActivity.this,
							SelectTeachClassActivity.class);
					intent.putExtra("type", SelectTeachClassActivity.TYPE_XIANGCE);
					startActivity(intent);
				} else {
					String classidStr = app.getmSpUtil().getClassid();
					Intent intent = new Intent(SpaceAlbumActivity.this,
							AddAlbumActivity.class);
					intent.putExtra("classid", classidStr);
					startActivity(intent);
				}
			}
		});

		// Usertype 0 never sees the create button, though its listener is still set.
		if (app.getUsertype() == 0) {
			chuangjianBt.setVisibility(View.GONE);
		}
	}

	/**
	 * userid and usertype are put into params in this order, and params.toString() is part of the
	 * cache key. The delete path rebuilds the same string to remove the entry, so the order must
	 * stay in step.
	 */
	void getData(String userid, String usertype, Boolean byNet) {
		String urlStr = URLManage.getClassAlbumList();
		RequestParams params = new RequestParams();
		L.i("url", urlStr + "&" + params.toString());
		params.put("userid", userid);
		params.put("usertype", usertype);

		if (byNet) {
			getDataByHttp(urlStr, params);
		} else {
			DataCacheBean cacheBean = cacheDB
					.getDataCahe(urlStr, params.toString());
			// An entry whose data string is null counts as a miss and triggers a network fetch.
			if (cacheBean != null && cacheBean.getDatastr() != null) {
				parseJson(cacheBean.getDatastr());
			} else {
				
				getDataByHttp(urlStr, params);
			}

		}

	}

	/**
	 * Only JSON object replies are cached and parsed; a JSON array reply just closes the dialog
	 * and logs its length.
	 */
	void getDataByHttp(final String urlString, final RequestParams params) {
		mDialog = DialogUtil.getLoginDialog(this);
		mDialog.show();
		L.i("url", urlString + "?" + params.toString());
		HttpUtil.get(urlString, params, new JsonHttpResponseHandler() {
			public void onSuccess(JSONArray response) {
				if (mDialog != null) {
					mDialog.dismiss();
				}
				Log.i("hck", response.length() + "");
			}

			public void onFailure(Throwable error) {
				if (mDialog != null) {
					mDialog.dismiss();
				}
				Log.e("hck", " onFailure" + error.toString());
				Toast.makeText(SpaceAlbumActivity.this, "网络连接错误", Toast.LENGTH_LONG)
						.show();
			};

			public void onFinish() {
				if (mDialog != null) {
					mDialog.dismiss();
				}
			};

			public void onSuccess(org.json.JSONObject json) {
				L.i("json", "" + json.toString());
				String jsonStr = json.toString();
				// Any JSON object is cached, including one whose resultcode is not 0, and a later
				// cache-only load then parses that stored reply.
				cacheDB.saveDataCache(urlString, params.toString(), jsonStr);
				parseJson(jsonStr);
			};
		});
	}

	/**
	 * Called from both the cache and network paths. Only resultcode 0 rebuilds albumList and
	 * refreshes the list. Any other code, or an exception such as a missing "list" key, leaves the
	 * current rows unchanged and only logs the error.
	 */
	void parseJson(String josnStr) {
		if (mDialog != null) {
			mDialog.dismiss();
		}
		try {// {"resultcode":0,"reason":"","list":[]}
			JSONObject json = new JSONObject(josnStr);
			int resultcode = json.getInt("resultcode");
			if (resultcode == 0) {
				JSONArray stuJSONArray = json.getJSONArray("list");
				// albumList is replaced by every list the server sends, an empty one too.
				albumList = new ArrayList<AlbumBean>();
				if (stuJSONArray != null && stuJSONArray.length() > 0) {
					for (int i = 0; i < stuJSONArray.length(); i++) {
						// Null elements are skipped. A missing "id" becomes 0 through optInt, and
						// a missing name or date becomes an empty string.
						JSONObject jo = (JSONObject) stuJSONArray.opt(i);
						if (jo != null) {
							AlbumBean album = new AlbumBean();
							album.setId(jo.optInt("id"));
							album.setAlbumname(jo.optString("albumname", ""));
							album.setCdate(jo.optString("cdate", ""));
							albumList.add(album);
						}
					}
				}
				adapter.notifyDataSetChanged();
			}

		} catch (Exception e) {
			Log.e("hck", e.toString());
		}
	}

	class Adapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Returns 0 until the first successful parse, so getView and the row listeners never
			// index a null albumList.
			return albumList != null ? albumList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId both return the position. The context menu's info.id is
			// therefore the row index used against albumList.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates a row only when the list has no recycled view, and keeps its two TextViews
			// in a tag to skip repeat findViewById calls.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.act_list_view, parent, false);
				holder = new ViewHolder();
				holder.name_tv = (TextView) convertView
						.findViewById(R.id.name_tv);
				holder.time_tv = (TextView) convertView
						.findViewById(R.id.time_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			AlbumBean album = albumList.get(position);
			holder.name_tv.setText(album.getAlbumname());
			holder.time_tv.setText(album.getCdate());
			return convertView;
		}

		private class ViewHolder {
			public TextView name_tv, time_tv;

		}
	}

	/**
	 * Row position chosen in the most recent context menu, taken from info.id.
	 */
	private int MID;

	private void ItemOnLongClick() {
		listView.setOnCreateContextMenuListener(new OnCreateContextMenuListener() {

			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenuInfo menuInfo) {
				// Item id 0 here is the case that onContextItemSelected handles as delete.
				menu.add(0, 0, 0, "删除");
			}
		});
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) item
				.getMenuInfo();
		// info.id equals the row position because getItemId returns the position. For example, a
		// long press on the third row gives MID 2 and deletes albumList.get(2).
		MID = (int) info.id;
		switch (item.getItemId()) {
		case 0:// 删除
			delClassAlbum(app.getUserid(), app.getUsertype(),
					albumList.get(MID).getId(), MID);
			break;
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Sends the delete for albumid. On resultcode 0 it removes row index from albumList locally
	 * instead of fetching the list again. Other codes are shown as a short toast through
	 * MUtil.ResultCode2Text.
	 */
	void delClassAlbum(int userid, int usertype, int albumid, final int index) {
		mDialog = DialogUtil.getLoginDialog(this);
		mDialog.show();
		String urlString = URLManage.delClassAlbum();
		RequestParams params = new RequestParams();
		params.put("userid", userid + "");
		params.put("usertype", usertype + "");
		params.put("albumid", albumid + "");

		HttpUtil.get(urlString, params, new JsonHttpResponseHandler() {
			public void onSuccess(JSONArray response) {
				if (mDialog != null) {
					mDialog.dismiss();
				}
				Log.i("hck", response.length() + "");

			}

			public void onFailure(Throwable error) {
				if (mDialog != null) {
					mDialog.dismiss();
				}
				Log.e("hck", " onFailure" + error.toString());
				Toast.makeText(SpaceAlbumActivity.this, "网络连接错误", Toast.LENGTH_LONG)
						.show();
			};

			public void onFinish() {
				if (mDialog != null) {
					mDialog.dismiss();
				}
			};

			public void onSuccess(org.json.JSONObject json) {
				L.i("json", json.toString());
				if (mDialog != null) {
					mDialog.dismiss();
				}
				try {
					int resultcode = json.getInt("resultcode");
					if (resultcode == 0) {
						albumList.remove(index);
						adapter.notifyDataSetChanged();
						// 删除缓存的列表，再打开时不再显示删掉的相册
						RequestParams cacheParams = new RequestParams();
						// Same keys in the same order as getData, so toString() yields the key the
						// list was cached under.
						cacheParams.put("userid", app.getUserid() + "");
						cacheParams.put("usertype", app.getUsertype() + "");
						cacheDB.delDataCahe(URLManage.getClassAlbumList(), cacheParams.toString());
					} else {
						T.showShort(SpaceAlbumActivity.this,
								MUtil.ResultCode2Text(resultcode));
					}
				} catch (Exception e) {
					Log.e("hck", e.toString());
				}
			};
		});

	}

}
