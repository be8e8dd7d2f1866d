/*
 * Posts a class update made of a title and a body. The send button reads both input fields, adds
 * the user's id and type from the application singleton and the class id from the launching
 * intent, and passes them to sendClassSpaceLog. That method sends a GET to the update URL while a
 * progress dialog shows. A JSON reply with resultcode 0 shows a success toast and closes the
 * screen; other codes are turned into a message, and network failures show a connection-error
 * toast.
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
 * 发表班级动态
 * 
 */
public class AddDongtaiActivity extends Activity {
	
	XxtApplication app;
	String classid;
	EditText usernamesET;
	EditText msgEt;
	Button sendBt;
	Dialog mDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_dongtai);
		app = XxtApplication.getInstance();
		// The class id is taken once here; it is null if the "classid" extra was not supplied.
		classid = this.getIntent().getStringExtra("classid");
		initView();

	}
	
	void initView(){
		TitleView titleView = (TitleView) findViewById(R.id.titleview);
		titleView.setTitle("发表动态");
		titleView.setLeftButton("", new TitleView.OnLeftButtonClickListener() {

			@Override
			public void onClick(View button) {
				finish();
			}
		});
		sendBt = (Button) findViewById(R.id.send_msg);
		
		usernamesET = (EditText)findViewById(R.id.usernames);
		msgEt = (EditText)findViewById(R.id.msg_et);
		sendBt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The title comes from the field with id usernames and the body from msg_et. Both
				// are read at press time and may be empty.
				sendClassSpaceLog(app.getUserid(), app.getUsertype(), classid, usernamesET.getText().toString(),msgEt.getText().toString());
			}
		});
	}
	
	void sendClassSpaceLog(int userid,int usertype,String classid,String title,String content) {
		// Each send creates a fresh dialog and stores it in mDialog so that every response
		// callback can dismiss it.
		mDialog = DialogUtil.getLoginDialog(this);
		mDialog.show();
		String urlString = URLManage.sendClassSpaceLog();
		RequestParams params = new RequestParams();
		params.put("userid", userid+"");
		params.put("usertype",  usertype+"");
		params.put("classid", classid);
		params.put("title", title);
		// The body goes in the query of a GET request, so long text becomes part of the URL.
		params.put("content", content);
		L.i("url", urlString + "?" + params.toString());
		HttpUtil.get(urlString, params, new JsonHttpResponseHandler() {
			
			@Override
			public void onSuccess(JSONArray response) {
				// A reply that parses as a JSON array only closes the dialog and logs its length;
				// the post is not treated as done.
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
				Toast.makeText(AddDongtaiActivity.this, "网络连接错误", Toast.LENGTH_LONG).show();
			}
			
			@Override
			public void onFinish() {
				// The library calls onFinish after either success or failure, so the dialog is
				// closed on every path.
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
					// If resultcode is absent or not a number, getInt throws and the catch only
					// logs, leaving the screen as it was.
					int resultcode = json.getInt("resultcode");
					// Zero means the post succeeded and the screen closes; any other value shows
					// the mapped text and keeps the input for another try.
					if(resultcode == 0){
						T.showLong(AddDongtaiActivity.this, "发表成功");
						finish();
						L.i("json", json.toString());
					}else{
						T.showShort(AddDongtaiActivity.this, MUtil.ResultCode2Text(resultcode));
					}
					
					
				} catch (Exception e) {
					Log.e("hck", e.toString());
				}
			}
		});
	}
}
