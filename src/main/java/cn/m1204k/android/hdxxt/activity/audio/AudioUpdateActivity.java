/*
 * Lets the user record a voice clip by holding a button, play it back, and upload it with a text
 * caption. Pressing starts MP3Recorder writing test.mp3 in external storage, shows a level dialog,
 * and starts a thread that every 200 ms adds to recodeTime, samples the volume and posts to a
 * main-thread Handler that swaps the level image. Releasing stops the recording; clips under one
 * second are deleted, and longer ones set file and isReady so playback and saving work. Saving
 * checks the caption for sensitive words and that a recording exists, then posts the caption,
 * account data and the file to the upload URL. MyPlayer is given MyHandler, which animates
 * vi_audio on PLAY_START and resets it on PLAY_STOP.
 */
package cn.m1204k.android.hdxxt.activity.audio;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.m1204k.android.hdxxt.R;
import cn.m1204k.android.hdxxt.activity.login.Model;
import cn.m1204k.android.hdxxt.util.AES;
import cn.m1204k.android.hdxxt.util.DialogUtil;
import cn.m1204k.android.hdxxt.util.HttpUtil;
import cn.m1204k.android.hdxxt.util.SensitiveFilter;
import cn.m1204k.android.hdxxt.util.URLManage;
import cn.m1204k.android.hdxxt.view.MyPlayer;

import com.czt.mp3recorder.MP3Recorder;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Set;

import org.apache.http.Header;

/**
 * 录制音频并发表
 **/
