/*
 * Lets the user write a message to contacts picked from the address book and sends it to the
 * server. Each onResume reads the shared Model singleton's usernames and userids lists, drops
 * duplicate ids, and joins both lists into comma-separated strings for display and sending. If no
 * names result, the screen closes. A send tap checks recipients, then non-empty text, then the
 * sensitive-word filter, and only then calls sendMsg. sendMsg sends a GET request with
 * AES-encrypted credentials and keeps a loading dialog up until the request ends.
 */
package cn.m1204k.android.hdxxt.activity.book;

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

// 展示通信录中选中的联系人
public class BookSendMsgActivity extends AppCompatActivity implements View.OnClickListener{
    private TextView tv_name;
    private TextView tv_num;
    private EditText et_msg;
    /**
     * Comma-joined names and ids, in matching order, rebuilt in onResume; both are null before the
     * lists are first read.
     */
    private String sendNames;
    private String sendIds;
    private Model model;
    /**
     * Created on the first send and reused for later sends.
     */
    private Dialog dialog;
    private AES aes;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.book_sendmsg_activity);
        model = Model.getInstance();
        aes = new AES();
        initView();
    }

    private void initView() {
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        ImageView iv_back = (ImageView)findViewById(R.id.iv_title_back);
        TextView tv_send = (TextView) findViewById(R.id.tv_title_send);
        tv_title.setText("发送消息");
        iv_back.setVisibility(View.VISIBLE);
        tv_send.setVisibility(View.VISIBLE);
        tv_name = (TextView) findViewById(R.id.tv_book_msg_name);
        ImageView iv_add = (ImageView) findViewById(R.id.iv_book_msg_add);
        tv_num = (TextView) findViewById(R.id.tv_book_msg_num);
        et_msg = (EditText) findViewById(R.id.et_book_msg);
        iv_back.setOnClickListener(this);
        tv_send.setOnClickListener(this);
        iv_add.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_title_back:
                finish();
                break;
            case R.id.tv_title_send:
                // Uses the joined strings from onResume, so an empty recipient list is caught
                // before the text is checked.
                if (StringUtils.isEmpty(sendIds) || StringUtils.isEmpty(sendNames)) {
                    Toast.makeText(this, "联系人不能为空", Toast.LENGTH_SHORT).show();
                } else if (StringUtils.isEmpty(et_msg.getText().toString())) {
                    Toast.makeText(this, "消息内容不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    // A single matched word blocks sending, and every matched word is listed in
                    // the toast.
                    Set<String> sensitiveWord = SensitiveFilter.getInstance().getSensitiveWord(et_msg.getText().toString(), SensitiveFilter.MAX_MATCH_TYPE);
                    if (sensitiveWord.size() > 0) {
                        Toast.makeText(this, "您输入的内容包含敏感词:" + sensitiveWord.toString() + "，请检查后重新发送！", Toast.LENGTH_SHORT).show();
                    } else {
                        sendMsg();
                    }
                }
                break;
            case R.id.iv_book_msg_add:
                // No result is requested back; the picker's choices reach this screen through the
                // Model lists, which onResume reads again when this activity returns to the front.
                Intent intent = new Intent(this, BookPhoneActivity.class);
                intent.putExtra("isadd",true);
                intent.putExtra("ismsg",true);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If either list is null, sendNames and sendIds keep their earlier values, which are null
        // on the first resume.
        if(model.usernames != null && model.userids != null ){
            sendNames = "";
            sendIds = "";
            // Removes later copies of each id, keeping the first one. The removal works on the
            // shared Model lists themselves, and the name at the same index goes with it. Both
            // lists must therefore be the same length and aligned. Example: ids [a,b,a,a] lose
            // index 2, then j-- rechecks index 2, which now holds the shifted a, leaving [a,b].
            if(model.userids.size()>1){
                for (int i = 0; i < model.userids.size()-1; i++) {
                    for (int j = i+1; j < model.userids.size(); j++) {
                        if(model.userids.get(i).equals(model.userids.get(j))){
                            model.userids.remove(j);
                            model.usernames.remove(j);
                            // Without this step, the element that shifts into index j would be
                            // skipped.
                            j--;
                        }
                    }
                }
            }
            // Joins with commas and no spaces, so names [Li, Wang] become "Li,Wang"; sendIds below
            // is built the same way.
            for (int i = 0; i < model.usernames.size(); i++) {
                if(i == 0){
                    sendNames = model.usernames.get(i);
                }else{
                    sendNames = sendNames + "," +model.usernames.get(i);
                }
            }
            for (int i = 0; i < model.userids.size(); i++) {
                if(i == 0){
                    sendIds = model.userids.get(i);
                }else{
                    sendIds = sendIds + "," +model.userids.get(i);
                }
            }

        }
        // An empty or null name string closes the screen, for example on the first resume before
        // any contacts were picked.
        if(StringUtils.isNotEmpty(sendNames)){
            tv_name.setText(sendNames);
            // The count is taken after duplicates were removed, so it matches the number of ids
            // sent.
            tv_num.setText("共" + model.userids.size() + "人");
        }else{
            finish();
        }
    }
    private void sendMsg() {
        if (dialog == null) {
            dialog = DialogUtil.loadingDialog(this, "");
        }
        dialog.show();
        RequestParams params = new RequestParams();
        try {
            // Only userid and pwd are encrypted, each from its UTF-8 bytes; the other fields go as
            // plain text.
            params.put("userid", aes.encrypt(model.getUserid().getBytes("UTF-8")));
            params.put("pwd", aes.encrypt(model.getPassword().getBytes("UTF-8")));
            params.put("usertype", model.getUsertype() + "");
            params.put("corpaccount", model.getCorpid());
            // toid carries the comma-joined recipient ids built in onResume.
            params.put("toid", sendIds);
            params.put("content", et_msg.getText().toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HttpUtil.get(URLManage.sendTeacherSms(), params, new JsonHttpResponseHandler() {
            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish runs after either success or failure, so the dialog is dismissed on
                // both paths.
                if(dialog != null && dialog.isShowing()){
                    dialog.dismiss();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Toast.makeText(BookSendMsgActivity.this, "请求失败，请稍后再试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // optInt gives 0 when resultcode is missing, so a reply without it takes the tips
                // branch.
                if(response.optInt("resultcode") == 1){
                    Toast.makeText(BookSendMsgActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
                    finish();
                }else{
                    Toast.makeText(BookSendMsgActivity.this, response.optString("tips"), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
