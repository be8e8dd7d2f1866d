/*
 * Sends one text message through the group SMS endpoint, with a constant recipient label on
 * screen. The add button is disabled and greyed, so the pick through TeachClassListActivity that
 * it would start cannot be reached from this screen. Only the user id, a user type fixed at 1 and
 * the typed text go into the request. toids and the onRestart join of XxtApplication.names and
 * userids change only what is stored and shown, not what is sent.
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

public class TeachSendMsgAllActivity extends Activity {
	EditText msgEt;
	TextView usernamesET;
	Button sendBt, addBt;
	String toids;
	String userids, usernames;
	Dialog mDialog;
	XxtApplication app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stu_send_msg);
		app = XxtApplication.getInstance();
		// The extras are stored in userids, usernames and toids but not displayed, since initView
		// sets a constant label.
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
				TeachSendMsgAllActivity.this.finish();
			}
		});
		sendBt = (Button) findViewById(R.id.send_msg);
		addBt = (Button) findViewById(R.id.add_username);
		// A disabled view receives no clicks, so the listener set below does not run while the
		// button stays disabled.
		addBt.setEnabled(false);
		addBt.setBackgroundResource(R.drawable.ico_add_unavailable);
		usernamesET = (TextView) findViewById(R.id.usernames);
		msgEt = (EditText) findViewById(R.id.msg_et);
		usernamesET.setText("全校教师");
		addBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(TeachSendMsgAllActivity.this,
						TeachClassListActivity.class);
				intent.putExtra("isSelect", true);// 是否选择老师
				startActivity(intent);
			}
		});

		sendBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// User type is fixed at 1 here instead of coming from the logged-in account, and
				// sendMsg does not put toids into the request.
				sendMsg(app.getUserid(), 1, toids, msgEt
						.getText().toString());
			}
		});
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Unlike TeachSendMsgActivity, onCreate here does not clear these lists, so a selection
		// left by another screen can replace the label on the first restart.
		ArrayList<String> names = XxtApplication.getInstance().names;
		ArrayList<String> userids = XxtApplication.getInstance().userids;
		if (names == null || userids == null) {
			return;
		}
		// Joins each list with commas, e.g. names ["A","B"] give the label "A,B"; an empty list
		// yields an empty string.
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
		toids = idStrButt.toString();
		usernames = strBuff.toString();
		usernamesET.setText(usernames);
	}

	void sendMsg(int userid, int usertype, String toid, String content) {
		mDialog = DialogUtil.getLoginDialog(TeachSendMsgAllActivity.this);
		mDialog.show();

		String urlString = URLManage.sendTeacherGroupSms();
		RequestParams params = new RequestParams();
		params.put("userid", userid + "");
		params.put("usertype", usertype + "");
		// No toid parameter is added, so the group endpoint receives only the sender, the user
		// type and the content.
		params.put("content", content);
		L.i("url", urlString + "?" + params.toString());
		// The request is asynchronous, so sendMsg returns at once and one of the callbacks below
		// later dismisses the dialog.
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
				Toast.makeText(TeachSendMsgAllActivity.this, "网络连接错误",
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
						T.showLong(
								TeachSendMsgAllActivity.this, "发送成功");
						TeachSendMsgAllActivity.this.finish();
						L.i("json", json.toString());
						break;

					default:
						T.showShort(
								TeachSendMsgAllActivity.this,
								MUtil.ResultCode2Text(resultcode));
						break;
					}

				} catch (Exception e) {
					Log.e("hck", e.toString());
				}

			}

		});
	}

}
