/*
 * Shows the photos of one album in a grid and lets the user add a picture to it. The list field is
 * the single data source: getPhotoList refills it in place, MyAdapter reads it on every layout,
 * and onItemClick hands it to the viewer. Uploading takes three steps: pickImage, then
 * onActivityResult copying the chosen content into the cache through copyToCache, then
 * uploadPhoto, which calls getPhotoList again on success. The needReload flag links a tap on a
 * photo to a refresh in the next onResume.
 */
package cn.m1204k.android.hdxxt.activity.photo;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.m1204k.android.hdxxt.R;
import cn.m1204k.android.hdxxt.activity.login.Model;
import cn.m1204k.android.hdxxt.util.AES;
import cn.m1204k.android.hdxxt.util.DialogUtil;
import cn.m1204k.android.hdxxt.util.HttpUtil;
import cn.m1204k.android.hdxxt.util.ImageUtil;
import cn.m1204k.android.hdxxt.util.URLManage;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 一个相册里的照片（宫格）。由 PhotoAlbumActivity 打开，extra "albumid"（String）。
 * <p>
 * 照片列表：getphotolistofalbum.do，参数 userid(AES)、pwd(AES)、usertype、albumid；
 * 应答 resultcode（1 成功，否则显示 tips）、list[]{id, path, cdate, sendid, sendname, prizenum}、
 * prizelist[]{recordid, prizeuserid, prizeusername}（recordid 为照片id）。
 * <p>
 * 上传：从相册选一张图片，multipart POST 到 uploadalbumphoto.do，字段 userid(AES)、pwd(AES)、
 * username、usertype、albumid、photo(文件)；和其他上传一样不看应答内容，2xx 即成功，之后重新加载列表。
 * <p>
 * 点照片打开 PhotoShowActivity（extra "list" 为照片列表，"index" 为点的位置）；从那里回来时重新加载
 * （那里可能删了照片或点了赞）。
 */
