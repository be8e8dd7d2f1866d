/*
 * Lets the user pick recipients, type a text and send it to the server as an SMS, homework or
 * comment, chosen by the "type" extra. Tapping the add icon opens ClassListActivity, which fills
 * the shared Model.userids and Model.usernames lists. This screen then removes duplicate ids,
 * joins both lists into comma-separated strings and shows them. Sending needs recipients and a
 * non-empty text with no sensitive words; the request then carries credentials passed through
 * AES.encrypt, the joined ids and the type.
 */
package cn.m1204k.android.hdxxt.activity.msgs;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.m1204k.android.hdxxt.R;
import cn.m1204k.android.hdxxt.activity.classs.ClassListActivity;
import cn.m1204k.android.hdxxt.activity.login.Model;
import cn.m1204k.android.hdxxt.util.AES;
import cn.m1204k.android.hdxxt.util.DialogUtil;
import cn.m1204k.android.hdxxt.util.HttpUtil;
import cn.m1204k.android.hdxxt.util.SensitiveFilter;
import cn.m1204k.android.hdxxt.util.URLManage;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 消息发送
 */

public class MsgSendActivity extends AppCompatActivity implements View.OnClickListener{
	private EditText et_msg;
	private TextView tv_name, tv_num;
	/**
	 * Comma-joined recipient names and ids built from model.usernames and model.userids; an empty
	 * or null value counts as "no recipient" and blocks sending.
	 */
	private String sendNames, sendIds;
	/**
	 * 1, 2 or 3 pick the title below and are sent as "smstype"; the default 0 leaves the title
	 * unset.
	 */
	private int type;
	private Dialog dialog;
	private Model model;
	private AES aes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_sendmsg_activity);
		model = Model.getInstance();
		aes = new AES();
		type = getIntent().getIntExtra("type", 0);
		initView();
	}
	
	private void initView() {
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		ImageView iv_back = (ImageView) findViewById(R.id.iv_title_back);
		TextView tv_send = (TextView) findViewById(R.id.tv_title_send);

		switch (type) {
		case 1:
			tv_title.setText("发送短信");
			break;
		case 2:
			tv_title.setText("发送作业");
			break;
		case 3:
			tv_title.setText("发送评语");
			break;
		}
		iv_back.setVisibility(View.VISIBLE);
		tv_send.setVisibility(View.VISIBLE);
		tv_name = (TextView) findViewById(R.id.tv_book_msg_name);
		tv_num = (TextView) findViewById(R.id.tv_book_msg_num);
		ImageView iv_add = (ImageView) findViewById(R.id.iv_book_msg_add);
		et_msg = (EditText) findViewById(R.id.et_book_msg);

		iv_back.setOnClickListener(this);
		tv_send.setOnClickListener(this);
		iv_add.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.iv_title_back:
			finish();
			break;
		// 发送
		case R.id.tv_title_send:
			// Checks run in a fixed order (recipients, then empty text, then sensitive words), so
			// only the first failing check shows its toast.
			if (!StringUtils.isEmpty(sendIds) && !StringUtils.isEmpty(sendNames)) {
				if (StringUtils.isEmpty(et_msg.getText().toString())) {
					Toast.makeText(this, "消息内容不能为空", Toast.LENGTH_SHORT).show();
				} else {
					//敏感词过滤
					Set<String> sensitive = SensitiveFilter.getInstance().getSensitiveWord(et_msg.getText().toString(), SensitiveFilter.MAX_MATCH_TYPE);
					//如果存在敏感词，则不能发送
					if(sensitive.size() > 0) {
						Toast.makeText(this, "您输入的内容包含敏感词:"+ sensitive +"，请检查后重新发送！", Toast.LENGTH_SHORT).show();
					}else{
						sendMsg();
					}
				}
			} else {
				Toast.makeText(this, "联系人不能为空", Toast.LENGTH_SHORT).show();
			}
			break;
		// 添加联系人
		case R.id.iv_book_msg_add:
			Intent intent = new Intent(this, ClassListActivity.class);
			// Request code 1 is what onActivityResult checks before it rebuilds the recipient
			// strings.
			intent.putExtra("ismsg", true);
			startActivityForResult(intent, 1);
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 如果联系人Id list 为空
		if (model.userids == null || model.userids.size() <= 0) {
			// 清空 收件人
			tv_name.setText("");
			tv_num.setText("");
			sendNames = "";
			sendIds = "";
		}

		// Only the SMS type rebuilds recipients on every resume; Android calls onActivityResult
		// before onResume, so for type 1 a returned selection is processed twice, with the same
		// result.
		if (type == 1) {
			if (model.usernames != null && model.userids != null) {
				// 清空
				sendNames = "";
				sendIds = "";

				//去掉id的重复
				if(model.userids.size() > 1) {
					for(int i = 0; i < model.userids.size() - 1; i++) {
						for(int j = i + 1; j < model.userids.size(); j++) {
							if(model.userids.get(i).equals(model.userids.get(j))) {
								model.userids.remove(j);
								model.usernames.remove(j);
								j--;
							}
						}
					}
				}

				// 向name赋值
				for (int i = 0; i < model.usernames.size(); i++) {
					if (i == 0) {
						sendNames = model.usernames.get(i);
					} else {
						sendNames = sendNames + "," + model.usernames.get(i);
					}
				}
				// 向Id赋值
				for (int i = 0; i < model.userids.size(); i++) {
					if (i == 0) {
						sendIds = model.userids.get(i);
					} else {
						sendIds = sendIds + "," + model.userids.get(i);
					}
				}
			}
			// 显示选中的联系人
			if (StringUtils.isNotEmpty(sendNames)) {
				tv_name.setText(sendNames);
				// The count shown is the number of ids left after duplicates were removed.
				tv_num.setText("共"+model.userids.size()+"人");
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == RESULT_OK) {
			if (model.usernames != null && model.userids != null) {
				//去掉id的重复
				if(model.userids.size() > 1) {
					for(int i = 0; i < model.userids.size() - 1; i++) {
						for(int j = i + 1; j < model.userids.size(); j++) {
							if(model.userids.get(i).equals(model.userids.get(j))) {
								model.userids.remove(j);
								model.usernames.remove(j);
								j--;
							}
						}
					}
				}

				// 向name赋值
				for (int i = 0; i < model.usernames.size(); i++) {
					if (i == 0) {
						sendNames = model.usernames.get(i);
					} else {
						sendNames = sendNames + "," + model.usernames.get(i);
					}
				}
				// 向Id赋值
				for (int i = 0; i < model.userids.size(); i++) {
					if (i == 0) {
						sendIds = model.userids.get(i);
					} else {
						sendIds = sendIds + "," + model.userids.get(i);
					}
				}
			}
			// 显示选中的联系人
			if (StringUtils.isNotEmpty(sendNames)) {
				tv_name.setText(sendNames);
				tv_num.setText("共"+model.userids.size()+"人");
			}
		}
	}
	
	/**
	 * 发送消息
	 */
	private void sendMsg() {
		if (dialog == null) {
			// The loading dialog is created once and reused for later sends.
			dialog = DialogUtil.loadingDialog(this, "");
		}
		dialog.show();

		RequestParams params = new RequestParams();
		try {
			params.put("userid", aes.encrypt(model.getUserid().getBytes("UTF-8")));
			params.put("pwd", aes.encrypt(model.getPassword().getBytes("UTF-8")));
			params.put("corpaccount", model.getCorpid());
			params.put("username", model.getUsername());
			params.put("content", et_msg.getText().toString());
			// toid carries all recipient ids in one comma-separated string.
			params.put("toid", sendIds);
			params.put("smstype", type);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HttpUtil.get(URLManage.sendStudentMsg(), params, new JsonHttpResponseHandler() {
			@Override
			public void onFinish() {
				// onFinish runs after either success or failure, so the dialog is always dismissed
				// here.
				super.onFinish();
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				Toast.makeText(MsgSendActivity.this, "请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// resultcode 1 means the message was sent, and the input is cleared; any other
				// code shows the server's "tips" text.
				if (response.optInt("resultcode") == 1) {
					et_msg.setText("");
					Toast.makeText(MsgSendActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(MsgSendActivity.this, response.optString("tips"), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