public class AudioUpdateActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText et_update;
    private Dialog dialog;
    /**
     * Rebuilt by showVoiceDialog on every press and dismissed on release.
     */
    private Dialog audioDialog;
    private Model model;
    private AES aes;
    /**
     * isRecording is set on the UI thread by the touch handler and read by the meter thread from
     * startMeterThread(). Clearing it on release (or a cancelled touch) is what ends that thread's loop.
     */
    private volatile boolean isRecording;//是否正在录音
    /**
     * Seconds held, in 0.2 steps counted by the meter thread; for example, 7 ticks give 1.4, which
     * shows as 1' and is sent as audiolength 1.
     */
    private float recodeTime = 0.0f;// 录音的时间
    /**
     * Last getVolume reading, mapped to one of seven images by setDialogImage.
     */
    private double voiceValue = 0.0;// 麦克风获取的音量值
    private ImageButton dialog_image;

    private MyPlayer player;
    private View vi_audio;

    /**
     * True only after a take of at least one second; it gates playback.
     */
    private boolean isReady = false;
    private String classid;
    private MP3Recorder mRecorder;
    /**
     * Null until a take of at least one second exists; a too-short take sets it back to null, so
     * the send check relies on it.
     */
    private File file;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_update_activity);
        model = Model.getInstance();
        aes = new AES();
        MyHandler handler = new MyHandler();
        player = new MyPlayer(handler);
        mRecorder = new MP3Recorder(new File(Environment.getExternalStorageDirectory(), "test.mp3"));
        // Sent as classid on upload; it is null if the starting intent carries no such extra.
        classid = getIntent().getStringExtra("classid");
        initView();
    }

    /**
     * 初始化布局
     */
    private void initView() {
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        ImageView iv_back = (ImageView) findViewById(R.id.iv_title_back);
        TextView tv_send = (TextView) findViewById(R.id.tv_title_send);

        tv_title.setText("发表声音");
        tv_send.setText("保存");
        iv_back.setVisibility(View.VISIBLE);
        tv_send.setVisibility(View.VISIBLE);

        et_update = (EditText) findViewById(R.id.et_audio_update);
        vi_audio = findViewById(R.id.vi_audio_update);
        final TextView tv_time = (TextView) findViewById(R.id.tv_audio_update_time);
        LinearLayout ll_play = (LinearLayout) findViewById(R.id.ll_audio_update_play);
        final Button btn_audio = (Button) findViewById(R.id.btn_audio_update_lu);

        iv_back.setOnClickListener(this);
        tv_send.setOnClickListener(this);
        ll_play.setOnClickListener(this);
        // The listener returns false, so the button still gets its own touch handling after this.
        btn_audio.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN://按下时启动录音，显示录音dialog
                        btn_audio.setText("松开停止录音");
                        // Cleared on every press, so playback is blocked while recording and stays
                        // blocked if the new take fails or is too short.
                        isReady = false;
                        // Set before startMeterThread, because that thread loops only while this
                        // is true and would exit at once otherwise.
                        isRecording = true;
                        try {
                            mRecorder.start();
                            showVoiceDialog();//显示动态图
                            startMeterThread();//录音动态图的处理
                        } catch (IOException e) {
                            e.printStackTrace();
                            btn_audio.setText("按下录音");
                            isRecording = false;
                        }
                        break;
                    case MotionEvent.ACTION_UP://松开时停止录音，录音dialog消失
                    case MotionEvent.ACTION_CANCEL:
                        // Without this guard, a release after a failed start would touch
                        // audioDialog, which may still be null, and stop a recorder that never
                        // started.
                        if (isRecording) {
                            btn_audio.setText("按下录音");
                            isRecording = false;
                            if (audioDialog.isShowing()) {
                                audioDialog.dismiss();
                            }
                            mRecorder.stop();
                            voiceValue = 0.0;
                            file = new File(Environment.getExternalStorageDirectory(), "test.mp3");
                            // Fewer than five 200 ms ticks; for example, a 0.9 s hold gives 4
                            // ticks, so 0.8, and the take is deleted with a warning.
                            if (recodeTime < 1.0) {
                                showWarnToast();
                                file.delete();
                                file = null;
                                isReady = false;
                            } else {
                                isReady = true;
                                // Cast truncates, so 3.4 shows as 3'.
                                tv_time.setText((int) recodeTime + "'");
                            }
                        }
                        break;
                }
                return false;
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_back:
                finish();
                break;
            case R.id.ll_audio_update_play:
                if (isReady) {
                    // Tapping toggles playback: it pauses and shows the static icon if playing,
                    // and otherwise hands the file's path to player.playUrl.
                    if (player != null && player.isPlay()) {
                        vi_audio.setBackgroundResource(R.drawable.audio_list_sound3);
                        player.pause();
                    } else {
                        player.playUrl(file.getAbsolutePath());
                    }
                } else {
                    Toast.makeText(this, "您还没有录音或正在录音", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_title_send:
                // The caption must be non-blank after trimming.
                if (!"".equals(et_update.getText().toString().trim()) && et_update.getText() != null) {
                    // Any hit lists the found words in a toast and blocks the send.
                    Set<String> set = SensitiveFilter.getInstance().getSensitiveWord(et_update.getText().toString(), 2);
                    if (set.size() > 0) {
                        Toast.makeText(this, "您输入的内容包含敏感词:" + set + "，请检查后再次发送！", Toast.LENGTH_SHORT).show();
                    } else {
                        // file is null before any recording and after a too-short one, so this
                        // stops a send without a recording.
                        if (file == null) {
                            Toast.makeText(this, "请先录音", Toast.LENGTH_SHORT).show();
                        } else {
                            updateSound();
                        }
                    }
                } else {
                    Toast.makeText(this, "请输入文字消息", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * 音频发表
     */
    private void updateSound() {
        // The loading dialog is created once and reused for later sends.
        if (dialog == null) dialog = DialogUtil.loadingDialog(this, "");
        dialog.show();
        RequestParams params = new RequestParams();
        try {
            // The user id and password go through aes.encrypt as UTF-8 bytes, while username and
            // usertype are sent as they are.
            params.put("userid", aes.encrypt(model.getUserid().getBytes("UTF-8")));
            params.put("pwd", aes.encrypt(model.getPassword().getBytes("UTF-8")));
            params.put("username", model.getUsername());
            params.put("usertype", model.getUsertype());
            params.put("classid", classid);
            params.put("audioname", et_update.getText().toString());
            params.put("audiofile", file);
            params.put("mediatype", "0");
            // Whole seconds only, truncated from recodeTime.
            params.put("audiolength", "" + (int) recodeTime);
        } catch (UnsupportedEncodingException | FileNotFoundException e1) {
            e1.printStackTrace();
        }
        // On success the activity closes; on failure it stays open with the caption and recording
        // kept, so the user can press save again.
        HttpUtil.postImg(URLManage.uploadMediaFile(), params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (dialog.isShowing()) dialog.dismiss();
                Toast.makeText(AudioUpdateActivity.this, "请求失败，请稍后再试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (dialog.isShowing()) dialog.dismiss();
                finish();
                Toast.makeText(AudioUpdateActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Builds a fresh dialog each press and re-points dialog_image at its ImageButton, which
     * setDialogImage then updates.
     */
    private void showVoiceDialog() {
        audioDialog = new Dialog(this, R.style.DialogStyle);
        audioDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        audioDialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        audioDialog.setContentView(R.layout.dialog_sound);
        dialog_image = (ImageButton) audioDialog.findViewById(R.id.talk_log);
        audioDialog.show();
    }

    /**
     * Custom centred toast with an icon and text, shown when a take is shorter than one second.
     */
    private void showWarnToast() {
        Toast toast = new Toast(this);
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(20, 20, 20, 20);
        ImageView imageView = new ImageView(this);
        imageView.setImageResource(R.drawable.dialog_sound_short);
        TextView mTv = new TextView(this);
        mTv.setText("时间太短   录音失败");
        mTv.setTextSize(14);
        mTv.setTextColor(Color.WHITE);
        linearLayout.addView(imageView);
        linearLayout.addView(mTv);
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setBackgroundResource(R.drawable.dialog_loading_bg);
        toast.setView(linearLayout);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Maps voiceValue to images in 300-wide bands; for example, 450 gives v2, 1000 gives v4, and
     * anything from 1800 up gives v7.
     */
    private void setDialogImage() {
        if (voiceValue < 300.0) {
            dialog_image.setImageResource(R.drawable.dialog_sound_v1);
        } else if (voiceValue > 300.0 && voiceValue < 600) {
            dialog_image.setImageResource(R.drawable.dialog_sound_v2);
        } else if (voiceValue > 600.0 && voiceValue < 900) {
            dialog_image.setImageResource(R.drawable.dialog_sound_v3);
        } else if (voiceValue > 900.0 && voiceValue < 1200) {
            dialog_image.setImageResource(R.drawable.dialog_sound_v4);
        } else if (voiceValue > 1200.0 && voiceValue < 1500) {
            dialog_image.setImageResource(R.drawable.dialog_sound_v5);
        } else if (voiceValue > 1500.0 && voiceValue < 1800) {
            dialog_image.setImageResource(R.drawable.dialog_sound_v6);
        } else {
            dialog_image.setImageResource(R.drawable.dialog_sound_v7);
        }
    }

    /**
     * Runs until the touch handler clears isRecording, so each press starts exactly one meter
     * thread.
     */
    private void startMeterThread() {
        new Thread(new Runnable() {
            // This is built while startMeterThread() runs on the UI thread, so the Handler binds to the
            // main looper and setDialogImage runs there.
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    setDialogImage();
                }
            };

            public void run() {
                // Reset here, so each take's time counts from zero.
                recodeTime = 0.0f;
                while (isRecording) {
                    try {
                        // Each 200 ms tick adds 0.2 s, so recodeTime tracks the held time in 0.2 s
                        // steps and stops within one tick of release.
                        Thread.sleep(200);
                        recodeTime += 0.2;
                        voiceValue = mRecorder.getVolume();
                        // handleMessage ignores the what value, so any message triggers a redraw
                        // of the level image.
                        handler.sendEmptyMessage(0X11);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Runs on the main thread, where it was created, turning MyPlayer's start and stop messages
     * into the playback animation on vi_audio.
     */
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MyPlayer.PLAY_START:
                    // 开始动画
                    vi_audio.setBackgroundResource(R.drawable.audio_sound_animation);
                    // The cast needs the resource set just above to be an animation drawable, and
                    // start() is required because it does not run on its own.
                    AnimationDrawable ad = (AnimationDrawable) vi_audio.getBackground();
                    ad.start();
                    break;
                case MyPlayer.PLAY_STOP:
                    // 停止动画
                    vi_audio.setBackgroundResource(R.drawable.audio_list_sound3);
                    break;
            }
        }
    }
}
