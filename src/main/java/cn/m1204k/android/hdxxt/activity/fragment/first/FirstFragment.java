/*
 * Builds the home screen: a header banner of advertising images and two grids of shortcuts that
 * open other screens. onCreateView reads the screen width and sets up the shared login model, the
 * AES helper, the cache manager and three lists before calling initView. initView sizes the
 * header, loads the banner pages from the "firstimg" cache or else from the network, and then
 * fills the shortcut lists and attaches their adapters. The grid adapters and the click handler
 * read the same lists, so a grid position always maps to the entry it displays. Banner
 * auto-turning stops on pause and resumes on resume once pages exist.
 */
package cn.m1204k.android.hdxxt.activity.fragment.first;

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
import cn.m1204k.android.hdxxt.activity.audio.AudioListActivity;
import cn.m1204k.android.hdxxt.activity.book.BookPhoneActivity;
import cn.m1204k.android.hdxxt.activity.classs.ClassListActivity;
import cn.m1204k.android.hdxxt.activity.fragment.ImageHolderModel;
import cn.m1204k.android.hdxxt.activity.fragment.MainWebActivity;
import cn.m1204k.android.hdxxt.activity.login.Model;
import cn.m1204k.android.hdxxt.activity.mass.MassActivity;
import cn.m1204k.android.hdxxt.activity.msgs.MsgFragmentActivity;
import cn.m1204k.android.hdxxt.activity.msgs.MsgScoreActivity;
import cn.m1204k.android.hdxxt.activity.msgs.MsgWorkActivity;
import cn.m1204k.android.hdxxt.activity.photo.PhotoAlbumActivity;
import cn.m1204k.android.hdxxt.util.AES;
import cn.m1204k.android.hdxxt.util.HttpUtil;
import cn.m1204k.android.hdxxt.util.ImageUtil;
import cn.m1204k.android.hdxxt.util.URLManage;
import cn.m1204k.android.hdxxt.view.MyGridView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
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

