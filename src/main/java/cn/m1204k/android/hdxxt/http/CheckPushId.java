/*
 * Asks the server for one user's profile and, once the reply arrives, compares the push user id
 * the server holds with the one saved on this device. If they differ, it opens NewMainActivity,
 * shows a notice, clears the saved login flag and finishes whichever home screen is held. The
 * request runs through HttpUtil.get, so all effects happen later in the JSON callback, not through
 * the return value.
 */
package cn.m1204k.android.hdxxt.http;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import cn.m1204k.android.hdxxt.activity.NewMainActivity;
import cn.m1204k.android.hdxxt.activity.stu.StuHomeActivity;
import cn.m1204k.android.hdxxt.activity.teach.TeachHomeActivity;
import cn.m1204k.android.hdxxt.app.XxtApplication;
import cn.m1204k.android.hdxxt.beans.RecentBean;
import cn.m1204k.android.hdxxt.util.HttpUtil;
import cn.m1204k.android.hdxxt.util.T;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 通过userid获取到用户信息,如果其baidu_userid与本机的百度推送userid不同（帐号已在其它设备登录）,则需要重新登陆,否则不用处理
 * 
 */
@SuppressWarnings("deprecation")
public class CheckPushId {
	/**
	 * A usertype of 0 selects the student field names in the reply; any other value selects the
	 * teacher field names. The activity is both the Intent's context and the one that starts it.
	 */
	public static boolean checkBaiduid(String userid, final int usertype,
			final Activity activity) {
		String url = URLManage.getUserInfo();
		RequestParams rp = new RequestParams();
		rp.put("userid", userid);
		// usertype goes out as a decimal string, so 0 is sent as "0".
		rp.put("usertype", usertype + "");
		HttpUtil.get(url, rp, new JsonHttpResponseHandler() {
			// 请求结束时的操作
			@Override
			public void onFinish() {
			}

			// 请求成功后的操作，这里返回JSONArray类型数据，不做处理
			@Override
			public void onSuccess(JSONArray response) {
			}

			// 请求成功后的操作，这里返回JSONObject类型数据，如果需要对返回的数据进行处理，则需要进行解析操作
			@Override
			public void onSuccess(JSONObject response) {
				try {
					// Only a resultcode of 0 is processed; any other code leaves the session as it
					// is.
					int code = response.getInt("resultcode");
					if (code == 0) {
						JSONArray stuJSONArray = response.getJSONArray("list");
						if (stuJSONArray != null && stuJSONArray.length() > 0) {
							RecentBean bean = null;
							// Only the first entry of list is read; any further entries are
							// ignored.
							JSONObject jo = (JSONObject) stuJSONArray.opt(0);
							if (jo != null) {
								bean = new RecentBean();
								// Students and teachers differ only in the id and name keys
								// (studentid/studentname versus id/realname); every other field is
								// copied the same way.
								if (usertype == 0) {
									bean.setId(jo.optString("studentid"));
									bean.setName(jo.optString("studentname"));
									bean.setTime(System.currentTimeMillis());
									bean.setDevicetype(jo.optInt("devicetype"));
									bean.setMobile(jo.optString("mobile"));
									bean.setPhoto(jo.optString("photo"));
									bean.setMyid(XxtApplication.getInstance()
											.getUserid() + "");
									bean.setBaidu_channelid(jo
											.optString("baidu_channelid"));
									bean.setBaidu_userid(jo
											.optString("baidu_userid"));
									bean.setUsertype(usertype);
									bean.setMyid(XxtApplication.getInstance()
											.getUserid() + "");
								} else {
									bean.setId(jo.optString("id"));
									bean.setName(jo.optString("realname"));
									bean.setTime(System.currentTimeMillis());
									bean.setDevicetype(jo.optInt("devicetype"));
									bean.setMobile(jo.optString("mobile"));
									bean.setPhoto(jo.optString("photo"));
									bean.setMyid(XxtApplication.getInstance()
											.getUserid() + "");
									bean.setBaidu_channelid(jo
											.optString("baidu_channelid"));
									bean.setBaidu_userid(jo
											.optString("baidu_userid"));
									bean.setUsertype(usertype);
									bean.setMyid(XxtApplication.getInstance()
											.getUserid() + "");
								}
							}
							// checkBaiduuserid
							if (bean.getBaidu_userid() != null && bean.getBaidu_userid().length() > 0
									&& !bean.getBaidu_userid().equals(
											XxtApplication.getInstance().getmSpUtil()
													.getBaiduUserId())) {
								// A missing or empty server push id does nothing; only a non-empty
								// value that differs from the one in preferences leads here. For
								// example, "A" on the server and "B" on the device logs the user
								// out.
								Intent intent = new Intent(activity,
										NewMainActivity.class);
								activity.startActivity(intent);
								T.showLong(XxtApplication.getInstance(), "帐号在其它设备登录,请重新登录.");
								// The saved login flag is set to false so stored state no longer
								// marks this account as logged in.
								XxtApplication.getInstance().getmSpUtil()
										.setLogin(false);
								// Each static home-screen reference is null-checked and finished
								// on its own, so this works whether the student screen, the
								// teacher screen or neither is held.
								if (StuHomeActivity.stuActivity != null) {
									StuHomeActivity.stuActivity.finish();
								}
								if (TeachHomeActivity.teachActivity != null) {
									TeachHomeActivity.teachActivity.finish();
								}
							}
						}
					}
				} catch (Exception e) {
					// Any failure while parsing, such as a missing resultcode or list key, is
					// logged under the tag "hck" and otherwise swallowed.
					Log.e("hck", e.toString());
				}
			}

			// 请求发生错误时的操作，不做处理
			@Override
			public void onFailure(Throwable e) {
			}

		});
		// Returns false as soon as the request is queued; the result of the check is never
		// reported through this value.
		return false;
	}
}
