/*
 * Personal-center tab: shows the user's name, school and avatar from Model and routes taps to
 * avatar change, password change, cache clearing, update check, the about page and logout. An
 * avatar change passes the camera permission through FourthFragmentPermissionsDispatcher.
 * pickImage then opens a single-image picker, onActivityResult takes the chosen path, and
 * updateHead uploads it. After that, getHead repeats the login request to store the new avatar URL
 * in Model. Logout clears saved login data and caches and returns to the login screen.
 */
package cn.m1204k.android.hdxxt.activity.fragment.fourth;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.m1204k.android.hdxxt.R;
import cn.m1204k.android.hdxxt.activity.login.LoginActivity;
import cn.m1204k.android.hdxxt.activity.login.Model;
import cn.m1204k.android.hdxxt.util.AES;
import cn.m1204k.android.hdxxt.util.HttpUtil;
import cn.m1204k.android.hdxxt.util.ImageUtil;
import cn.m1204k.android.hdxxt.util.URLManage;
import cn.m1204k.android.hdxxt.util.UpdateManager;

import com.bumptech.glide.Glide;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvenor.lazy.cache.CacheLoaderManager;
import com.yuyh.library.imgsel.ImgSelActivity;
import com.yuyh.library.imgsel.ImgSelConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * 个人中心
 *
 */
