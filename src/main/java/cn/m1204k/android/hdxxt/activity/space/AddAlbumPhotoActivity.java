/*
 * Shows a screen titled for picture upload. Its send button takes the text from its single input
 * field and submits it as an album name to the album-creation URL, along with the user's id and
 * type and the class id from the intent. A progress dialog opens before the GET and each callback
 * closes it. A resultcode of 0 shows a success toast and finishes the activity, while other codes
 * are turned into a message.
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
 * 图片上传
 * 
 */
public class AddAlbumPhotoActivity extends Activity {
	
	XxtApplication app;
	String classid;
	EditText titleET;
	Button sendBt;
	Dialog mDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_album_photo);
		app = XxtApplication.getInstance();
		// If the launching intent has no "classid" extra, this field is null and that null value
		// reaches the request.
		classid = this.getIntent().getStringExtra("classid");
		initView();
	}
	
	void initView(){
		TitleView titleView = (TitleView) findViewById(R.id.titleview);
		titleView.setTitle("图片上传");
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
				// The field is read at click time, so the request carries whatever text is in the
				// box then, including an empty string.
				addClassAlbum(app.getUserid(), app.getUsertype(), classid, titleET.getText().toString());
			}
		});
	}
	
	void addClassAlbum(int userid,int usertype,String classid,String albumname) {
		// Each press creates and shows a new dialog and stores it in mDialog, which the callbacks
		// close.
		mDialog = DialogUtil.getLoginDialog(this);
		mDialog.show();
		String urlString = URLManage.addClassAlbum();
		RequestParams params = new RequestParams();
		params.put("userid", userid+"");
		params.put("usertype",  usertype+"");
		params.put("classid", classid);
		params.put("albumname", albumname);
		L.i("url", urlString + "?" + params.toString());
		// Both ids are turned into strings above because every request parameter is passed as
		// text.
		HttpUtil.get(urlString, params, new JsonHttpResponseHandler() {
			
			@Override
			public void onSuccess(JSONArray response) {
				// A JSON array reply only closes the dialog and logs its length; no toast appears
				// and the screen stays open.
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
				Toast.makeText(AddAlbumPhotoActivity.this, "网络连接错误", Toast.LENGTH_LONG).show();
			}
			
			@Override
			public void onFinish() {
				// onFinish follows success or failure, so the dialog is closed even when the reply
				// matched no onSuccess variant.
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
					// A missing or non-numeric resultcode throws here; the exception is only
					// logged and the user sees nothing.
					int resultcode = json.getInt("resultcode");
					// Only code 0 closes the screen; every other value stays on the page and shows
					// the text from MUtil.ResultCode2Text.
					if(resultcode == 0){
						T.showLong(AddAlbumPhotoActivity.this, "创建成功");
						finish();
						L.i("json", json.toString());
					}else{
						T.showShort(AddAlbumPhotoActivity.this, MUtil.ResultCode2Text(resultcode));
					}
					
					
				} catch (Exception e) {
					Log.e("hck", e.toString());
				}
			}
		});
	}
}
