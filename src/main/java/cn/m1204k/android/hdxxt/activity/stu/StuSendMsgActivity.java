/*
 * Sends one message of type short message, homework or comment to one or more recipients. The
 * Intent may supply a type code, recipient ids and names, and the send button posts them with
 * sendMsg as an HTTP GET through HttpUtil. The add button opens TeachClassListActivity in
 * selection mode. When this activity restarts, onRestart reads the names and userids lists held by
 * XxtApplication and replaces both the recipient ids and the shown names with comma-joined copies,
 * so the next send uses those selections.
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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class StuSendMsgActivity extends Activity {
	Button sendBt;
	Button addBt;
	TextView usernamesET;
	EditText msgEt;
	Dialog mDialog;
	XxtApplication app;
	String usernames;
	String toids;
	/**
	 * Raw "userid" extra; toids starts as this value and onRestart may replace it.
	 */
	String userids;

	/**
	 * Type codes, sent as the request's type parameter and compared in initView to choose the
	 * title. "1" is also the fallback when the Intent carries no type.
	 */
	public static String DUANXIN_CODE = "1";
	public static String ZUOYE_CODE = "2";
	public static String PINGYU_CODE = "3";
	private String msgType = DUANXIN_CODE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stu_send_msg);

		app = XxtApplication.getInstance();

		msgType = getIntent().getStringExtra("type");
		if (msgType == null) {
			msgType = DUANXIN_CODE;
		}
		userids = getIntent().getStringExtra("userid");
		usernames = getIntent().getStringExtra("username");

		toids = userids;

		initView();
	}

	void initView() {
		TitleView titleView = (TitleView) findViewById(R.id.titleview);
		// A code matching none of the three leaves the title unset, but it is still sent unchanged
		// as the type parameter.
		if (msgType.equals(DUANXIN_CODE)) {
			titleView.setTitle("发送短信");
		} else if (msgType.equals(ZUOYE_CODE)) {
			titleView.setTitle("发送作业");
		} else if (msgType.equals(PINGYU_CODE)) {
			titleView.setTitle("发送评语");
		}
		titleView.setLeftButton("", new OnLeftButtonClickListener() {

			@Override
			public void onClick(View button) {
				finish();
			}
		});

		sendBt = (Button) findViewById(R.id.send_msg);
		addBt = (Button) findViewById(R.id.add_username);
		usernamesET = (TextView) findViewById(R.id.usernames);
		msgEt = (EditText) findViewById(R.id.msg_et);

		if (usernames != null) {
			usernamesET.setText(usernames);
		}

		addBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(StuSendMsgActivity.this,
						TeachClassListActivity.class);
				intent.putExtra("isSelect", true);
				startActivity(intent);
			}
		});
		sendBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// From this screen usertype is always sent as 1, not app.getUsertype().
				sendMsg(app.getUserid(), 1, toids, msgEt.getText().toString(),
						msgType);
			}
		});

	}

	@Override
	protected void onRestart() {

		super.onRestart();

		// This runs on every restart, not only after returning from the picker. Whenever both
		// application lists are non-null they overwrite toids and usernames; if either list is
		// null, the current recipients stay.
		ArrayList<String> names = XxtApplication.getInstance().names;
		ArrayList<String> userids = XxtApplication.getInstance().userids;

		if (names != null && userids != null) {
			StringBuffer strBuff = new StringBuffer();
			StringBuffer idStrButt = new StringBuffer();
			// The buffer length decides whether a comma goes first, so names ["A","B"] and ids
			// ["3","8"] become "A,B" and "3,8". An empty first element leaves the buffer empty, so
			// the next element is also appended without a leading comma. The two lists are joined
			// separately, and ids pair with names only by list order.
			for (String string : names) {
				if (strBuff.length() == 0)
					strBuff.append(string);
				else {
					strBuff.append(",").append(string);
				}
			}

			for (String string : userids) {
				if (idStrButt.length() == 0) {
					idStrButt.append(string);
				} else {
					idStrButt.append(",").append(string);
				}
			}

			toids = idStrButt.toString();
			usernames = strBuff.toString();
			usernamesET.setText(usernames);
		}

	}

	void sendMsg(int userid, int usertype, String toid, String content,
			String type) {

		// The new dialog replaces any earlier one in mDialog, and every response callback
		// dismisses it.
		mDialog = DialogUtil.getLoginDialog(this);
		mDialog.show();

		String urlString = URLManage.sendStudentMsg();
		RequestParams params = new RequestParams();
		params.put("userid", String.valueOf(userid));
		params.put("usertype", String.valueOf(usertype));
		params.put("toid", toid);
		params.put("content", content);
		params.put("type", type);
		L.i("url", urlString + "?" + params.toString());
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
				Toast.makeText(StuSendMsgActivity.this, "网络连接错误",
						Toast.LENGTH_LONG).show();

			}

			@Override
			public void onFinish() {
				if (mDialog != null) {
					mDialog.dismiss();
				}

			}

			// resultcode 0 shows a success toast and finishes the activity. Other codes show
			// MUtil's text for that code and keep the screen open so the user can send again. A
			// reply without resultcode is only logged.
			@Override
			public void onSuccess(JSONObject json) {
				L.i("json", json.toString());
				if (mDialog != null) {
					mDialog.dismiss();
				}
				try {
					int resultcode = json.getInt("resultcode");
					if (resultcode == 0) {
						T.showLong(StuSendMsgActivity.this, "发送成功");
						finish();
						L.i("json", json.toString());
					} else {
						T.showShort(StuSendMsgActivity.this, MUtil.ResultCode2Text(resultcode));
					}
				} catch (Exception e) {
					Log.e("hck", e.toString());
				}

			}
		});

	}

}
