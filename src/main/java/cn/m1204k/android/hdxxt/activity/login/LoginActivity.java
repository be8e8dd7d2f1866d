/*
 * Runs the login screen. On start it asks for the phone-state and storage permissions through the
 * dispatcher; once they are granted and the device is online, it starts an update check that
 * reports back to MyHandler. When the check finishes, the handler either logs in with the
 * encrypted credentials saved in the "loginInfo" preferences or carries out a login the user
 * already requested. login sends the AES-encrypted mobile, password and device ID. On resultcode 1
 * it fills Model from "usermodel", saves the credentials again and opens MainFragmentActivity.
 * findpwd asks the server to text the password to the given number.
 */
package cn.m1204k.android.hdxxt.activity.login;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.m1204k.android.hdxxt.R;
import cn.m1204k.android.hdxxt.activity.fragment.MainFragmentActivity;
import cn.m1204k.android.hdxxt.util.AES;
import cn.m1204k.android.hdxxt.util.DialogUtil;
import cn.m1204k.android.hdxxt.util.HttpUtil;
import cn.m1204k.android.hdxxt.util.NetUtil;
import cn.m1204k.android.hdxxt.util.URLManage;
import cn.m1204k.android.hdxxt.util.UpdateManager;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * 登陆
 */
@RuntimePermissions
public class LoginActivity extends AppCompatActivity implements
		View.OnClickListener {
	private EditText et_username;
	private EditText et_password;
	private RadioButton rb_teacher;
	private RadioButton rb_parent;

	private TelephonyManager manager;
	private SharedPreferences shared;// 保存登陆信息

	/**
	 * Set in onClick from the radio buttons: 1 for teacher, 0 for parent. If neither button is
	 * checked it keeps its previous value, which is -1 before any choice.
	 */
	private int usertype = -1;// 记录登陆类型

	/**
	 * Created on the first login and reused by later attempts; it is dismissed in the request's
	 * onFinish.
	 */
	private Dialog dialog;// 登陆时显示的diaog
	private Dialog dialogFind;
	private Model model;

	private AES aes;
	private MyHandler handler;
	private UpdateManager update;

	/**
	 * Becomes true only when MyHandler receives CHECK_DONE. Until then the login button just
	 * restarts the permission and update-check path.
	 */
	private boolean isUpdate;
	/**
	 * Records that the login button was pressed, so a check that finishes later can log in with
	 * the typed fields.
	 */
	private boolean isChecked;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);

		// Used for getDeviceId in login, which depends on READ_PHONE_STATE being granted.
		manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		model = Model.getInstance();
		aes = new AES();
		handler = new MyHandler();
		update = new UpdateManager(this);
		shared = getSharedPreferences("loginInfo", Context.MODE_PRIVATE);

		// The fields above must exist before this call. If the permissions are already held,
		// initView reaches needPermission synchronously, and that uses update and handler.
		initView();
	}

	private void initView() {
		et_username = (EditText) findViewById(R.id.et_login_username);// 手机号
		et_password = (EditText) findViewById(R.id.et_login_password);// 密码
		rb_teacher = (RadioButton) findViewById(R.id.rb_login_teacher);// 教师
		rb_parent = (RadioButton) findViewById(R.id.rb_login_parent);// 家长

		TextView tv_repwd = (TextView) findViewById(R.id.tv_login_repwd);// 找回密码
		Button btn_login = (Button) findViewById(R.id.btn_login);// 登陆

		tv_repwd.setOnClickListener(this);
		btn_login.setOnClickListener(this);

		// android需要动态权限
		LoginActivityPermissionsDispatcher.needPermissionWithCheck(LoginActivity.this);
	}

	@Override
	public void onClick(View v) {
		// The network check comes before the button is identified, so both login and password
		// recovery are blocked while offline.
		if (!NetUtil.isNetwork(LoginActivity.this)) {
			Toast.makeText(LoginActivity.this, "请求失败，请检查网络连接",
					Toast.LENGTH_SHORT).show();
			return;
		}

		if (rb_teacher.isChecked()) {
			usertype = 1;
		} else if (rb_parent.isChecked()) {
			usertype = 0;
		}

		switch (v.getId()) {
			case R.id.btn_login:
				isChecked = true;

				// Before the update check completes, a tap does not log in. It re-requests
				// permissions, which restarts the check, and leaves isChecked set so the handler
				// can log in afterwards.
				if (isUpdate) {
					if (StringUtils.isEmpty(et_username.getText().toString())) {
						Toast.makeText(LoginActivity.this, "手机号不能为空",
								Toast.LENGTH_SHORT).show();
						return;
					}

					if (StringUtils.isEmpty(et_password.getText().toString())) {
						Toast.makeText(LoginActivity.this, "密码不能为空",
								Toast.LENGTH_SHORT).show();
						return;
					}

					// 登陆获取信息
					login(et_username.getText().toString(), et_password
							.getText().toString(), usertype);
				} else {
					// android需要动态权限
					LoginActivityPermissionsDispatcher.needPermissionWithCheck(LoginActivity.this);

					Toast.makeText(LoginActivity.this, "正在检查更新...",
							Toast.LENGTH_SHORT).show();
				}

				break;
			case R.id.tv_login_repwd:
				// Password recovery needs exactly 11 characters in the phone field. For example,
				// "1380013800" has 10 characters and is rejected here.
				if (et_username.getText().length() != 11) {
					Toast.makeText(LoginActivity.this, "手机号码位数不正确",
							Toast.LENGTH_SHORT).show();
					return;
				}

				findpwd(et_username.getText().toString(), usertype);

				break;
		}
	}

	/**
	 * Constructed in onCreate on the main thread, so its messages are handled on the UI thread and
	 * can touch the views.
	 */
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// 更新检查完成
			if (msg.what == UpdateManager.CHECK_DONE) {
				isUpdate = true;

				// 自动登陆
				if (!shared.getBoolean("islogin", false)
						|| StringUtils.isEmpty(shared.getString("mobile", ""))
						|| StringUtils.isEmpty(shared.getString("pwd", ""))) {
					if (isChecked) {
						if (StringUtils.isEmpty(et_username.getText()
								.toString())) {
							Toast.makeText(LoginActivity.this, "手机号不能为空",
									Toast.LENGTH_SHORT).show();
						} else if (StringUtils.isEmpty(et_password.getText()
								.toString())) {
							Toast.makeText(LoginActivity.this, "密码不能为空",
									Toast.LENGTH_SHORT).show();
						} else {
							// 登陆获取信息
							login(et_username.getText().toString(),
									et_password.getText().toString(), usertype);
						}
					}
				} else {
					// 登陆
					String mobile = aes.decrypt(shared.getString("mobile", ""));
					String password = aes.decrypt(shared.getString("pwd", ""));

					et_username.setText(mobile);
					et_password.setText(password);

					model.setMobile(mobile);
					model.setPassword(password);
					// A stored type of 1 selects the teacher button. Any other value, including
					// the default 0 when nothing is stored, selects the parent button.
					model.setUsertype(shared.getInt("usertype", 0));

					if (model.getUsertype() == 1) {
						rb_teacher.setChecked(true);
						rb_parent.setChecked(false);
					} else {
						rb_teacher.setChecked(false);
						rb_parent.setChecked(true);
					}

					if (!NetUtil.isNetwork(LoginActivity.this)) {
						Toast.makeText(LoginActivity.this, "登录失败，请检查网络连接",
								Toast.LENGTH_SHORT).show();
					} else {
						login(model.getMobile(), model.getPassword(),
								model.getUsertype());
					}
				}
			}
		}

	}

	/**
	 * 请求权限
	 */
	@NeedsPermission({ Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE })
	void needPermission(){
		// Reached only through the dispatcher once both permissions are granted. If the device is
		// offline the check is skipped, so isUpdate stays false until a later tap retries.
		if (!NetUtil.isNetwork(LoginActivity.this)) {
			Toast.makeText(LoginActivity.this, "请求失败，请检查网络连接",
					Toast.LENGTH_SHORT).show();
			return;
		}

		// 检查更新
		update.checkUpdateInfo(handler);
	}

	// 已经被拒绝一次后调用该方法，说明权限是被拒绝了，然后可以提示用户允许某项权限，这样用户就会看到提示窗口，并且可以自定义窗口的内容,通过PermissionRequest分别设置proceed/cancel操作
	@OnShowRationale({ Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE })
	void whyNeedPermission(final PermissionRequest request){
		// The dialog offers only a confirm button; confirming calls proceed, which shows the
		// system permission prompt.
		new AlertDialog.Builder(this)
				.setMessage("登陆需要您允许以下权限")
				.setPositiveButton("确定",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						request.proceed();
					}
				}).show();
	}

	// 当权限被拒绝后调用此方法,然后可以提示用户该权限已经拒绝，进行相关操作
	@OnPermissionDenied({ Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE })
	void againNeedPermission(){
		Toast.makeText(LoginActivity.this, "你拒绝了权限申请，无法登录", Toast.LENGTH_SHORT).show();
	}

	// 当权限被拒绝情况下对应选项为never ask again
	// 调用此方法，然后可以提示用户该权限无法再申请
	@OnNeverAskAgain({ Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE })
	void neverAskAgainPermission(){
		Toast.makeText(LoginActivity.this, "您选择了不再允许询问该权限，无法登录", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Forwards the result so the dispatcher can call needPermission or one of the denial
		// callbacks.
		LoginActivityPermissionsDispatcher.onRequestPermissionsResult(LoginActivity.this, requestCode, grantResults);
	}

	/**
	 * 登陆
	 * 
	 * @param mobile
	 * @param password
	 * @param usertype
	 */
	private void login(String mobile, String password, int usertype) {
		if (dialog == null) {
			dialog = DialogUtil.loadingDialog(
					this, "正在登录...");
		}
		dialog.show();

		RequestParams params = new RequestParams();
		try {
			// The mobile and password are sent as UTF-8 bytes passed through aes.encrypt rather
			// than as plain text.
			params.put("mobile", aes.encrypt(mobile.getBytes("UTF-8")));
			params.put("pwd", aes.encrypt(password.getBytes("UTF-8")));

			// Without READ_PHONE_STATE the method returns here, no request is sent, and the
			// parameters built so far are discarded.
			if (ActivityCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.READ_PHONE_STATE)
					!= PackageManager.PERMISSION_GRANTED)
				return;

			String deviceID = manager.getDeviceId();
			String mobileCode = "";
			// A null or empty device ID is sent as an empty mobilecode; otherwise the ID is
			// encrypted like the credentials.
			if (deviceID != null && deviceID.length() != 0) {
				mobileCode = aes.encrypt(manager.getDeviceId().getBytes("UTF-8"));
			}

			params.put("mobilecode", mobileCode);
			params.put("usertype", usertype + "");
			params.put("devicetype", 3 + "");// 设备类型(3为安卓)
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// The JsonHttpResponseHandler calls onFinish after success or failure, so the loading
		// dialog is hidden in either case.
		HttpUtil.get(URLManage.getLogin(), params,
				new JsonHttpResponseHandler() {

					@Override
					public void onFinish() {
						super.onFinish();

						// 隐藏dialog
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);

						Toast.makeText(LoginActivity.this, "请求失败，请稍后再试",
								Toast.LENGTH_SHORT).show();
					}

					@SuppressLint("MissingPermission")
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);

						// Only resultcode 1 counts as success. Any other code shows the server's
						// "tips" text.
						if (response.optInt("resultcode") == 1) {
							JSONObject jo = response.optJSONObject("usermodel");

							// If usermodel is missing or empty, nothing further happens: no
							// navigation and no message.
							if (jo != null && jo.length() > 0) {
								// 存储model
								model.setFirstlogin(jo.optInt("firstlogin"));// 是否是第一次登陆
								// The credentials come from the text fields, not the method's
								// parameters. On auto-login the handler has already copied the
								// stored values into the fields, so the two match.
								model.setMobile(et_username.getText()
										.toString());// 手机号
								model.setPassword(et_password.getText()
										.toString());// 密码
								model.setImei(manager.getDeviceId());// 手机IMEI
								model.setUserid(jo.optString("userid"));// 用户id
								model.setUsertype(jo.optInt("usertype"));// 用户类型
								model.setHeadimg(jo.optString("picurl"));// 头像url
								model.setUsername(jo.optString("username"));// 用户名
								model.setCorpname(jo.optString("corpname"));// 所属学校名
								model.setCorpid(jo.optString("corp_account"));// 所属学校corpid
								model.setMobiletype(jo.optInt("mobiletype"));// 接收方类型
								model.setDevicetype(3);// 设备类型
								model.setClassid(jo.optString("classid"));// 班级id（家长的；教师为空）

								// The type returned by the server, not the one that was sent,
								// decides which extra fields are read: 0 reads the parent fields,
								// and anything else reads the teacher fields.
								if (model.getUsertype() == 0) {// 家长
									model.setGradename(jo.optString("gradename"));// 年级名称
									model.setClassname(jo.optString("classname"));// 班级名称
									model.setTechname(jo.optString("techname"));// 班主任姓名
									model.setIsbilling(jo.optInt("isbilling"));// 是否开通计费
								} else {// 教师
									model.setCorptype(jo.optInt("corptype"));// 学校类型
									model.setUserlevel(jo.optInt("userlevel"));// 用户级别
								}

								// 存储登陆信息
								try {
									// These are the values MyHandler checks on the next launch to
									// decide whether to auto-login.
									SharedPreferences.Editor editor = shared.edit();
									editor.putBoolean("islogin", true);
									editor.putString("mobile", aes
											.encrypt(model.getMobile().getBytes(
													"UTF-8")));
									editor.putString("pwd", aes.encrypt(model
											.getPassword().getBytes("UTF-8")));
									editor.putInt("usertype",
											model.getUsertype());
									editor.apply();
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}

								// 跳转到主页面
								startActivity(new Intent(LoginActivity.this,
										MainFragmentActivity.class));

								// Finishing the activity keeps the back button from returning to
								// the login screen.
								finish();
							}
						} else {
							Toast.makeText(LoginActivity.this,
									response.optString("tips"),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * 找回密码
	 * 
	 * @param mobile
	 * @param usertype
	 */
	private void findpwd(String mobile, int usertype) {
		// A separate dialog is used so that recovery and login can each dismiss only their own.
		if (dialogFind == null) {
			dialogFind = DialogUtil
					.loadingDialog(this, "");
		}
		dialogFind.show();

		RequestParams params = new RequestParams();
		try {
			params.put("mobile", aes.encrypt(mobile.getBytes("UTF-8")));
			params.put("usertype", usertype + "");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		HttpUtil.get(URLManage.getFindPwd(), params,
				new JsonHttpResponseHandler() {

					@Override
					public void onFinish() {
						super.onFinish();

						// 隐藏dialog
						if (dialogFind != null && dialogFind.isShowing()) {
							dialogFind.dismiss();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);

						Toast.makeText(LoginActivity.this, "请求失败，请稍后再试",
								Toast.LENGTH_LONG).show();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);

						// On resultcode 1 a fixed message is shown; any other code shows the
						// server's "tips" text, in both cases for LENGTH_LONG.
						if (response.optInt("resultcode") == 1) {
							Toast.makeText(LoginActivity.this,
									"密码已经通过短信发送至您的手机,请注意查收", Toast.LENGTH_LONG)
									.show();
						} else {
							Toast.makeText(LoginActivity.this,
									response.optString("tips"),
									Toast.LENGTH_LONG).show();
						}
					}
				});
	}

}