public class FirstFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * 首页头广告列表
     */
    private List<ImageHolderModel> list;
    /**
     * Json请求用的参数
     */
    private Model model;
    /**
     * Encrypts the user id and password sent with the banner request.
     */
    private AES aes;
    private ImageView iv_head;
    private ConvenientBanner banner;
    /**
     * 通讯录、短信、作业、评语
     */
    private List<FirstIntentModel> msgs;
    /**
     * 班级通讯录、信息群发、成绩、相册、语音
     */
    private List<FirstIntentModel> contacts;
    private MyGridView mgv_msg, mgv_list;
    /**
     * Stores the banner items under the key "firstimg" so later starts can skip the request.
     */
    private CacheLoaderManager cache;
    /**
     * Screen width in pixels. It is set in onCreateView before initView uses it to size the
     * header.
     */
    private int width;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;
        View view = inflater.inflate(R.layout.main_first_fragment, container, false);

        // These must exist before initView runs, because getCache and getIntent use the cache, the
        // model and the lists right away.
        model = Model.getInstance();
        aes = new AES();
        cache = CacheLoaderManager.getInstance();
        msgs = new ArrayList<>();
        contacts = new ArrayList<>();
        list = new ArrayList<>();

        initView(view);
        return view;
    }

    private void initView(View view) {
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_title.setText("和校园");
        iv_head = (ImageView) view.findViewById(R.id.iv_first_head);
        banner = (ConvenientBanner) view.findViewById(R.id.cb_first_head);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) banner.getLayoutParams();
        // The header height is two fifths of the screen width, so a 1080 px wide screen gives 432
        // px. The same params go to the static image, so both views keep this size whichever one
        // is shown.
        params.height = width * 2 / 5;
        banner.setLayoutParams(params);
        iv_head.setLayoutParams(params);
        mgv_msg = (MyGridView) view.findViewById(R.id.mgv_one_message);
        mgv_list = (MyGridView) view.findViewById(R.id.mgv_one_list);

        mgv_msg.setOnItemClickListener(this);
        mgv_list.setOnItemClickListener(this);

        // Banner loading starts before the shortcut lists are built. A network load completes
        // later, in its response callback.
        getCache();
        getIntent();
    }

    /**
     * 获取界面列表数据
     */
    private void getIntent() {
        // Entries are added in display order. msgs always ends with four entries. contacts gets
        // four for user type 1 (class contacts, mass messaging, album, voice) and three for other
        // types (score, album, voice).
        FirstIntentModel intentModel = new FirstIntentModel();
        intentModel.setName("通讯录");
        intentModel.setImage(R.drawable.one_msg_call);
        intentModel.setIntent(new Intent(getActivity(), BookPhoneActivity.class).putExtra("isfirst", true));
        msgs.add(intentModel);
        intentModel = new FirstIntentModel();

        intentModel.setName("短信");
        intentModel.setImage(R.drawable.one_msg_msg);
        // User type 1 opens the separate message screen. Other types open MsgWorkActivity with
        // type 1, the same activity the homework and remark entries open with types 2 and 3.
        if (model.getUsertype() == 1) {
            intentModel.setIntent(new Intent(getActivity(), MsgFragmentActivity.class));
        } else {
            intentModel.setIntent(new Intent(getActivity(), MsgWorkActivity.class).putExtra("type", 1));
        }
        msgs.add(intentModel);
        intentModel = new FirstIntentModel();

        intentModel.setName("作业");
        intentModel.setImage(R.drawable.one_msg_work);
        intentModel.setIntent(new Intent(getActivity(), MsgWorkActivity.class).putExtra("type", 2));
        msgs.add(intentModel);

        intentModel = new FirstIntentModel();
        intentModel.setName("评语");
        intentModel.setImage(R.drawable.one_msg_remark);
        intentModel.setIntent(new Intent(getActivity(), MsgWorkActivity.class).putExtra("type", 3));
        msgs.add(intentModel);

        if (model.getUsertype() == 1) {
            intentModel = new FirstIntentModel();
            intentModel.setName("班级通讯录");
            intentModel.setImage(R.drawable.one_contact_msg);
            intentModel.setIntent(new Intent(getActivity(), ClassListActivity.class));
            contacts.add(intentModel);

            intentModel = new FirstIntentModel();
            intentModel.setName("信息群发");
            intentModel.setImage(R.drawable.one_contact_safe);
            intentModel.setIntent(new Intent(getActivity(), MassActivity.class));
            contacts.add(intentModel);
        } else {
            intentModel = new FirstIntentModel();
            intentModel.setName("成绩");
            intentModel.setImage(R.drawable.one_contact_score);
            // The score screen receives type 4 as an extra.
            Intent intent = new Intent(getActivity(), MsgScoreActivity.class);
            intent.putExtra("type", 4);
            intentModel.setIntent(intent);
            contacts.add(intentModel);
        }

        intentModel = new FirstIntentModel();
        intentModel.setName("相册");
        intentModel.setImage(R.drawable.one_contact_photo);
        intentModel.setIntent(new Intent(getActivity(), PhotoAlbumActivity.class));
        contacts.add(intentModel);

        intentModel = new FirstIntentModel();
        intentModel.setName("语音");
        intentModel.setImage(R.drawable.one_contact_voice);
        intentModel.setIntent(new Intent(getActivity(), AudioListActivity.class));
        contacts.add(intentModel);

        // Adapters are attached only after both lists are full, because their getCount reads the
        // list sizes.
        mgv_msg.setAdapter(new MsgAdapter());
        mgv_list.setAdapter(new ListAdapter());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the banner's automatic page turning while the fragment is paused.
        banner.stopTurning();
    }

    @Override
    public void onResume() {
        super.onResume();
        // ...and starts again when it comes back, once the banner has pages.
        if (list.size() > 0) {
            banner.startTurning(4000);
        }
    }

    /**
     * 读取缓存的首页头图片，无缓存时从网络获取
     */
    private void getCache() {
        // The cached object is cast without checking its element type and is read as the list
        // getHeadImg saves under the same key. A non-empty list is shown at once and no request is
        // made. A null or empty one falls through to getHeadImg.
        List<ImageHolderModel> holderModelList = (List<ImageHolderModel>) cache.loadSerializable("firstimg");
        if (holderModelList != null && holderModelList.size() > 0) {
            list.addAll(holderModelList);

            iv_head.setVisibility(View.GONE);
            banner.setVisibility(View.VISIBLE);

            // Each page gets a new ImageHolder. The banner receives the list field itself, which
            // ImageHolder also indexes by position.
            banner.setPages(new CBViewHolderCreator() {
                @Override
                public Object createHolder() {
                    return new ImageHolder();
                }
            }, list);
            banner.setPageIndicator(new int[]{R.drawable.main_binner_uncheck, R.drawable.main_binner_checked});
            banner.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT);
            banner.startTurning(4000);
        } else {
            getHeadImg();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The grid's view id chooses which list to index. Position i is valid for that list
        // because each grid's adapter draws from the same list.
        switch (adapterView.getId()) {
            case R.id.mgv_one_message:
                if (msgs.get(i).getIntent() != null) {
                    startActivity(msgs.get(i).getIntent());
                }
                break;
            case R.id.mgv_one_list:
                if (contacts.get(i).getIntent() != null) {
                    startActivity(contacts.get(i).getIntent());
                }
                break;
            default:
                break;
        }
    }

    private class MsgAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return msgs.size();
        }

        @Override
        public Object getItem(int i) {
            return msgs.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Rows are recycled. A new row is inflated only when none is passed in, and its
            // ViewHolder is kept in the tag so later calls skip the view lookups.
            ViewHolder viewHolder;
            if (view == null) {
                view = getActivity().getLayoutInflater().inflate(R.layout.main_first_item, viewGroup, false);
                viewHolder = new ViewHolder(view);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            viewHolder.tv_item.setText(msgs.get(i).getName());
            // An image id of 0 means no image was set, so default_head is shown instead.
            if (msgs.get(i).getImage() != 0) {
                viewHolder.iv_item.setImageResource(msgs.get(i).getImage());
            } else {
                viewHolder.iv_item.setImageResource(R.drawable.default_head);
            }
            return view;
        }
    }

    /**
     * Works like MsgAdapter but reads contacts, for the lower grid.
     */
    private class ListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return contacts.size();
        }

        @Override
        public Object getItem(int i) {
            return contacts.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            if (view == null) {
                view = getActivity().getLayoutInflater().inflate(R.layout.main_first_item, viewGroup, false);
                viewHolder = new ViewHolder(view);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            viewHolder.tv_item.setText(contacts.get(i).getName());
            if (contacts.get(i).getImage() != 0) {
                viewHolder.iv_item.setImageResource(contacts.get(i).getImage());
            } else {
                viewHolder.iv_item.setImageResource(R.drawable.default_head);
            }
            return view;
        }
    }

    private class ViewHolder {
        private ImageView iv_item;
        private TextView tv_item;

        ViewHolder(View view) {
            iv_item = (ImageView) view.findViewById(R.id.iv_first_gv_item);
            tv_item = (TextView) view.findViewById(R.id.tv_first_gv_item);
        }
    }

    private void getHeadImg() {
        RequestParams params = new RequestParams();
        try {
            // The user id and password are sent AES-encrypted from their UTF-8 bytes. The user
            // type is sent unencrypted.
            params.put("userid", aes.encrypt(model.getUserid().getBytes("UTF-8")));
            params.put("pwd", aes.encrypt(model.getPassword().getBytes("UTF-8")));
            params.put("usertype", model.getUsertype());
        } catch (UnsupportedEncodingException e) {
            // If encoding fails, the trace is printed and the request still goes out with whatever
            // params were already put.
            e.printStackTrace();
        }
        HttpUtil.get(URLManage.getfirstimage(), params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // On failure only a toast is shown, while the fragment is still attached. The head
                // image and banner keep the visibility from the layout.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "请求失败，请稍后再试", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // Clearing first keeps pages from an earlier load from appearing twice.
                list.clear();
                // Only a resultcode of 1 is parsed and cached. Any other code leaves the list
                // empty, so the static image is shown.
                if (response.optInt("resultcode") == 1) {
                    JSONArray jsonArray = response.optJSONArray("piclist");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
                            // Null or empty objects are skipped. A piclist of three items where
                            // one is {} yields two pages.
                            if (jsonObject != null && jsonObject.length() > 0) {
                                ImageHolderModel holderModel = new ImageHolderModel();
                                holderModel.setTitle(jsonObject.optString("title"));
                                holderModel.setPicurl(jsonObject.optString("picurl"));
                                holderModel.setLinkurl(jsonObject.optString("linkurl"));
                                list.add(holderModel);
                            }
                        }
                    }
                    // The list is saved even when no item was parsed, so the cache can hold an
                    // empty list, which getCache treats as missing.
                    cache.saveSerializable("firstimg", (Serializable) list, -1);
                }
                // With no pages, the static head image takes the banner's place.
                if (list.size() == 0) {
                    iv_head.setVisibility(View.VISIBLE);
                    banner.setVisibility(View.GONE);
                } else {
                    iv_head.setVisibility(View.GONE);
                    banner.setVisibility(View.VISIBLE);

                    banner.setPages(new CBViewHolderCreator() {
                        @Override
                        public Object createHolder() {
                            return new ImageHolder();
                        }
                    }, list);
                    banner.setPageIndicator(new int[]{R.drawable.main_binner_uncheck, R.drawable.main_binner_checked});
                    banner.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT);
                    // Turning must start here because onResume may already have run while the list
                    // was empty, and it skips starting in that case.
                    banner.startTurning(4000);
                }
            }
        });
    }

    private class ImageHolder implements Holder<ImageHolderModel>, View.OnClickListener {
        ImageView iv_dinner;

        @Override
        public View createView(Context context) {
            iv_dinner = new ImageView(context);
            // FIT_XY stretches each picture to fill the header's fixed size.
            iv_dinner.setScaleType(ImageView.ScaleType.FIT_XY);
            return iv_dinner;
        }

        @Override
        public void UpdateUI(Context context, int position, ImageHolderModel data) {
            // The picture comes from the bound item, while the link check reads list at the same
            // position. Both refer to the same item because the banner pages are that list.
            ImageLoader.getInstance().displayImage(data.getPicurl(), iv_dinner, ImageUtil.getOptions());
            if (StringUtils.isNotEmpty(list.get(position).getLinkurl())) {
                // The position is kept in the tag so the shared onClick can tell which item was
                // tapped. Pages with an empty linkurl get no listener here.
                iv_dinner.setTag(position);
                iv_dinner.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {
            // Opens the web screen with the tapped item's title as "name" and its linkurl as
            // "url".
            int position = (int) v.getTag();
            Intent intent = new Intent(getActivity(), MainWebActivity.class);
            intent.putExtra("name", list.get(position).getTitle());
            intent.putExtra("url", list.get(position).getLinkurl());
            startActivity(intent);
        }
    }
}
