/*
 * Shows the photos passed in the launching intent as swipeable pages, with the sender, date, like
 * count and liker names of the current photo, and lets the user like it or, for their own photos,
 * delete it. onCreate reads the list and initView wires the pager, the buttons and a page
 * listener. setIsZan redraws the bottom bar from the list entry at the current page, both at start
 * and after each page change. The like and delete requests send AES-encrypted credentials through
 * HttpUtil and treat resultcode 1 as success, otherwise showing the server's "tips" text.
 */
package cn.m1204k.android.hdxxt.activity.photo;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.m1204k.android.hdxxt.R;
import cn.m1204k.android.hdxxt.activity.login.Model;
import cn.m1204k.android.hdxxt.util.AES;
import cn.m1204k.android.hdxxt.util.DialogUtil;
import cn.m1204k.android.hdxxt.util.HttpUtil;
import cn.m1204k.android.hdxxt.util.ImageUtil;
import cn.m1204k.android.hdxxt.util.URLManage;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.senab.photoview.PhotoView;

/**
 * Handles its own back, like and delete taps through onClick, switching on the tapped view's id.
 */
public class PhotoShowActivity  extends AppCompatActivity implements View.OnClickListener{

    private ViewPager vp_photo;
    private TextView tv_names;
    private ImageView iv_zan;
    private TextView tv_zan;
    private TextView tv_name;
    private TextView tv_date;
    /**
     * The photos to show, read from the "list" extra; a page index is an index into this list, and
     * updateZan changes its entries in place.
     */
    private List<PhotoListModel> list;

    private RelativeLayout rl_delete;

    private ImageLoader loader;
    private MyAdapter adapter;

    /**
     * Comma-joined liker names of one photo, rebuilt from prizeusername before each display.
     */
    private String names;
    /**
     * dialog is the delete progress dialog, created on first use and reused; dialogImg is the
     * image-loading dialog, created and shown only on the first image load of this activity.
     */
    private Dialog dialog,dialogImg;
    /**
     * Sent with each like; for usertype 1 they are set only when the getClassList response
     * arrives, for other users they are copied from Model in initView.
     */
    private String classid,classname;

