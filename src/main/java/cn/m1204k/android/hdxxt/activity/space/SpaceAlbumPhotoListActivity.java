/*
 * Shows the photos of one album in a grid, lets the user open them in a pager, delete their own
 * photos and upload a new one from the camera or gallery. The list comes from getData, which uses
 * the cached JSON for the request when there is one and otherwise calls getDataByHttp; either way
 * parseJson rebuilds albumPhotoList and refreshes the adapter. An upload runs upImage, then
 * onActivityResult, then getimage/compressImage (which write the scaled copy to path), then upFile
 * on a worker thread, then handler, which reloads over the network. A delete runs
 * onContextItemSelected, then delClassAlbum, which removes the item locally and drops the cache
 * entry through delData.
 */
package cn.m1204k.android.hdxxt.activity.space;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.m1204k.android.hdxxt.R;
import cn.m1204k.android.hdxxt.app.XxtApplication;
import cn.m1204k.android.hdxxt.beans.AlbumPhotoBean;
import cn.m1204k.android.hdxxt.beans.DataCacheBean;
import cn.m1204k.android.hdxxt.db.DataCacheDB;
import cn.m1204k.android.hdxxt.util.HttpUtil;
import cn.m1204k.android.hdxxt.http.URLManage;
import cn.m1204k.android.hdxxt.util.DialogUtil;
import cn.m1204k.android.hdxxt.util.ImageUtil;
import cn.m1204k.android.hdxxt.util.L;
import cn.m1204k.android.hdxxt.util.MUtil;
import cn.m1204k.android.hdxxt.util.T;
import cn.m1204k.android.hdxxt.view.TitleView;
import cn.m1204k.android.hdxxt.view.TitleView.OnLeftButtonClickListener;
import cn.m1204k.android.hdxxt.view.TitleView.OnRightButtonClickListener;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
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

/**
 * 相册图片列表
 */
public class SpaceAlbumPhotoListActivity extends Activity {

	GridView gridView;
	private Adapter adapter;
	ArrayList<AlbumPhotoBean> albumPhotoList;
	Button uploadBt;
	Dialog mDialog;
	/**
	 * Album whose photos are listed, read from the "albumid" intent extra; -1 when the extra is
	 * missing.
	 */
	int albumid;
	ImageLoader imageLoader;
	XxtApplication app;
	DataCacheDB cacheDB;
	private static final int IMAGE_REQUEST_CODE = 100;
	private static final int CAMERA_REQUEST_CODE = 101;
	private static final int RESULT_REQUEST_CODE = 102;
	/**
	 * Camera output file name; onActivityResult rebuilds the same path by hand, so the two must
	 * stay equal.
	 */
	private static final String IMAGE_FILE_NAME = "faceImage.jpg";
	/**
	 * Grid position of the long-pressed photo. Because getItemId returns the position, the menu
	 * info id is that position.
	 */
	private int MID;
	boolean btcontruler = false;

