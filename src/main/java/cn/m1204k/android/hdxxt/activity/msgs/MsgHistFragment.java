/*
 * Shows the user's sent-message history in a pull-to-refresh list, with a popup whose one action
 * copies a message's text to the clipboard. initView wires the popup and the pull listener, then
 * calls getCache, which shows the list cached under key histmsg or fetches from the server when
 * that list is missing or empty. getMsg posts encrypted credentials, rebuilds the shared list from
 * the JSON reply and saves it back to the cache. The adapter and the copy action both read that
 * same list by position. The isRefresh flag ties a pull gesture to getMsg so that the reply closes
 * the pull header.
 */
package cn.m1204k.android.hdxxt.activity.msgs;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class MsgHistFragment extends Fragment implements PopupList.OnPopupListClickListener {

    private AES aes;
    private Model model;

    private CacheLoaderManager cache;

    private TextView tv_hist;

    private Dialog dialog;
    private MyAdapter adapter;
    /**
     * Backing list shared by the adapter and the copy action; it is filled from the cache or
     * cleared and refilled in place by each successful reply.
     */
    private List<MsgModel> list;

    private PullToRefreshLayout refresh;

    private ClipboardManager manager;

    /**
     * True from a pull gesture until its reply arrives; it keeps getMsg from showing the dialog
     * and makes the callbacks call refreshFinish.
     */
    private boolean isRefresh;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.msgs_hist_fragment, container, false);

        model = Model.getInstance();
        aes = new AES();
        cache = CacheLoaderManager.getInstance();
        adapter = new MyAdapter();
        list = new ArrayList<>();

        this.initView(view);
        return view;
    }

    private void initView(View view) {
        tv_hist = (TextView) view.findViewById(R.id.tv_msgs_hist);
        refresh = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
        PullableListView lv_hist = (PullableListView) view.findViewById(R.id.lv_msgs_hist);

        PopupList popupList = new PopupList();

        List<String> itemList = new ArrayList<>();
        // The popup has a single entry, so onPopupListClick ignores which item was picked and
        // always copies.
        itemList.add("复制");

        popupList.init(this.getActivity(), lv_hist, itemList, this);
        popupList.setTextSize(popupList.sp2px(15f));
        popupList.setTextPadding(popupList.dp2px(10f), popupList.dp2px(5f), popupList.dp2px(10f), popupList.dp2px(5f));
        popupList.setIndicatorView(popupList.getDefaultIndicatorView(popupList.dp2px(16f), popupList.dp2px(8f), Color.DKGRAY));

        // Pull-up is disabled, which is why onLoadMore is empty.
        refresh.setPullUpEnable(false);
        refresh.setOnPullListener(new MyOnPullListener());
        lv_hist.setAdapter(adapter);

        this.getCache();
    }

    private void getCache() {
        // Unchecked cast of whatever is stored under histmsg, the same key getMsg saves to. A null
        // or empty cached list falls through to a network fetch, so a saved empty list triggers a
        // fetch every time the view is built.
        List<MsgModel> cacheList = (List<MsgModel>) cache.loadSerializable("histmsg");
        if (cacheList != null && cacheList.size() > 0) {
            list.addAll(cacheList);
            adapter.notifyDataSetChanged();
        } else {
            this.getMsg();
        }
    }

    private void getMsg() {

        tv_hist.setText("");

        // The dialog is created and shown only when none exists yet and this is not a pull
        // refresh; once it exists this method does not show it again.
        if (dialog == null && !isRefresh) {
            dialog = DialogUtil.loadingDialog(this.getActivity(), "");
            dialog.show();
        }

        RequestParams params = new RequestParams();

        try
        {
            params.put("userid", aes.encrypt(model.getUserid().getBytes("UTF-8")));
            params.put("pwd", aes.encrypt(model.getPassword().getBytes("UTF-8")));
            params.put("smstype", "1");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }

        HttpUtil.get(URLManage.getSmsViaSender(), params, new JsonHttpResponseHandler(){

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
                // refreshFinish gets FAIL here and SUCCEED on success. isRefresh is cleared here so
                // the next plain fetch shows the dialog path again.
                if (isRefresh) {
                    isRefresh = false;
                    refresh.refreshFinish(PullToRefreshLayout.FAIL);
                }

                tv_hist.setText("请求失败，请稍后重试");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                if (isRefresh) {
                    isRefresh = false;
                    refresh.refreshFinish(PullToRefreshLayout.SUCCEED);
                }

                // The list is cleared before the result check, so a reply whose resultcode is not
                // 1 empties the screen and shows the no-messages text. For example, 5 rows on
                // screen followed by a reply with resultcode 0 leaves 0 rows.
                list.clear();

                if (response.optInt("resultcode") == 1) {
                    JSONArray array = response.optJSONArray("list");
                    if (array != null && array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            // Each element is read as an object, and null or empty ones are
                            // skipped; the fields msg, totype and sendtime fill content, sendname
                            // and sendtime.
                            JSONObject jo = (JSONObject) array.opt(i);
                            if (jo != null && jo.length() > 0) {
                                MsgModel msg = new MsgModel();
                                msg.setContent(jo.optString("msg"));
                                msg.setSendname(jo.optString("totype"));
                                msg.setSendtime(jo.optString("sendtime"));
                                list.add(msg);
                            }
                        }
                    }
                    // Only resultcode 1 saves to the cache, and that includes an empty list when
                    // the array is missing or empty.
                    cache.saveSerializable("histmsg", (Serializable)list, -1L);
                } else {
                    tv_hist.setText("没有短信");
                }

                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onPopupListClick(View contextView, int contextPosition, int position) {
        if (manager == null) {
            manager = (ClipboardManager) this.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        }
        // contextPosition is the row index in the list, so the copied text comes from the same
        // list the adapter displays.
        manager.setPrimaryClip(ClipData.newPlainText("msg", list.get(contextPosition).getContent()));
        Toast.makeText(this.getActivity(), "消息已成功复制到剪切板", Toast.LENGTH_SHORT).show();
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
            // Ids are just positions, so they change whenever the list is rebuilt.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            MsgModel msg = list.get(i);

            ViewHolder holder;
            // A row is inflated only when no recycled view is passed in; on reuse, the ViewHolder
            // kept in the tag avoids repeated findViewById calls.
            if (view == null) {
                view = getActivity().getLayoutInflater().inflate(R.layout.msgs_info_item, viewGroup, false);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.tv_name.setText(msg.getSendname());
            holder.tv_data.setText(msg.getSendtime());
            holder.tv_text.setText(msg.getContent());
            return view;
        }

        private class ViewHolder {
            private TextView tv_name;
            private TextView tv_data;
            private TextView tv_text;

            ViewHolder(View view) {
                tv_name = (TextView) view.findViewById(R.id.tv_msgs_item_name);
                tv_data = (TextView) view.findViewById(R.id.tv_msgs_item_data);
                tv_text = (TextView) view.findViewById(R.id.tv_msgs_item_text);
            }
        }
    }

    private class MyOnPullListener implements PullToRefreshLayout.OnPullListener {

        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            // The flag must be set before getMsg runs, so that call skips the dialog and the reply
            // callbacks know to close the pull header.
            isRefresh = true;
            MsgHistFragment.this.getMsg();
        }

        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

        }
    }
}
