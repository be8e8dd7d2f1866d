/*
 * Composes and sends one group message to a department, grade or class chosen on an earlier
 * screen. The launching Intent supplies ids, display names and a numeric type. onCreate copies ids
 * into toids, and type picks both the title and which of three request parameters carries toids.
 * Tapping send calls sendMsg, which shows a progress dialog and sends an HTTP GET through
 * HttpUtil. On a JSON object reply it finishes the activity when resultcode is 0, or shows the
 * text for any other code.
 */
package cn.m1204k.android.hdxxt.activity.stu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.m1204k.android.hdxxt.R;
import cn.m1204k.android.hdxxt.activity.teach.TeachClassListActivity;
import cn.m1204k.android.hdxxt.app.XxtApplication;
import cn.m1204k.android.hdxxt.util.HttpUtil;
import cn.m1204k.android.hdxxt.http.URLManage;
import cn.m1204k.android.hdxxt.util.DialogUtil;
import cn.m1204k.android.hdxxt.util.L;
import cn.m1204k.android.hdxxt.util.MUtil;
import cn.m1204k.android.hdxxt.util.T;
import cn.m1204k.android.hdxxt.view.TitleView;
import cn.m1204k.android.hdxxt.view.TitleView.OnLeftButtonClickListener;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class StuSendGroupMsgActivity extends Activity {
	Button sendBt;
	Button addBt;
	TextView usernamesET;
	EditText msgEt;
	Dialog mDialog;
	XxtApplication app;
	String toids;
	String ids;
	String names;
	/**
	 * 1, 2 or 3 for department, grade or class, defaulting to 1 when the extra is absent. Any
	 * other value leaves the title unset and makes the send button do nothing.
	 */
	int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stu_send_msg);

		app = XxtApplication.getInstance();

		ids = getIntent().getStringExtra("ids");
		names = getIntent().getStringExtra("names");
		type =  getIntent().getIntExtra("type", 1);
		
		// toids is the value send uses; ids keeps the value as received.
		toids = ids;
		
		initView();
	}

	void initView() {
		TitleView titleView = (TitleView) findViewById(R.id.titleview);
		if(type == 1){
			titleView.setTitle("部系群发");
		}else if(type == 2){
			titleView.setTitle("年级群发");
		}else if(type == 3){
			titleView.setTitle("班级群发");
		} 
		titleView.setLeftButton("", new OnLeftButtonClickListener() {

			@Override
			public void onClick(View button) {
				finish();
			}
		});

		sendBt = (Button) findViewById(R.id.send_msg);
		addBt = (Button) findViewById(R.id.add_username);
		// The add button is disabled and shown greyed out here, so its listener below cannot fire
		// on this screen.
		addBt.setEnabled(false);
		addBt.setBackgroundResource(R.drawable.ico_add_unavailable);
		usernamesET = (TextView) findViewById(R.id.usernames);
		msgEt = (EditText) findViewById(R.id.msg_et);

		if(names != null){
			usernamesET.setText(names);
		}

		addBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(StuSendGroupMsgActivity.this,
						TeachClassListActivity.class);
				intent.putExtra("isSelect", true);
				startActivity(intent);
			}
		});
		sendBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only one of partid, gradeid and classid gets toids; the other two are sent as
				// empty strings. Example: type 2 with toids "12" sends partid "", gradeid "12" and
				// classid "".
				if (type == 1) { // 部系群发
					sendMsg(app.getUserid(), app.getUsertype(), toids, "", "",
							msgEt.getText().toString());
				} else if (type == 2) { // 年级
					sendMsg(app.getUserid(), app.getUsertype(), "", toids, "",
							msgEt.getText().toString());
				}else if (type == 3) { // 班级
					sendMsg(app.getUserid(), app.getUsertype(), "", "", toids,
							msgEt.getText().toString());
				}
			}
		});

	}



	void sendMsg(int userid, int usertype, String partid, String gradeid,
			String classid, String content) {

		// Each send creates a new dialog in mDialog, and every callback below dismisses whichever
		// dialog mDialog holds at that moment.
		mDialog = DialogUtil.getLoginDialog(this);
		mDialog.show();

		String urlString = URLManage.sendStudentGroupMsg();
		RequestParams params = new RequestParams();
		params.put("userid", String.valueOf(userid));
		params.put("usertype", String.valueOf(usertype));
		params.put("partid", partid);
		params.put("gradeid", gradeid);
		params.put("classid", classid);
		params.put("content", content);
		L.i("url", urlString + "?" + params.toString());
		// Replies arrive through JsonHttpResponseHandler overloads. A JSON array reply only logs
		// its length and leaves the screen open. A JSON object reply is checked for resultcode.
		HttpUtil.get(urlString, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONArray response) {
				if (mDialog != null) {
					mDialog.dismiss();
				}
				Log.i("hck", String.valueOf(response.length()));
			}

			@Override
			public void onFailure(Throwable error) {
				if (mDialog != null) {
					mDialog.dismiss();
				}
				Log.e("hck", " onFailure" + error.toString());
				Toast.makeText(StuSendGroupMsgActivity.this, "网络连接错误",
						Toast.LENGTH_LONG).show();

			}

			// The library calls onFinish when the request completes, so dismissing here also
			// closes the dialog on paths where neither success overload ran.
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
				// A reply without an integer resultcode throws here, and that is only logged. The
				// dialog is already closed and the screen stays open.
				try {
					int resultcode = json.getInt("resultcode");
					if (resultcode == 0) {
						T.showLong(StuSendGroupMsgActivity.this, "发送成功");
						finish();
						L.i("json", json.toString());
					} else {
						T.showShort(StuSendGroupMsgActivity.this, MUtil.ResultCode2Text(resultcode));
					}
				} catch (Exception e) {
					Log.e("hck", e.toString());
				}
			}
		});

	}

}