public class PhotoListActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /** 选择图片的请求码 */
    private static final int REQUEST_PICK_IMAGE = 1;

    /**
     * Shared login holder; userid, password, username and usertype are read from it each time a
     * request is built, not kept here.
     */
    private Model model;
    /**
     * One AES instance is reused to encrypt the user id and password for every request.
     */
    private AES aes;
    private ImageLoader loader;

    /**
     * Album id read once from the launching intent and sent with both the list request and the
     * upload.
     */
    private String albumid;
    /**
     * Created once, then only cleared and refilled, so the adapter and the viewer intent always
     * work from this same object.
     */
    private ArrayList<PhotoListModel> list;
    private MyAdapter adapter;
    private TextView tv_empty;

    /**
     * Created on the first request and reused for later ones; the upload has its own dialog with
     * its own text.
     */
    private Dialog dialog;
    private Dialog uploadDialog;

    /** 打开了大图，回来时要刷新 */
    private boolean needReload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_photo_list_activity);
        model = Model.getInstance();
        aes = new AES();
        loader = ImageLoader.getInstance();
        albumid = getIntent().getStringExtra("albumid");
        list = new ArrayList<>();
        adapter = new MyAdapter();

        // tv_empty, which the list callback uses, is assigned in initView, so this runs before the
        // first request.
        initView();
        getPhotoList();
    }

    private void initView() {
        tv_empty = (TextView) findViewById(R.id.new_tv_photo_list_empty);
        GridView gv_photo = (GridView) findViewById(R.id.new_gv_photo_list);

        findViewById(R.id.new_tv_photo_list_back).setOnClickListener(this);
        findViewById(R.id.new_tv_photo_list_upload).setOnClickListener(this);
        gv_photo.setOnItemClickListener(this);
        gv_photo.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reset before reloading, so returning again without opening a photo (for example from the
        // image picker) does not start another request.
        if (needReload) {
            needReload = false;
            getPhotoList();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.new_tv_photo_list_back:
                finish();
                break;
            case R.id.new_tv_photo_list_upload:
                pickImage();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Intent intent = new Intent(this, PhotoShowActivity.class);
        // Changes made in the viewer, such as deletes or likes, reach this grid only through the
        // reload that needReload schedules.
        intent.putExtra("list", list);
        intent.putExtra("index", position);
        // Set before starting the viewer, so the onResume after returning reloads the album.
        needReload = true;
        startActivity(intent);
    }

    /**
     * 获取照片列表
     */
    private void getPhotoList() {
        // Reused across reloads and dismissed in onFinish, which runs after both success and
        // failure.
        if (dialog == null) {
            dialog = DialogUtil.loadingDialog(this, "");
        }
        dialog.show();

        RequestParams params = new RequestParams();
        // The checked exception from getBytes forces this block; UTF-8 is a charset that every
        // Java platform must support.
        try {
            params.put("userid", aes.encrypt(model.getUserid().getBytes("UTF-8")));
            params.put("pwd", aes.encrypt(model.getPassword().getBytes("UTF-8")));
            params.put("usertype", model.getUsertype());
            params.put("albumid", albumid);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        HttpUtil.get(URLManage.getPhotoList(), params, new JsonHttpResponseHandler() {
            @Override
            public void onFinish() {
                super.onFinish();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Toast.makeText(PhotoListActivity.this, "请求失败，请稍后再试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // Any resultcode other than 1 keeps the current list on screen and shows the
                // server's tips text; a missing resultcode reads as 0 and is handled the same way.
                if (response.optInt("resultcode") == 1) {
                    // The list is cleared only after a successful result, so a failed reload
                    // leaves the current grid as it was.
                    list.clear();
                    JSONArray array = response.optJSONArray("list");
                    if (array != null) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jo = array.optJSONObject(i);
                            // Null entries and empty objects are skipped; optString turns missing
                            // fields into empty strings and optInt turns a missing prizenum into
                            // 0.
                            if (jo != null && jo.length() > 0) {
                                PhotoListModel photo = new PhotoListModel();
                                photo.setId(jo.optString("id"));
                                photo.setPath(jo.optString("path"));
                                photo.setCdate(jo.optString("cdate"));
                                photo.setSendid(jo.optString("sendid"));
                                photo.setSendname(jo.optString("sendname"));
                                photo.setPrizenum(jo.optInt("prizenum"));
                                list.add(photo);
                            }
                        }
                    }
                    // 点赞人挂到 recordid 相同的照片上
                    JSONArray prizeArray = response.optJSONArray("prizelist");
                    if (prizeArray != null) {
                        for (int i = 0; i < prizeArray.length(); i++) {
                            JSONObject jo = prizeArray.optJSONObject(i);
                            if (jo != null && jo.length() > 0) {
                                // Each like is checked against every photo; a recordid that
                                // matches no photo is dropped. For example, three likes whose
                                // recordid is "7" and one photo with id "7" leave that photo with
                                // three entries in each liker list.
                                for (PhotoListModel photo : list) {
                                    if (jo.optString("recordid").equals(photo.getId())) {
                                        // Both lists are appended together, so the same index in
                                        // prizeuserid and prizeusername describes the same liker.
                                        photo.prizeuserid.add(jo.optString("prizeuserid"));
                                        photo.prizeusername.add(jo.optString("prizeusername"));
                                    }
                                }
                            }
                        }
                    }
                    // The empty-state text shows only when a successful response yields no usable
                    // photo.
                    tv_empty.setVisibility(list.size() == 0 ? View.VISIBLE : View.GONE);
                    adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(PhotoListActivity.this, response.optString("tips"), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 从相册选图片
     */
    private void pickImage() {
        // GET_CONTENT with the OPENABLE category asks for content that can be opened as a stream,
        // which copyToCache relies on.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            // Thrown when no installed app handles the intent; catching it turns the tap into a
            // message instead of a crash.
            startActivityForResult(intent, REQUEST_PICK_IMAGE);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "没有可以选择图片的应用", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or any other result code, is ignored without a message.
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == Activity.RESULT_OK) {
            // A null intent or a null data Uri is reported the same way as a failed copy.
            Uri uri = data == null ? null : data.getData();
            File file = uri == null ? null : copyToCache(uri);
            if (file == null) {
                Toast.makeText(this, "获取图片失败", Toast.LENGTH_SHORT).show();
            } else {
                uploadPhoto(file);
            }
        }
    }

    /**
     * 把选中的图片复制到缓存目录（content:// 的图片没有文件路径）
     */
    private File copyToCache(Uri uri) {
        // The file name is fixed, so each pick overwrites the previous copy in the cache
        // directory.
        File file = new File(getCacheDir(), "album_upload.jpg");
        InputStream in = null;
        OutputStream out = null;
        try {
            in = getContentResolver().openInputStream(uri);
            // A null stream from the resolver is treated as a failed copy.
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(file);
            // The copy runs in 8 KB chunks; read returns -1 at end of stream, and the last partial
            // chunk is written with its real length len.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // The finally block still closes both streams before the caller gets the file, so the
            // upload reads a complete, flushed copy.
            return file;
        } catch (IOException | SecurityException e) {
            // SecurityException covers a Uri the app may not read; both kinds of failure return
            // null and are reported as a failed pick.
            e.printStackTrace();
            return null;
        } finally {
            // Each stream is closed separately with its own catch, so a failure to close the input
            // does not stop the output from closing.
            close(in);
            close(out);
        }
    }

    /**
     * Accepts null, so the finally block works even when a stream was never opened.
     */
    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 上传照片到本相册
     */
    private void uploadPhoto(File file) {
        if (uploadDialog == null) {
            uploadDialog = DialogUtil.loadingDialog(this, "正在上传照片...");
        }
        uploadDialog.show();

        RequestParams params = new RequestParams();
        try {
            params.put("userid", aes.encrypt(model.getUserid().getBytes("UTF-8")));
            params.put("pwd", aes.encrypt(model.getPassword().getBytes("UTF-8")));
            params.put("username", model.getUsername());
            params.put("usertype", model.getUsertype());
            params.put("albumid", albumid);
            // Attaches the cached copy as a multipart file part; this throws FileNotFoundException
            // if the file is gone.
            params.put("photo", file);
        } catch (UnsupportedEncodingException | FileNotFoundException e) {
            e.printStackTrace();
        }

        // On success the grid is reloaded from the server rather than patched locally, so the new
        // photo's id and path come from the server.
        HttpUtil.postImg(URLManage.uploadAlbumPhoto(), params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // These callbacks dismiss the dialog themselves instead of in onFinish, so each
                // branch has to dismiss on its own.
                if (uploadDialog.isShowing()) uploadDialog.dismiss();
                Toast.makeText(PhotoListActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
                getPhotoList();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (uploadDialog.isShowing()) uploadDialog.dismiss();
                Toast.makeText(PhotoListActivity.this, "上传失败，请稍后再试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reads the shared list live, so notifyDataSetChanged after a refill is enough to
            // redraw.
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the item id, so ids do not stay stable across reloads.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // Recycled cells are reused, and only the image is bound again.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.new_photo_list_item, viewGroup, false);
            }
            ImageView iv_photo = (ImageView) view.findViewById(R.id.new_iv_photo_list_item);
            // Every cell uses the same display options from ImageUtil.
            loader.displayImage(list.get(position).getPath(), iv_photo, ImageUtil.getOptions());
            return view;
        }
    }
}
