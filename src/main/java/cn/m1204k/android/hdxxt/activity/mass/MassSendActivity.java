/*
 * Lets a signed-in user type one message and send it to a group chosen by the launching intent,
 * after checking recipients, empty text and sensitive words. onCreate reads the integer extra
 * "type", and initView uses it to pick the title and the recipient ids and names. onClick
 * validates the input, then calls sendTeacherMsg for type 4 or sendMsg for any other nonzero type.
 * Both senders share one lazily built loading dialog and AES-encrypt the user id and password held
 * by the Model singleton. On reply they clear the input only when resultcode is 1.
 */
package cn.m1204k.android.hdxxt.activity.mass;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.m1204k.android.hdxxt.R;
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

public class MassSendActivity extends AppCompatActivity implements View.OnClickListener {

    private AES aes;

    private Model model;

    /**
     * Group kind from the intent extra "type", 0 when absent; 1 to 3 take their ids from the
     * intent, 4 uses a fixed target, and 0 leaves the recipients null so sending is refused.
     */
    private int type;

    /**
     * Recipient ids and display names; onClick refuses to send while either is null or empty.
     */
    private String sendids;
    private String sendnames;

    private TextView tv_name;
    private EditText et_msg;

    /**
     * Loading dialog built on the first send and reused by later sends; each reply callback
     * dismisses it if it is showing.
     */
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mass_send_activity);

        model = Model.getInstance();
        aes = new AES();
        type = this.getIntent().getIntExtra("type", 0);
        this.initView();
    }

    private void initView() {
        TextView tv_title = (TextView) this.findViewById(R.id.tv_title);
        ImageView iv_back = (ImageView) this.findViewById(R.id.iv_title_back);
        TextView tv_send = (TextView) this.findViewById(R.id.tv_title_send);

        // Only types 1 to 4 set a title; any other value keeps the layout's default title text.
        switch (type) {
            case 1:
                tv_title.setText("班级群发");
                break;
            case 2:
                tv_title.setText("年级群发");
                break;
            case 3:
                tv_title.setText("部系群发");
                break;
            case 4:
                tv_title.setText("全校教师群发");
                break;
        }

        iv_back.setVisibility(View.VISIBLE);
        tv_send.setVisibility(View.VISIBLE);

        tv_name = (TextView) this.findViewById(R.id.tv_mass_send_name);
        et_msg = (EditText) this.findViewById(R.id.et_mass_send);

        // Type 4 fills both fields with constants so the empty-recipient check in onClick passes,
        // though sendTeacherMsg does not send these ids. For type 0 neither branch runs, so both
        // stay null, the name view gets null text, and every later send tap stops at the recipient
        // check.
        if (type == 4) {
            sendids = "1";
            sendnames = "全校教师群发";
        } else if (type != 0) {
            sendids = this.getIntent().getStringExtra("ids");
            sendnames = this.getIntent().getStringExtra("names");
        }

        tv_name.setText(sendnames);

        iv_back.setOnClickListener(this);
        tv_send.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_title_back:
                this.finish();
                break;
            case R.id.tv_title_send:
                // The checks run in order (recipients, empty text, sensitive words), and each
                // failure shows a toast and returns before any request is made.
                if (StringUtils.isEmpty(sendids) || StringUtils.isEmpty(sendnames)) {
                    Toast.makeText(this, "联系人不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (StringUtils.isEmpty(et_msg.getText().toString())) {
                    Toast.makeText(this, "消息不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Any match found by the filter blocks the send, and the toast lists the matched
                // words through the set's toString.
                Set<String> set = SensitiveFilter.getInstance().getSensitiveWord(et_msg.getText().toString(), SensitiveFilter.MAX_MATCH_TYPE);
                if (set.size() > 0) {
                    Toast.makeText(this, "您输入的内容包含敏感词:" + set + "，请检查后重新发送！", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Type 4 goes to the teacher endpoint without group ids; any other nonzero type,
                // including values above 4, goes to the group endpoint with grouptype set to that
                // number.
                if (type == 4) {
                    sendTeacherMsg();
                } else if (type != 0) {
                    sendMsg();
                }

                break;
        }
    }

    private void sendMsg() {
        if (dialog == null) {
            dialog = DialogUtil.loadingDialog(this, "");
        }
        dialog.show();
        // Credentials are read from the Model singleton at send time and encrypted as UTF-8 bytes;
        // groupidstr carries sendids exactly as received from the intent.
        RequestParams params = new RequestParams();
        try {
            params.put("userid", aes.encrypt(model.getUserid().getBytes("UTF-8")));
            params.put("pwd", aes.encrypt(model.getPassword().getBytes("UTF-8")));
            params.put("usertype", model.getUsertype() + "");
            params.put("grouptype", type);
            params.put("corpaccount", model.getCorpid());
            params.put("groupidstr", sendids);
            params.put("content", et_msg.getText().toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Reply handling is JSON: resultcode 1 clears the input and confirms, any other value
        // shows the server's tips string, and a transport failure shows a generic retry toast. The
        // dialog is dismissed first on every path.
        HttpUtil.get(URLManage.sendGroupMsgOfStudent(), params, new JsonHttpResponseHandler(){
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                Toast.makeText(MassSendActivity.this, "请求失败，请稍后再试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (response.optInt("resultcode") == 1) {
                    et_msg.setText("");
                    Toast.makeText(MassSendActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(MassSendActivity.this, response.optString("tips"), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Same flow as sendMsg but against the teacher endpoint, sending only credentials, user type,
     * corp account and content, with no grouptype or groupidstr.
     */
    private void sendTeacherMsg() {

        if (dialog == null) {
            dialog = DialogUtil.loadingDialog(this, "");
        }

        dialog.show();

        RequestParams params = new RequestParams();
        try {
            params.put("userid", aes.encrypt(model.getUserid().getBytes("UTF-8")));
            params.put("pwd", aes.encrypt(model.getPassword().getBytes("UTF-8")));
            params.put("usertype", model.getUsertype() + "");
            params.put("corpaccount", model.getCorpid());
            params.put("content", et_msg.getText().toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        HttpUtil.get(URLManage.sendGroupSmsOfTeacher(), params, new JsonHttpResponseHandler(){

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                Toast.makeText(MassSendActivity.this, "请求失败，请稍后再试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (response.optInt("resultcode") == 1) {
                    et_msg.setText("");
                    Toast.makeText(MassSendActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(MassSendActivity.this, response.optString("tips"), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