    private Model model;
    private AES aes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_show_activity);
        model=Model.getInstance();
        aes=new AES();
        loader=ImageLoader.getInstance();
        adapter=new MyAdapter();
        // initView reads the entry at the current page right after this, so the extra must hold at
        // least one photo.
        list=(List<PhotoListModel>) getIntent().getSerializableExtra("list");
        initView();
    }

    private void initView() {
        vp_photo=(ViewPager)findViewById(R.id.vp_photo_view);

        tv_names=(TextView)findViewById(R.id.tv_photo_view_names);
        iv_zan=(ImageView)findViewById(R.id.iv_photo_view_zan);

        tv_zan=(TextView)findViewById(R.id.tv_photo_view_zan);
        RelativeLayout rl_zan=(RelativeLayout)findViewById(R.id.rl_photo_view_zan);

        rl_delete=(RelativeLayout)findViewById(R.id.rl_photo_view_delete);
        RelativeLayout rl_back=(RelativeLayout)findViewById(R.id.rl_photo_view_back);

        tv_name =(TextView)findViewById(R.id.tv_photo_view_name);
        tv_date=(TextView)findViewById(R.id.tv_photo_view_date);

        // The adapter is set before setCurrentItem so the start index can be applied; ViewPager
        // clamps it to the page range, so an "index" of 5 with 3 photos opens page 2.
        vp_photo.setAdapter(adapter);
        vp_photo.setCurrentItem(getIntent().getIntExtra("index",0));
        // The listener is added after the start page is set, so onPageSelected does not fire for
        // it; the setIsZan call at the end of initView covers the first page.
        vp_photo.addOnPageChangeListener(new MyOnPageChangeListener());

        rl_back.setOnClickListener(this);
        rl_zan.setOnClickListener(this);
        rl_delete.setOnClickListener(this);

        // Users of type 1 take their class from the first entry of a server class list; other
        // users already have it in Model.
        if (model.getUsertype()==1){
            getClassList();
        }else{
            classid=model.getClassid();
            classname=model.getClassname();
        }

        setIsZan();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_photo_view_back:
                finish();
                break;
            case R.id.rl_photo_view_zan://点赞
                // A like is refused locally when the user's id is already among the photo's liker
                // ids; this check is skipped when the count is 0, so the request is sent at once.
                if(list.get(vp_photo.getCurrentItem()).getPrizenum()!=0){
                    for(String userid:list.get(vp_photo.getCurrentItem()).prizeuserid){
                        if (userid.equals(model.getUserid())){
                            Toast.makeText(this, "该照片已赞", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }



                }
                updateZan();
                break;
            case R.id.rl_photo_view_delete://删除
                // deletePhoto runs only from the confirm button; cancel just closes the dialog,
                // and outside taps do not dismiss it.
                AlertDialog.Builder builder=new AlertDialog.Builder(this).setTitle("确定删除该照片？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deletePhoto();
                            }
                        }).setNegativeButton("取消", null);
                Dialog dialog=builder.create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                break;

            default:
                break;
        }
    }

    private void updateZan() {
        // The page is captured before the request so the response updates the photo that was
        // liked, even if the user has swiped to another page by then.
        final int item = vp_photo.getCurrentItem();
        RequestParams params=new RequestParams();
        try {
            // UTF-8 is a charset every Java platform must support, so this catch only logs and the
            // parameters are always filled.
            params.put("userid", aes.encrypt(model.getUserid().getBytes("UTF-8")));
            params.put("pwd",aes.encrypt(model.getPassword().getBytes("UTF-8")));
            params.put("username",model.getUsername());
            params.put("usertype",model.getUsertype());
            params.put("recordid",list.get(vp_photo.getCurrentItem()).getId());
            params.put("classname",classname);
            params.put("classid",classid);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HttpUtil.get(URLManage.prizeClassAlbum(), params, new JsonHttpResponseHandler(){
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Toast.makeText(PhotoShowActivity.this, "请求失败，请稍后再试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if(response.optInt("resultcode")==1){
                    // After the server accepts, the count and both liker lists on the model of the
                    // photo liked are updated in place. Paging away and back then shows the new
                    // state through setIsZan without a reload.
                    int num=list.get(item).getPrizenum()+1;
                    list.get(item).setPrizenum(num);
                    list.get(item).prizeusername.add(model.getUsername());
                    list.get(item).prizeuserid.add(model.getUserid());

                    // Rebuilds the display string from all liker names, the new one included; for
                    // names A and B this gives "A,B".
                    for (int i = 0; i <list.get(item).prizeusername.size() ; i++) {
                        if (i==0){
                            names=list.get(item).prizeusername.get(i);
                        }else{
                            names=names+","+list.get(item).prizeusername.get(i);
                        }
                    }

                    // The views are only redrawn if the liked photo is still on screen; otherwise
                    // setIsZan shows the new state when the user pages back.
                    if (item == vp_photo.getCurrentItem()) {
                        tv_zan.setText(""+num);
                        tv_names.setText(""+names);
                        iv_zan.setImageResource(R.drawable.medio_zan);
                    }
                    Toast.makeText(PhotoShowActivity.this, "点赞成功", Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(PhotoShowActivity.this, response.optString("tips"), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Deletes the photo on the current page, with a progress dialog shown until either callback
     * dismisses it.
     */
    private void deletePhoto() {
        if (dialog==null){
            dialog= DialogUtil.loadingDialog(this,"正在删除照片...");
        }
        dialog.show();
        RequestParams params=new RequestParams();
        try {
            params.put("userid",aes.encrypt(model.getUserid().getBytes("UTF-8")));
            params.put("pwd",aes.encrypt(model.getPassword().getBytes("UTF-8")));
            params.put("usertype",model.getUsertype());
            // The id is read when the user confirms, so it is the photo on screen at that moment.
            params.put("photoid",list.get(vp_photo.getCurrentItem()).getId());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HttpUtil.get(URLManage.delAlbumPhoto(), params, new JsonHttpResponseHandler(){
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                if(dialog!=null&&dialog.isShowing()){
                    dialog.dismiss();
                }
                Toast.makeText(PhotoShowActivity.this, "请求失败，请稍后再试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if(dialog!=null&&dialog.isShowing()){
                    dialog.dismiss();
                }
                // On success the viewer closes; on failure it stays open on the same photo and
                // shows the server's message.
                if(response.optInt("resultcode")==1){
                    finish();
                    Toast.makeText(PhotoShowActivity.this, "照片删除成功", Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(PhotoShowActivity.this, response.optString("tips"), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Fetches the class list for the user's corp account and keeps the first class's id and name;
     * an empty list, an error result or a failed request leaves classid and classname unchanged.
     */
    private void getClassList() {
        RequestParams params=new RequestParams();
        try {
            params.put("userid",aes.encrypt(model.getUserid().getBytes("UTF-8")));
            params.put("pwd",aes.encrypt(model.getPassword().getBytes("UTF-8")));
            params.put("corpaccount",model.getCorpid());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HttpUtil.get(URLManage.getClassList(), params, new JsonHttpResponseHandler(){
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Toast.makeText(PhotoShowActivity.this, "班级获取失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if(response.optInt("resultcode")==1){
                    JSONArray array=response.optJSONArray("list");
                    if (array!=null&&array.length()>0){
                        JSONObject jo=array.optJSONObject(0);
                        classid=jo.optString("classid");
                        classname=jo.optString("classname");
                    }else{
                        Toast.makeText(PhotoShowActivity.this, "没有班级列表", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(PhotoShowActivity.this, response.optString("tips"), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Redraws the bottom bar for the current page: count, sender and date always; with a count of
     * 0 the names are cleared and the unliked icon shown whatever the lists hold; otherwise the
     * names are joined and the icon reflects whether the user's id is among the liker ids.
     */
    private void setIsZan() {
        boolean isHave=false;

        tv_zan.setText(""+list.get(vp_photo.getCurrentItem()).getPrizenum());
        tv_name.setText(""+list.get(vp_photo.getCurrentItem()).getSendname());
        tv_date.setText(""+list.get(vp_photo.getCurrentItem()).getCdate());
        if(list.get(vp_photo.getCurrentItem()).getPrizenum()==0){//没人点赞
            iv_zan.setImageResource(R.drawable.medio_zan1);
            tv_names.setText("");
        }else{
            for (int i = 0; i <list.get(vp_photo.getCurrentItem()).prizeusername.size() ; i++) {
                if (i==0){
                    names=list.get(vp_photo.getCurrentItem()).prizeusername.get(i);
                }else{
                    names=names+","+list.get(vp_photo.getCurrentItem()).prizeusername.get(i);
                }
            }
            tv_names.setText(""+names);
            for(String userid:list.get(vp_photo.getCurrentItem()).prizeuserid){
                if (userid.equals(model.getUserid())){
                    isHave=true;
                    break;
                }
            }
            if (isHave){
                iv_zan.setImageResource(R.drawable.medio_zan);
            }else{
                iv_zan.setImageResource(R.drawable.medio_zan1);
            }
        }

        // The delete button is offered only when the user sent the photo; INVISIBLE keeps its
        // space in the layout, so the other controls do not shift between pages.
        if(list.get(vp_photo.getCurrentItem()).getSendid().equals(model.getUserid())){
            rl_delete.setVisibility(View.VISIBLE);
        }else{
            rl_delete.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * One page per list entry, each a zoomable PhotoView filled from the entry's path by the
     * shared ImageLoader.
     */
    private class MyAdapter extends PagerAdapter{

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            View imageLayout = getLayoutInflater().inflate(R.layout.photo_show_item, view, false);
            PhotoView imageView=(PhotoView)imageLayout.findViewById(R.id.pv_photo_view_item);

            loader.displayImage(list.get(position).getPath(), imageView, ImageUtil.getOptions(), new SimpleImageLoadingListener(){
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    super.onLoadingStarted(imageUri, view);
                    // Because the dialog is kept once created, only the first load in this
                    // activity shows it; later loads find it non-null and just dismiss it if it is
                    // still showing.
                    if(dialogImg==null) {
                        dialogImg = DialogUtil.loadingDialog(PhotoShowActivity.this, "");
                        dialogImg.show();
                    }
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    super.onLoadingFailed(imageUri, view, failReason);
                    if(dialogImg.isShowing()){
                        dialogImg.dismiss();
                    }
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    if(dialogImg.isShowing()){
                        dialogImg.dismiss();
                    }
                }
            });

            // The inflated layout itself is the page key, so isViewFromObject matches the view
            // against this returned object with equals.
            view.addView(imageLayout, 0);
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes exactly the view returned by instantiateItem for this position.
            container.removeView((View) object);
        }
    }

    private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

            // Each newly selected page refreshes the bar from its own list entry, including the
            // like state that updateZan changed in place.
            setIsZan();

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
}
