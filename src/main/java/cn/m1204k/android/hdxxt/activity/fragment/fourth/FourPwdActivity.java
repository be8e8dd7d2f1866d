/*
 * Lets a logged-in user change their password. The click handler checks three input fields against
 * each other and against the password held by Model, then changePwd sends the user id, user type,
 * and old and new passwords to the change-password URL. The id and both passwords are
 * AES-encrypted and the type is sent as is. A loading dialog covers the request and is closed when
 * it finishes. When the result code is 1, the saved login info, the lazy cache and the backup file
 * are wiped and the login screen opens; otherwise the server's tips text is shown.
 */
package cn.m1204k.android.hdxxt.activity.fragment.fourth;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.m1204k.android.hdxxt.R;
import cn.m1204k.android.hdxxt.activity.login.LoginActivity;
import cn.m1204k.android.hdxxt.activity.login.Model;
import cn.m1204k.android.hdxxt.util.AES;
import cn.m1204k.android.hdxxt.util.DialogUtil;
import cn.m1204k.android.hdxxt.util.HttpUtil;
import cn.m1204k.android.hdxxt.util.URLManage;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalvenor.lazy.cache.CacheLoaderManager;

import java.io.File;
import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 修改密码页面
 */

public class FourPwdActivity extends AppCompatActivity implements View.OnClickListener{
    private EditText et_old;
    private EditText et_new;
    private EditText et_agin;
    /**
     * Fetched in onCreate; it supplies the stored password for the old-password check and the user
     * id and type sent with the request.
     */
    private Model model;
    private AES aes;
    /**
     * Built on the first submit and reused for later ones, so repeated submits show the same
     * dialog instance.
     */
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_four_pwd_activity);
        model = Model.getInstance();
        aes = new AES();
        initView();
    }

    private void initView(){
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        ImageView iv_back = (ImageView) findViewById(R.id.iv_title_back);

        tv_title.setText("修改密码");
        iv_back.setVisibility(View.VISIBLE);

        et_old = (EditText) findViewById(R.id.et_four_pwd_old);
        et_new = (EditText) findViewById(R.id.et_four_pwd_new);
        et_agin = (EditText) findViewById(R.id.et_four_pwd_agin);
        Button btn_pwd = (Button) findViewById(R.id.btn_four_pwd);

        iv_back.setOnClickListener(this);
        btn_pwd.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_title_back:
                finish();
                break;
            case R.id.btn_four_pwd:
                // Checks run in a fixed order and each stops at its first failure with one toast:
                // an empty field, a wrong old password, a new password equal to the old, then a
                // mismatched repeat. All of them compare trimmed text, so a field holding only
                // spaces counts as empty.
                if("".equals(et_old.getText().toString().trim())||"".equals(et_new.getText().toString().trim())||"".equals(et_agin.getText().toString().trim())){
                    Toast.makeText(this ,"密码不能为空",Toast.LENGTH_SHORT).show();
                    break;
                }
                // Must equal the Model's stored password exactly, case included; there is no
                // server round trip for this check.
                if(!et_old.getText().toString().trim().equals(model.getPassword())){
                    Toast.makeText(this ,"原密码不正确",Toast.LENGTH_SHORT).show();
                    break;
                }
                if(et_new.getText().toString().trim().equals(et_old.getText().toString().trim())){
                    Toast.makeText(this ,"新密码不能与原密码相同",Toast.LENGTH_SHORT).show();
                    break;
                }
                if(!et_new.getText().toString().trim().equals(et_agin.getText().toString().trim())){
                    Toast.makeText(this ,"再次输入的密码不一致",Toast.LENGTH_SHORT).show();
                    break;
                }
                // Reached only when all four checks pass.
                changePwd();
                break;
        }
    }

    private void changePwd(){
        if(dialog == null){
            dialog = DialogUtil.loadingDialog(this,"");
        }
        dialog.show();
        RequestParams params = new RequestParams();
        try {
            // The values sent are the trimmed field text that the checks above compared. UTF-8
            // is a charset every Java platform must support, so the catch is
            // not expected to run.
            params.put("userid",aes.encrypt(model.getUserid().getBytes("UTF-8")));
            params.put("usertype",model.getUsertype());
            params.put("oldpwd",aes.encrypt(et_old.getText().toString().trim().getBytes("UTF-8")));
            params.put("newpwd",aes.encrypt(et_new.getText().toString().trim().getBytes("UTF-8")));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Sent as a GET. The handler below closes the dialog and acts on the JSON reply.
        HttpUtil.get(URLManage.changePwd(), params, new JsonHttpResponseHandler(){
            @Override
            public void onFinish() {
                super.onFinish();
                if (dialog.isShowing()){
                    dialog.dismiss();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                super.onFailure(statusCode, headers, res, t);
                Toast.makeText(FourPwdActivity.this,"请求失败，请稍后再试",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // resultcode 1 marks success. optInt gives 0 when the key is missing, so such a
                // reply takes the else branch; there, optString gives an empty string if tips is
                // absent too.
                if (response.optInt("resultcode") == 1){
                    //修改密码成功，重新登录
                    Toast.makeText(FourPwdActivity.this,"密码修改成功，请重新登录",Toast.LENGTH_SHORT).show();
                    // Clearing the loginInfo preferences, the lazy cache and backup.dat means the
                    // user must log in again with the new password. FourthFragment's logout runs
                    // the same three steps.
                    SharedPreferences.Editor editor = getSharedPreferences("loginInfo", Context.MODE_PRIVATE).edit();
                    editor.clear();
                    editor.apply();

                    CacheLoaderManager.getInstance().clear();
                    File file = new File(model.file_path+"backup.dat");
                    // isFile already implies existence, so the delete runs only for an existing
                    // regular file. Its boolean result is ignored.
                    if (file.isFile() && file.exists()){
                        file.delete();
                    }
                    // Opens the login screen and closes only this page; other screens in the task
                    // are left as they are.
                    Intent intent = new Intent(FourPwdActivity.this,LoginActivity.class);
                    startActivity(intent);
                    finish();
                }else {
                    Toast.makeText(FourPwdActivity.this,response.optString("tips"),Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
