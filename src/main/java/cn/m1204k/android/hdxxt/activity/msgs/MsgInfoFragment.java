/*
 * Shows one month of notification messages in a pull-to-refresh list. The month is picked from a
 * ten-month spinner that lives in the host activity's title bar. A pick sets year and month. The
 * current month then reads the "infomsg" cache and falls back to the querySmsInfo request, while
 * earlier months always go to the history request. Both requests clear and refill the shared list
 * and then notify the adapter, and a pull refresh repeats the request for the month on show. The
 * popup attached to the rows offers one copy item that puts that row's content on the clipboard.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Spinner;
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
import java.util.Calendar;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers itself as the popup's click listener, so the copy action is handled in
 * onPopupListClick below.
 */
public class MsgInfoFragment extends Fragment implements PopupList.OnPopupListClickListener {

    private Model model;
    private AES aes;
    private CacheLoaderManager cache;
    /**
     * Captured once when the view is created, so every "current month" check compares against that
     * moment, not against the live clock.
     */
    private Calendar calendar;
    private MyAdapter adapter;
    private Dialog dialog;
    private TextView tv_info;
    private PullToRefreshLayout refresh;
    private ClipboardManager manager;
    /**
     * Backing data for the adapter. It is cleared and refilled in place so the adapter keeps
     * reading the same list object.
     */
    private List<MsgModel> list;
    /**
     * Selected year. Together with month it names the month the list shows.
     */
    private int year;
    /**
     * Selected month counted from 1 to 12, unlike Calendar.MONTH, which counts from 0.
     */
    private int month;
    /**
     * Set by a pull refresh before a request starts. The callbacks read it to skip the loading
     * dialog and to end the refresh indicator, then reset it.
     */
    private boolean isRefresh;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.msgs_info_fragment, container, false);
        model = Model.getInstance();
        aes = new AES();
        cache = CacheLoaderManager.getInstance();
        calendar = Calendar.getInstance();
        adapter = new MyAdapter();
        list = new ArrayList<>();
        // Runs last because it attaches the adapter to the list view and installs the spinner
        // listener that loads into list.
        initView(view);
        return view;
    }


    private void initView(View view) {
        tv_info = (TextView) view.findViewById(R.id.tv_msgs_info);
        refresh = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
        PullableListView lv_info = (PullableListView) view.findViewById(R.id.lv_msgs_info);
        PopupList popupList = new PopupList();
        // 这里自己new一个List
        List<String> itemList = new ArrayList<>();
        itemList.add("复制");
        // Only one popup item is offered, so onPopupListClick looks only at the row position.
        popupList.init(getActivity(), lv_info, itemList, this);
        popupList.setTextSize(popupList.sp2px(15));
        popupList.setTextPadding(popupList.dp2px(10), popupList.dp2px(5), popupList.dp2px(10), popupList.dp2px(5));
        popupList.setIndicatorView(popupList.getDefaultIndicatorView(popupList.dp2px(16), popupList.dp2px(8), Color.DKGRAY));

        // The spinner is looked up in the host activity, not in this fragment's view, so the
        // activity's layout must contain sp_title_date.
        final Spinner spinner = (Spinner) getActivity().findViewById(R.id.sp_title_date);
        spinner.setVisibility(View.VISIBLE);

        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        // Calendar.MONTH counts from 0, so the increment makes month count from 1.
        month++;
        // Starts one above the current month because each loop step decrements before it adds a
        // label.
        int myMonth = month + 1;
        int myYear = year;

        List<String> dates = new ArrayList<>();

        // Builds ten year-month labels, newest first. With month 3 of year Y the labels run 3, 2,
        // 1 of Y, then 12 down to 7 of Y-1, so spinner position p means p months back, which
        // onItemSelected relies on.
        for (int i = 0; i < 10; i++) {
            // Below month 2 the next label wraps to December of the previous year.
            if (myMonth < 2) {
                myMonth = 12;
                myYear--;
                dates.add(myYear + "-" + 12);
            } else {
                myMonth--;
                dates.add(myYear + "-" + (myMonth));
            }
        }

        ArrayAdapter<String> sp_adapter = new ArrayAdapter<>(getActivity(), R.layout.msgs_info_spinner, dates);
        sp_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(sp_adapter);
        spinner.setOnItemSelectedListener(new MyOnItemSelectedListener());

        // Only pull-down refresh is used, so onLoadMore in MyOnPullListener stays empty.
        refresh.setPullUpEnable(false);
        refresh.setOnPullListener(new MyOnPullListener());
        lv_info.setAdapter(adapter);
    }

    /**
     * 查询缓存
     */
    private void getCache() {
        // Only the current month is cached, under a single key, so earlier months always go to the
        // server.
        if (year == calendar.get(Calendar.YEAR) && month == (calendar.get(Calendar.MONTH) + 1)) {
            // The cached object is whatever getMsg saved, which is the MsgModel list, hence the
            // unchecked cast.
            List<MsgModel> cacheList = (List<MsgModel>) cache.loadSerializable("infomsg");

            // A null or empty cache falls through to a network request.
            if (cacheList != null && cacheList.size() > 0) {
                // Cleared first so cached rows replace, rather than append to, the month shown
                // before.
                list.clear();
                list.addAll(cacheList);
                adapter.notifyDataSetChanged();
            } else {
                getMsg();
            }
        } else {
            getHistoryMsg();
        }

    }

    /**
     * 查询此学生的通知
     */
    private void getMsg() {
        tv_info.setText("");
        // The dialog is created only while the field is still null and the call is not a pull
        // refresh, since a refresh shows its own indicator.
        if (dialog == null && !isRefresh) {
            dialog = DialogUtil.loadingDialog(getActivity(), "");
            dialog.show();
        }

        RequestParams params = new RequestParams();
        try {
            // The user id and password go through aes.encrypt on their UTF-8 bytes. Java always
            // supports UTF-8, so the catch below is not reached in practice.
            params.put("userid", aes.encrypt(model.getUserid().getBytes("UTF-8")));
            params.put("pwd", aes.encrypt(model.getPassword().getBytes("UTF-8")));
            params.put("usertype", model.getUsertype());
            // smstype 1 picks this list on the shared querySmsInfo endpoint, and the score screen
            // sends 4 to the same endpoint.
            params.put("smstype", "1");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        HttpUtil.get(URLManage.querySmsInfo(), params, new JsonHttpResponseHandler() {
            // onFinish runs after both success and failure, so the dialog is dismissed on either
            // path.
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

                // A failed request leaves list untouched, so rows from the last load stay visible
                // under the error text.
                if (isRefresh) {
                    isRefresh = false;
                    refresh.refreshFinish(PullToRefreshLayout.FAIL);
                }

                tv_info.setText("请求失败，请稍后重试");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                if (isRefresh) {
                    isRefresh = false;
                    refresh.refreshFinish(PullToRefreshLayout.SUCCEED);
                }
                // Cleared before the code check, so any reply other than resultcode 1 empties the
                // list.
                list.clear();
                // This endpoint reports success as 1, while the history endpoint uses 0.
                if (response.optInt("resultcode") == 1) {
                    JSONArray array = response.optJSONArray("list");
                    if (array != null && array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jo = array.optJSONObject(i);
                            // Null or empty entries are skipped rather than shown as blank rows.
                            if (jo != null && jo.length() > 0) {
                                MsgModel msg = new MsgModel();
                                msg.setContent(jo.optString("content"));
                                msg.setId(jo.optString("id"));
                                msg.setSendid(jo.optString("sendid"));
                                msg.setSendname(jo.optString("sendname"));
                                msg.setSendtime(jo.optString("sendtime"));
                                list.add(msg);
                            }
                        }
                    }
                    // Saved even when the array held no rows. getCache treats an empty cached list
                    // as a miss and asks the server again.
                    cache.saveSerializable("infomsg", (Serializable) list, -1);
                } else {
                    tv_info.setText(year + "-" + month + " 没有短信");
                }

                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 获取已过去的月通知
     */
    private void getHistoryMsg() {
        tv_info.setText("");
        // History uses its own address passed through URLManage.at instead of querySmsInfo.
        String url = URLManage.at("http://203.0.113.10:8085/searchsms/jsp/searchmb.jsp");

        // Unlike getMsg, a new dialog is made on every call that is not a pull refresh, and it is
        // stored in the shared field.
        if (!isRefresh) {
            dialog = DialogUtil.loadingDialog(getActivity(), "");
            dialog.show();
        }

        RequestParams params = new RequestParams();
        // Sends userid and mobile unchanged, without aes, plus the selected year and month counted
        // from 1.
        params.put("userid", model.getUserid());
        params.put("mobile", model.getMobile());
        params.put("usertype", model.getUsertype());
        params.put("year", year);
        params.put("month", month);

        // History results are never written to the cache, and only getMsg fills "infomsg".
        HttpUtil.get(url, params, new JsonHttpResponseHandler() {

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
                if (isRefresh) {
                    isRefresh = false;
                    refresh.refreshFinish(PullToRefreshLayout.FAIL);
                }
                tv_info.setText("请求失败，请稍后重试");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                if (isRefresh) {
                    isRefresh = false;
                    refresh.refreshFinish(PullToRefreshLayout.SUCCEED);
                }

                // Cleared first so a reply with no rows shows an empty list rather than the
                // previous month's rows.
                list.clear();

                // Success here is resultcode 0. Both an empty array and any other code show the
                // no-messages text.
                if (response.optInt("resultcode") == 0) {
                    JSONArray array = response.optJSONArray("list");
                    if (array != null && array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jo = array.optJSONObject(i);
                            if (jo != null && jo.length() > 0) {
                                MsgModel msg = new MsgModel();
                                msg.setContent(jo.optString("content"));
                                msg.setSendname(jo.optString("sendname"));
                                // History rows carry no id or sender id, so those fields stay
                                // unset on these MsgModel objects.
                                msg.setSendtime(jo.optString("sendtime"));
                                list.add(msg);
                            }
                        }
                    } else {
                        tv_info.setText(year + "-" + month + " 没有短信");
                    }
                } else {
                    tv_info.setText(year + "-" + month + " 没有短信");
                }

                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * contextPosition is the pressed row's index in list. position, the popup item, is ignored
     * because copy is the only item. The clipboard manager is fetched on first use and then
     * reused.
     */
    @Override
    public void onPopupListClick(View contextView, int contextPosition, int position) {
        if (manager == null)
            manager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        manager.setPrimaryClip(ClipData.newPlainText("msg", list.get(contextPosition).getContent()));
        Toast.makeText(getActivity(), "消息已成功复制到剪切板", Toast.LENGTH_SHORT).show();
    }

    /**
     * Reads list directly, so every change to list must be followed by notifyDataSetChanged.
     */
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
            // The row position serves as the id, since rows have no stable id of their own.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            MsgModel msg = list.get(i);
            ViewHolder holder;
            // Inflates only when no recycled view is passed in. A recycled view already carries
            // its ViewHolder as its tag.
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


        /**
         * Keeps a row's three text views so getView skips findViewById on recycled views.
         */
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

    private class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            // Recomputed from the captured calendar on each selection rather than from the
            // previous one, so repeated picks don't pile up offsets.
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            month++;

            // Position p means p months back. With current month 3, position 4 gives -1, which
            // wraps to 11 of the previous year, matching the fifth spinner label. Positions stay
            // below 12, so one wrap is enough.
            month -= position;
            if (month < 1) {
                month += 12;
                year--;
            }

            // initView starts no load, so this listener is what fills the list for the selected
            // month.
            getCache();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    private class MyOnPullListener implements PullToRefreshLayout.OnPullListener {

        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            // Set before the request so it skips the dialog and ends the refresh indicator in its
            // callbacks.
            isRefresh = true;
            // A refresh of the current month bypasses the cache and goes straight to the server.
            if (year == calendar.get(Calendar.YEAR) && month == (calendar.get(Calendar.MONTH) + 1)) {
                getMsg();
            } else {
                getHistoryMsg();
            }
        }

        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

        }
    }


}
