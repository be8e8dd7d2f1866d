/*
 * Fetches the current user's app list from the server, shows it in a grid, and opens whichever
 * entry is tapped. initView fills the title bar and grid and starts the request. parseJson stores
 * the list in classJSONArray, which the adapter and the click listener both index by grid
 * position. A tap opens a web page or a description screen, or, for one named entry, fetches a
 * token and launches another package. If that launch throws, a dialog offers to download an APK on
 * a worker thread, which reports through mHandler and starts the system installer when the
 * download ends.
 */
package cn.m1204k.android.hdxxt.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.m1204k.android.hdxxt.R;
import cn.m1204k.android.hdxxt.app.XxtApplication;
import cn.m1204k.android.hdxxt.util.HttpUtil;
import cn.m1204k.android.hdxxt.util.URLManage;
import cn.m1204k.android.hdxxt.util.DialogUtil;
import cn.m1204k.android.hdxxt.util.ImageUtil;
import cn.m1204k.android.hdxxt.util.L;
import cn.m1204k.android.hdxxt.view.TitleView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资源超市
 */
public class ResSupermarketAct extends FragmentActivity {
	//组件
	XxtApplication app;
	private TitleView titleView;
	private GridView gridView;
	
	//服务器取的数据
	private JSONArray classJSONArray;
	/**
	 * Set from the token response only when resultcode is 0; otherwise it keeps its previous
	 * value, possibly null, and is still put on the launch intent.
	 */
	private String appToken;
	//adp
	private ItemAdp itemAdp;
	/**
	 * One slot shared by both requests; each request replaces it, and every callback dismisses
	 * whatever dialog it holds at that moment.
	 */
	private Dialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_resmarket);
		initView();
		// mContext is read only by the download dialogs and mHandler, which run after a user tap,
		// so setting it after initView is early enough.
		mContext = this;
		// 存放下载apk的位置
		savePath = Environment.getExternalStorageDirectory() + "/Downloads/";
	}

	private void initView() {
		app = XxtApplication.getInstance();
		titleView = (TitleView) findViewById(R.id.titleview);
		titleView.setTitle("资源超市");
		titleView.setRightIco(R.drawable.nav_setting_button);
		titleView.setLeftButton("", new TitleView.OnLeftButtonClickListener() {
			
			@Override
			public void onClick(View button) {
				ResSupermarketAct.this.finish();
			}
		});
		
		itemAdp = new ItemAdp(this);
		gridView = (GridView) findViewById(R.id.resmarket_gridView);
		gridView.setAdapter(itemAdp);
		gridView.setOnItemClickListener(gv_oicl);
		
		// Starts the list request as soon as the views exist; the grid shows nothing until
		// parseJson succeeds.
		getData(app.getUserid()+"", app.getUsertype()+"");
	}

	/**
	 * 服务器取数据
	 */
	void getData(String userid ,String usertype) {
		// User id and type go as string query parameters to the app-list URL.
		String urlStr = URLManage.getAppList();
		RequestParams params = new RequestParams();
		params.put("userid", userid);
		params.put("usertype", usertype);
		getDataByHttp(urlStr,params);
	}
	
	/**
	 * Shows a loading dialog, then issues an asynchronous GET. Only the JSONObject success
	 * callback reaches parseJson; the JSONArray variant just logs the array size.
	 */
	void getDataByHttp(String urlStr,RequestParams params){
		mDialog = DialogUtil.getLoginDialog(this);
		mDialog.show();
		
		HttpUtil.get(urlStr, params, new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(JSONArray response) {
				if(mDialog!=null){mDialog.dismiss();}
				Log.i("hck",response.length()+"");
			}

			@Override
			public void onFailure(Throwable throwable) {
				if(mDialog!=null){mDialog.dismiss();}
				Log.e("hck", " onFailure"+throwable.toString());
				Toast.makeText(ResSupermarketAct.this, "网络连接错误", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onFinish() {
				if(mDialog!=null){mDialog.dismiss();}
			}

			@Override
			public void onSuccess(JSONObject json) {
				String jsonStr = json.toString();
				parseJson(jsonStr);
			 
			}
			
		});
		
	}
	
	//解析JSON
		void parseJson(String josnStr){
			L.i("json", "" + josnStr);
			if(mDialog!=null){mDialog.dismiss();}
			try {
				JSONObject json = new JSONObject(josnStr);
				int resultcode = json.getInt("resultcode");
				// resultcode 0 replaces the whole list and redraws the grid. -10 shows a no-data
				// toast. Any other code leaves the previous list on screen. Malformed JSON or a
				// missing key lands in the catch and is only logged.
				if(resultcode==0){
					classJSONArray = json.getJSONArray("list");
					itemAdp.notifyDataSetChanged();
				}else if(-10 == resultcode){
					Toast.makeText(this, "无数据!", Toast.LENGTH_LONG).show();					
				}
			} catch (Exception e) {
				Log.e("hckss", e.toString());
			
			}
		}
	
	
	

	/****
	 * grid listener
	 ****/
	private AdapterView.OnItemClickListener gv_oicl = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			String app_name = "";
			String url = "";
			try {
				// position indexes classJSONArray directly, the same indexing getView uses, so the
				// tapped cell and the data read here match.
				app_name = classJSONArray.getJSONObject(position).getString("app_name");
				url = classJSONArray.getJSONObject(position).getString("app_url");
				//如果是E辅导运行其他应用,不是则跳转H5
				if(app_name.equals("E辅导")){
					// The token request is asynchronous; the actual launch happens later, in
					// gotoApp.
					setGotoApp();
				}else{
					Log.d("url", "url====:"+ url);
					// An empty app_url falls back to the app_text description. getString throws
					// JSONException when a key is absent, and that exception is caught below, so
					// such a tap does nothing visible.
					if(url == null || "".equals(url)){
						String text = classJSONArray.getJSONObject(position).getString("app_text");
						if(text == null){
							Toast.makeText(ResSupermarketAct.this, "没有介绍", 
									Toast.LENGTH_SHORT).show();
						}else{
							Intent intent = new Intent(ResSupermarketAct.this,ResMarketDtAct.class);
							intent.putExtra("dt", text);
							intent.putExtra("name", app_name);
							startActivity(intent);
						}
					}else{
						Intent intent = new Intent(ResSupermarketAct.this, ActWebView.class);
						intent.putExtra("url", url);
						intent.putExtra("title", app_name);
						startActivity(intent);
					}
				}
			}catch (JSONException e) {
					e.printStackTrace();
			}
		}
	};

	/*************** grid adp ***************/
	class ItemAdp extends BaseAdapter {
		private LayoutInflater layoutInflator;
		private JSONObject jsonobj;

		public ItemAdp(Context context) {
			this.layoutInflator = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Zero while classJSONArray is null, so the grid stays empty until the first
			// successful parse.
			int size = 0;
			if (classJSONArray != null) {
				size = classJSONArray.length();
			}
			return size;
		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId return fixed values; the click listener reads classJSONArray
			// by position instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A ViewHodler is created and attached as the tag only for a freshly inflated cell;
			// recycled cells reuse their tag.
			if (convertView == null) {
				ViewHodler vh = new ViewHodler();
				convertView = layoutInflator.inflate(R.layout.gv_item_resmarket, null);
				vh.icon = (ImageView) convertView.findViewById(R.id.gv_item_ImgV);
				vh.title = (TextView) convertView.findViewById(R.id.gv_item_tv_title);
				convertView.setTag(vh);
			}
			
			
			try {
				// jsonobj is a field, not a local; each bind overwrites it, so it holds only the
				// row bound most recently.
				jsonobj = classJSONArray.getJSONObject(position);
				ViewHodler vh = (ViewHodler) convertView.getTag();
				// ImageLoader loads the icon asynchronously into the cached ImageView, using
				// display options from ImageUtil.
				ImageLoader.getInstance().displayImage(jsonobj.getString("app_icon"), vh.icon, ImageUtil.getOptions());
				
				vh.title.setText(jsonobj.getString("app_name")); // title
				
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return convertView;
		}

	}

	class ViewHodler {
		ImageView icon;
		TextView title;
	}

	/**
	 * 进入E辅导程序
	 */
	void setGotoApp() {
		// Uses the same request pattern as getDataByHttp, but against the token URL, with the user
		// id and type taken from the application object.
		String urlStr = URLManage.getEFDAppToken();
		RequestParams params = new RequestParams();
		params.put("userid", app.getUserid()+"");
		params.put("usertype", app.getUsertype()+"");
		mDialog = DialogUtil.getLoginDialog(this);
		mDialog.show();
		
		HttpUtil.get(urlStr, params, new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(JSONArray response) {
				if(mDialog!=null){mDialog.dismiss();}
				Log.i("hck",response.length()+"");
			}

			@Override
			public void onFailure(Throwable throwable) {
				if(mDialog!=null){mDialog.dismiss();}
				Log.e("hck", " onFailure"+throwable.toString());
				Toast.makeText(ResSupermarketAct.this, "网络连接错误", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onFinish() {
				if(mDialog!=null){mDialog.dismiss();}
			}

			@Override
			public void onSuccess(JSONObject json) {
				gotoApp(json);
			}
			
		});

	}

	/**
	 * getAppToken
	 * @param json
	 */
	void gotoApp(JSONObject json) {
		if(mDialog!=null){mDialog.dismiss();}
		try {
			// A nonzero resultcode does not stop the launch; the intent still goes out with
			// whatever appToken holds.
			int resultcode = json.getInt("resultcode");
			if (resultcode == 0) {
				appToken = json.getString("appToken");
			}

			Intent intent = new Intent();
			// The explicit component targets an activity in another package. If that package is
			// not installed, startActivity throws and the inner catch shows the download prompt.
			ComponentName cmp = new ComponentName("com.efudao",
					"com.efudao.MainActivity");
			intent.setComponent(cmp);
			if (intent != null) {
				try {
					intent.putExtra("appToken", appToken);
					startActivity(intent);
				} catch (Exception e) {
					showNoticeDialog();
				}
			}
		} catch (Exception e) {
			Log.e("hckss", e.toString());
		}
	}

	/** 判断是否要安装E辅导 **/
	private Context mContext;
	private ProgressBar mProgress;
	private Dialog downloadDialog;
	private Dialog noticeDialog;
	private static final String saveFileName = "efudao.apk";
	private String savePath;
	/**
	 * Written by the download thread and read on the main thread when DOWN_UPDATE arrives.
	 */
	private int progress;// 下载进度
	/**
	 * Set by the Cancel button and checked after each 1024-byte chunk. On cancel the loop ends
	 * without sending DOWN_OVER, so no install starts.
	 */
	private boolean interceptFlag = false;
	private String updateMsg = "您还没有下载【E辅导】应用,亲快下载吧~!";
	private String apkUrl = URLManage.at("http://downloads.example/android/app.apk"); // 下载链接

	private static final int DOWN_UPDATE = 1; // 更新中
	private static final int DOWN_OVER = 2; // 完毕
	private static final int DOWN_FAIL = 3; // 失败

	/**
	 * android控件更新
	 */
	private Handler mHandler = new Handler() {
		// The Handler is created with the activity on the main thread, so the download thread
		// sends UI work here using the three message codes.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_UPDATE:
				mProgress.setProgress(progress);
				break;
			case DOWN_OVER:
				downloadDialog.dismiss(); // 安装apk
				installApk();
				break;
			case DOWN_FAIL:
				downloadDialog.dismiss();
				Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};

	private Runnable mdownApkRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				URL url = new URL(apkUrl);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.connect();
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();

				File file = new File(savePath);
				if (!file.exists()) {
					file.mkdir();
				}
				File ApkFile = new File(savePath, saveFileName);
				ApkFile.deleteOnExit();
				// createNewFile leaves an existing file in place, but the FileOutputStream below
				// truncates it, so each download starts from an empty file.
				ApkFile.createNewFile();

				FileOutputStream fos = new FileOutputStream(ApkFile);
				int count = 0; // 已下载文件长度
				byte[] buf = new byte[1024];
				do {
					int numread = is.read(buf);
					count += numread;
					// 更新进度
					progress = (int) (((float) count / length) * 100);
					mHandler.sendEmptyMessage(DOWN_UPDATE);
					// End of stream is a read returning -1. That pass has already posted a
					// progress update before DOWN_OVER is sent.
					if (numread <= 0) {
						// 下载完毕
						mHandler.sendEmptyMessage(DOWN_OVER);
						break;
					}
					fos.write(buf, 0, numread);

				} while (!interceptFlag);
				fos.close();
				is.close();
			} catch (MalformedURLException e) {
				e.printStackTrace();
				// Both exception paths post DOWN_FAIL, which closes the progress dialog and shows
				// a toast.
				mHandler.sendEmptyMessage(DOWN_FAIL);
			} catch (IOException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(DOWN_FAIL);
			}
		}
	};

	/**
	 * Shown only after launching the other package fails. The Download button opens the progress
	 * dialog, which starts the transfer immediately.
	 */
	private void showNoticeDialog() {
		// 构造对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("软件下载");
		builder.setMessage(updateMsg);
		// 下载
		builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showDownloadDialog();
			}
		});
		// 以后再说
		builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		noticeDialog = builder.create();
		noticeDialog.show();
	}

	private void showDownloadDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("软件下载");
		final LayoutInflater inflater = LayoutInflater.from(mContext);
		View v = inflater.inflate(R.layout.progress, null);
		// mProgress is replaced on each dialog build; mHandler always updates the bar from the
		// most recent dialog.
		mProgress = (ProgressBar) v.findViewById(R.id.progress);
		builder.setView(v);
		// 取消下载
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				interceptFlag = true;
			}
		});
		downloadDialog = builder.create();
		downloadDialog.show();
		// 下载文件
		downloadApk();
	}

	private Thread downLoadThread;

	private void downloadApk() { // 启动新线程下载软件
		// Clears the cancel flag so a retry after an earlier cancel runs. Each call starts a new
		// thread.
		interceptFlag = false;
		downLoadThread = new Thread(mdownApkRunnable);
		downLoadThread.start();
	}

	private void installApk() {
		// savePath already ends with a slash, so this joins with a doubled separator, which File
		// collapses into one.
		File apkfile = new File(savePath + '/' + saveFileName);
		if (!apkfile.exists()) {
			return;
		}
		// 通过Intent安装APK文件
		Intent i = new Intent(Intent.ACTION_VIEW);
		// Hands the downloaded file to the system package installer through ACTION_VIEW with the
		// APK MIME type.
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
		mContext.startActivity(i);
	}
	
}
