/*
 * Lets a teacher write a text message and submit it to the server for chosen recipients. The
 * recipients arrive as ids and names in the starting intent. A pick made from TeachSelectActivity
 * can replace them; the activity reads that pick back from the shared XxtApplication lists names
 * and userids when it restarts. The send button passes the logged-in user's id and type, the
 * current recipient ids and the typed text to sendMsg. sendMsg issues a GET request and closes the
 * screen when the server answers with result code 0.
 */
package cn.m1204k.android.hdxxt.activity.teach;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeachSendMsgActivity extends Activity {
	EditText msgEt;
	TextView usernamesET;
	Button sendBt, addBt;
	/**
	 * Recipient ids sent as the toid parameter; it starts as the userid extra and is replaced by a
	 * comma-joined list in onRestart.
	 */
	String toids;
	String userids, usernames;
	/**
	 * Progress dialog of the latest send; all four response callbacks dismiss it, so it closes
	 * whichever of them runs.
	 */
	Dialog mDialog;
	XxtApplication app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stu_send_msg);
		app = XxtApplication.getInstance();
		// A selection left by an earlier screen must not replace these recipients in onRestart;
		// only a pick made from this screen does.
		app.names = null;
		app.userids = null;
		// Either extra may be null; a null username leaves the label empty in initView, and a null
		// userid keeps toids null until onRestart replaces it.
		userids = getIntent().getStringExtra("userid");
		usernames = getIntent().getStringExtra("username");
		toids = userids;
		initView();
	}

	void initView() {
		TitleView titleView = (TitleView) findViewById(R.id.titleview);
		titleView.setTitle("发送短信");
		titleView.setLeftButton("", new TitleView.OnLeftButtonClickListener() {

			@Override
			public void onClick(View button) {
				TeachSendMsgActivity.this.finish();
			}
		});
		sendBt = (Button) findViewById(R.id.send_msg);
		addBt = (Button) findViewById(R.id.add_username);
		usernamesET = (TextView) findViewById(R.id.usernames);
		msgEt = (EditText) findViewById(R.id.msg_et);
		if (usernames != null)
			usernamesET.setText(usernames);
		addBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(TeachSendMsgActivity.this,
						TeachSelectActivity.class);
				// The pick comes back through XxtApplication.names and userids, not through an
				// activity result, which is why onRestart reads it.
				intent.putExtra("isSelect", true);
				startActivity(intent);
			}
		});

		sendBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				sendMsg(app.getUserid(), app.getUsertype(), toids, msgEt
						.getText().toString());
			}
		});
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// These shared lists are not cleared here, so each later restart applies the same
		// selection again until something else changes them.
		ArrayList<String> names = XxtApplication.getInstance().names;
		ArrayList<String> userids = XxtApplication.getInstance().userids;
		if (names == null || userids == null) {
			return;
		}
		// Joins each list with commas, e.g. names ["A","B"] and ids ["3","7"] give the label "A,B"
		// and toids "3,7"; an empty list yields an empty string.
		StringBuffer strBuff = new StringBuffer();// 姓名列表
		StringBuffer idStrButt = new StringBuffer();
		for (String string : names) {
			if (strBuff.length() == 0) {
				strBuff.append(string);
				continue;
			}
			strBuff.append(",").append(string);
		}
		for (String string : userids) {
			if (idStrButt.length() == 0) {
				idStrButt.append(string);
				continue;
			}
			idStrButt.append(",").append(string);
		}
		// toids and the label are set together so the names shown match the ids that will be sent.
		toids = idStrButt.toString();
		usernames = strBuff.toString();
		usernamesET.setText(usernames);
	}

	void sendMsg(int userid, int usertype, String toid, String content) {
		// A new dialog is made for each send and stored in mDialog, so the callbacks below dismiss
		// this one.
		mDialog = DialogUtil.getLoginDialog(TeachSendMsgActivity.this);
		mDialog.show();

		String urlString = URLManage.sendTeacherSms();
		RequestParams params = new RequestParams();
		params.put("userid", userid + "");
		params.put("usertype", usertype + "");
		params.put("toid", toid);
		params.put("content", content);
		L.i("url", urlString + "?" + params.toString());
		// The request is asynchronous, so sendMsg returns before any result and the callbacks run
		// later.
		HttpUtil.get(urlString, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONArray arg0) {
				if (mDialog != null)
					mDialog.dismiss();
				Log.i("hck", arg0.length() + "");
			}

			@Override
			public void onFailure(Throwable arg0) {
				if (mDialog != null)
					mDialog.dismiss();
				Log.e("hck", " onFailure" + arg0.toString());
				Toast.makeText(TeachSendMsgActivity.this, "网络连接错误",
						Toast.LENGTH_LONG).show();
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
					switch (resultcode) {
					case 0:
						T.showLong(TeachSendMsgActivity.this,
								"发送成功");
						TeachSendMsgActivity.this.finish();
						L.i("json", json.toString());
						break;

					default:
						T.showShort(TeachSendMsgActivity.this, MUtil.ResultCode2Text(resultcode));
						break;
					}

				} catch (Exception e) {
					Log.e("hck", e.toString());
				}

			}

		});
	}

}
