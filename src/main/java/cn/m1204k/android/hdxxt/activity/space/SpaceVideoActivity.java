/*
 * Lists a class's videos, deletes them and uploads new ones. Loading goes through getData, which
 * reads a cached reply or calls getDataByHttp; parseJson then rebuilds soundBeans, which the inner
 * Adapter renders. Deleting runs from a long-press context menu to delClassSpaceLog, which drops
 * the row and the cached list. Uploading runs in order: the publish button, the class picker
 * (usertype 1 only), the title dialog, the video picker, onActivityResult, then upSoundFile on a
 * worker thread, whose Handler reports back on the UI thread and refetches. The shared fields
 * classid, title, soundBeans and mDialog carry state between these steps.
 */
package cn.m1204k.android.hdxxt.activity.space;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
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
import cn.m1204k.android.hdxxt.view.TitleView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class SpaceVideoActivity extends Activity {

	ListView listView;
	private Adapter adapter;
	/**
	 * Null until the first successful parse; the adapter reports zero rows while it is null.
	 */
	ArrayList<SoundBean> soundBeans;
	DataCacheDB cacheDB;
	XxtApplication app;
	ImageLoader imageLoader;
	String type = "0";
	/**
	 * Adapter position of the row last chosen for deletion; this is also its index in soundBeans.
	 */
	public int MID;
	/**
	 * Title typed in the upload dialog, read later when the picked file is uploaded.
	 */
	String title = "";
	/**
	 * Class the list and uploads apply to: from the launching intent, then replaced by the class
	 * picker or the preference value.
	 */
	String classid;
	Button fabiaoBt;
	Dialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_space_video);
		// app and cacheDB must be set before initView, because initView calls getData, which reads
		// the cache.
		app = XxtApplication.getInstance();
		cacheDB = app.getDataCacheDB();
		classid =	getIntent().getStringExtra("classid");
		imageLoader = ImageLoader.getInstance();

		initView();
		// Runs after initView, since listView is only assigned there.
		ItemOnLongClick();

	}

	void initView() {

		TitleView titleView = (TitleView) findViewById(R.id.titleview);
		titleView.setTitle("视频列表");
		titleView.setLeftButton("", new TitleView.OnLeftButtonClickListener() {
			@Override
			public void onClick(View button) {
				finish();
			}
		});
		titleView.setRightButton("", new TitleView.OnRightButtonClickListener() {

			@Override
			public void onClick(View button) {
				// The right title button forces a network reload and bypasses the cache.
				getData(app.getUserid()+"", app.getUsertype()+"", true);
			}
		});

		listView = (ListView) findViewById(R.id.teacher_list_listview);
		fabiaoBt = (Button) findViewById(R.id.fabiao_bt);

		adapter = new Adapter();
		listView.setAdapter(adapter);
		// The first load prefers the cached reply.
		getData(app.getUserid()+"", app.getUsertype()+"", false);

		fabiaoBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Usertype 1 picks a class first; onActivityResult then opens the title dialog
				// with that class. Other users go straight to the dialog with the class from
				// preferences.
				if(app.getUsertype() == 1){
					
					Intent intent = new Intent(SpaceVideoActivity.this,SelectTeachClassActivity.class);
					intent.putExtra("type", SelectTeachClassActivity.TYPE_VIDEO);
					startActivityForResult(intent, SELECT_CLASS_CODE);
					
				}else{
					classid = app.getmSpUtil().getClassid();
					showDialog();
				}
			}
		});

	}

	/**
	 * The cache key is the URL plus params.toString(), so delData must build identical params for
	 * its delete to hit the same entry.
	 */
	void getData(String userid, String usertype, Boolean byNet) {

		String urlStr = URLManage.getClassAudioList();

		RequestParams params = new RequestParams();

		params.put("userid", userid);
		params.put("usertype", usertype);
		// The class chosen in SelectTeachVideoClassActivity (or for the last upload), else the
		// class in preferences.
		params.put("classid", classid != null ? classid : app.getmSpUtil().getClassid());
		params.put("mediatype", "1");


		if (byNet) {
			getDataByHttp(urlStr, params);
		} else {

			DataCacheBean cacheBean = cacheDB.getDataCahe(urlStr,
					params.toString());
			// A missing row, or a row with no stored text, falls back to the network.
			if (cacheBean == null || cacheBean.getDatastr() == null) {
				getDataByHttp(urlStr, params);
			} else {
				parseJson(cacheBean.getDatastr());
			}

		}

	}

	void getDataByHttp(final String urlString, final RequestParams params) {

		// The same mDialog field is reused by every request; parseJson and each callback dismiss
		// whichever dialog it holds.
		mDialog = DialogUtil.getLoginDialog(this);
		mDialog.show();
		L.i("url",urlString+"?"+params.toString());
		HttpUtil.get(urlString, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONArray response) {
				if (mDialog != null) {
					mDialog.dismiss();
				}
				Log.i("hck", response.length() + "");
			}

			@Override
			public void onFailure(Throwable error) {
				if (mDialog != null) {
					mDialog.dismiss();
				}
				Log.e("hck", " onFailure" + error.toString());
				Toast.makeText(SpaceVideoActivity.this, "网络连接错误", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onFinish() {
				if (mDialog != null) {
					mDialog.dismiss();
				}
			}

			@Override
			public void onSuccess(JSONObject json) {

				L.i("json",""+json.toString());


				String jsonStr = json.toString();
				// The reply is offered to the cache before parsing, so a later non-forced getData
				// can replay it.
				cacheDB.saveDataCacheIfOk(urlString, params.toString(), json);
				parseJson(jsonStr);

			}

		});
	}

	void parseJson(String josnStr){

		if (mDialog != null) {
			mDialog.dismiss();
		}

		JSONObject json;

		try {
			json = new JSONObject(josnStr);
			int resultcode = json.getInt("resultcode");

			// With a non-zero resultcode the old list and the screen stay unchanged.
			if (resultcode == 0) {

				JSONArray msgJSONArray = json.optJSONArray("list");

				// A fresh list replaces the old one, so a reply with an empty or missing "list"
				// clears the screen.
				soundBeans = new ArrayList<SoundBean>();

				if (msgJSONArray!=null&&msgJSONArray.length()>0) {

					for (int i = 0; i < msgJSONArray.length(); i++) {
						JSONObject jo = msgJSONArray.optJSONObject(i);
						if (jo != null) {
							SoundBean soundBean = new SoundBean();
							soundBean.setId(jo.optInt("id"));
							soundBean.setAudiofile(jo.optString("audiofile"));
							soundBean.setAudioname(jo.optString("audioname"));
							soundBean.setCdate(jo.optString("cdate"));
							soundBean.setSendid(jo.optInt("sendid"));
							soundBean.setSendname(jo.optString("sendname"));
							soundBean.setSendtype(jo.optInt("sendtype"));
							soundBean.setPhoto(jo.optString("photo"));
							soundBeans.add(soundBean);

						}
					}
				}

				adapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			Log.e("hck", e.toString());
		}
	}

	private void ItemOnLongClick() {

		listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,
											ContextMenu.ContextMenuInfo menuInfo) {
				// Item id 0 is the only entry and is the id handled in onContextItemSelected.
				menu.add(0, 0, 0, "删除");

			}
		});
	}

	// 处理context menu中的事件
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		// info.id comes from Adapter.getItemId, which returns the position, so the third row gives
		// MID 2 and the server id comes from soundBeans.get(2).
		MID = (int) info.id;
		switch (item.getItemId()) {
			case 0:
				// The row's server id is sent as actid, and the position is kept so the row can be
				// removed locally on success.
				delClassSpaceLog(app.getUserid(), app.getUsertype(), soundBeans.get(MID)
						.getId(), MID);
				break;
		}
		return super.onContextItemSelected(item);
	}

	void delClassSpaceLog(int userid, int usertype, int actid, final int index) {

		mDialog = DialogUtil.getLoginDialog(this);
		mDialog.show();
		String urlString = URLManage.delClassSpaceLog();

		RequestParams params = new RequestParams();

		params.put("userid", userid + "");
		params.put("usertype", usertype + "");
		params.put("actid", actid + "");

		HttpUtil.get(urlString, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONArray response) {
				if (mDialog != null) {
					mDialog.dismiss();
				}
				Log.i("hck", response.length() + "");
			}

			@Override
			public void onFailure(Throwable error) {
				if (mDialog != null) {
					mDialog.dismiss();
				}
				Log.e("hck", " onFailure" + error.toString());
				Toast.makeText(SpaceVideoActivity.this, "网络连接错误", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onFinish() {
				if (mDialog != null) {
					mDialog.dismiss();
				}
			}

			@Override
			public void onSuccess(JSONObject json) {

				L.i("json",json.toString());

				if (mDialog != null) {
					mDialog.dismiss();
				}

				try {
					int resultcode = json.getInt("resultcode");

					if (resultcode == 0) {

						// Removes by position, which assumes the list was not rebuilt while the
						// request ran.
						soundBeans.remove(index);
						adapter.notifyDataSetChanged();
						// Clears the cached list, so the next non-forced getData goes to the
						// network and does not restore the deleted row.
						delData(app.getUserid()+"", app.getUsertype()+"");
					}else{
						T.showShort(SpaceVideoActivity.this, MUtil.ResultCode2Text(resultcode));
					}
				} catch (Exception e) {
					Log.e("hck", e.toString());
				}

			}

		});

	}

	void delData(String userid, String usertype) {

		// Mirrors the key built in getData; the keys, order and values must stay the same or the
		// delete misses.
		String urlStr = URLManage.getClassAudioList();

		RequestParams params = new RequestParams();

		params.put("userid", userid);
		params.put("usertype", usertype);
		params.put("classid", classid != null ? classid : app.getmSpUtil().getClassid());
		params.put("mediatype", "1");

		cacheDB.delDataCahe(urlStr, params.toString());
	}

	class Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			return soundBeans != null ? soundBeans.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the item id that onContextItemSelected reads as an index.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = convertView;
			ViewHolder holder;

			// A recycled row reuses the holder stored in its tag instead of looking the views up
			// again.
			if (convertView == null) {
				view = getLayoutInflater().inflate(R.layout.video_list_view,
						parent, false);

				holder = new ViewHolder();

				holder.name_tv = (TextView) view.findViewById(R.id.name_tv);
				holder.time_tv = (TextView) view.findViewById(R.id.time_tv);
				holder.title_tv = (TextView) view.findViewById(R.id.content_tv);
				holder.videoImg = (ImageView) view.findViewById(R.id.video_img);
				holder.headImg = (ImageView) view.findViewById(R.id.head_img);

				view.setTag(holder);

			} else {
				holder = (ViewHolder) view.getTag();
			}

			final SoundBean soundBean = soundBeans.get(position);

			holder.name_tv.setText(soundBean.getSendname());
			holder.time_tv.setText(soundBean.getCdate());
			holder.title_tv.setText(soundBean.getAudioname());
			
			// The listener is replaced on every bind, so a recycled row opens the video of its
			// current position.
			holder.videoImg.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						L.d(soundBean.getAudiofile());
						Uri uri = Uri.parse(soundBean.getAudiofile());

						Intent it = new Intent(Intent.ACTION_VIEW, uri);
						it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
						it.setType("video/*");
						it.setDataAndType(uri, "video/*");
						SpaceVideoActivity.this.startActivity(it);
					}
				});

			imageLoader.displayImage(soundBean.getPhoto(), holder.headImg,
					ImageUtil.getBigHeadOptions());

			return view;
		}

		private class ViewHolder {
			public TextView name_tv, time_tv, title_tv;
			public ImageView headImg, videoImg;
		}

	}
	
		/**
		 * Request codes that route picker results in onActivityResult.
		 */
		public static final int SELECT_CLASS_CODE = 8888;
		public static final int VIDEO_REQUEST_CODE = 9999;
	
		/**
		 * Returns the default display's width in pixels, used to size the upload dialog.
		 */
		public static int getScreenWidth(Activity context) {
			/** 获取屏幕的宽度px **/
			DisplayMetrics dm = new DisplayMetrics();
			context.getWindowManager().getDefaultDisplay().getMetrics(dm);
	
			return dm.widthPixels;
		}
	
		/**
		 * Built as a field on the UI thread, so messages from the upload thread are handled on the
		 * UI thread and may touch views.
		 */
		Handler handler = new Handler() {
	
			@Override
			public void handleMessage(Message msg) {
	
				if (mDialog != null) {
					mDialog.dismiss();
				}
	
				Bundle b = msg.getData(); // 获取数据
	
				// what 1 means the upload got a 200 reply; otherwise msg_err says what failed.
				if (msg.what == 1) {
					Toast.makeText(SpaceVideoActivity.this, "成功！",
							Toast.LENGTH_LONG).show();
				} else {
					String msg_err = (String) b.get("msg_err"); // 取出字符串
	
					if (msg_err != null) {
						Toast.makeText(SpaceVideoActivity.this, "失败！" + msg_err,
								Toast.LENGTH_LONG).show();
					}
				}
	
				// Refetches from the network after both success and failure, so the list reflects
				// the server.
				getData(app.getUserid()+"",app.getUsertype()+"",true);
				super.handleMessage(msg);
			}
	
		};
	
		String uploadFile;
		
		/**
		 * Network I/O runs on a new thread; results come back only through handler, never directly
		 * to views.
		 */
		public void upSoundFile(final java.io.File file, final String title) {
	
			mDialog = DialogUtil.getLoginDialog(this);
			mDialog.show();
	
			Thread uploadThread = new Thread(new Runnable() {
	
				@Override
				public void run() {
	
					String url = URLManage.addClassAudio();
					HttpClient httpClient = new DefaultHttpClient();
					HttpContext localContext = new BasicHttpContext();
					HttpPost httpPost = new HttpPost(url);

					try {
						MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
						entity.addPart("userid", new StringBody(app.getUserid()+""));
						entity.addPart("usertype",new StringBody(app.getUsertype()+""));
						entity.addPart("classid", new StringBody(classid)); //使用classid
						entity.addPart("audiofile", new FileBody(file));
						// Only the title is encoded explicitly as UTF-8, so non-ASCII names
						// survive; the other parts are plain numbers and ids.
						entity.addPart("audioname", new StringBody(title, Charset.forName("UTF-8")));
						entity.addPart("mediatype", new StringBody("1"));

						httpPost.setEntity(entity);
						HttpResponse response = httpClient.execute(httpPost,
								localContext);
	
						String strRet = EntityUtils.toString(response.getEntity());
	
						// Drops the first character of the body; Math.min keeps the start at 0 for
						// an empty body, so substring does not throw.
						strRet = strRet.substring(Math.min(1, strRet.length()), strRet.length());
	
						if (entity != null) {
							entity.consumeContent();
						}
						// A status other than 200 is reported as a failure, with the status as its text.
						if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
							strRet = response.getStatusLine().getStatusCode() + "";
						}
						Log.d("upImage", strRet);
	
						Message msg = new Message();
						Bundle b = new Bundle();// 存放数据
						msg.setData(b);
						// what is 1 only for status 200; with any other status strRet holds the
						// code, so a 404 shows "失败！404".
						msg.what = response.getStatusLine().getStatusCode() == HttpStatus.SC_OK ? 1 : 0;
						b.putString("msg_err", strRet);
						handler.sendMessage(msg); // 向Handler发送消息
	
					} catch (IOException e) {
						e.printStackTrace();
						Message msg = new Message();
						msg.getData().putString("msg_err", "网络连接错误");
						handler.sendMessage(msg);
					}
				}
			});
			uploadThread.start();
		}
	
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// A backed-out picker does nothing and data is not read.
			if (resultCode != RESULT_CANCELED) {
				switch (requestCode) {
					case SELECT_CLASS_CODE:	
						// Stores the picked class for the upload, then asks for a title.
						classid = data.getStringExtra("classid");		
						showDialog();
						break;
					case VIDEO_REQUEST_CODE:
						try {
							Uri selectedImage = data.getData();
							// Resolves the picked content URI to a file path through the media
							// DATA column; any failure, such as a null cursor, is printed and
							// nothing is uploaded.
							String[] filePathColumn = { MediaStore.Audio.Media.DATA };
	
							Cursor cursor = getContentResolver().query(selectedImage,
									filePathColumn, null, null, null);
							cursor.moveToFirst();
	
							int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
							String picturePath = cursor.getString(columnIndex);
							cursor.close();
							uploadFile = picturePath;
							L.d(uploadFile);
							// Uploads using the title entered in showDialog before the picker was
							// opened.
							upSoundFile(new java.io.File(uploadFile), title);
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
				}
			}
		}
		
		void showDialog() {

			final Dialog dialog = new Dialog(this, R.style.Dialog);

			dialog.setContentView(R.layout.upvideo_dialog);

			Window window = dialog.getWindow();

			WindowManager.LayoutParams lp = window.getAttributes();

			int screenW = getScreenWidth(this);

			L.d(screenW + "");

			// Sets the dialog's width to 90 percent of the screen, e.g. 1080 px gives 972.
			lp.width = (int) (0.9 * screenW);

			final EditText editText = (EditText) dialog.findViewById(R.id.title_et);

			Button cancel = (Button) dialog.findViewById(R.id.cancel);
			Button ok = (Button) dialog.findViewById(R.id.ok);

			cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}

			});

			ok.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					title = editText.getText().toString();

					// A blank or whitespace-only title shows a hint and keeps the dialog open.
					if (title.trim().length() == 0) {
						T.showShort(SpaceVideoActivity.this, "请填写标题");

					} else {
						dialog.dismiss();
						Intent intentFromGallery = new Intent();
						intentFromGallery.setType("video/*"); // 选择视频
						intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
						// The picked video returns through onActivityResult under
						// VIDEO_REQUEST_CODE.
						startActivityForResult(intentFromGallery, VIDEO_REQUEST_CODE);
					}
				}
			});

			dialog.show();
		}

}
