/*
 * Shows a grid of videos for one class, reading cached lists first and fetching from the server
 * when the cache is empty or on pull refresh. When the model's usertype is 1, a class list
 * (cached, or fetched by getClassList) fills a dropdown through setDropdown, and picking an entry
 * sets index and classid and calls getVideo; otherwise the dropdown is hidden and the model's own
 * class id is used. getVideo sends encrypted credentials, builds AudioListModel items with
 * decrypted file and cover paths, attaches prize users to them, caches the list and refreshes the
 * adapter. The isRefresh flag is shared across these callbacks: it suppresses the loading dialog
 * and sends failures to the pull-refresh layout instead of a toast. Tapping a cover opens
 * VideoInfoActivity with the chosen item.
 */
package cn.m1204k.android.hdxxt.activity.video;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.m1204k.android.hdxxt.R;
import cn.m1204k.android.hdxxt.activity.audio.AudioListModel;
import cn.m1204k.android.hdxxt.activity.classs.ClassListModel;
import cn.m1204k.android.hdxxt.activity.login.Model;
import cn.m1204k.android.hdxxt.util.AES;
import cn.m1204k.android.hdxxt.util.DialogUtil;
import cn.m1204k.android.hdxxt.util.HttpUtil;
import cn.m1204k.android.hdxxt.util.ImageUtil;
import cn.m1204k.android.hdxxt.util.URLManage;

import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.jingchen.pulltorefresh.PullableGridView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lqr.dropdownLayout.LQRDropdownLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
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

