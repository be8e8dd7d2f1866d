/*
 * Records a class audio clip while the record button is held, then uploads it with a title as a
 * multipart post. Touch down calls startRecord, and touch up or cancel calls stopRecord.
 * isRecording guards both, so repeated events do nothing, and stopRecord keeps the clip in file
 * only if it lasted at least MIN_LENGTH. Sending needs a non-empty title, no recording in progress
 * and a kept clip. The upload runs on a plain background thread and passes the server's resultcode
 * to the main-thread handler, which closes the dialog and finishes the activity on code 0.
 */
package cn.m1204k.android.hdxxt.activity.space;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.m1204k.android.hdxxt.R;
import cn.m1204k.android.hdxxt.app.XxtApplication;
import cn.m1204k.android.hdxxt.http.URLManage;
import cn.m1204k.android.hdxxt.util.DialogUtil;
import cn.m1204k.android.hdxxt.util.L;
import cn.m1204k.android.hdxxt.util.MUtil;
import cn.m1204k.android.hdxxt.util.T;
import cn.m1204k.android.hdxxt.view.TitleView;

import com.czt.mp3recorder.MP3Recorder;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/***
 * 发表班级声音：按住按钮录音，填写标题后上传到 classid 班级（addClassAudio，mediatype 0）
 * 
 */
public class AddSoundActivity extends Activity {

	/** 短于这个时长（毫秒）的录音作废 */
	private static final long MIN_LENGTH = 1000;

	XxtApplication app;
	String classid;
	EditText titleEt;
	Button recordBt;
	TextView timeTv;
	Button sendBt;
	Dialog mDialog;
	/**
	 * One recorder bound to recordFile for the life of the activity; each new take writes to that
	 * same file.
	 */
	MP3Recorder mRecorder;
	/** 录音文件 */
	File recordFile;
	/** 录好的声音；还没有录音或录音太短时为 null */
	File file;
	boolean isRecording;
	/**
	 * Wall-clock start time, used only to measure the clip length in stopRecord.
	 */
	long startTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_sound);
		app = XxtApplication.getInstance();
		classid = getIntent().getStringExtra("classid");
		// The file name is fixed in the user folder, so every recording replaces the previous one.
		recordFile = new File(XxtApplication.userFolder, "classsound.mp3");
		mRecorder = new MP3Recorder(recordFile);
		initView();
	}

	void initView() {
		TitleView titleView = (TitleView) findViewById(R.id.titleview);
		titleView.setTitle("发表声音");
		titleView.setLeftButton("", new TitleView.OnLeftButtonClickListener() {

			@Override
			public void onClick(View button) {
				finish();
			}
		});
		titleEt = (EditText) findViewById(R.id.title_et);
		timeTv = (TextView) findViewById(R.id.time_tv);
		recordBt = (Button) findViewById(R.id.record_bt);
		sendBt = (Button) findViewById(R.id.send_msg);
		recordBt.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:// 按下开始录音
					startRecord();
					break;
				case MotionEvent.ACTION_UP:// 松开结束录音
				case MotionEvent.ACTION_CANCEL:
					stopRecord();
					break;
				}
				// Returning false leaves the event unconsumed, so the button's normal press
				// handling still runs.
				return false;
			}
		});
		sendBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String title = titleEt.getText().toString().trim();
				if (title.length() == 0) {
					T.showShort(AddSoundActivity.this, "请填写标题");
				} else if (isRecording || file == null) {
					T.showShort(AddSoundActivity.this, "请先录音");
				} else {
					upSoundFile(file, title);
				}
			}
		});
	}

	void startRecord() {
		if (isRecording) {
			return;
		}
		// Cleared first, so a clip from an earlier take cannot be sent while this one records or
		// after it fails.
		file = null;
		timeTv.setText("");
		try {
			mRecorder.start();
			// Set only after start succeeds, so a failed start leaves nothing for stopRecord to
			// stop.
			isRecording = true;
			startTime = System.currentTimeMillis();
			recordBt.setText("松开 结束");
		} catch (IOException e) {
			Log.e("hck", e.toString());
			T.showShort(this, "无法录音");
		}
	}

	void stopRecord() {
		if (!isRecording) {
			return;
		}
		isRecording = false;
		mRecorder.stop();
		recordBt.setText("按住 录音");
		// Example: held from 1000 ms to 3600 ms gives a length of 2600, which is not below
		// MIN_LENGTH, so the clip is kept and shown as 2 because of integer division.
		long length = System.currentTimeMillis() - startTime;
		if (length < MIN_LENGTH) {
			// Too-short clips are deleted and file stays null, so sending is refused until a
			// longer clip is recorded.
			recordFile.delete();
			T.showShort(this, "录音时间太短");
		} else {
			file = recordFile;
			timeTv.setText(length / 1000 + "″");
		}
	}

	/**
	 * 在线程里以 multipart POST 上传，结果经 handler 回到主线程：what 为应答的 resultcode，
	 * 网络出错为 -1（网络通讯错误）
	 */
	void upSoundFile(final File file, final String title) {
		// A new dialog is created for each upload; the handler dismisses the latest one.
		mDialog = DialogUtil.getLoginDialog(this);
		mDialog.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Stays -1 if anything in the try throws, so a JSON error or a missing resultcode
				// is reported the same way as a failed connection.
				int resultcode = -1;
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(URLManage.addClassAudio());
				try {
					MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
					entity.addPart("userid", new StringBody(app.getUserid() + ""));
					entity.addPart("usertype", new StringBody(app.getUsertype() + ""));
					entity.addPart("classid", new StringBody(classid == null ? "" : classid));
					entity.addPart("audiofile", new FileBody(file));
					// Only the title part gets an explicit UTF-8 charset, since it is the one
					// field holding user-typed text.
					entity.addPart("audioname", new StringBody(title, Charset.forName("UTF-8")));
					entity.addPart("mediatype", new StringBody("0"));
					httpPost.setEntity(entity);
					HttpResponse response = httpClient.execute(httpPost);
					String strRet = EntityUtils.toString(response.getEntity(), "UTF-8");
					L.i("json", strRet);
					resultcode = new JSONObject(strRet).getInt("resultcode");
				} catch (Exception e) {
					Log.e("hck", e.toString());
				}
				// Sent from the worker thread; the Handler was created on the main thread, so
				// handleMessage runs there and may touch views.
				handler.sendEmptyMessage(resultcode);
			}
		}).start();
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mDialog != null) {
				mDialog.dismiss();
			}
			// Only code 0 counts as success; any other code, -1 included, becomes text through
			// MUtil.ResultCode2Text and the screen stays open for another try.
			if (msg.what == 0) {
				T.showLong(AddSoundActivity.this, "发表成功");
				finish();
			} else {
				T.showShort(AddSoundActivity.this, MUtil.ResultCode2Text(msg.what));
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Stops a recording that is still running when the screen is destroyed, so the recorder is
		// not left running.
		if (isRecording) {
			isRecording = false;
			mRecorder.stop();
		}
		super.onDestroy();
	}
}
