/*
 * Login screen. The user picks a user type radio and enters a mobile number and password, and
 * login() posts them with push ids to the server. On resultcode 0 the first user record is saved
 * to preferences and the application object, then the home screen replaces this one. On start, a
 * saved login with the push flag set fills the fields and logs in again, or opens the home screen
 * offline when there is no network. A failed request also falls back offline for a user already
 * logged in, and findpass() asks the server to send the password by SMS.
 */
package cn.m1204k.android.hdxxt.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.m1204k.android.hdxxt.R;
import cn.m1204k.android.hdxxt.anim.RotateAnimation;
import cn.m1204k.android.hdxxt.app.XxtApplication;
import cn.m1204k.android.hdxxt.util.HttpUtil;
import cn.m1204k.android.hdxxt.http.URLManage;
import cn.m1204k.android.hdxxt.util.DialogUtil;
import cn.m1204k.android.hdxxt.util.L;
import cn.m1204k.android.hdxxt.util.MUtil;
import cn.m1204k.android.hdxxt.util.NetUtil;
import cn.m1204k.android.hdxxt.util.SharePreferenceUtil;
import cn.m1204k.android.hdxxt.util.T;
import cn.m1204k.android.hdxxt.view.TitleView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewMainActivity extends Activity implements View.OnClickListener,RotateAnimation.InterpolatedTimeListener{
	XxtApplication app;
	Animation inAnima;
	Animation outAnima;
	ToggleButton toggleButton;
	EditText nameEt;
	EditText pwdEt;
	RadioButton teacherButton;
	RadioButton parentButton;
	Button loginBt;
	/********请求时弹出的等待框******************/
	Dialog mDialog;
	private TextView tv_forgetpass;
	private ImageView imgEdu;
	
	TitleView titleView;
	ToggleButton userTypeTB;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newmain);
		app = XxtApplication.getInstance();
		loginBt = (Button)findViewById(R.id.login);
		toggleButton = (ToggleButton)findViewById(R.id.login_toggle_bt);
		loginBt.setOnClickListener(this);
		teacherButton=(RadioButton)findViewById(R.id.remeber_password_checkbox);
		parentButton=(RadioButton)findViewById(R.id.remeber_auto_login);
		tv_forgetpass = (TextView) findViewById(R.id.reset_password_link);
		tv_forgetpass.setOnClickListener(this);
		imgEdu = (ImageView) findViewById(R.id.main_info);
		imgEdu.setOnClickListener(this);
		
		nameEt=(EditText)findViewById(R.id.input_username);
		pwdEt=(EditText)findViewById(R.id.input_password);
		// A successful login sets both flags (setLogin and setBaiduPush), so auto-login only
		// follows an earlier successful login.
		if (app.getmSpUtil().getLogin()&&app.getmSpUtil().getBaiduPush()) {
			int usertype=app.getUsertype();
			
			nameEt.setText(app.getmSpUtil().getMobile());
			pwdEt.setText(app.getmSpUtil().getPassWord());
			// Usertype 1 checks the teacher radio and 0 checks the parent radio, matching the
			// codes setLogIn sends; other values leave both radios as the layout set them.
			if(usertype==1){
				teacherButton.setChecked(true);
				parentButton.setChecked(false);
				
			} else if(usertype==0){
				teacherButton.setChecked(false);
				parentButton.setChecked(true);
			}
			// 自动登陆----先获取保存的密码、sharedPreference、判断是否选择记住，若是，则获取上次的用户身份
			if (NetUtil.isNetConnected(NewMainActivity.this)) {
				setLogIn();
			} else {
				// Offline path: the ids come from preferences so the home screen can build its
				// URLs without contacting the server.
				app.setUserid(app.getmSpUtil().getUserid());
				app.setUsertype(app.getmSpUtil().getUsertype());
				Toast.makeText(NewMainActivity.this, "当前网络不可用!",Toast.LENGTH_SHORT).show();
				startActivity(new Intent(NewMainActivity.this,HDHomeAct.class));
				finish();
			}
		}
		}
		
		
		

		
		
	@Override
	public void interpolatedTime(float interpolatedTime) {
		
	}
	
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.reset_password_link:
			findPass();
			break;
		case R.id.login:
			setLogIn();
			break;
		default:break;
			
		}
	} 
	private void findPass(){
		String userType = "";
		// The teacher radio maps to "1" and the parent radio to "0"; with neither checked a toast
		// is shown and no request is made.
		if (teacherButton.isChecked()) {
			userType = "1";
		} else if (parentButton.isChecked()) {
			userType = "0";
		} else {
			T.showShort(NewMainActivity.this, "请选择用户类型");
			return;
		}
		// Only a minimum length is checked: a 10-character entry is rejected, while 11 or more
		// characters are sent as they are.
		if(nameEt.getText().length()<11){
			 T.showShort(NewMainActivity.this, "手机号位数不正确");
		}else{
			findpass(nameEt.getText().toString(), userType);
		}
		
	}
	
	private void setLogIn(){
		
		String userType = "";
		if (teacherButton.isChecked()) {
			userType = "1";
		} else if (parentButton.isChecked()) {
			userType = "0";
		} else {
			T.showShort(NewMainActivity.this, "请选择用户类型");
			return;
		}
		// If either field is empty the method stops here with a toast; otherwise the saved push
		// channel id and user id are sent as well, tying the login to this device's push
		// registration.
		if (nameEt.getText().length() == 0|| pwdEt.getText().length() == 0) {
			T.showShort(NewMainActivity.this, "请输入手机号密码");
		} else {
			login(nameEt.getText().toString(), pwdEt.getText()
					.toString(), userType,
					app.getmSpUtil().getChannelId(), app.getmSpUtil()
							.getBaiduUserId());
		}
		
	}

	
		void findpass(String mobile,String usertype){
			mDialog = DialogUtil.getLoginDialog(NewMainActivity.this);// 弹框
			mDialog.show();
			// Mobile and usertype are sent as GET parameters; a resultcode of 0 means the password
			// was sent by SMS, and other codes are shown as the text from MUtil.ResultCode2Text.
			String urlString = URLManage.getFindPass();
			RequestParams params = new RequestParams();
			params.put("mobile", mobile);
			params.put("usertype", usertype);
			HttpUtil.get(urlString, params, new JsonHttpResponseHandler() {
	
				@Override
				public void onSuccess(JSONArray arg0) {
					if (mDialog != null) {
						mDialog.dismiss();
					}
					Log.i("hck", arg0.length() + "");
	
				}
	
				@Override
				public void onFailure(Throwable arg0) {
					if (mDialog != null) {
						mDialog.dismiss();
					}
					Log.e("hck", " onFailure" + arg0.toString());
					Toast.makeText(NewMainActivity.this, "网络连接错误",
							Toast.LENGTH_LONG).show();
				}
	
				@Override
				public void onFinish() {
					// The dismiss is repeated here so the dialog closes whichever callback ran
					// before it.
					if (mDialog != null) {
						mDialog.dismiss();
					}
				}
	
				@Override
				public void onSuccess(JSONObject jsonObj) {
					L.i("json", jsonObj.toString());
					if (mDialog != null) {
						mDialog.dismiss();
					}
					try {
						int result = jsonObj.getInt("resultcode");
						if(result==0){
							Toast.makeText(NewMainActivity.this, "密码已经短信发送,请等待!", Toast.LENGTH_LONG).show();
						}else{
							T.showShort(NewMainActivity.this, MUtil.ResultCode2Text(result));
						}
					} catch (Exception e) {
						Log.e("hck", e.toString());
	
					}
				}
				
			});
			
		}
		
	void login(String mobile,String pwd,String usertype,String baidu_channelid,String baidu_userid){
		
		mDialog = DialogUtil.getLoginDialog(NewMainActivity.this);// 弹框
		mDialog.show();
		String urlString = URLManage.getLogin();
		RequestParams params = new RequestParams();
		params.put("mobile", mobile);
		params.put("pwd", pwd);
		params.put("usertype", usertype);
		params.put("baidu_channelid", baidu_channelid);
		params.put("baidu_userid", baidu_userid);
		// Fixed device type code sent with every login, together with the device IMEI held by the
		// application.
		params.put("devicetype", "3");
		params.put("imei", XxtApplication.imei);
		HttpUtil.postImg(urlString, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(JSONArray arg0) {
				if (mDialog != null) {
					mDialog.dismiss();
				}
				Log.i("hck", arg0.length() + "");

			}

			@Override
			public void onFailure(Throwable arg0) {
				if (mDialog != null) {
					mDialog.dismiss();
				}
				Log.e("hck", " onFailure" + arg0.toString());
				Toast.makeText(NewMainActivity.this, "网络连接错误",
						Toast.LENGTH_LONG).show();
				// A user already marked as logged in enters the home screen offline with the ids
				// stored in preferences, as in onCreate's no-network path.
				if (app.getmSpUtil().getLogin()) {
					app.setUserid(app.getmSpUtil().getUserid());
					app.setUsertype(app.getmSpUtil().getUsertype());
					Toast.makeText(NewMainActivity.this, "网络连接错误，当前离线登录!",Toast.LENGTH_SHORT).show();
					startActivity(new Intent(NewMainActivity.this,HDHomeAct.class));
					finish();
				}
			}

			@Override
			public void onFinish() {
				if (mDialog != null) {
					mDialog.dismiss();
				}
			}

			@Override
			public void onSuccess(JSONObject jsonObj) {
				L.i("json", jsonObj.toString());
				if (mDialog != null) {
					mDialog.dismiss();
				}
				try {
					int result = jsonObj.getInt("resultcode");
					if (result == 0) {
						// Together with setLogin(true) below, this enables auto-login on the next
						// start.
						app.getmSpUtil().setBaiduPush(true);
						JSONArray jList = jsonObj.getJSONArray("list");
						if (jList != null) {
							// Only the first record is used; an empty list makes get(0) throw, the
							// catch below logs it, and this screen stays open.
							JSONObject jo = (JSONObject) jList.get(0);
							// optString returns an empty string and optInt returns 0 for missing
							// keys, so absent fields are stored as "" or 0 instead of throwing.
							String classid = jo.optString("classid");
							String corpaccount = jo.optString("corpaccount");
							String corpname = jo.optString("corpname");
							
							String realname = jo.optString("realname");
							int userid = jo.optInt("userid");
							int userlevel = jo.optInt("userlevel");
							int usertype = jo.optInt("usertype");
							String photo = jo.optString("photo");
							//0 不允许参与活动  1 是 允许参加活动  2 是 不需要审核，登录直接展示签到码
							int hasPartIn = jo.optInt("hasPartIn");
							app.setHasPartIn(hasPartIn);
							//是否 新用户-首次登陆
							int actopened = jo.optInt("actopened");
							app.setActopened(actopened);
				
							SharePreferenceUtil mSpUtile = app.getmSpUtil();
							mSpUtile.setFirst(false);
							mSpUtile.setRealname(realname);
							mSpUtile.setUserid(userid);
							mSpUtile.setUsertype(usertype);// 用户类型
							mSpUtile.setCorpaccount(corpaccount);
							mSpUtile.setCorpname(corpname);// 学校名称
							mSpUtile.setUserlevel(userlevel);
							mSpUtile.setLogin(true);// 登陆状态
							// 用户名和密码
							mSpUtile.setMobile(nameEt.getText().toString());
							mSpUtile.setPassWord(pwdEt.getText().toString());
							// An empty classid leaves the class id stored earlier in preferences
							// unchanged.
							if (classid != null && classid.length() > 0) {
								mSpUtile.setClassid(classid);
							}
							mSpUtile.setHeadImg(photo);
							//对Application中的用户标记更新
							app.setUserid(userid);
							app.setUsertype(usertype);
							
							startActivity(new Intent(NewMainActivity.this, HDHomeAct.class));
							finish();
						}

					} else {
						// Nonzero codes show the text from MUtil.ResultCode2Text and keep the user
						// on this screen.
						T.showShort(NewMainActivity.this, MUtil.ResultCode2Text(result));
					}
				} catch (Exception e) {
					Log.e("hck", e.toString());

				}
			}
			
		});
		
	}
}