public class VideoListActivity extends AppCompatActivity implements View.OnClickListener {
    private CacheLoaderManager cache;
    private PullToRefreshLayout refresh;
    /**
     * Set by a pull refresh and cleared by whichever request callback ends it; while true,
     * getVideo shows no loading dialog and failures finish the refresh with FAIL instead of
     * showing a toast.
     */
    private boolean isRefresh;
    private LQRDropdownLayout lqr_list;
    private ImageLoader loader;
    private Model model;
    /**
     * Loading dialog created by getVideo and dismissed in its onFinish; it is only created while
     * this field is still null and no refresh is running.
     */
    private Dialog dialog;
    private AES aes;
    private String classid;
    /**
     * Classes in server or cache order; position i here is read as the class behind item i of the
     * dropdown group built from it.
     */
    private List<ClassListModel> classList;
    /**
     * Holds the single dropdown group passed to lqr_list; setDropdown replaces its contents in
     * place, so the layout keeps the same list object.
     */
    private List<Map<String, String>> mapList;
    /**
     * Position of the selected class in classList, 0 until the dropdown reports a selection.
     */
    private int index;
    /**
     * Backs the adapter and is cached under "videolist" plus the class id. Videos are held as
     * AudioListModel items.
     */
    private List<AudioListModel> list;
    private MyAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_list_activity);
        model = Model.getInstance();
        aes = new AES();
        loader = ImageLoader.getInstance();
        cache = CacheLoaderManager.getInstance();
        adapter = new MyAdapter();
        classList = new ArrayList<>();
        mapList = new ArrayList<>();
        list = new ArrayList<>();
        // initView wires the views and starts loading at once, so every field set above must exist
        // before this call.
        initView();
    }

    private void initView() {
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        ImageView iv_back = (ImageView) findViewById(R.id.iv_title_back);
        ImageView iv_send = (ImageView) findViewById(R.id.iv_title_send);
        // Both title icons are made visible, but onClick only handles the back icon.
        tv_title.setText("视频列表");
        iv_back.setVisibility(View.VISIBLE);
        iv_send.setVisibility(View.VISIBLE);
        lqr_list = (LQRDropdownLayout) findViewById(R.id.lqr_video_list);
        refresh = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        PullableGridView gv_list = (PullableGridView) findViewById(R.id.gv_video_list);
        // Only pull-down refresh is used, which is why MyOnPullListener.onLoadMore is empty.
        refresh.setPullUpEnable(false);
        refresh.setOnPullListener(new MyOnPullListener());
        gv_list.setAdapter(adapter);
        iv_back.setOnClickListener(this);
        iv_send.setOnClickListener(this);
        getClassCache();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_back:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    private void getClassCache() {
        // usertype 1 gets a class picker; any other value is tied to the single class id held in
        // the model.
        if (model.getUsertype() == 1) {
            // Unchecked cast of whatever getClassList saved under the key classlist; null or empty
            // falls through to a server request.
            List<ClassListModel> classCache = (List<ClassListModel>) cache.loadSerializable("classlist");
            if (classCache != null && classCache.size() > 0) {
                classList.clear();
                classList.addAll(classCache);
                // On first load index is 0, so the first cached class is shown.
                classid = classList.get(index).getClassid();
                setDropdown();
                // Each class's list is cached under "videolist" plus its class id.
                List<AudioListModel> videolist = (List<AudioListModel>) cache.loadSerializable("videolist" + classid);
                if (videolist != null && videolist.size() > 0) {
                    list.addAll(videolist);
                    adapter.notifyDataSetChanged();
                } else {
                    getVideo();
                }
            } else {
                // With no cached classes the list is fetched, and its success handler goes on to
                // request videos.
                getClassList();
            }
        } else {
            // Hides the dropdown and removes the top margin the refresh layout keeps for it, so
            // the grid starts at the top.
            lqr_list.setCols(0);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) refresh.getLayoutParams();
            params.topMargin = 0;
            refresh.setLayoutParams(params);
            classid = model.getClassid();
            List<AudioListModel> videolist = (List<AudioListModel>) cache.loadSerializable("videolist" + classid);
            if (videolist != null && videolist.size() > 0) {
                list.addAll(videolist);
                adapter.notifyDataSetChanged();
            } else {
                getVideo();
            }
        }
    }

    private void getClassList() {
        RequestParams params = new RequestParams();
        try {
            // Credentials go out AES-encrypted from their UTF-8 bytes, while the corp account is
            // sent as is. If encoding fails the exception is only printed and the request is still
            // sent with whatever params were set.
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
                if (isRefresh) {
                    isRefresh = false;
                    refresh.refreshFinish(PullToRefreshLayout.FAIL);
                } else {
                    Toast.makeText(VideoListActivity.this, "请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // The list is cleared before the result code is checked, so a rejected request
                // also leaves classList empty.
                classList.clear();
                if (response.optInt("resultcode") == 1) {
                    JSONArray array = response.optJSONArray("list");
                    if (array != null && array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jo = array.optJSONObject(i);
                            if (jo != null && jo.length() > 0) {
                                ClassListModel clm = new ClassListModel();
                                clm.setClassid(jo.optString("classid"));
                                clm.setClassname(jo.optString("classname"));
                                classList.add(clm);
                            }
                        }
                        // Dropdown and cache are only updated when the server returns at least one
                        // entry; an empty array leaves both as they were.
                        setDropdown();
                        cache.saveSerializable("classlist", (Serializable) classList, -1);
                    }
                } else {
                    Toast.makeText(VideoListActivity.this, response.optString("tips"), Toast.LENGTH_SHORT).show();
                }
                // If a shorter new list no longer reaches the stored index, the first class is
                // used. With no classes, no video request is made and a pull refresh
                // empties the dropdown and ends here.
                if (classList.size() > index) {
                    classid = classList.get(index).getClassid();
                    getVideo();
                } else {
                    if (classList.size() > 0) {
                        classid = classList.get(0).getClassid();
                        getVideo();
                    } else if (isRefresh) {
                        setDropdown();
                        isRefresh = false;
                        // Reports SUCCEED when the server accepted the request but returned no
                        // classes, and FAIL when it rejected it.
                        refresh.refreshFinish(response.optInt("resultcode") == 1 ? PullToRefreshLayout.SUCCEED : PullToRefreshLayout.FAIL);
                    }
                }
            }
        });
    }

    private void getVideo() {
        if (dialog == null && !isRefresh) {
            dialog = DialogUtil.loadingDialog(this, "");
            dialog.show();
        }
        RequestParams params = new RequestParams();
        try {
            params.put("userid", aes.encrypt(model.getUserid().getBytes("UTF-8")));
            params.put("pwd", aes.encrypt(model.getPassword().getBytes("UTF-8")));
            params.put("usertype", model.getUsertype());
            // classid is whichever class was last chosen by getClassCache, getClassList or the
            // dropdown listener.
            params.put("classid", classid);
            params.put("mediatype", "1");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HttpUtil.get(URLManage.getMediaList(), params, new JsonHttpResponseHandler() {
            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish runs after either onSuccess or onFailure, so the dialog is closed on
                // both paths.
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
                    Toast.makeText(VideoListActivity.this, "请求失败，请稍后再试", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // A refresh is marked SUCCEED whenever a JSON body arrives, even if resultcode is
                // not 1.
                if (isRefresh) {
                    isRefresh = false;
                    refresh.refreshFinish(PullToRefreshLayout.SUCCEED);
                }
                // Cleared before the result check, so a rejected request empties the grid, while
                // the cached copy for this class is left as it was.
                list.clear();
                if(response.optInt("resultcode") == 1) {
                    JSONArray array = response.optJSONArray("list");
                    if (array != null && array.length() > 0) {
                        for(int i = 0; i < array.length(); i++) {
                            JSONObject jo = array.optJSONObject(i);
                            AudioListModel audio = new AudioListModel();
                            // File and cover paths arrive encrypted and are decrypted here; every
                            // other field is read as plain text or int.
                            audio.setAudiofile(aes.decrypt(jo.optString("audiofile")));
                            audio.setAudiolength(jo.optInt("audiolength"));
                            audio.setCdate(jo.optString("cdate"));
                            audio.setId(jo.optString("id"));
                            audio.setCoverpath(aes.decrypt(jo.optString("coverpath")));
                            audio.setMedianame(jo.optString("medianame"));
                            audio.setPrizenum(jo.optInt("prizenum"));
                            audio.setSendid(jo.optString("sendid"));
                            audio.setSendname(jo.optString("sendname"));
                            // Each item gets its own empty lists so the prize loop below can
                            // append to them.
                            audio.prizeuserid = new ArrayList<>();
                            audio.prizeusername = new ArrayList<>();
                            list.add(audio);
                        }
                    }
                    // prizelist is flat: each entry names a recordid, and its user id and name are
                    // appended to every item whose id equals it. For example, two entries with
                    // recordid 7 give the item with id 7 two prize users, and a recordid with no
                    // match is dropped.
                    JSONArray prizeArray = response.optJSONArray("prizelist");
                    if (prizeArray != null && prizeArray.length() > 0) {
                        for(int i = 0; i < prizeArray.length(); i++) {
                            JSONObject jo = prizeArray.optJSONObject(i);
                            if (jo != null && jo.length() > 0) {
                                for(int j = 0; j < list.size(); j++) {
                                    if (jo.optString("recordid").equals(list.get(j).getId())) {
                                        list.get(j).prizeuserid.add(jo.optString("prizeuserid"));
                                        list.get(j).prizeusername.add(jo.optString("prizeusername"));
                                    }
                                }
                            }
                        }
                    }
                    // Saved only on resultcode 1, under the same key getClassCache reads for this
                    // class.
                    cache.saveSerializable("videolist" + classid, (Serializable) list, -1);
                } else {
                    Toast.makeText(VideoListActivity.this, response.optString("tips"), Toast.LENGTH_SHORT).show();
                }
                // Runs on every success so the grid shows the new, possibly empty, list.
                adapter.notifyDataSetChanged();
            }
        });
    }
    
    private void setDropdown() {
        // One dropdown group that maps class name to class id, in classList order. Names are map
        // keys, so two classes with the same name keep only the later id.
        Map<String, String> map = new LinkedHashMap<>();
        for(int i = 0; i < classList.size(); i++) {
            map.put(classList.get(i).getClassname(), classList.get(i).getClassid());
        }
        // After the first call the single group is swapped and the layout told to redraw; the
        // selection listener is registered only once, on the first call.
        if (mapList.size() > 0) {
            mapList.clear();
            mapList.add(map);
            lqr_list.notifyDataSetChanged();
        } else {
            mapList.add(map);
            lqr_list.init(null, mapList);
            lqr_list.setOnDropdownListListener(new LQRDropdownLayout.OnDropdownListListener() {
                @Override
                public void OnDropdownListSelected(int group, int index, String groupText, String itemText) {
                    // The picked item index is used directly as a classList position, then the
                    // videos for that class are fetched.
                    VideoListActivity.this.index = index;
                    classid = classList.get(VideoListActivity.this.index).getClassid();
                    getVideo();
                }

                @Override
                public void onDropdownListOpen() {
                }

                @Override
                public void onDropdownListClosed() {

                }
            });
        }
    }

    /**
     * Adapts list to the grid and also serves as the click listener for every cover image.
     */
    private class MyAdapter extends BaseAdapter implements View.OnClickListener {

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
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder;
            // Rows are inflated once and recycled; the holder kept in the tag saves repeating the
            // view lookups.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.video_list_item, parent, false);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // Concatenating with an empty string turns a null name into the text null.
            holder.tv_name.setText(list.get(position).getSendname() + "");
            holder.tv_text.setText(list.get(position).getMedianame() + "");
            loader.displayImage(list.get(position).getCoverpath(), holder.iv_video, ImageUtil.getOptions());
            // The tag is rewritten on every bind, so a recycled image always points at the row it
            // now shows.
            holder.iv_video.setTag(position);
            holder.iv_video.setOnClickListener(this);
            return view;
        }

        @Override
        public void onClick(View v) {
            // Reads the position set in getView and passes that list item to VideoInfoActivity
            // under the extra key model.
            int position = (Integer) v.getTag();
            Intent intent = new Intent(VideoListActivity.this, VideoInfoActivity.class);
            intent.putExtra("model", list.get(position));
            startActivity(intent);
        }

        private class ViewHolder {
            private TextView tv_name;
            private TextView tv_text;
            private ImageView iv_video;
            ViewHolder(View rootView) {
                this.tv_name = (TextView) rootView.findViewById(R.id.tv_video_item_name);
                this.tv_text = (TextView) rootView.findViewById(R.id.tv_video_item_text);
                this.iv_video = (ImageView) rootView.findViewById(R.id.iv_video_item);
            }
        }
    }

    private class MyOnPullListener implements PullToRefreshLayout.OnPullListener {

        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            // Set before the request so its callbacks treat it as a refresh; usertype 1 reloads
            // the classes first, and that handler then loads videos.
            isRefresh = true;
            if (model.getUsertype() == 1) {
                getClassList();
            } else {
                getVideo();
            }
        }

        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

        }
    }
}
