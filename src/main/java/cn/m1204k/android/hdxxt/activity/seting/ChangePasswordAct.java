/*
 * Lets the user change their password. The entered old password is checked against the one stored
 * through the application's mSpUtil, and the new one must not be empty. Then changePw posts the
 * user id, user type, old password and new password to the change-password URL. A loading dialog
 * is created once, on the first request, and closed by each response callback. The stored password
 * is replaced only when the server answers with resultcode 0.
 */
package cn.m1204k.android.hdxxt.activity.seting;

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
import cn.m1204k.android.hdxxt.view.TitleView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChangePasswordAct extends Activity {
	XxtApplication app;
	private EditText et_pw,et_newPw,et_aginPw;
	private Button btn_ChangePw;	
	TitleView titleView;
	private Dialog mDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_changepw);
		initView();
	}
	/**
	 * Must run after setContentView so findViewById can find the layout's views; it also sets app,
	 * which the click listener reads.
	 */
	private void initView() {
		app = XxtApplication.getInstance();
		TitleView titleView = (TitleView) findViewById(R.id.titleview);
		titleView.setTitle("修改密码");
		titleView.setLeftButton("", new TitleView.OnLeftButtonClickListener() {
			
			@Override
			public void onClick(View button) {
				finish();
			}
		});
		et_pw = (EditText) findViewById(R.id.input_userpw);
		et_newPw = (EditText) findViewById(R.id.input_usernewpw);
		btn_ChangePw =(Button) findViewById(R.id.changePw_bt);
		btn_ChangePw.setOnClickListener(onc_btn);
	}
	private View.OnClickListener onc_btn = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The check is made against the locally stored password, not the server, so a mismatch
			// stops here before any request is sent.
			if (!app.getmSpUtil().getPassWord().equals(et_pw.getText().toString())) {
				Toast.makeText(ChangePasswordAct.this, "原密码不正确,请重新输入!",
						Toast.LENGTH_SHORT).show();
			} else if ("".equals(et_newPw.getText().toString())) {
				Toast.makeText(ChangePasswordAct.this, "新密码不能为空!",
						Toast.LENGTH_SHORT).show();
			}
			else {
				Log.d("btn", "========木===========");
				changePw();
			}
		}
	
	};
	
	/**
	 * The dialog is kept in mDialog and reused on later calls. oldpwd is taken from the stored
	 * value, which the click check has already matched against et_pw.
	 */
	void changePw() {
		if (mDialog ==null) {
			mDialog =DialogUtil.getLoginDialog(ChangePasswordAct.this);
		}
		mDialog.show();
		String urlString =URLManage.getChangePw();
		RequestParams params =new RequestParams();
		params.put("userid",app.getUserid()+"");
		params.put("usertype",app.getUsertype()+"");
		params.put("oldpwd",app.getmSpUtil().getPassWord());
		params.put("newpwd", et_newPw.getText().toString());
		HttpUtil.postImg(urlString, params,new JsonHttpResponseHandler() {
			// onFinish also closes the dialog, so it goes away whichever success or failure
			// callback runs.
			@Override
			public void onFinish() {
				if (mDialog !=null) {
					mDialog.dismiss();
				}
			}
			@Override
			public void onSuccess(JSONArray arg0) {
				if (mDialog !=null) {
					mDialog.dismiss();
				}
			}
			@Override
			public void onSuccess(JSONObject json) {
				if (mDialog !=null) {
					mDialog.dismiss();
				}
				try {
					// A missing or non-integer resultcode throws and is only logged. Any code
					// other than 0 or -10 shows no message.
					int resultcode =json.getInt("resultcode");
					if (resultcode ==0) {
						// Saving the new password locally means the next old-password check
						// compares against it.
						app.getmSpUtil().setPassWord(et_newPw.getText().toString());
						Toast.makeText(ChangePasswordAct.this, "密码修改成功!", Toast.LENGTH_LONG).show();
					}else if (-10 == resultcode) {
						Toast.makeText(ChangePasswordAct.this, "无数据!", Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					Log.e("hckss", e.toString());
				}
			}
			@Override
			public void onFailure(Throwable arg0) {
				if (mDialog !=null) {
					mDialog.dismiss();
				}
				Log.e("hck"," onFailure"+arg0.toString());
				Toast.makeText(ChangePasswordAct.this,"网络连接错误", Toast.LENGTH_LONG).show();
			}
		});
	}
}
