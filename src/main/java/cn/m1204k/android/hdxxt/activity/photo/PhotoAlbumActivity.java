/*
 * Shows a grid of class photo albums, filled first from the "albumlist" cache entry and otherwise
 * from a server request, and lets the user open, delete or create albums. onCreate builds the
 * shared list and adapter, then initView wires listeners and calls getCache. getAlbum reloads the
 * list and rewrites the cache, and deleteAlbum and createAlbum call it again once the server
 * answers resultcode 1. Creating goes through getClassCache or getClassList to pick a class,
 * setAlbum to enter a name, then createAlbum. The dialog field is a shared loading indicator, and
 * isRefresh marks a pull-to-refresh request so getAlbum reports through the refresh layout instead
 * of toasts.
 */
package cn.m1204k.android.hdxxt.activity.photo;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.m1204k.android.hdxxt.R;
import cn.m1204k.android.hdxxt.activity.classs.ClassListModel;
import cn.m1204k.android.hdxxt.activity.login.Model;
import cn.m1204k.android.hdxxt.util.AES;
import cn.m1204k.android.hdxxt.util.DialogUtil;
import cn.m1204k.android.hdxxt.util.HttpUtil;
import cn.m1204k.android.hdxxt.util.ImageUtil;
import cn.m1204k.android.hdxxt.util.SensitiveFilter;
import cn.m1204k.android.hdxxt.util.URLManage;

