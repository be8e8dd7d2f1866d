/*
 * Shows the user's exam results in a pull-to-refresh list under a title bar whose back button
 * closes the screen. On creation it reads the "scoremsg" cache and queries the server only when
 * that cache is empty, while a pull refresh always queries. The request sends credentials passed
 * through aes.encrypt with smstype 4 to the same endpoint the notification list uses. Each
 * returned record becomes one MsgScoreModel, with its subject-score pairs joined into one line and
 * its time cut to ten characters. Non-empty results replace the cache, and the single popup action
 * copies a row's result text to the clipboard.
 */
package cn.m1204k.android.hdxxt.activity.msgs;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.m1204k.android.hdxxt.R;
import cn.m1204k.android.hdxxt.activity.login.Model;
import cn.m1204k.android.hdxxt.util.AES;
import cn.m1204k.android.hdxxt.util.DialogUtil;
import cn.m1204k.android.hdxxt.util.HttpUtil;
import cn.m1204k.android.hdxxt.util.PopupList;
import cn.m1204k.android.hdxxt.util.URLManage;

import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.jingchen.pulltorefresh.PullableListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalvenor.lazy.cache.CacheLoaderManager;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class MsgScoreActivity extends AppCompatActivity implements PopupList.OnPopupListClickListener {

    private Model model;
    private CacheLoaderManager cache;
    private AES aes;
    private MyAdapter adapter;
    private TextView tv_score;
    private List<MsgScoreModel> list;
    private Dialog dialog;
    private PullToRefreshLayout refresh;
    /**
     * Set by a pull refresh so getScore skips the dialog and its callbacks end the refresh
     * indicator, then clear it.
     */
    private boolean isRefresh;
    private static SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    private ClipboardManager manager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msgs_score_activity);
        model = Model.getInstance();
        cache = CacheLoaderManager.getInstance();
        aes = new AES();
        adapter = new MyAdapter();
        list = new ArrayList<>();
        initView();
    }

    private void initView() {
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        ImageView iv_back = (ImageView) findViewById(R.id.iv_title_back);
        tv_title.setText("成绩");
        iv_back.setVisibility(View.VISIBLE);
        tv_score = (TextView) findViewById(R.id.tv_msgs_score);
        refresh = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        PullableListView lv_score = (PullableListView) findViewById(R.id.lv_msgs_score);
        PopupList popupList = new PopupList();
        // 这里自己new一个List
        List<String> itemList = new ArrayList<>();
        itemList.add("复制");
        popupList.init(this, lv_score, itemList, this);
        popupList.setTextSize(popupList.sp2px(15));
        popupList.setTextPadding(popupList.dp2px(10), popupList.dp2px(5), popupList.dp2px(10), popupList.dp2px(5));
        popupList.setIndicatorView(popupList.getDefaultIndicatorView(popupList.dp2px(16), popupList.dp2px(8), Color.DKGRAY));
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        refresh.setPullUpEnable(false);
        refresh.setOnPullListener(new MyOnPullListener());
        lv_score.setAdapter(adapter);

        // Loading starts only after the adapter is attached, so a cache hit can notify it at once.
        getCache();
    }

    /**
     * 查询缓存
     */
    private void getCache() {
        List<MsgScoreModel> cacheList = (List<MsgScoreModel>) cache.loadSerializable("scoremsg");

        if (cacheList != null && cacheList.size() > 0) {
            // No clear is needed, because getCache runs only from initView while list is still new
            // and empty.
            list.addAll(cacheList);
            adapter.notifyDataSetChanged();
        } else {
            getScore();
        }
    }


    /**
     * 获取成绩
     */
    private void getScore() {
        tv_score.setText("");
        // The dialog is created only while the field is still null and the call is not a pull
        // refresh.
        if (dialog == null && !isRefresh) {
            dialog = DialogUtil.loadingDialog(this, "");
            dialog.show();
        }

        RequestParams params = new RequestParams();
        try {
            // The user id and password go through aes.encrypt on their UTF-8 bytes. Java always
            // supports UTF-8, so the catch is not reached in practice.
            params.put("userid", aes.encrypt(model.getUserid().getBytes("UTF-8")));
            params.put("pwd", aes.encrypt(model.getPassword().getBytes("UTF-8")));
            params.put("usertype", model.getUsertype());
            // smstype 4 picks scores on the shared querySmsInfo endpoint.
            params.put("smstype", "4");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        HttpUtil.get(URLManage.querySmsInfo(), params, new JsonHttpResponseHandler() {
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

                // A failed request leaves list as it was, so earlier rows stay under the error
                // text.
                if (isRefresh) {
                    isRefresh = false;
                    refresh.refreshFinish(PullToRefreshLayout.FAIL);
                }

                tv_score.setText("请求失败，请稍后重试");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                if (isRefresh) {
                    isRefresh = false;
                    refresh.refreshFinish(PullToRefreshLayout.SUCCEED);
                }

                // Cleared before the code check, so a reply other than resultcode 1 empties the
                // list.
                list.clear();

                if (response.optInt("resultcode") == 1) {
                    JSONArray array = response.optJSONArray("list");
                    // Rows are parsed and the cache saved only for a non-empty array. Code 1 with
                    // an empty array shows an empty list, sets no text and keeps the old cache.
                    if (array != null && array.length() > 0) {

                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jo = (JSONObject) array.opt(i);
                            if (jo != null && jo.length() > 0) {
                                MsgScoreModel msg = new MsgScoreModel();
                                // kmname and ksresult are parallel comma-separated lists paired by
                                // index. For example, "A,B,C" with "90,85" gives "A:90 B:85 C:  ",
                                // since a subject with no score gets a space in its place.
                                String[] name = jo.optString("kmname").split(",");
                                String[] score = jo.optString("ksresult").split(",");
                                StringBuilder sb = new StringBuilder();
                                for (int j = 0; j < name.length; j++) {
                                    sb.append(name[j]);
                                    sb.append(":");
                                    if (score.length > j) {
                                        sb.append(score[j]);
                                    } else {
                                        sb.append(" ");
                                    }
                                    sb.append(" ");
                                    // Set on every pass with the growing text, so the last pass
                                    // leaves the full line.
                                    msg.setKsresult(sb.toString());
                                }

                                msg.setKsname(jo.optString("ksname"));
                                String kstime = jo.optString("kstime");
                                // optString returns an empty string for a missing key, so such
                                // rows get a single space as their time.
                                if (kstime == null || kstime.isEmpty()) {
                                    msg.setKstime(" ");
                                } else {
                                    // Keeps the first ten characters, which is the date part when
                                    // the value starts in yyyy-MM-dd form.
                                    if (kstime.length() > 10) {
                                        msg.setKstime(kstime.substring(0, 10));
                                    } else {
                                        msg.setKstime(kstime);
                                    }
                                }

                                list.add(msg);
                            }
                        }
                        // The list object itself is cached and then read back by getCache on the
                        // next start.
                        cache.saveSerializable("scoremsg", (Serializable) list, -1);
                    }
                } else {
                    tv_score.setText("没有成绩");
                }

                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onPopupListClick(View contextView, int contextPosition, int position) {
        if (manager == null)
            manager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // Only the result line is copied, not the exam name or time.
        manager.setPrimaryClip(ClipData.newPlainText("msg", list.get(contextPosition).getKsresult()));
        Toast.makeText(this, "消息已成功复制到剪切板", Toast.LENGTH_SHORT).show();
    }

    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            MsgScoreModel msg = list.get(i);
            ViewHolder holder;
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.msgs_score_item, viewGroup, false);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // Appending "" turns a null field into the text "null" rather than passing null to
            // setText.
            holder.tv_name.setText(msg.getKsname() + "");
            holder.tv_data.setText(msg.getKstime() + "");
            holder.tv_text.setText(msg.getKsresult() + "");
            return view;
        }

        private class ViewHolder {

            private TextView tv_name;
            private TextView tv_data;
            private TextView tv_text;

            ViewHolder(View view) {
                tv_name = (TextView) view.findViewById(R.id.tv_msg_score_item_name);
                tv_data = (TextView) view.findViewById(R.id.tv_msg_score_item_data);
                tv_text = (TextView) view.findViewById(R.id.tv_msg_score_item_text);

            }

        }
    }

    private class MyOnPullListener implements PullToRefreshLayout.OnPullListener {

        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            // A refresh always asks the server and skips the cache.
            isRefresh = true;
            getScore();
        }

        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

        }
    }
}