	private AlertDialog dialog;
	private String uploadFile = Environment.getExternalStorageDirectory()
			+ "/faceImage1.jpg";
	/**
	 * File that upFile sends; it is the same location compressImage writes, so a compress must
	 * finish before each upload.
	 */
	String path = Environment.getExternalStorageDirectory()
			+ "/faceImage1.jpg";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_space_album_photo_list);
		// cacheDB, albumid, app and imageLoader are set before initView because initView calls
		// getData at once and the adapter uses imageLoader.
		cacheDB = XxtApplication.getInstance().getDataCacheDB();
		albumid = getIntent().getIntExtra("albumid", -1);
		imageLoader = ImageLoader.getInstance();
		app = XxtApplication.getInstance();
		initView();
		// Runs after initView because it needs gridView to be assigned.
		ItemOnLongClick();
	}

	void initView() {
		TitleView titleView = (TitleView) findViewById(R.id.titleview);
		titleView.setTitle("图片列表");
		titleView.setLeftButton("", new OnLeftButtonClickListener() {

			@Override
			public void onClick(View button) {
				finish();
			}
		});
		// The right title button forces a network reload and skips the cache.
		titleView.setRightButton("", new OnRightButtonClickListener() {

			@Override
			public void onClick(View button) {
				getData(app.getUserid() + "", app.getUsertype() + "",
						albumid + "", true);
			}
		});
		gridView = (GridView) findViewById(R.id.teacher_list_listview);
		adapter = new Adapter();
		gridView.setAdapter(adapter);
		uploadBt = (Button) findViewById(R.id.upload_bt);
		// The first load prefers the cached response (byNet false).
		getData(XxtApplication.getInstance().getUserid() + "",
				app.getUsertype() + "", albumid + "", false);

		gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Large URLs are collected in grid order, so the clicked position is also the
				// pager index. The grid has no items until albumPhotoList is set, so it is not
				// null here.
				ArrayList<String> imgUrls = new ArrayList<String>();
				for (AlbumPhotoBean albumPhotoBean : albumPhotoList) {
					imgUrls.add(albumPhotoBean.getPhoto_large());
				}

				Intent intent = new Intent(SpaceAlbumPhotoListActivity.this,
						ImagePagerActivity.class);
				intent.putStringArrayListExtra("imgUrls", imgUrls);
				intent.putExtra("index", position);
				startActivity(intent);
			}
		});
		uploadBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				upImage();
			}
		});

	}

	/**
	 * 获取数据
	 * 
	 * */
	void getData(String userid, String usertype, String albumid, Boolean byNet) {

		String urlStr = URLManage.getClassAlbumPhotoList();
		RequestParams params = new RequestParams();
		L.i("url", urlStr + "&" + params.toString());
		params.put("userid", userid);
		params.put("usertype", usertype);
		params.put("albumid", albumid);
		if (byNet) {
			getDataByHttp(urlStr, params);
		} else {
			// The cache key is the URL plus params.toString() after the three puts, so delData
			// must build the params the same way to hit this entry.
			DataCacheBean cacheBean = cacheDB.getDataCahe(urlStr,
					params.toString());
			// A missing entry, or one with no stored text, falls back to the network.
			if (cacheBean != null && cacheBean.getDatastr() != null) {
				parseJson(cacheBean.getDatastr());
			} else {
				getDataByHttp(urlStr, params);
			}

		}
	}

	void getDataByHttp(final String urlString, final RequestParams params) {
		// The loading dialog is dismissed by onFinish, onFailure or parseJson, whichever runs
		// first; the null checks make repeated dismissals harmless.
		mDialog = DialogUtil.getLoginDialog(this);
		mDialog.show();
		L.i("url", urlString + "?" + params.toString());
		HttpUtil.get(urlString, params, new JsonHttpResponseHandler() {

			@SuppressWarnings("deprecation")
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
				Toast.makeText(SpaceAlbumPhotoListActivity.this, "网络连接错误",
						Toast.LENGTH_LONG).show();
			}

			@Override
			public void onFinish() {
				if (mDialog != null) {
					mDialog.dismiss();
				}
			}

			// Only a response with resultcode 0 is cached.
			@Override
			public void onSuccess(JSONObject json) {
				L.i("json", "" + json.toString());
				String jsonStr = json.toString();
				// The response is cached before parsing, so a later cached load replays exactly
				// what the server sent.
				cacheDB.saveDataCacheIfOk(urlString, params.toString(), json);
				parseJson(jsonStr);
			}
		});

	}

	/**
	 * 解析Json
	 * 
	 * @param josnStr
	 */
	void parseJson(String josnStr) {
		// Also dismisses a dialog left by an earlier network call when the data came from the
		// cache.
		if (mDialog != null) {
			mDialog.dismiss();
		}
		try {
			JSONObject json = new JSONObject(josnStr);
			int resultcode = json.getInt("resultcode");
			// Any nonzero resultcode leaves the list and grid unchanged with no message. A bad
			// string or a missing "resultcode" or "list" throws, which is only logged.
			if (resultcode == 0) {
				JSONArray stuJSONArray = json.getJSONArray("list"); // 返回stuArray数组
				// Replaced by every list the server sends, an empty one too.
				albumPhotoList = new ArrayList<AlbumPhotoBean>();
				if (stuJSONArray != null && stuJSONArray.length() > 0) {
					for (int i = 0; i < stuJSONArray.length(); i++) {
						// Entries that are not objects come back as null and are skipped. Missing
						// fields become "" through optString and 0 through optInt.
						JSONObject jo = stuJSONArray.optJSONObject(i); // 遍历stuArray数组下的所有内容；
						if (jo != null) {
							AlbumPhotoBean albumPhoneBean = new AlbumPhotoBean();
							albumPhoneBean.setCdate(jo.optString("cdate"));
							albumPhoneBean.setId(jo.optInt("id"));
							albumPhoneBean.setPhoto_large(jo
									.optString("photo_large"));
							albumPhoneBean.setPhoto_middle(jo
									.optString("photo_middle"));
							albumPhoneBean.setPhoto_small(jo
									.optString("photo_small"));
							albumPhoneBean.setSendid(jo.optInt("sendid"));
							albumPhoneBean.setSendname(jo.optString("sendname"));
							albumPhoneBean.setSendtype(jo.optInt("sendtype"));
							albumPhotoList.add(albumPhoneBean);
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
			// Reports an empty grid until the first successful parse assigns the list.
			return albumPhotoList != null ? albumPhotoList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the bean; callers index albumPhotoList directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			final ViewHolder holder;
			// New rows are inflated and given a ViewHolder in their tag; recycled rows reuse the
			// holder, so the lookups are skipped.
			if (view == null) {
				view = getLayoutInflater().inflate(
						R.layout.albumphoto_list_view, parent, false);
				holder = new ViewHolder();
				assert view != null;
				holder.imageView = (ImageView) view.findViewById(R.id.image);
				holder.progressBar = (ProgressBar) view
						.findViewById(R.id.progress);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			String photoUrl = albumPhotoList.get(position).getPhoto_small();
			L.i("url", photoUrl);
			if (photoUrl != null) {
				// The listeners close over this row's holder, so progress goes to the ProgressBar
				// of the view being loaded.
				final ViewHolder currentHolder = holder;
				imageLoader.displayImage(photoUrl, holder.imageView,
						ImageUtil.getOptions(), new SimpleImageLoadingListener() {
							@SuppressWarnings("static-access")
							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
								currentHolder.progressBar.setProgress(0);
								currentHolder.progressBar
										.setVisibility(view.VISIBLE);
							}

							@SuppressWarnings("static-access")
							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								currentHolder.progressBar
										.setVisibility(view.GONE);
							}

							@SuppressWarnings("static-access")
							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								currentHolder.progressBar
										.setVisibility(view.GONE);
							}
						}, new ImageLoadingProgressListener() {
							@Override
							public void onProgressUpdate(String imageUri,
									View view, int current, int total) {
								// Turns byte counts into a 0 to 100 value, e.g. 512 of 2048 gives
								// round(25.0) = 25.
								currentHolder.progressBar.setProgress(Math
										.round(100.0f * current / total));
							}
						});
			}
			return view;
		}

		private class ViewHolder {
			ImageView imageView;
			ProgressBar progressBar;
		}

	}

	/**
	 * Runs the multipart POST on a new thread and reports back through handler: what = 1 for a 200
	 * reply, else what = 0 with msg_err. The loading dialog is dismissed only in handleMessage.
	 */
	public void upFile() {

		mDialog = DialogUtil.getLoginDialog(this);
		mDialog.show();
		// The blocking HttpClient call runs on its own thread; results go back through handler,
		// which posts to the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = URLManage.addClassAlbumPhoto();
				HttpClient httpClient = new DefaultHttpClient();
				HttpContext localContext = new BasicHttpContext();
				// 创建HttpPost对象。
				HttpPost httpPost = new HttpPost(url);
				try {
					MultipartEntity entity = new MultipartEntity(
							HttpMultipartMode.BROWSER_COMPATIBLE);
					// The multipart fields are userid, usertype, albumid and the file at path
					// under "photo".
					entity.addPart("userid", new StringBody(app.getUserid()
							+ ""));
					entity.addPart("usertype", new StringBody(app.getUsertype()
							+ ""));
					entity.addPart("albumid", new StringBody(albumid + ""));
					L.i("url", "albumid = " + albumid);
					entity.addPart("photo", new FileBody(new File(path)));

					httpPost.setEntity(entity);

					HttpResponse response = httpClient.execute(httpPost,
							localContext);
					String strRet = EntityUtils.toString(response.getEntity());
					// Drops the first character of the response body, if there is one.
					strRet = strRet.substring(Math.min(1, strRet.length()), strRet.length());
					// Frees the request entity after the response body has been read into strRet.
					if (entity != null) {
						entity.consumeContent();
					}
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					} else {
						// A non-200 status is reported as a failure, with this text.
						strRet = "303";
					}
					Log.d("upImage", strRet);
					Message msg = new Message();
					Bundle b = new Bundle();
					msg.setData(b);
					// what is 1 only for status 200; the body text (first character dropped) is
					// kept as msg_err either way.
					msg.what = response.getStatusLine().getStatusCode() == HttpStatus.SC_OK ? 1 : 0;
					b.putString("msg_err", strRet);
					handler.sendMessage(msg);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					// A new Message has what 0, so handler treats both exception paths as failures
					// and shows this text.
					Message msg = new Message();
					msg.getData().putString("msg_err", "网络连接错误");
					handler.sendMessage(msg);
				} catch (IOException e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.getData().putString("msg_err", "网络连接错误");
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * ItemLongClick事件
	 */
	private void ItemOnLongClick() {
		// Adds a single "删除" item with id 0 to the menu of each long-pressed grid item.
		gridView.setOnCreateContextMenuListener(new OnCreateContextMenuListener() {
					@Override
					public void onCreateContextMenu(ContextMenu menu, View v,
							ContextMenuInfo menuInfo) {
						menu.add(0, 0, 0, "删除");
					}
				});
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
		// info.id is a long position; the cast is fine for any grid size that fits in an int.
		MID = (int) info.id;
		switch (item.getItemId()) {
		case 0:
			// Only the sender of a photo may delete it: its sendid must equal the current user id;
			// anyone else gets a toast and no request is sent.
			if(albumPhotoList.get(MID).getSendid()==app.getUserid())
				delClassAlbum(app.getUserid(), app.getUsertype(), albumPhotoList.get(MID).getId(), MID);
			else
				T.showShort(getApplicationContext(), "无权删除的图片");
			break;
		}
		// Returns the superclass result, after any delete request has started.
		return super.onContextItemSelected(item);
	}
	
	/**
	 * 删除相册图片
	 */
	void delClassAlbum(int userid, int usertype, int photoid, final int index) {
		mDialog = DialogUtil.getLoginDialog(this);
		mDialog.show();
		String urlString = URLManage.delClassAlbumPhoto();
		RequestParams params = new RequestParams();
		params.put("userid", userid + "");
		params.put("usertype", usertype + "");
		params.put("photoid", photoid + "");
		HttpUtil.get(urlString, params, new JsonHttpResponseHandler() {

			@SuppressWarnings("deprecation")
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
				Toast.makeText(SpaceAlbumPhotoListActivity.this, "网络连接错误",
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
				L.i("json", json.toString());
				if (mDialog != null) {
					mDialog.dismiss();
				}
				try {
					int resultcode = json.getInt("resultcode");
					if (resultcode == 0) {
						albumPhotoList.remove(index);
						adapter.notifyDataSetChanged();
						
						delData(app.getUserid() + "", app.getUsertype() + "",
								albumid + "");
						
					} else {
						T.showShort(SpaceAlbumPhotoListActivity.this,
								MUtil.ResultCode2Text(resultcode));
					}
				} catch (Exception e) {
					Log.e("hck", e.toString());
				}
			}
		});

	}
	
	/**
	 * 删除缓存数据
	 * */
	void delData(String userid, String usertype, String albumid) {

		// Rebuilds the exact key getData uses: same URL, and the same three params put in the same
		// order, so params.toString() matches.
		String urlStr = URLManage.getClassAlbumPhotoList();
		RequestParams params = new RequestParams();
		params.put("userid", userid);
		params.put("usertype", usertype);
		params.put("albumid", albumid);
		cacheDB.delDataCahe(urlStr, params.toString());

	}

	/**
	 * Created during field setup on the UI thread, so handleMessage runs there and may touch views
	 * and toasts.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (mDialog != null) {
				mDialog.dismiss();
			}
			Bundle b = msg.getData();
			if (msg.what == 1) {
				Toast toast = Toast.makeText(SpaceAlbumPhotoListActivity.this,
						"图片上传成功！", Toast.LENGTH_LONG);
				toast.show();
				// A successful upload reloads over the network. The fresh response replaces the
				// cache entry when its resultcode is 0.
				getData(app.getUserid() + "", app.getUsertype() + "",
						albumid + "", true);
			} else {
				String msg_err = (String) b.get("msg_err");
				// A failure with no msg_err shows no toast.
				if (msg_err != null) {
					Toast toast = Toast.makeText(SpaceAlbumPhotoListActivity.this, "图片上传失败！"
							+ msg_err, Toast.LENGTH_LONG);
					toast.show();
				}
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker or camera is not processed.
		if (requestCode == resultCode || resultCode == RESULT_CANCELED) {
		} else {

			switch (requestCode) {
			case IMAGE_REQUEST_CODE:
				try {
					// Resolves the gallery URI to a file path through the media DATA column. If
					// the query, cursor or decode fails, the raw URI path is used instead, and if
					// that fails too the user is told.
					Uri selectedImage = data.getData();
					String[] filePathColumn = { MediaStore.Images.Media.DATA };
					Cursor cursor = getContentResolver().query(selectedImage,
							filePathColumn, null, null, null);
					cursor.moveToFirst();

					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					String picturePath = cursor.getString(columnIndex);
					cursor.close();
					// getimage writes the compressed copy to path, and only then does upFile send
					// that file.
					getimage(picturePath);
					upFile();
				} catch (Exception e) {
					try {
						Uri originalUri = data.getData();
						String path = originalUri.getPath();
						getimage(path);
						upFile();
					} catch (Exception e2) {
						T.showShort(SpaceAlbumPhotoListActivity.this, "图片上传失败！");
					}
					e.printStackTrace();
				}
				break;

			case CAMERA_REQUEST_CODE:
				String sdStatus = Environment.getExternalStorageState();

				// The camera was told to write to external storage only when it was mounted, so an
				// unmounted card means there is no file to read.
				if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
					Toast toast = Toast.makeText(
							SpaceAlbumPhotoListActivity.this, "未找到存储卡，无法存储照片！",
							Toast.LENGTH_LONG);
					toast.show();
				} else {
					// Same file that upImage passed as EXTRA_OUTPUT under IMAGE_FILE_NAME; the
					// length is logged to show whether the camera wrote it.
					File tempFile = new File(
							Environment.getExternalStorageDirectory()
									+ "/faceImage.jpg");
					Log.i("tempFile_length", tempFile.length() + "");
					getimage(Environment.getExternalStorageDirectory()
							+ "/faceImage.jpg");
					upFile();
				}
				break;
			}
		}
	}

	void upImage() {
		// The chooser dialog is built once and reused, and it is only shown if it is not already
		// visible.
		if (dialog == null) {
			dialog = new AlertDialog.Builder(SpaceAlbumPhotoListActivity.this)
					.setItems(new String[] { "相机", "相册" },
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									// Item 0 is the camera and item 1 is the gallery. Each starts
									// with its own request code, which onActivityResult uses to
									// pick the branch.
									if (which == 0) {
										Intent intentFromCapture = new Intent(
												MediaStore.ACTION_IMAGE_CAPTURE);

										if (Environment
												.getExternalStorageState()
												.equals(Environment.MEDIA_MOUNTED)) {
											// Without mounted storage the camera intent has no
											// output file, and onActivityResult then shows the
											// no-card toast.
											intentFromCapture
													.putExtra(
															MediaStore.EXTRA_OUTPUT,
															Uri.fromFile(new File(
																	Environment
																			.getExternalStorageDirectory(),
																	IMAGE_FILE_NAME)));
										}
										startActivityForResult(
												intentFromCapture,
												CAMERA_REQUEST_CODE);
									} else {
										Intent intentFromGallery = new Intent();

										intentFromGallery.setType("image/*");
										intentFromGallery
												.setAction(Intent.ACTION_GET_CONTENT);
										startActivityForResult(
												intentFromGallery,
												IMAGE_REQUEST_CODE);
									}
								}
							}).create();
		}
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	/**
	 * Decodes in two passes: the first, with inJustDecodeBounds, reads only the size; the second
	 * decodes with a sample factor that fits about 480 by 800. Callers use it for the file
	 * compressImage writes to path.
	 */
	private Bitmap getimage(String srcPath) {
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		newOpts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, newOpts);
		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		float hh = 800f;
		float ww = 480f;
		int be = 1;
		// Landscape images wider than 480 are sampled by width and portrait images taller than 800
		// by height, e.g. 3264x2448 gives 3264/480 = 6.8, cast to 6, and 2448x3264 gives 3264/800
		// = 4.08, cast to 4. Square images keep a factor of 1.
		if (w > h && w > ww) {
			be = (int) (newOpts.outWidth / ww);
		} else if (w < h && h > hh) {
			be = (int) (newOpts.outHeight / hh);
		}
		// Keeps the factor at 1 or more, so the decoder never gets a zero or negative sample size.
		if (be <= 0)
			be = 1;
		newOpts.inSampleSize = be;
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
		return compressImage(bitmap);
	}

	private Bitmap compressImage(Bitmap image) {

		// Starts at JPEG quality 100 and lowers it by 10 until the size, in whole kilobytes
		// (integer division by 1024), is 100 or less. A 350 KB first result tries 90, then 80, and
		// so on.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		int options = 100;
		while (baos.toByteArray().length / 1024 > 100) {
			baos.reset();
			options -= 10;
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);
		}
		// The compressed bytes are decoded back to a Bitmap, which is both returned and saved.
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
		Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);
		btcontruler = true;
		try {
			// The bitmap is written as PNG to the path that upFile uploads. PNG is lossless, so
			// the 90 quality value has no effect, and the file holds PNG data under a .jpg name.
			FileOutputStream out = new FileOutputStream(
					Environment.getExternalStorageDirectory()
							+ "/faceImage1.jpg");
			Log.i("path", Environment.getExternalStorageDirectory()
					+ "/faceImage1.jpg");
			bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bitmap;
	}
}
