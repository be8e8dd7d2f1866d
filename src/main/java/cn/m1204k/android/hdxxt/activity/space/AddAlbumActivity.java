/*
 * Lets the user create a class album. The back button in the title bar closes the screen. The send
 * button passes the current user's id and type from the application singleton, the class id from
 * the launching intent and the typed name to addClassAlbum. That method shows a progress dialog
 * and sends a GET to the album-creation URL. A resultcode of 0 in the JSON reply closes the
 * screen; any other code is shown as text.
 */
package cn.m1204k.android.hdxxt.activity.space;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.m1204k.android.hdxxt.R;
import cn.m1204k.android.hdxxt.app.XxtApplication;
import cn.m1204k.android.hdxxt.util.HttpUtil;
import cn.m1204k.android.hdxxt.http.URLManage;
import cn.m1204k.android.hdxxt.util.DialogUtil;
import cn.m1204k.android.hdxxt.util.L;
import cn.m1204k.android.hdxxt.util.MUtil;
import cn.m1204k.android.hdxxt.util.T;
import cn.m1204k.android.hdxxt.view.TitleView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

/***
 * 添加相册
 * 
 */
public class AddAlbumActivity extends Activity {
	
	XxtApplication app;
	String classid;
	EditText titleET;
	Button sendBt;
	Dialog mDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_album);
		app = XxtApplication.getInstance();
		// The class id comes only from the "classid" extra, so it is null when the launcher did
		// not supply one.
		classid = this.getIntent().getStringExtra("classid");
		initView();
	}
	
	void initView(){
		TitleView titleView = (TitleView) findViewById(R.id.titleview);
		titleView.setTitle("创建相册");
		titleView.setLeftButton("", new TitleView.OnLeftButtonClickListener() {

			@Override
			public void onClick(View button) {
				finish();
			}
		});
		sendBt = (Button) findViewById(R.id.send_msg);
		
		titleET = (EditText)findViewById(R.id.usernames);
		sendBt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The user id, user type and name are read when the button is pressed, not when
				// the screen opens; an empty name is still sent.
				addClassAlbum(app.getUserid(), app.getUsertype(), classid, titleET.getText().toString());
			}
		});
	}
	
	void addClassAlbum(int userid,int usertype,String classid,String albumname) {
		// The dialog is kept in a field so that every response callback below can close it.
		mDialog = DialogUtil.getLoginDialog(this);
		mDialog.show();
		String urlString = URLManage.addClassAlbum();
		RequestParams params = new RequestParams();
		params.put("userid", userid+"");
		params.put("usertype",  usertype+"");
		params.put("classid", classid);
		params.put("albumname", albumname);
		L.i("url", urlString + "?" + params.toString());
		HttpUtil.get(urlString, params, new JsonHttpResponseHandler() {
			
			@Override
			public void onSuccess(JSONArray response) {
				// A reply that parses as a JSON array counts as neither success nor failure: the
				// dialog closes and only the array length is logged.
				if(mDialog!=null){
					mDialog.dismiss();
				}
				Log.i("hck", response.length()+"");
			}
			
			@Override
			public void onFailure(Throwable error) {
				if (mDialog != null) {
					mDialog.dismiss();
				}
				Log.e("hck", " onFailure" + error.toString());
				Toast.makeText(AddAlbumActivity.this, "网络连接错误", Toast.LENGTH_LONG).show();
			}
			
			@Override
			public void onFinish() {
				// The library calls onFinish after success or failure, so the dialog is closed
				// whichever callback ran before it.
				if (mDialog != null) {
					mDialog.dismiss();
				}
			}
			
			@Override
			public void onSuccess(JSONObject json) {
				L.i("json", json.toString());
				if(mDialog!=null){
					mDialog.dismiss();
				}
				try {
					// getInt throws if resultcode is missing or not numeric; the catch below only
					// logs, so the screen stays open with no message.
					int resultcode = json.getInt("resultcode");
					// Zero means the album was created, and finish() returns to the previous
					// screen. Any other code is turned into text by MUtil.ResultCode2Text.
					if(resultcode == 0){
						T.showLong(AddAlbumActivity.this, "创建成功");
						finish();
						L.i("json", json.toString());
					}else{
						T.showShort(AddAlbumActivity.this, MUtil.ResultCode2Text(resultcode));
					}
					
					
				} catch (Exception e) {
					Log.e("hck", e.toString());
				}
			}
		});
	}
}
