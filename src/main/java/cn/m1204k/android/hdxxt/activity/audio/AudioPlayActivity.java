/*
 * Plays a list of audio records passed in the launching Intent, starting at a given index, by
 * binding to MusicPlayService and driving it through its methods. Once the binding delivers the
 * service, a receiver for the "com.android.hdxxt.progress" broadcast is registered, and each
 * broadcast redraws the seek bar, time labels, rotating cover and play button from the service's
 * duration, progress and playing state. The activity moves its own index alongside every prev/next
 * call it makes on the service, so the title, like icon and delete icon follow the current record.
 * Liking, deleting and the class lookup go to the server through HttpUtil, with the user id and
 * password AES-encrypted.
 */
package cn.m1204k.android.hdxxt.activity.audio;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.m1204k.android.hdxxt.R;
import cn.m1204k.android.hdxxt.activity.login.Model;
import cn.m1204k.android.hdxxt.util.AES;
import cn.m1204k.android.hdxxt.util.DialogUtil;
import cn.m1204k.android.hdxxt.util.HttpUtil;
import cn.m1204k.android.hdxxt.util.URLManage;
import cn.m1204k.android.hdxxt.view.CircleImageView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

import me.shaohui.bottomdialog.BottomDialog;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 音频播放详情页面
 * 进入时传递音频集合和index，通过bindservice方式与服务交互
 */

