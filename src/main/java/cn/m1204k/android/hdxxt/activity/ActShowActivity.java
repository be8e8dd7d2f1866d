/*
 * Loads one activity record by its id and shows its title, its sender with the send time, and its
 * content. onCreate reads actid, binds the views, then calls getData with the logged-in user's id
 * and type. getData shows a loading dialog and sends the request; the response handler fills the
 * three text views.
 */
package cn.m1204k.android.hdxxt.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.m1204k.android.hdxxt.R;
import cn.m1204k.android.hdxxt.app.XxtApplication;
import cn.m1204k.android.hdxxt.http.URLManage;
import cn.m1204k.android.hdxxt.util.DialogUtil;
import cn.m1204k.android.hdxxt.util.HttpUtil;
import cn.m1204k.android.hdxxt.util.MUtil;
import cn.m1204k.android.hdxxt.view.TitleView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 活动详情：一条活动或班级空间记录（actid），标题、发布人、时间和内容。
 * 详情由活动列表接口 getActList 带 actid 查得（list 中只有这一条）
 */
public class ActShowActivity extends Activity {

	int actid;
	TextView title_tv;
	TextView time_tv;
	TextView content_tv;
	Dialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_act_show);
		// A missing extra gives 0, which is still sent as the actid parameter.
		actid = getIntent().getIntExtra("actid", 0);
		initView();
		getData(XxtApplication.getInstance().getUserid() + "",
				XxtApplication.getInstance().getUsertype() + "");
	}

	void initView() {
		TitleView titleView = (TitleView) findViewById(R.id.titleview);
		titleView.setTitle("活动详情");
		titleView.setLeftButton("", new TitleView.OnLeftButtonClickListener() {
			@Override
			public void onClick(View button) {
				finish();
			}
		});
		title_tv = (TextView) findViewById(R.id.title_tv);
		time_tv = (TextView) findViewById(R.id.time_tv);
		content_tv = (TextView) findViewById(R.id.content_tv);
	}

	void getData(String userid, String usertype) {
		mDialog = DialogUtil.getLoginDialog(ActShowActivity.this);
		mDialog.show();
		RequestParams params = new RequestParams();
		params.put("userid", userid);
		params.put("usertype", usertype);
		params.put("actid", actid + "");
		HttpUtil.get(URLManage.getActList(), params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(Throwable e) {
				Log.e("hck", " onFailure" + e.toString());
				Toast.makeText(ActShowActivity.this, "网络连接错误", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onFinish() {
				// Runs after either onSuccess or onFailure, so the dialog closes on both paths.
				if (mDialog != null)
					mDialog.dismiss();
			}

			@Override
			public void onSuccess(JSONObject response) {
				try {
					// getInt throws if resultcode is absent or not a number; the catch below only
					// logs it, so the screen stays blank and no toast appears.
					int resultcode = response.getInt("resultcode");
					if (resultcode == 0) {
						JSONArray list = response.getJSONArray("list");
						// An empty list makes getJSONObject(0) throw, which is caught and logged;
						// any records after the first are ignored.
						JSONObject jo = list.getJSONObject(0);
						title_tv.setText(jo.optString("title"));
						time_tv.setText(jo.optString("sendname") + "　" + jo.optString("sendtime"));
						content_tv.setText(jo.optString("content"));
					} else if (resultcode == -10) {
						Toast.makeText(ActShowActivity.this, "无数据", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(ActShowActivity.this, MUtil.ResultCode2Text(resultcode),
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Log.e("hck", e.toString());
				}
			}
		});
	}
}
