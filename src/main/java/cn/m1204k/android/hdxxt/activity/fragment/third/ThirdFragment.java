/*
 * Shows an activities page: a banner of poster images above a list of activity entries, each
 * filled from a local serialized cache when one exists and otherwise from an HTTP request.
 * onCreateView sets up helpers and lists, then initView sizes the banner, wires the list and
 * pull-to-refresh, and calls getImgCache and getCache. Both network paths send encrypted userid
 * and pwd plus usertype, rebuild their shared list from the JSON reply, save it to the cache and
 * update the views. A pull-down sets isRefresh so the list callbacks can end the refresh
 * animation, and tapping a banner page or list row opens MainWebActivity with a name and url.
 */
package cn.m1204k.android.hdxxt.activity.fragment.third;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.m1204k.android.hdxxt.R;
import cn.m1204k.android.hdxxt.activity.fragment.ImageHolderModel;
import cn.m1204k.android.hdxxt.activity.fragment.MainWebActivity;
import cn.m1204k.android.hdxxt.activity.login.Model;
import cn.m1204k.android.hdxxt.util.AES;
import cn.m1204k.android.hdxxt.util.HttpUtil;
import cn.m1204k.android.hdxxt.util.ImageUtil;
import cn.m1204k.android.hdxxt.util.URLManage;
import cn.m1204k.android.hdxxt.view.MyListView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvenor.lazy.cache.CacheLoaderManager;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class ThirdFragment extends Fragment implements AdapterView.OnItemClickListener {
    private PullToRefreshLayout refresh;
    /**
     * True only while a pull-down started the current list request; the callbacks read it to
     * finish the refresh indicator and then reset it, so loads started from getCache leave the
     * indicator alone.
     */
    private boolean isRefresh;//是否手动刷新
    /**
     * Screen width in pixels, set in onCreateView before initView, which derives the banner height
     * from it.
     */
    private int width;
    private Model model;
    private AES aes;
    private ImageView iv_head;
    private ConvenientBanner cb_dinner;
    /**
     * Banner page data shared by getImgCache, getHeadImg and ImageHolder, which looks entries up
     * by page position.
     */
    private List<ImageHolderModel> imgList;
    /**
     * Rows shown by MyAdapter, filled from the cache or rebuilt by each getActivityList reply.
     */
    private List<ThirdModel> list;
    private MyAdapter adapter;
    private CacheLoaderManager cache;
    private ImageLoader loader;
    private TextView tv_third;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The width must be read before initView runs, because the banner height is computed from
        // it.
        DisplayMetrics dm = new DisplayMetrics();
        this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        this.width = dm.widthPixels;
        View view = inflater.inflate(R.layout.main_third_fragment, container, false);
        this.model = Model.getInstance();
        this.aes = new AES();
        this.cache = CacheLoaderManager.getInstance();
        this.loader = ImageLoader.getInstance();
        // The adapter and both lists are created before initView because it attaches the adapter
        // and loads cached entries into the lists.
        this.adapter = new MyAdapter();
        this.list = new ArrayList<>();
        this.imgList = new ArrayList<>();
        initView(view);
        return view;
    }

    private void initView(View view) {
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_title.setText("活动");

        this.cb_dinner = (ConvenientBanner) view.findViewById(R.id.cb_third_head);
        this.iv_head = (ImageView) view.findViewById(R.id.iv_third_head);
        // The cast requires the banner's parent in main_third_fragment to be a LinearLayout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this.cb_dinner.getLayoutParams();
        //高度为屏幕宽度的2/5
        params.height = width * 2 / 5;
        this.cb_dinner.setLayoutParams(params);
        // The same params object goes to the placeholder image so both views get the same height;
        // a 1080-pixel width gives 1080*2/5 = 432 pixels, and integer division drops any
        // remainder.
        this.iv_head.setLayoutParams(params);

        MyListView lv_third = (MyListView) view.findViewById(R.id.lv_third);

        this.refresh = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
        this.tv_third = (TextView) view.findViewById(R.id.tv_third);
        // Only pull-down is used; MyOnPullListener.onLoadMore does nothing.
        this.refresh.setPullUpEnable(false);
        this.refresh.setOnPullListener(new MyOnPullListener());

        lv_third.setOnItemClickListener(this);
        lv_third.setAdapter(this.adapter);

        // Each loader shows cached data when present and sends a request only when its cache is
        // missing or empty.
        getImgCache();
        getCache();
    }

    /**
     * listview的监听事件
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A row whose desc equals this fixed text shows a toast instead of opening a page; other
        // rows open only when their url is non-empty.
        if (this.list.get(position).getDesc().equals("网络名师评选")) {
            Toast.makeText(this.getActivity(), "活动已结束", Toast.LENGTH_SHORT).show();
        } else {
            if (StringUtils.isNotEmpty(this.list.get(position).getUrl())) {
                Intent intent = new Intent(getActivity(), MainWebActivity.class);
                intent.putExtra("name", this.list.get(position).getDesc());
                // The user type and id are appended as query parameters, so url U with usertype 2
                // and userid 7 becomes U?usertype=2&userid=7.
                intent.putExtra("url", this.list.get(position).getUrl() + "?usertype=" + this.model.getUsertype() + "&userid=" + this.model.getUserid());
                startActivity(intent);
            }
        }
    }

    private class MyOnPullListener implements PullToRefreshLayout.OnPullListener {
        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            // Set before the request so the callbacks know they must close the refresh header.
            isRefresh = true;
            //重新加载全部活动
            getActivityList();
        }

        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            //不能上拉加载更多
        }
    }

    /**
     * Reads the outer list directly, so any change to that list must be followed by
     * notifyDataSetChanged.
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
            // Row ids are simply the positions.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Row views are recycled: a new view is inflated only when none is offered, and its
            // ViewHolder is kept in the tag for later reuse.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.main_third_item, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Image loading goes to the shared ImageLoader with the options from
            // ImageUtil.getOptions.
            loader.displayImage(list.get(position).getActimage(), holder.iv_third, ImageUtil.getOptions());
            holder.tv_third.setText("" + list.get(position).getDesc());

            return convertView;
        }

        private class ViewHolder {
            private ImageView iv_third;
            private TextView tv_third;

            ViewHolder(View view) {
                this.iv_third = (ImageView) view.findViewById(R.id.iv_third_item);
                this.tv_third = (TextView) view.findViewById(R.id.tv_third_item);
            }
        }
    }

    /**
     * Builds one banner page view; the banner creates these holders through the
     * CBViewHolderCreator passed to setPages.
     */
    private class ImageHolder implements Holder<ImageHolderModel>, View.OnClickListener {
        ImageView iv_dinner;

        @Override
        public View createView(Context context) {
            iv_dinner = new ImageView(context);
            iv_dinner.setScaleType(ImageView.ScaleType.FIT_XY);
            return iv_dinner;
        }

        @Override
        public void UpdateUI(Context context, int position, ImageHolderModel data) {
            ImageLoader.getInstance().displayImage(data.getPicurl(), iv_dinner, ImageUtil.getOptions());
            // The click listener is attached only when the page has a link; the position stored as
            // the tag lets onClick find the entry in imgList.
            if (StringUtils.isNotEmpty(imgList.get(position).getLinkurl())) {
                iv_dinner.setTag(position);
                iv_dinner.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {
            // Reads back the position that UpdateUI stored as the tag.
            int position = (Integer) v.getTag();
            Intent intent = new Intent(getActivity(), MainWebActivity.class);
            intent.putExtra("name", imgList.get(position).getTitle());
            intent.putExtra("url", imgList.get(position).getLinkurl());
            startActivity(intent);
        }
    }

    /**
     * 获取广告的图片（有缓存）
     */
    private void getImgCache() {
        // The thirdimg key is written by getHeadImg with the list of ImageHolderModel, which this
        // cast relies on.
        List<ImageHolderModel> cacheList = (List<ImageHolderModel>) this.cache.loadSerializable("thirdimg");
        if (cacheList != null && cacheList.size() > 0) {
            // Cached entries are shown without a network request, so the posters are fetched again
            // only when the cache is empty.
            this.imgList.addAll(cacheList);

            this.iv_head.setVisibility(View.GONE);
            this.cb_dinner.setVisibility(View.VISIBLE);
            this.cb_dinner.setPages(new CBViewHolderCreator() {
                @Override
                public Object createHolder() {
                    return new ImageHolder();
                }
            }, this.imgList);
            // ConvenientBanner takes the unselected indicator drawable first and the selected one
            // second.
            this.cb_dinner.setPageIndicator(new int[]{R.drawable.main_binner_uncheck, R.drawable.main_binner_checked});
            this.cb_dinner.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT);
            // Pages turn automatically every 4000 ms.
            this.cb_dinner.startTurning(4000);
        } else {
            //如果没有缓存则去获取一次
            getHeadImg();
        }
    }

    /**
     * 获取广告的图片
     */
    private void getHeadImg() {
        RequestParams params = new RequestParams();
        try {
            // userid and pwd are turned into UTF-8 bytes and passed through AES.encrypt; the catch
            // only logs, so the request is still sent with whatever parameters were put before the
            // exception.
            params.put("userid", this.aes.encrypt(this.model.getUserid().getBytes("UTF-8")));
            params.put("pwd", this.aes.encrypt(this.model.getPassword().getBytes("UTF-8")));
            params.put("usertype", this.model.getUsertype());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HttpUtil.get(URLManage.getActivityPoster(), params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // getActivity returns null once the fragment is detached, so the toast is shown
                // only while an activity is present.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // Cleared before resultcode is checked, so any code other than 1 or an empty
                // piclist leaves the list empty and the placeholder image shown.
                imgList.clear();
                if (response.optInt("resultcode") == 1) {
                    JSONArray array = response.optJSONArray("piclist");
                    if (array != null && array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jo = (JSONObject) array.opt(i);
                            ImageHolderModel home = new ImageHolderModel();
                            home.setTitle(jo.optString("title"));
                            home.setPicurl(jo.optString("picurl"));
                            home.setLinkurl(jo.optString("linkurl"));
                            imgList.add(home);
                        }
                        // The cache is written only when piclist had entries, so an empty reply
                        // keeps the old cached posters for the next start.
                        cache.saveSerializable("thirdimg", (Serializable) imgList, -1);
                    }
                }
                //判断最终的显示欲
                if (imgList.size() <= 0) {
                    // An empty list shows the static head image in place of the banner.
                    iv_head.setVisibility(View.VISIBLE);
                    cb_dinner.setVisibility(View.GONE);
                } else {
                    iv_head.setVisibility(View.GONE);
                    cb_dinner.setVisibility(View.VISIBLE);
                    cb_dinner.setPages(new CBViewHolderCreator() {
                        @Override
                        public Object createHolder() {
                            return new ImageHolder();
                        }
                    }, imgList);
                    cb_dinner.setPageIndicator(new int[]{R.drawable.main_binner_uncheck, R.drawable.main_binner_checked});
                    cb_dinner.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT);
                    cb_dinner.startTurning(4000);
                }
            }
        });
    }

    /**
     * Works like getImgCache, but for the activity list under the key thirdlist.
     */
    private void getCache() {
        List<ThirdModel> cacheList = (List<ThirdModel>) cache.loadSerializable("thirdlist");
        if (cacheList != null && cacheList.size() > 0) {
            this.list.addAll(cacheList);
            this.adapter.notifyDataSetChanged();
        } else {
            getActivityList();
        }
    }

    /**
     * 获取活动列表
     */
    private void getActivityList() {
        //清空提示文本
        this.tv_third.setText("");
        // Because the hint was cleared first, a successful reply with entries leaves no old
        // failure or empty message on screen.
        RequestParams params = new RequestParams();
        try {
            params.put("userid", this.aes.encrypt(this.model.getUserid().getBytes("UTF-8")));
            params.put("pwd", this.aes.encrypt(this.model.getPassword().getBytes("UTF-8")));
            params.put("usertype", this.model.getUsertype());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HttpUtil.get(URLManage.getActivityList(), params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // Only a request started by pull-down closes the refresh header; on failure the
                // list and adapter keep their previous rows.
                if (isRefresh) {
                    isRefresh = false;
                    refresh.refreshFinish(PullToRefreshLayout.FAIL);
                }
                //设置提示
                tv_third.setText("请求失败，请稍后重试");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (isRefresh) {
                    isRefresh = false;
                    refresh.refreshFinish(PullToRefreshLayout.SUCCEED);
                }
                // The refresh header is closed before parsing, and the list is then rebuilt from
                // scratch.
                list.clear();
                if (response.optInt("resultcode") == 1) {
                    JSONArray array = response.optJSONArray("activitylist");
                    if (array != null && array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jo = array.optJSONObject(i);
                            ThirdModel thi = new ThirdModel();
                            // Entries whose isopen is not 1 are skipped, so three items with
                            // isopen 1, 0, 1 produce two rows.
                            if (jo.optInt("isopen") == 1) {
                                thi.setActimage(jo.optString("actimage"));
                                thi.setActname(jo.optString("actname"));
                                thi.setDesc(jo.optString("desc"));
                                thi.setUrl(jo.optString("url"));
                                list.add(thi);
                            }
                        }
                    }
                    // Saved for any reply with resultcode 1, even when no entry was open; an empty
                    // saved list makes getCache send a request again on the next start.
                    cache.saveSerializable("thirdlist", (Serializable) list, -1);
                }
                if (list.isEmpty()) {
                    //设置提示
                    tv_third.setText("暂时没有活动");
                }
                // Called even when the list is empty so that rows from before the reply disappear.
                adapter.notifyDataSetChanged();
            }
        });
    }
}
