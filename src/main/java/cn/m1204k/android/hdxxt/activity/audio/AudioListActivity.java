/*
 * Shows a pull-to-refresh list of audio items for one class, read from the cache or fetched from
 * the server, and opens playback, recording and class switching from it. On create, getClassCache
 * picks the source: user type 1 gets a class dropdown filled from the cached "classlist" or from
 * getClassList, while other users use the model's own class id and the dropdown is hidden.
 * getAudio loads the items for the current classid into the shared list, caches them and refreshes
 * MyAdapter. Picking a class in the dropdown sets index and classid and calls getAudio again. The
 * isRefresh flag ties a pull gesture to whichever request finishes it, so that request ends the
 * refresh instead of showing a toast.
 */
package cn.m1204k.android.hdxxt.activity.audio;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.m1204k.android.hdxxt.R;
import cn.m1204k.android.hdxxt.activity.classs.ClassListModel;
import cn.m1204k.android.hdxxt.activity.login.Model;
import cn.m1204k.android.hdxxt.util.AES;
import cn.m1204k.android.hdxxt.util.DialogUtil;
import cn.m1204k.android.hdxxt.util.HttpUtil;
import cn.m1204k.android.hdxxt.util.URLManage;

import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.jingchen.pulltorefresh.PullableListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lqr.dropdownLayout.LQRDropdownLayout;
import com.dalvenor.lazy.cache.CacheLoaderManager;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * AudioListActivityPermissionsDispatcher runs the RECORD_AUDIO flow and calls toIntent, showWhy,
 * whyAgain and notAsk directly, so those methods stay package-visible.
 */