public class AudioPlayActivity extends AppCompatActivity implements View.OnClickListener{
    private ImageView iv_play;
    private TextView tv_name,tv_time,tv_long,tv_title;
    private ImageView iv_zan,iv_dele;
    private SeekBar sb_progress;
    /**
     * Null until onServiceConnected runs; the prev, play and next clicks and the seek bar listener
     * check it before use.
     */
    private MusicPlayService service;
    private List<AudioListModel> list;
    /**
     * Position of the current record in list, kept in the range 0 to list.size() - 1 by the wrap
     * logic in onClick.
     */
    private int index;
    private CircleImageView civ_image;
    private DateFormat dateFormat;
    /**
     * Nine cover images cycled by prev and next; imgNum indexes this array and is kept in the
     * range 0 to 8.
     */
    private int[] images = {R.drawable.audio_record_img1,R.drawable.audio_record_img2,R.drawable.audio_record_img3,
            R.drawable.audio_record_img4,R.drawable.audio_record_img5,R.drawable.audio_record_img6,R.drawable.audio_record_img7,
            R.drawable.audio_record_img8,R.drawable.audio_record_img9};
    private int imgNum;
    private Model model;
    private Dialog dialog;
    private ServiceConnection connection;
    private String userid;
    private AES aes;
    /**
     * Set either from Model or from the first entry of the asynchronously fetched class list; for
     * user type 1 they stay null until that response arrives.
     */
    private String classid,classname;//接口获取
    /**
     * Rebuilt on each tap of the likers icon and read later by the BottomDialog's bindView.
     */
    private String names = "";
    private BottomDialog bottomDialog;
    // 该类用来实现service 和Activity的通信，这里可以通过Ibinder 的对象来获取到继承自service的类的对象，
    // 从而回调service中的方法来实现service和activity的通信，下面广播用来实现activity更新ui


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_play_activity);
        model = Model.getInstance();
        aes = new AES();
        // Both values come from the launching intent; a missing index defaults to 0, and the same
        // list and index are forwarded to the service.
        list = (List<AudioListModel>) getIntent().getSerializableExtra("list");
        index = getIntent().getIntExtra("index",0);
        userid = model.getUserid();
        // Created once and reused; each show of the likers dialog installs a fresh ViewListener.
        bottomDialog = BottomDialog.create(getSupportFragmentManager());
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                // Only works if the service's onBind returns a MusicPlayService.Mybinder;
                // getservice hands back the running service instance.
                service = ((MusicPlayService.Mybinder)iBinder).getservice();
                // Registering the receiver only after service is set is what lets updateUI read
                // service without a null check.
                toReceiver();
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                AudioPlayActivity.this.finish();
            }
        };
        // Must follow the creation of connection, because initView ends by calling toBindService,
        // which passes that object to bindService.
        initView();
    }

    private void initView(){
        tv_title = (TextView) findViewById(R.id.tv_title);
        ImageView iv_back = (ImageView)findViewById(R.id.iv_title_back);
        ImageView iv_send = (ImageView)findViewById(R.id.iv_title_send);
        iv_back.setVisibility(View.VISIBLE);
        civ_image = (CircleImageView) findViewById(R.id.civ_audio_play_image);
        tv_time = (TextView)findViewById(R.id.tv_audio_time);
        sb_progress = (SeekBar)findViewById(R.id.sb_audio_progress);
        tv_long = (TextView)findViewById(R.id.tv_audio_length);
        iv_dele = (ImageView)findViewById(R.id.iv_audio_dele);
        ImageView iv_prev = (ImageView)findViewById(R.id.iv_audio_prev);
        iv_play = (ImageView)findViewById(R.id.iv_audio_play);
        ImageView iv_next = (ImageView)findViewById(R.id.iv_audio_next);
        iv_zan = (ImageView)findViewById(R.id.iv_audio_zan);
        tv_name = (TextView)findViewById(R.id.tv_audio_play_title);
        ImageView iv_zans = (ImageView)findViewById(R.id.iv_audio_zans);
        // Users of type 1 fetch their class from the server; every other type reads class id and
        // name already stored in Model.
        if(model.getUsertype() == 1) {
            getClassList();//获取班级列表，其中已包含ClassId和ClassName
        }else {
            classid = model.getClassid();
            classname = model.getClassname();
        }
        iv_back.setOnClickListener(this);
        iv_send.setOnClickListener(this);
        iv_prev.setOnClickListener(this);
        iv_play.setOnClickListener(this);
        iv_next.setOnClickListener(this);
        iv_dele.setOnClickListener(this);
        iv_zan.setOnClickListener(this);
        iv_zans.setOnClickListener(this);
        sb_progress.setOnSeekBarChangeListener(new myOnSeekBarChangeListener());
        // Runs before binding so the title, name and like state appear without waiting for the
        // service.
        getIsZan();
        toBindService();
    }

    /**
     * 启动service服务，将音频列表传值过去
     */
    private void toBindService(){
        //this context,和 播放的音频列表
        Intent intent = new Intent(this,MusicPlayService.class);
        intent.putExtra("index",index);
        intent.putExtra("list",(Serializable)list);
        // BIND_AUTO_CREATE creates the service if it is not running; the index and list extras
        // travel in this bind intent.
        bindService(intent,connection,BIND_AUTO_CREATE);
    }

    /**
     * 注册广播通过广播来更新界面
     */
    private void toReceiver() {

        // Anonymous subclass whose only job is to redraw the page on each progress broadcast.
        AudioPlayReceiver audioReceiver = new AudioPlayReceiver() {
            @Override
            public void doReceiver(Context context, Intent intent) {
                updateUI();
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        //外写的一个广播事件：进度
        intentFilter.addAction("com.android.hdxxt.progress");
        registerReceiver(audioReceiver,intentFilter);

    }

    /**
     * 点击事件
     * @param view
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_title_back:
                finish();
                break;
            case R.id.iv_title_send:
                break;
            case R.id.iv_audio_prev:
                if (service == null) break;
                // Wraps the cover index backwards, e.g. imgNum 0 becomes -1 and then 8.
                imgNum --;
                if(imgNum < 0){
                    imgNum += 9;
                }
                // Rotation is stopped before the image is swapped; updateUI starts it again once
                // the service reports playing.
                civ_image.StopRotation();
                civ_image.setImageResource(images[imgNum]);
                service.preMusic();
                // Wraps backwards in step with service.preMusic, e.g. index 0 in a 5-item list
                // becomes -1 and then 4.
                index--;
                if(index<0)
                    index+=list.size();
                // Refreshes delete visibility, like icon, sender and title for the newly selected
                // record.
                getIsZan();
                break;
            case R.id.iv_audio_play:
                if (service == null) break;
                boolean isPlaying = service.getPlayingState();
                if(isPlaying){
                    service.pause();
                }else {
                    // The current record is passed in, so the service knows which item to play
                    // when it is not playing.
                    service.play(list.get(index));
                }
                break;
            case R.id.iv_audio_next:
                if (service == null) break;
                // Pre-increment then modulo, e.g. 8 becomes 9 and then 9 % 9 = 0.
                imgNum = ++imgNum % 9;
                civ_image.StopRotation();
                civ_image.setImageResource(images[imgNum]);
                service.next();
                // Wraps forward in step with service.next, e.g. index 4 in a 5-item list becomes 5
                // and then 0.
                index++;
                if(index>=list.size())
                    index%=list.size();
                getIsZan();
                break;
            case R.id.iv_audio_dele:
                // Deletion only proceeds from the positive button; the negative button has no
                // listener and just closes the dialog.
                AlertDialog.Builder builder =  new AlertDialog.Builder(this)
                        .setMessage("是否删除该声音？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteAudio();
                            }
                        }).setNegativeButton("取消",null);
                Dialog myDialog = builder.create();
                // Blocks dismissal by tapping outside, so the dialog closes only through one of
                // its two buttons.
                myDialog.setCanceledOnTouchOutside(false);
                myDialog.show();
                break;
            case R.id.iv_audio_zan:
                // When the like count is non-zero the liker ids are searched; finding the user's
                // id shows a toast and returns without any request.
                if(list.get(index).getPrizenum() != 0){
                    for(String id : list.get(index).prizeuserid){
                        if(id.equals(userid)) {
                            Toast.makeText(this, "该声音已赞", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                }
                //未点赞的活点赞人数为0的进行点赞
                updateZan();
                break;

            case R.id.iv_audio_zans:
                // Reset first so names do not pile up across taps; ["A","B","C"] joins to "A，B，C"
                // with a full-width comma.
                names = "";
                for(int i = 0 ; i < list.get(index).prizeusername.size() ; i++){
                    if(i == 0)
                        names = list.get(index).prizeusername.get(i);
                    else {
                        names = names+"，"+list.get(index).prizeusername.get(i);
                    }
                }
                // A fresh listener is installed each time so the dialog shows the current record's
                // likers and count.
                bottomDialog.setViewListener(new BottomDialog.ViewListener() {
                    @Override
                    public void bindView(View v) {
                        TextView tv_name = (TextView) v.findViewById(R.id.tv_audio_dialog_name);
                        TextView tv_num = (TextView) v.findViewById(R.id.tv_audio_dialog_num);
                        tv_name.setText(""+names);
                        tv_num.setText("赞("+list.get(index).getPrizenum()+")");
                        v.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                bottomDialog.dismiss();
                            }
                        });
                    }
                }).setLayoutRes(R.layout.audio_play_dialog)
                .setDimAmount(0.f)
                .show();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinding here releases the connection created in toBindService.
        unbindService(connection);
    }

    /**
     * 更新播放界面
     *  时间戳
     *  播放按钮状态
     */
    public void updateUI(){
        // The max is reset only when the service's duration differs, and the length label is
        // rewritten in the same step; the long duration is cast to int for the SeekBar.
        int duration = sb_progress.getMax();
        if(duration != service.duration){
            sb_progress.setMax((int) service.duration);
            tv_long.setText(timeFormat(service.duration));
        }
        boolean isPlaying = service.getPlayingState();
        // While playing, progress and elapsed time are refreshed and the cover spins; when not
        // playing they keep their last values and rotation is cancelled.
        if(isPlaying){
            if(!civ_image.isRotation()){
                civ_image.StartRotation();
            }
            long progress = service.progress;
            sb_progress.setProgress((int) progress);
            tv_time.setText(timeFormat(progress));
            iv_play.setImageResource(R.drawable.audio_btn_pause_selector);
        }else {
            if(civ_image.isRotation()){
                civ_image.cancelRotation();
            }
            iv_play.setImageResource(R.drawable.audio_btn_play_selector);
        }
    }

    /**
     * 获取音频是否点赞，本人是否可删除
     */
    private void getIsZan() {
        //本人发的可以删除
        if(list.get(index).getSendid().equals(userid)){
            // The delete icon is visible only when the current record's sender id equals the
            // logged-in user id.
            iv_dele.setVisibility(View.VISIBLE);
        }else {
            iv_dele.setVisibility(View.GONE);
        }
        //是否点赞
        if(list.get(index).getPrizenum() != 0) {
            // audio_play_btn_zan marks a record this user has liked; audio_play_btn_zan1 marks one
            // not liked or with no likes at all.
            boolean isHave = false;
            for(String id : list.get(index).prizeuserid){
                if(id.equals(userid)) {
                    isHave = true;
                    break;
                }
            }
            if(isHave){
                iv_zan.setImageResource(R.drawable.audio_play_btn_zan);
            }else {
                iv_zan.setImageResource(R.drawable.audio_play_btn_zan1);
            }
        }else {
            iv_zan.setImageResource(R.drawable.audio_play_btn_zan1);
        }
        tv_title.setText(""+list.get(index).getSendname());
        tv_name.setText(""+list.get(index).getMedianame());
    }

    /**
     * 时间戳格式化
     * @param time
     * @return
     */
    private String timeFormat(long time){
        // Created lazily once and reused for every later call.
        if(dateFormat == null){
            //设置时间格式
            dateFormat = new SimpleDateFormat("mm:ss");
        }
        // The millisecond count is formatted as a Date showing only minutes and seconds, e.g.
        // 125000 becomes "02:05"; any hours are not shown.
        return dateFormat.format(time);
    }

    /**
     * 接口：点赞
     */
    private void updateZan(){
        RequestParams params = new RequestParams();
        try {
            // Id and password are UTF-8 bytes AES-encrypted; if encoding fails the exception is
            // printed and the request is still sent with whatever was added.
            params.put("userid",aes.encrypt(model.getUserid().getBytes("UTF-8")));
            params.put("pwd",aes.encrypt(model.getPassword().getBytes("UTF-8")));
            params.put("username",model.getUsername());
            params.put("usertype",model.getUsertype());
            params.put("recordid",list.get(index).getId());
            params.put("classname",classname);
            params.put("classid",classid);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HttpUtil.get(URLManage.prizeClassMedia(),params,new JsonHttpResponseHandler(){
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Toast.makeText(AudioPlayActivity.this,"请求失败，请稍后再试",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // A resultcode of 1 means success; any other value shows the server's tips text.
                if(response.optInt("resultcode") == 1){
                    iv_zan.setImageResource(R.drawable.audio_play_btn_zan);
                    // Updates the local record, prepending the user to both liker lists, so later
                    // taps on the like and likers icons see the new like without a reload.
                    list.get(index).setPrizenum(list.get(index).getPrizenum()+1);
                    list.get(index).prizeusername.add(0,model.getUsername());
                    list.get(index).prizeuserid.add(0,userid );
                    Toast.makeText(AudioPlayActivity.this,"点赞成功",Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(AudioPlayActivity.this,response.optString("tips"),Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * 接口：删除音频
     */
    private void deleteAudio() {
        // The loading dialog is created once and reused on later deletions.
        if(dialog == null) {
            dialog = DialogUtil.loadingDialog(this, "正在删除声音...");
        }
        dialog.show();
        // Playback is stopped before the request is sent, whether or not the deletion later
        // succeeds.
        if(service != null && service.getPlayingState()){
            service.stopPlayer();
        }
        RequestParams params = new RequestParams();
        try {
            params.put("userid", aes.encrypt(model.getUserid().getBytes("UTF-8")));
            params.put("pwd", aes.encrypt(model.getPassword().getBytes("UTF-8")));
            params.put("usertype", model.getUsertype());
            params.put("audioid", list.get(index).getId());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        HttpUtil.get(URLManage.delMdeiaFile(), params , new JsonHttpResponseHandler(){
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // Both callbacks dismiss the loading dialog before reporting the outcome.
                if(dialog.isShowing()){
                    dialog.dismiss();
                }
                Toast.makeText(AudioPlayActivity.this,"请求失败，请稍后再试",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if(dialog.isShowing()){
                    dialog.dismiss();
                }
                if(response.optInt("resultcode") == 1){
                    // On success the page closes, so the local list is left unchanged.
                    AudioPlayActivity.this.finish();
                    Toast.makeText(AudioPlayActivity.this,"声音删除成功",Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(AudioPlayActivity.this,response.optString("tips"),Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 接口：获取班级列表
     */
    private void getClassList(){
        RequestParams params = new RequestParams();
        try {
            params.put("userid",aes.encrypt(model.getUserid().getBytes("UTF-8")));
            params.put("pwd",aes.encrypt(model.getPassword().getBytes("UTF-8")));
            params.put("corpaccount",model.getCorpid());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HttpUtil.get(URLManage.getClassList(),params,new JsonHttpResponseHandler(){
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Toast.makeText(AudioPlayActivity.this,"班级获取失败",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // Only the first class in the returned list is used; an empty or missing list
                // leaves classid and classname unset.
                if(response.optInt("resultcode") == 1) {
                    JSONArray array = response.optJSONArray("list");
                    if(array != null && array.length() > 0){
                        JSONObject jo = array.optJSONObject(0);
                        classid = jo.optString("classid");
                        classname = jo.optString("classname");
                    }else{
                        Toast.makeText(AudioPlayActivity.this,"没有班级列表",Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Toast.makeText(AudioPlayActivity.this,response.optString("tips"),Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * seekbar改变监听
     */
    private class myOnSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {

        /**
         * Left empty: the chosen position reaches the service only when the drag ends.
         */
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
           //开始触摸时，停止刷新更新
           if (service == null) return;
           // Paired with onStopTrackingTouch, which sets the flag back to true after seeking.
           service.isBroadcasting=false;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
          //停止触摸，立即刷新
           if (service == null) return;
           // Seeks first and only then sets the flag back, so the service receives the new
           // position before isBroadcasting is true again.
           service.seekToProgress(seekBar.getProgress());
           service.isBroadcasting=true;
        }
    }
}