@RuntimePermissions
public class FourthFragment extends Fragment implements View.OnClickListener{
    private Model model;
    /**
     * Universal Image Loader instance used both to show the avatar and to clear its memory and
     * disc caches. It is distinct from the picker's own loader built in pickImage.
     */
    private ImageLoader loader;
    private ImageView iv_head;
    private AES aes;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates through the host activity's inflater rather than the one passed in.
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = getActivity().getLayoutInflater().inflate(R.layout.main_fourth_fragment,container,false);
        model = Model.getInstance();
        aes = new AES();
        loader = ImageLoader.getInstance();
        initView(view);
        return view;
    }

    private void initView(View view) {
        ((TextView)view.findViewById(R.id.tv_title)).setText("个人中心");
        iv_head = view.findViewById(R.id.iv_four_head);
        TextView tv_name = view.findViewById(R.id.tv_four_name);
        TextView tv_school = view.findViewById(R.id.tv_four_school);
        TextView tv_pwd = view.findViewById(R.id.tv_four_pwd);
        TextView tv_clean = view.findViewById(R.id.tv_four_clean);
        TextView tv_update = view.findViewById(R.id.tv_four_update);
        TextView tv_about = view.findViewById(R.id.tv_four_about);
        TextView tv_exit = view.findViewById(R.id.tv_four_exit);

        tv_name.setText(model.getUsername());
        tv_school.setText(model.getCorpname());

        iv_head.setOnClickListener(this);
        tv_pwd.setOnClickListener(this);
        tv_clean.setOnClickListener(this);
        tv_update.setOnClickListener(this);
        tv_about.setOnClickListener(this);
        tv_exit.setOnClickListener(this);

        // The avatar URL is read from Model only here, at view creation. A URL that getHead stores
        // later is not shown by this call; the upload path sets the bitmap directly instead.
        loader.displayImage(model.getHeadimg(),iv_head,ImageUtil.getTouXiangOptions());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_four_head://更换头像
                // If the camera permission is already held, the dispatcher calls pickImage at
                // once; otherwise it shows the rationale or asks the system.
                FourthFragmentPermissionsDispatcher.pickImageWithCheck(this);
                break;
            case R.id.tv_four_pwd://修改密码
                startActivity(new Intent(getActivity(),FourPwdActivity.class));
                break;
            case R.id.tv_four_clean:
                //清空缓存
                loader.clearMemoryCache();
                loader.clearDiscCache();
                CacheLoaderManager.getInstance().clear();
                deleteFilesByDirectory(getActivity().getCacheDir());
                deleteFilesByDirectory(getActivity().getFilesDir());
                // The databases folder is reached through a literal /data/data path built from the
                // package name, not through a Context call.
                deleteFilesByDirectory(new File("/data/data/"+getActivity().getPackageName()+"/databases"));
                Toast.makeText(getActivity(),"清除成功",Toast.LENGTH_SHORT).show();
                break;
            case R.id.tv_four_update:
                new UpdateManager(getActivity()).checkUpdateInfo(true);
                break;
            case R.id.tv_four_about://关于
                startActivity(new Intent(getActivity(),FourAboutActivity.class));
                break;
            case R.id.tv_four_exit://退出
                // Logout asks first. Only the positive button acts; the negative button has a null
                // listener, so it just closes the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                        .setMessage("是否退出该帐号？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Same cleanup as after a password change: the loginInfo
                                // preferences, the lazy cache and backup.dat are removed before
                                // the login screen opens. The whole host activity is finished, not
                                // just this fragment.
                                SharedPreferences.Editor editor = getActivity().getSharedPreferences("loginInfo", Context.MODE_PRIVATE).edit();
                                editor.clear();
                                editor.apply();
                                //清空cache和backup
                                CacheLoaderManager.getInstance().clear();
                                File file = new File(model.file_path+"backup.dat");
                                if (file.isFile() && file.exists()){
                                    file.delete();
                                }
                                //返回登录页并关闭当前页面
                                Intent intent = new Intent(getActivity(),LoginActivity.class);
                                startActivity(intent);
                                getActivity().finish();
                            }
                        }).setNegativeButton("取消",null);
                Dialog myDialog = builder.create();
                // Taps outside the dialog do not close it, but the back key still can, since
                // cancelable keeps its default.
                myDialog.setCanceledOnTouchOutside(false);
                myDialog.show();
                break;
        }
    }

    /**  选择文件  **/
    @NeedsPermission(Manifest.permission.CAMERA)
    void pickImage(){
        // The dispatcher calls this method once the camera permission is held. The picker library
        // gets an adapter that loads thumbnails with Glide.
        com.yuyh.library.imgsel.ImageLoader loader = new com.yuyh.library.imgsel.ImageLoader() {
            @Override
            public void displayImage(Context context, String path, ImageView imageView) {
                Glide.with(context).load(path).into(imageView);
            }
        };

        // Allows one image, turns on cropping with the sizes given to cropSize, and offers a
        // camera entry in the picker.
        ImgSelConfig config = new ImgSelConfig.Builder(getActivity(),loader)
                .multiSelect(false)//是否多选
                .title("相册")
                .titleColor(Color.WHITE)
                .titleBgColor(Color.parseColor("#FF64B4FF"))
                .needCrop(true)
                .cropSize(1,1,200,200)
                .needCamera(true)
                .build();

        // onActivityResult checks for request code 1. It is separate from the permission request
        // code, which comes back through onRequestPermissionsResult.
        ImgSelActivity.startActivity(this,config,1);
    }

    /**
     * The dispatcher calls this when Android says a rationale should be shown. The dialog has only
     * a confirm button, which resumes the request through proceed; dismissing it with back leaves
     * the permission unrequested.
     */
    @OnShowRationale(Manifest.permission.CAMERA)
    void showWhy(final PermissionRequest request){
        new AlertDialog.Builder(getActivity())
                .setMessage("开启相册需要您允许以下权限")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.proceed();
                    }
                })
                .show();
    }

    /**
     * Shown for a plain denial, for the dispatcher's path below SDK 23 when the permission is
     * missing, and from the request's cancel.
     */
    @OnPermissionDenied(Manifest.permission.CAMERA)
    void whyAgain(){
        Toast.makeText(getActivity(),"你拒绝了权限申请，无法开启相册",Toast.LENGTH_SHORT).show();
    }

    /**
     * Shown when the denial came with do-not-ask-again, so the system will not prompt any more.
     */
    @OnNeverAskAgain(Manifest.permission.CAMERA)
    void notAsk(){
        Toast.makeText(getActivity(),"不再允许询问该权限，无法开启相册",Toast.LENGTH_SHORT).show();
    }

    /**
     * Forwarding to the dispatcher is what turns a grant from the system prompt into a call to
     * pickImage.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        FourthFragmentPermissionsDispatcher.onRequestPermissionsResult(this,requestCode,grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only the picker's request code 1 with an OK result and data, so a cancelled pick
        // does nothing.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null){
            // The picker returns paths under the result key. Only the first is used, since
            // multi-select is off.
            List<String> pathList = data.getStringArrayListExtra("result");
            if (pathList.size()>0){
                updateHead(pathList.get(0));
            }else {
                Toast.makeText(getActivity(),"获取头像失败",Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Uploads the picked file together with the encrypted user id and password and the plain user
     * type. If a put throws, the catch logs it and the request is still sent with whatever
     * parameters were added before the failure.
     */
    private void updateHead(final String path) {
        RequestParams params = new RequestParams();
        try {
            File file = new File(path);
            params.put("photo",file);

            params.put("userid",aes.encrypt(model.getUserid().getBytes("UTF-8")));
            params.put("pwd",aes.encrypt(model.getPassword().getBytes("UTF-8")));
            params.put("usertype",model.getUsertype());
        } catch (FileNotFoundException | UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        HttpUtil.postImg(URLManage.uploadAvatar(),params,new AsyncHttpResponseHandler(){
            // Shows the new avatar at once by decoding the local file instead of fetching it from
            // the server, then calls getHead to refresh the URL kept in Model.
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                //上传成功
                try {
                    FileInputStream fis = new FileInputStream(path);
                    Bitmap bitmap  = BitmapFactory.decodeStream(fis);
                    iv_head.setImageBitmap(bitmap);
                    Toast.makeText(getActivity(),"上传成功",Toast.LENGTH_SHORT).show();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                //头像地址刷新
                getHead();
            }

            // A failed upload only shows a toast, and the old avatar stays on screen.
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                Toast.makeText(getActivity(),"上传失败",Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Repeats the login request with the stored mobile, password and device code (each encrypted),
     * the user type and the literal device type 3. Only usermodel.picurl is taken from the reply.
     */
    private void getHead() {
        RequestParams params = new RequestParams();
        try {
            params.put("mobile",aes.encrypt(model.getMobile().getBytes("UTF-8")));
            params.put("pwd",aes.encrypt(model.getPassword().getBytes("UTF-8")));
            params.put("mobilecode",aes.encrypt(model.getImei().getBytes("UTF-8")));
            params.put("usertype",model.getUsertype());
            params.put("devicetype","3");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        HttpUtil.get(URLManage.getLogin(), params, new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // A result code other than 1 shows the server's tips. No failure callback is
                // overridden, so request errors show nothing here.
                if(response.optInt("resultcode") == 1){
                    JSONObject jo =response.optJSONObject("usermodel");
                    if(jo != null){
                        // optString gives an empty string if picurl is missing, and that empty
                        // value then replaces the stored URL.
                        model.setHeadimg(jo.optString("picurl"));
                    }
                }else {
                    Toast.makeText(getActivity(),response.optString("tips"),Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Deletes only the direct children of the folder. File.delete fails on a non-empty subfolder,
     * so nested content stays, and each result is ignored.
     */
    private void deleteFilesByDirectory(File directory) {
        if (directory != null && directory.exists() && directory.isDirectory()) {
            for (File item : directory.listFiles()) {
                item.delete();
            }
        }
    }
}