@RuntimePermissions
public class AudioListActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private PullToRefreshLayout refresh;
    private PullableListView lv_audio;
    private LQRDropdownLayout lqr_audio;
    /**
     * Layout params of the refresh view, fetched only when the dropdown is hidden so the top
     * margin can be cleared.
     */
    private FrameLayout.LayoutParams params;

    private Model model;
    private AES aes;
    private CacheLoaderManager cache;
    /**
     * Items shown by MyAdapter and passed whole to the player. A successful getAudio replaces the
     * contents, and a cache load appends to them.
     */
    private List<AudioListModel> list;
    /**
     * Kept in the same order as the dropdown entries, so a dropdown position is used directly as
     * an index here.
     */
    private List<ClassListModel> classList;
    /**
     * Holds at most one map (class name to class id), which is the dropdown's single column of
     * data.
     */
    private List<Map<String,String>> mapList;
    private MyAdapter adapter;
    /**
     * Loading dialog, built on the first getAudio call that is not a pull refresh and kept
     * afterwards.
     */
    private Dialog dialog;
    /**
     * Class whose audio is requested, used both as a request parameter and in the "audiolist"
     * cache key.
     */
    private String classid;
    /**
     * True from the start of a pull until the request that ends it calls refreshFinish.
     */
    private boolean isRefresh;
    /**
     * Dropdown position currently selected. It starts at 0 and is kept across refreshes.
     */
    private int index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list_activity);

        // Shared login data: user id, password, user type, corp id and class id all come from
        // here.
        model = Model.getInstance();
        aes = new AES();
        cache = CacheLoaderManager.getInstance();
        // MyAdapter reads the outer list field on every call, so it can be built before list is
        // assigned, because setAdapter only runs later in initView.
        adapter = new MyAdapter();
        list = new ArrayList<>();
        classList = new ArrayList<>();
        mapList = new ArrayList<>();

        // Must run after the lists exist, because it ends by filling them through getClassCache.
        initView();
    }

    private void initView(){
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        ImageView iv_back = (ImageView) findViewById(R.id.iv_title_back);
        ImageView iv_send = (ImageView) findViewById(R.id.iv_title_send);

        tv_title.setText("声音");
        iv_back.setVisibility(View.VISIBLE);
        iv_send.setVisibility(View.VISIBLE);

        refresh = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        lv_audio = (PullableListView) findViewById(R.id.lv_audio_list);
        lqr_audio = (LQRDropdownLayout) findViewById(R.id.lqr_audio_list);

        // Only pull-down refresh is used. onLoadMore does nothing.
        refresh.setPullUpEnable(false);

        refresh.setOnPullListener(new MyOnPullListener());

        iv_back.setOnClickListener(this);
        iv_send.setOnClickListener(this);

        lv_audio.setOnItemClickListener(this);
        lv_audio.setAdapter(adapter);

        // Data loading starts last, once the adapter and listeners are attached.
        getClassCache();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_title_back:
                finish();
                break;
            case R.id.iv_title_send:
                // Goes through the dispatcher, which reaches toIntent only after RECORD_AUDIO is
                // granted.
                AudioListActivityPermissionsDispatcher.toIntentWithCheck(this);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this,AudioPlayActivity.class);
        // list is an ArrayList, so the cast holds. The player receives the whole list plus the
        // tapped position.
        intent.putExtra("list", (Serializable) list);
        intent.putExtra("index",position);
        startActivity(intent);
    }

    @NeedsPermission(Manifest.permission.RECORD_AUDIO)
    void toIntent(){
        Intent intent = new Intent(this,AudioUpdateActivity.class);
        intent.putExtra("classid",classid);
        startActivity(intent);
    }

    @OnShowRationale(Manifest.permission.RECORD_AUDIO)
    void showWhy(final PermissionRequest request){
        // There is no negative button. Dismissing the dialog another way neither proceeds nor
        // cancels the request.
        new AlertDialog.Builder(this)
                .setMessage("上传声音需要您允许以下权限")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.proceed();
                    }
                })
                .show();
    }

    @OnPermissionDenied(Manifest.permission.RECORD_AUDIO)
    void whyAgain(){
        Toast.makeText(this,"你拒绝了权限申请，无法开启声音录制",Toast.LENGTH_SHORT).show();
    }

    @OnNeverAskAgain(Manifest.permission.RECORD_AUDIO)
    void notAsk(){
        Toast.makeText(this,"不再允许询问该权限，无法开启声音录制",Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The dispatcher acts only on its own request code and ignores others.
        AudioListActivityPermissionsDispatcher.onRequestPermissionsResult(this,requestCode,grantResults);
    }

    /**
     * For example, a type 1 user with two cached classes gets the first class (index 0), the
     * dropdown is built, and that class's cached audio is shown. getAudio runs only if the audio
     * cache is empty. With no cached classes, getClassList sets classid and fetches audio itself.
     */
    private void getClassCache(){
        if (model.getUsertype() == 1){
            List<ClassListModel> classCache = (List<ClassListModel>) cache.loadSerializable("classlist");
            if (classCache != null && classCache.size() > 0) {
                classList.clear();
                classList.addAll(classCache);
                // index is still 0 here, because this runs only from onCreate.
                classid = classList.get(index).getClassid();
                setDropdown();

                List<AudioListModel> audioCache = (List<AudioListModel>) cache.loadSerializable("audiolist" + classid);
                if (audioCache != null && audioCache.size() > 0) {
                    // list is empty at this point, so appending gives just the cached items.
                    list.addAll(audioCache);
                    adapter.notifyDataSetChanged();
                } else {
                    getAudio();
                }
            } else {
                getClassList();
            }
        } else {
            // Zero columns hides the dropdown, and clearing the top margin lets the list take its
            // space.
            lqr_audio.setCols(0);
            params = (FrameLayout.LayoutParams) refresh.getLayoutParams();
            params.topMargin = 0;
            refresh.setLayoutParams(params);

            classid = model.getClassid();
            List<AudioListModel> audioCache = (List<AudioListModel>) cache.loadSerializable("audiolist" + classid);
            if (audioCache != null && audioCache.size() > 0) {
                list.addAll(audioCache);
                adapter.notifyDataSetChanged();
            } else {
                getAudio();
            }
        }
    }

    /*
    获取班级列表
     */
    private void getClassList() {
        RequestParams params = new RequestParams();
        try {
            // User id and password are passed through aes.encrypt as UTF-8 bytes. The corp account
            // is sent as is.
            params.put("userid", aes.encrypt(model.getUserid().getBytes("UTF-8")));
            params.put("pwd", aes.encrypt(model.getPassword().getBytes("UTF-8")));
            params.put("corpaccount", model.getCorpid());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        HttpUtil.get(URLManage.getClassList(), params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // A failure during a pull ends the refresh as FAIL. Otherwise only a toast is
                // shown.
                if (isRefresh) {
                    isRefresh = false;
                    refresh.refreshFinish(PullToRefreshLayout.FAIL);
                } else {
                    Toast.makeText(AudioListActivity.this, "请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // Cleared before the result code is checked, so an error reply also leaves no
                // classes and falls to the last branch below.
                classList.clear();
                if (response.optInt("resultcode") == 1) {
                    JSONArray array = response.optJSONArray("list");
                    if (array != null && array.length()>0){
                        for (int i = 0; i < array.length();i++){
                            JSONObject jo = array.optJSONObject(i);
                            // Null or empty entries are skipped, so positions in classList follow
                            // only the valid entries.
                            if (jo != null && jo.length()>0){
                                ClassListModel clm = new ClassListModel();
                                clm.setClassid(jo.optString("classid"));
                                clm.setClassname(jo.optString("classname"));
                                classList.add(clm);
                            }
                        }

                        // The dropdown and the cached "classlist" are updated only when the reply
                        // holds a non-empty array. An empty reply never overwrites the cache.
                        setDropdown();
                        cache.saveSerializable("classlist", (Serializable) classList, -1L);
                    }
                } else {
                    Toast.makeText(AudioListActivity.this, response.optString("tips"), Toast.LENGTH_SHORT).show();
                }

                // If the list shrank below the selected index, the code falls back to the first
                // class. With no classes at all, classid keeps its old value, audio is not
                // fetched, and a pull refresh empties the dropdown and ends here.
                if (classList.size() > index){
                    // isRefresh is still true here, so the getAudio callback is what ends a pull
                    // refresh.
                    classid = classList.get(index).getClassid();
                    getAudio();
                } else if (classList.size() > 0){
                    classid = classList.get(0).getClassid();
                    getAudio();
                } else if (isRefresh) {
                    setDropdown();
                    isRefresh = false;
                    // An empty class list still counts as SUCCEED when resultcode is 1.
                    refresh.refreshFinish(response.optInt("resultcode") == 1 ? PullToRefreshLayout.SUCCEED : PullToRefreshLayout.FAIL);
                }
            }
        });
    }

    /*
    获取声音列表
     */
    private void getAudio(){
        // Checks dialog for null, so the dialog is built and shown on the first non-refresh call
        // only. During a pull, the refresh header shows progress instead.
        if (dialog == null && !isRefresh) {
            dialog = DialogUtil.loadingDialog(this, "");
            dialog.show();
        }
        RequestParams params = new RequestParams();
        try {
            // Credentials are encrypted as in getClassList. usertype and classid choose which
            // class's media the reply lists.
            params.put("userid", aes.encrypt(model.getUserid().getBytes("UTF-8")));
            params.put("pwd", aes.encrypt(model.getPassword().getBytes("UTF-8")));
            params.put("usertype", model.getUsertype());
            params.put("classid", classid);
            params.put("mediatype","0");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        HttpUtil.get(URLManage.getMediaList(), params, new JsonHttpResponseHandler() {
            @Override
            public void onFinish() {
                // onFinish follows both success and failure, so the dialog closes in either case.
                super.onFinish();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                if (isRefresh) {
                    isRefresh = false;
                    refresh.refreshFinish(PullToRefreshLayout.FAIL);
                } else {
                    Toast.makeText(AudioListActivity.this, "请求失败，请稍后再试", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // Any HTTP success ends the pull as SUCCEED, even when resultcode is not 1.
                if (isRefresh) {
                    isRefresh = false;
                    refresh.refreshFinish(PullToRefreshLayout.SUCCEED);
                }
                // Cleared before the result check, so an error reply empties the shown list while
                // the cache keeps its old entries.
                list.clear();
                if (response.optInt("resultcode") == 1) {
                    JSONArray array = response.optJSONArray("list");
                    if (array != null && array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jo = array.optJSONObject(i);
                            AudioListModel audio = new AudioListModel();
                            // audiofile and coverpath are passed through aes.decrypt. The other
                            // fields are stored as received.
                            audio.setAudiofile(aes.decrypt(jo.optString("audiofile")));
                            audio.setAudiolength(jo.optInt("audiolength"));
                            audio.setCdate(jo.optString("cdate"));
                            audio.setId(jo.optString("id"));
                            audio.setCoverpath(aes.decrypt(jo.optString("coverpath")));
                            audio.setMedianame(jo.optString("medianame"));
                            audio.setPrizenum(jo.optInt("prizenum"));
                            audio.setSendid(jo.optString("sendid"));
                            audio.setSendname(jo.optString("sendname"));

                            // Each item starts with empty like lists so the prize records below
                            // can be appended.
                            audio.prizeuserid = new ArrayList<>();
                            audio.prizeusername = new ArrayList<>();

                            list.add(audio);
                        }
                    }
                    // Each prize record is matched to items by recordid equal to the item id. For
                    // example, a record with recordid "7" adds its user to every item whose id is
                    // "7". Records that match no item are dropped.
                    JSONArray prizeArray = response.optJSONArray("prizelist");
                    if (prizeArray != null && prizeArray.length()>0){
                        for (int i=0;i<prizeArray.length();i++){
                            JSONObject jo = prizeArray.optJSONObject(i);
                            if (jo != null && jo.length() > 0){
                                for (int j=0;j<list.size();j++){
                                    if (jo.optString("recordid").equals(list.get(j).getId())){
                                        list.get(j).prizeuserid.add(jo.optString("prizeuserid"));
                                        list.get(j).prizeusername.add(jo.optString("prizeusername"));
                                    }
                                }
                            }
                        }
                    }
                    // The audio list is cached under "audiolist" plus its class id, the key
                    // getClassCache reads for the class it selects.
                    cache.saveSerializable("audiolist" + classid, (Serializable) list, -1L);
                } else {
                    Toast.makeText(AudioListActivity.this, response.optString("tips"), Toast.LENGTH_SHORT).show();
                }
                // Runs on every successful reply, including error codes that left the list empty.
                adapter.notifyDataSetChanged();
            }
        });
    }

    /*
    设置班级栏下拉列表
     */
    private void setDropdown(){
        // LinkedHashMap keeps classList order, so dropdown positions line up with classList
        // indices. Two classes with the same name share one key, keeping the later class id.
        Map<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i < classList.size(); i++){
            map.put(classList.get(i).getClassname(), classList.get(i).getClassid());
        }
        // The first call initialises the dropdown and its listener. Later calls swap the single
        // map and redraw.
        if (mapList.size() > 0){
            mapList.clear();
            mapList.add(map);
            lqr_audio.notifyDataSetChanged();
        } else {
            mapList.add(map);
            lqr_audio.init(null,mapList);
            lqr_audio.setOnDropdownListListener(new LQRDropdownLayout.OnDropdownListListener() {
                @Override
                public void onDropdownListOpen() {

                }

                @Override
                public void onDropdownListClosed() {

                }

                @Override
                public void OnDropdownListSelected(int pos, int position, String keySelect, String valueSelect) {
                    // position is used as the index into classList. pos is not read.
                    index = position;
                    classid = classList.get(index).getClassid();
                    getAudio();
                }
            });
        }
    }

    /*
    下拉刷新监听
     */
    private class MyOnPullListener implements PullToRefreshLayout.OnPullListener {

        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            // Set before the requests start so their callbacks end the pull instead of showing
            // toasts.
            isRefresh = true;
            // Type 1 users re-fetch classes first, and getClassList then calls getAudio for the
            // selected class.
            if (model.getUsertype() == 1) {
                getClassList();
            } else {
                getAudio();
            }
        }

        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

        }
    }

    /*
    声音列表适配器
     */
    private class MyAdapter extends BaseAdapter{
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
        public View getView(int position, View convertView, ViewGroup parent) {
            AudioListModel audio = list.get(position);
            ViewHolder holder;
            // Inflated rows are reused, with their ViewHolder stored as the tag so the lookups run
            // once per row.
            if (convertView == null){
                convertView = getLayoutInflater().inflate(R.layout.audio_list_item,parent,false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Appending "" turns a null into the text "null" and makes the int like count text,
            // rather than a resource id for setText.
            holder.tv_name.setText(audio.getSendname() + "");
            holder.tv_data.setText(audio.getCdate() + "");
            holder.tv_text.setText(audio.getMedianame() + "");
            holder.tv_zan.setText(audio.getPrizenum() + "");
            return convertView;
        }

        private class ViewHolder{
            private TextView tv_name;
            private TextView tv_text;
            private TextView tv_data;
            private TextView tv_zan;

            ViewHolder(View view){
                tv_name = (TextView) view.findViewById(R.id.tv_audio_item_name);
                tv_text = (TextView) view.findViewById(R.id.tv_audio_item_text);
                tv_data = (TextView) view.findViewById(R.id.tv_audio_item_data);
                tv_zan = (TextView) view.findViewById(R.id.tv_audio_item_zan);
            }
        }
    }

}
