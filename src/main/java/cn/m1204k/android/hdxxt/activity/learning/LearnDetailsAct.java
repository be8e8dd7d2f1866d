/*
 * Shows the details of one learning resource received in the starting intent and lets the user
 * download its file or open the downloaded list. onCreate sets the layout and takes the
 * application singleton. It then calls initView, which reads the resource, builds a DownLoadFile
 * for it, wires the title buttons and fills the text fields. When the download finishes, the
 * resource is recorded in the application's cache database. The Back key stops a download while
 * its dialog is showing, and otherwise closes the screen.
 */
package cn.m1204k.android.hdxxt.activity.learning;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.m1204k.android.hdxxt.R;
import cn.m1204k.android.hdxxt.app.XxtApplication;
import cn.m1204k.android.hdxxt.beans.LearnResData;
import cn.m1204k.android.hdxxt.http.DownLoadFile;
import cn.m1204k.android.hdxxt.view.TitleView;

public class LearnDetailsAct extends Activity {
	private TextView tv_res_desc;
	private TextView tv_res_grade;
	private TextView tv_res_subject;
	private TextView tv_res_version;
	private TextView tv_res_view;
	private TextView tv_res_downloadNum;
	private TextView tv_res_uploadtime;
	private TextView tv_res_filesize;
	private TextView tv_res_name;

	private LearnResData lrd;

	private XxtApplication app;

	private DownLoadFile downFiles;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_learndetails);

		app = XxtApplication.getInstance();

		initView();
	}

	private void initView() {
		// The key "learnData" is the one LearnListAct uses for its extra. The result is null when
		// the activity is started without that extra.
		lrd = getIntent().getParcelableExtra("learnData");
		if (lrd == null) {
			Toast.makeText(this, "数据错误!", Toast.LENGTH_SHORT).show();
			finish();
			// finish() does not end this method, so the return is what keeps the later lrd calls
			// from throwing on null.
			return;
		}
		Log.d("detail", "=url==" + lrd.getDownurl());
		Log.d("detail", "==file=" + lrd.getFileName());
		downFiles = new DownLoadFile(LearnDetailsAct.this, lrd.getDownurl(),
				lrd.getFileName());
		// The callback stores the resource as a downloaded record in the cache database.
		// LearnDownedListAct builds its list from getLearnFiles on that same database.
		downFiles.setOnFinshed(new DownLoadFile.OnFinshed() {

			@Override
			public void onFinshed() {
				app.getDataCacheDB().insertLearnFiles(lrd);
			}
		});

		TitleView titleView = (TitleView) findViewById(R.id.titleview);
		titleView.setTitle("详情");
		titleView.setRightIco(R.drawable.tab_btn_download_selector);
		titleView.setLeftButton("", new TitleView.OnLeftButtonClickListener() {

			@Override
			public void onClick(View button) {
				finish();
			}
		});
		titleView.setRightButton("", new TitleView.OnRightButtonClickListener() {

			@Override
			public void onClick(View button) {
				// A flag of 0 starts the download; any other value opens the downloaded list
				// instead. Nothing in this class changes the flag, so it keeps the value that came
				// with the intent.
				if (lrd.getIsdowned() == 0) {
					downFiles.startDownLoadFiles();
				} else {
					Intent intent = new Intent(LearnDetailsAct.this,
							LearnDownedListAct.class);
					startActivity(intent);
				}
			}
		});

		tv_res_name = (TextView) findViewById(R.id.learnxq_tv_name);
		tv_res_name.setText(lrd.getResName());

		tv_res_desc = (TextView) findViewById(R.id.learnxq_res_desc);
		tv_res_grade = (TextView) findViewById(R.id.learnxq_res_grade);
		tv_res_subject = (TextView) findViewById(R.id.learnxq_res_subject);
		tv_res_version = (TextView) findViewById(R.id.learnxq_res_version);
		tv_res_view = (TextView) findViewById(R.id.learnxq_res_view);
		tv_res_downloadNum = (TextView) findViewById(R.id.learnxq_res_download);
		tv_res_uploadtime = (TextView) findViewById(R.id.learnxq_res_uploadtime);
		tv_res_filesize = (TextView) findViewById(R.id.learnxq_res_size);

		tv_res_desc.setText(lrd.getResJSh());
		tv_res_grade.setText(lrd.getResApplyTo());
		tv_res_subject.setText(lrd.getResSubject());
		tv_res_version.setText(lrd.getResVersions());
		// Concatenating with "" turns the count into text, so setText shows the number rather than
		// treating it as a resource id.
		tv_res_view.setText("" + lrd.getResBrowseNum());
		tv_res_downloadNum.setText("" + lrd.getResDownNum());
		tv_res_uploadtime.setText(lrd.getResUpDate());
		tv_res_filesize.setText(lrd.getResfileSize());

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// A repeat count of 0 means only the first press reacts, not auto-repeat events from a
		// held key.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			// While the download dialog is showing, Back stops the download and keeps the screen
			// open.
			if (downFiles != null && downFiles.downloadDialog != null && downFiles.downloadDialog.isShowing()) {
				downFiles.stopDownLoadFiles();
			} else {
				finish();
			}
		}

		// Returning true for every key code marks each key event as handled here, including keys
		// other than Back.
		return true;
	}

}