import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.jingchen.pulltorefresh.PullableGridView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvenor.lazy.cache.CacheLoaderManager;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class PhotoAlbumActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Shared session object supplying the user id, password, class, level, type, name and corp
     * values sent with each request.
     */
    private Model model;
    /**
     * Encrypts the UTF-8 bytes of the user id and password before they go into request parameters.
     */
    private AES aes;
    private ImageLoader loader;
    private CacheLoaderManager cache;

    /**
     * Single data source for the grid: grid positions index straight into this list, so each
     * change to it is followed by notifyDataSetChanged.
     */
    private List<PhotoAlbumModel> list;
    private MyAdapter adapter;
    private PullToRefreshLayout refresh;

    /**
     * Parallel arrays built from the class list: classNames[i] is row i of the class picker and
     * classIds[i] is the id passed to setAlbum when that row is tapped.
     */
    private String[] classIds;
    private String[] classNames;

    /**
     * Loading dialog shared by getAlbum and createAlbum; it is created lazily and the onFinish of
     * every request here closes it if it is showing.
     */
    private Dialog dialog;

    /**
     * True while a pull-to-refresh request is in flight; getAlbum then skips the loading dialog,
     * and its callbacks reset the flag and end the refresh state.
     */
    private boolean isRefresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_album_activity);
        //实例化
        model = Model.getInstance();
        aes = new AES();
        loader = ImageLoader.getInstance();
        cache = CacheLoaderManager.getInstance();

        adapter = new MyAdapter();
        list = new ArrayList<PhotoAlbumModel>();

        // initView attaches the adapter and starts loading data, so both list and adapter must
        // already exist when it runs.
        initView();
    }

    private void initView() {
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        ImageView iv_back = (ImageView) findViewById(R.id.iv_title_back);
        TextView tv_send = (TextView) findViewById(R.id.tv_title_send);

        tv_title.setText("相册列表");
        iv_back.setVisibility(View.VISIBLE);

        // Only a user type of 1 gets the create action; for any other type the title button keeps
        // its layout visibility and has no click listener.
        if (model.getUsertype() == 1) {
            tv_send.setVisibility(View.VISIBLE);
            tv_send.setText("创建");
            tv_send.setOnClickListener(this);
        }

        refresh = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        PullableGridView gv_album = (PullableGridView) findViewById(R.id.gv_photo_album);

        //设置监听
        iv_back.setOnClickListener(this);
        gv_album.setOnItemClickListener(this);
        gv_album.setOnItemLongClickListener(this);

        // Only pull-down refresh is used; loading more is switched off, which is why onLoadMore
        // does nothing.
        refresh.setPullUpEnable(false);
        refresh.setOnPullListener(new MyOnPullListener());

        gv_album.setAdapter(adapter);

        // Cached albums are shown first; the server is only asked when the cache has nothing.
        getCache();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_title_back:
                finish();
                break;

            // Creating an album starts with choosing its class, from cache or from the server.
            case R.id.tv_title_send:
                getClassCache();
                break;
        }
    }

    /**
     * Opens the photo list for the tapped album, passing its id under the extra key "albumid"; the
     * position indexes list directly.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Intent intent = new Intent(this, PhotoListActivity.class);
        intent.putExtra("albumid", list.get(position).getId());
        startActivity(intent);
    }

    /**
     * Asks for confirmation before deleting the pressed album. Returning true consumes the long
     * press so onItemClick does not also fire.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("确定删除该相册？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //删除操作
                deleteAlbum(position);
            }
        }).setNegativeButton("取消", null);

        Dialog dialog = builder.create();
        // The confirmation can only be closed with its buttons or the back key, not by touching
        // outside.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return true;
    }

    /**
     * 从缓存中加载数据
     */
    private void getCache() {
        // Reads the "albumlist" entry written by getAlbum; a null or empty result falls back to
        // the network. On this path the cached albums are shown without a server check until a
        // refresh, creation or deletion reloads them.
        List<PhotoAlbumModel> cache_list = (List<PhotoAlbumModel>) cache.loadSerializable("albumlist");
        if (cache_list != null && cache_list.size() > 0) {
            list.addAll(cache_list);
            adapter.notifyDataSetChanged();
        } else {
            getAlbum();
        }
    }

    /**
     * 获得班级相册列表数据
     */
    private void getAlbum() {
        // The loading dialog is shown only when no dialog object exists yet and the request is not
        // a pull-to-refresh, where the layout shows its own progress.
        if (dialog == null && !isRefresh) {
            dialog = DialogUtil.loadingDialog(this, "");
            dialog.show();
        }

        // The user id and password are sent as AES-encrypted UTF-8 bytes and the other values as
        // they are. If encoding throws, the exception is only printed and the request still goes
        // out with the parameters added so far.
        RequestParams params = new RequestParams();
        try {
            params.put("userid", aes.encrypt(model.getUserid().getBytes("UTF-8")));
            params.put("pwd", aes.encrypt(model.getPassword().getBytes("UTF-8")));
            params.put("classid", model.getClassid());
            params.put("userlevel", model.getUserlevel());
            params.put("usertype", model.getUsertype());
            params.put("corpaccount", model.getCorpid());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        HttpUtil.get(URLManage.getClassAlbumList(), params, new JsonHttpResponseHandler(){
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
                // A failed refresh clears the flag and puts the layout in its FAIL state; a normal
                // load reports the failure with a toast instead.
                if (isRefresh) {
                    isRefresh = false;
                    refresh.refreshFinish(PullToRefreshLayout.FAIL);
                } else {
                    Toast.makeText(PhotoAlbumActivity.this, "请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // The refresh ends as SUCCEED whenever the HTTP call succeeds, even when
                // resultcode is not 1.
                if (isRefresh) {
                    isRefresh = false;
                    refresh.refreshFinish(PullToRefreshLayout.SUCCEED);
                }

                // The list is cleared before resultcode is checked, so a response with any other
                // code leaves the grid empty after the tips toast.
                list.clear();
                if (response.optInt("resultcode") == 1) {
                    JSONArray array = response.optJSONArray("list");
                    if (array != null && array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jo = array.optJSONObject(i);
                            // Null or empty entries are skipped; missing keys become "" through
                            // optString and 0 through optInt.
                            if (jo != null && jo.length() > 0) {
                                PhotoAlbumModel album = new PhotoAlbumModel();
                                album.setAlbumname(jo.optString("albumname"));
                                album.setCdate(jo.optString("cdate"));
                                album.setId(jo.optString("id"));
                                album.setPartname(jo.optString("partname"));
                                album.setPath(jo.optString("path"));
                                album.setPhotocnt(jo.optInt("photocnt"));

                                list.add(album);
                            }
                        }
                    }
                    //存入缓存（空列表也替换旧的缓存）
                    cache.saveSerializable("albumlist", (Serializable) list, -1);
                } else {
                    //请求失败
                    Toast.makeText(PhotoAlbumActivity.this, response.optString("tips"), Toast.LENGTH_SHORT).show();
                }
                // Called on both branches because the list was cleared either way.
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Sends the id of the album at the position captured by the long-press handler, read from the
     * current list. On resultcode 1 it calls getAlbum, which replaces both the list and the
     * "albumlist" cache.
     */
    private void deleteAlbum(int position) {
        RequestParams params = new RequestParams();
        try {
            params.put("userid", aes.encrypt(model.getUserid().getBytes("UTF-8")));
            params.put("pwd", aes.encrypt(model.getPassword().getBytes("UTF-8")));
            params.put("usertype", model.getUsertype());
            params.put("albumid", list.get(position).getId());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        HttpUtil.get(URLManage.delAlbumOfClass(), params, new JsonHttpResponseHandler(){
            @Override
            public void onFinish() {
                super.onFinish();
                // This request shows no dialog of its own; its onFinish only closes the shared one
                // if another request left it showing.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Toast.makeText(PhotoAlbumActivity.this, "请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (response.optInt("resultcode") == 1) {
                    Toast.makeText(PhotoAlbumActivity.this, "相册删除成功", Toast.LENGTH_SHORT).show();
                    //刷新数据
                    getAlbum();
                } else {
                    Toast.makeText(PhotoAlbumActivity.this, response.optString("tips"), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 获得缓存中的班级列表数据
     */
    private void getClassCache() {
        // Reads the "classlist" entry written by getClassList; if it is missing or empty,
        // getClassList fetches the classes and shows the picker itself.
        List<ClassListModel> cache_list = (List<ClassListModel>) cache.loadSerializable("classlist");
        if (cache_list != null && cache_list.size() > 0) {
            // The arrays are allocated only on the first fill, sized to that list; later fills
            // write into the same arrays. For example, a first cache of 3 classes gives arrays of
            // length 3 whose slots 0 to 2 are filled.
            if (classIds == null) {
                classIds = new String[cache_list.size()];
                classNames = new String[cache_list.size()];
            }

            for (int i = 0; i <cache_list.size() ; i++) {
                classIds[i] = cache_list.get(i).getClassid();
                classNames[i] = cache_list.get(i).getClassname();
            }

            // which is the tapped row index, so the row's name and classIds[which] share the same
            // slot.
            AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("选择班级").setItems(classNames, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    setAlbum(classIds[which]);
                }
            });

            Dialog classDialog = builder.create();
            classDialog.show();
        } else {
            //没有缓存数据，需要从网络获取
            getClassList();
        }
    }

    /**
     * 获得班级列表数据
     */
    private void getClassList() {
        // Fetches the classes for the user's corp account, caches them under "classlist" for later
        // use of getClassCache, fills the arrays and then shows the class picker.
        RequestParams params = new RequestParams();
        try {
            params.put("userid", aes.encrypt(model.getUserid().getBytes("UTF-8")));
            params.put("pwd", aes.encrypt(model.getPassword().getBytes("UTF-8")));
            params.put("corpaccount", model.getCorpid());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        HttpUtil.get(URLManage.getClassList(), params, new JsonHttpResponseHandler(){
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Toast.makeText(PhotoAlbumActivity.this, "请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (response.optInt("resultcode") == 1) {
                    List<ClassListModel> cache_list = new ArrayList<ClassListModel>();

                    JSONArray array = response.optJSONArray("list");
                    // The cache and the arrays are only written when the response list has
                    // entries.
                    if (array != null && array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jo = array.optJSONObject(i);
                            if (jo != null && jo.length() > 0) {
                                ClassListModel clm = new ClassListModel();
                                clm.setClassid(jo.optString("classid"));
                                clm.setClassname(jo.optString("classname"));

                                cache_list.add(clm);
                            }
                        }
                        //存入缓存
                        cache.saveSerializable("classlist", (Serializable)cache_list, -1);

                        if (classIds == null) {
                            classIds = new String[cache_list.size()];
                            classNames = new String[cache_list.size()];
                        }

                        for (int i = 0; i < cache_list.size(); i++) {
                            classIds[i] = cache_list.get(i).getClassid();
                            classNames[i] = cache_list.get(i).getClassname();
                        }
                    }
                } else {
                    Toast.makeText(PhotoAlbumActivity.this, response.optString("tips"), Toast.LENGTH_SHORT).show();
                }

                // The picker is built after both branches of the resultcode check, from whatever
                // classNames holds at that point.
                AlertDialog.Builder builder = new AlertDialog.Builder(PhotoAlbumActivity.this).setTitle("选择班级").setItems(classNames, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setAlbum(classIds[which]);
                    }
                });

                Dialog classDialog = builder.create();
                classDialog.show();
            }
        });
    }

    /**
     * 设置相册名称
     */
    private void setAlbum(final String classid) {
        // Shows a dialog for entering the new album's name, bound to the class id chosen in the
        // picker.
        LinearLayout view = (LinearLayout) getLayoutInflater().inflate(R.layout.photo_album_dialog, null);
        final EditText et_dialog = (EditText) view.findViewById(R.id.et_photo_album);

        final AlertDialog myDialog = new AlertDialog.Builder(PhotoAlbumActivity.this)
                .setView(view)
                .setPositiveButton("确定", null)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();

        myDialog.show();
        // AlertDialog only returns its buttons after show(), hence this order. Replacing the
        // positive listener stops the automatic dismiss, so a rejected name keeps the dialog open
        // for correction.
        myDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty or whitespace-only names are rejected; an accepted name is sent without
                // trimming.
                if (et_dialog == null || "".equals(et_dialog.getText().toString().trim())) {
                    Toast.makeText(PhotoAlbumActivity.this, "请输入相册名称", Toast.LENGTH_SHORT).show();
                } else {
                    String name = et_dialog.getText().toString();
                    // Any word returned by the filter blocks creation and is listed in the toast.
                    Set<String> set = SensitiveFilter.getInstance().getSensitiveWord(name, 2);
                    if (set.size() > 0) {
                        Toast.makeText(PhotoAlbumActivity.this, "您输入的内容包含敏感词:" + set + "，请检查后再次发送！", Toast.LENGTH_SHORT).show();
                    } else {
                        //创建相册
                        createAlbum(classid, et_dialog.getText().toString());
                        // createAlbum is asynchronous, so the name dialog closes before the server
                        // answers.
                        myDialog.dismiss();
                    }
                }
            }
        });
    }

    /**
     * 创建相册
     */
    private void createAlbum(String classid, String albumname) {
        // Reuses the shared loading dialog, creating it if needed, and unlike getAlbum always
        // shows it.
        if (dialog == null) {
            dialog = DialogUtil.loadingDialog(this, "");
        }

        if (!dialog.isShowing()) {
            dialog.show();
        }

        // Sends the chosen class id and the entered album name with the encrypted credentials and
        // user name.
        RequestParams params = new RequestParams();
        try {
            params.put("userid", aes.encrypt(model.getUserid().getBytes("UTF-8")));
            params.put("pwd", aes.encrypt(model.getPassword().getBytes("UTF-8")));
            params.put("username", model.getUsername());
            params.put("classid", classid);
            params.put("albumname", albumname);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        HttpUtil.get(URLManage.createAlbumOfClass(), params, new JsonHttpResponseHandler(){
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
                Toast.makeText(PhotoAlbumActivity.this, "请求失败，请稍后再试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // On resultcode 1 the list is reloaded through getAlbum, which also rewrites the
                // "albumlist" cache.
                if (response.optInt("resultcode") == 1) {
                    Toast.makeText(PhotoAlbumActivity.this, "相册创建成功", Toast.LENGTH_SHORT).show();
                    //重新获取相册信息
                    getAlbum();
                } else {
                    Toast.makeText(PhotoAlbumActivity.this, response.optString("tips"), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Adapter that reads list directly; getItemId returns the position, so ids are not stable
     * across reloads.
     */
    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // A view is inflated only when there is no recycled one; the holder kept in its tag
            // saves repeated findViewById calls.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.photo_album_item, viewGroup, false);
                holder = new ViewHolder(view);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // The cover image is loaded from the album's path with the shared display options.
            loader.displayImage(list.get(position).getPath(), holder.iv_album, ImageUtil.getOptions());
            holder.tv_class.setText(list.get(position).getPartname() + "");
            holder.tv_title.setText(list.get(position).getAlbumname() + "");
            holder.tv_data.setText(list.get(position).getCdate() + "");
            // The count gets the 张 suffix, so 12 is shown as "12张".
            holder.tv_num.setText(list.get(position).getPhotocnt() + "张");

            return view;
        }

        /**
         * Holds the child views of one grid item so recycled views reuse the lookups made when
         * they were inflated.
         */
        private class ViewHolder {

            private ImageView iv_album;
            private TextView tv_title;
            private TextView tv_num;
            private TextView tv_class;
            private TextView tv_data;

            ViewHolder(View view) {
                iv_album = (ImageView) view.findViewById(R.id.iv_album_item);
                tv_num = (TextView) view.findViewById(R.id.tv_album_item_num);
                tv_title = (TextView) view.findViewById(R.id.tv_album_item_title);
                tv_class = (TextView) view.findViewById(R.id.tv_album_item_class);
                tv_data = (TextView) view.findViewById(R.id.tv_album_item_data);
            }
        }
    }

    private class MyOnPullListener implements PullToRefreshLayout.OnPullListener{

        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            // The flag is set before the request so getAlbum's callbacks know to end the refresh
            // state.
            isRefresh = true;
            getAlbum();
        }

        /**
         * Left empty because pull-up loading is switched off in initView.
         */
        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

        }
    }
}
