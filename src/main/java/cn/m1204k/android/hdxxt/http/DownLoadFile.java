/*
 * Downloads filesUrl into XxtApplication.userFolder under filesName while showing a modal progress
 * dialog. startDownLoadFiles builds the dialog and starts a worker thread. The worker streams the
 * body to disk and posts progress, completion or failure messages to mHandler. mHandler updates
 * the bar, calls the OnFinshed listener and dismisses the dialog. Cancelling, from the dialog
 * button or stopDownLoadFiles, sets interceptFlag, which the worker checks after each chunk.
 */
package cn.m1204k.android.hdxxt.http;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.m1204k.android.hdxxt.R;
import cn.m1204k.android.hdxxt.app.XxtApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownLoadFile {
	/**
	 * Written by the worker thread and read by mHandler when it handles DOWN_FILE.
	 */
	private int progress;
	private ProgressBar mProgress;
	/**
	 * Cleared by startDownLoadFiles and set by cancel or completion; the download loop stops once
	 * it is true.
	 */
	private boolean interceptFlag = false;

	/**
	 * Message codes sent from the worker to mHandler.
	 */
	private static final int DOWN_FILE = 1;
	private static final int DOWN_OVER = 2;
	private static final int DOWN_FAIL = 3;
	public String filesUrl = "";
	public String filesName = "";
	public Dialog downloadDialog;
	private Context mContext;
	private Thread downLoadThread;
	private OnFinshed onfinshed; 
	//构造函数，传入上下文
	public DownLoadFile(Context context){
		this(context,""); 
	}
	
	/**
	 * Missing arguments default to an empty string; the public fields can be set before starting.
	 */
	public DownLoadFile(Context context,String fileurl) {
		this(context,fileurl,"");
	}
	
	public DownLoadFile(Context context,String fileurl,String filesname){
		mContext = context;
		filesUrl = fileurl;
		filesName = filesname;
	}
	public void setOnFinshed(OnFinshed onfinshed) {
		this.onfinshed = onfinshed;
	}
	
	/**
	 * Clearing the flag lets the same instance download again after a cancel or a finish.
	 */
	public void startDownLoadFiles(){
		interceptFlag = false;
		showDownloadDialog();
	}
	
	/**
	 * Must be called only after startDownLoadFiles, because downloadDialog is created there.
	 */
	public void stopDownLoadFiles(){
		downloadDialog.dismiss();
		interceptFlag = true;
		Toast.makeText(mContext, "取消了下载", Toast.LENGTH_SHORT).show();
	}
	
	private void showDownloadDialog() {
		// 构造下载对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("正在下载...");
		// 给下载对话框增加进度条
		final LayoutInflater inflater = LayoutInflater.from(mContext);
		View v = inflater.inflate(R.layout.progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.progress);
		builder.setView(v);
		// 取消下载
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				interceptFlag = true;
				Toast.makeText(mContext, "取消了下载", Toast.LENGTH_SHORT).show();
			}
		});
		downloadDialog = builder.create();
		// Taps outside the dialog are ignored, so the Cancel button stays the way to stop the
		// download from the dialog.
		downloadDialog.setCanceledOnTouchOutside(false);
		downloadDialog.show();
		// 下载文件
		downloadFiles();
	}

	/**
	 * 下载文件线程
	 */
	private Runnable mdownFilesRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				URL url = new URL(filesUrl);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.connect();
				// The reported byte total is the denominator for the percentage.
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();

				// mkdir creates only the last folder level.
				File file = new File(XxtApplication.userFolder);
				if (!file.exists()) {
					file.mkdir();
				}
				// The target path joins userFolder and filesName as plain text.
				String filename = XxtApplication.userFolder
						+ filesName;
				File learnFile = new File(filename);
				// The IOException thrown here reaches the catch below, so a rejected name is
				// reported as DOWN_FAIL.
				if (!isInsideFolder(file, learnFile)) {
					is.close();
					throw new IOException("Invalid file name: " + filesName);
				}

				FileOutputStream fos = new FileOutputStream(learnFile);

				int count = 0;
				byte buf[] = new byte[1024];

				do {
					int numread = is.read(buf);
					count += numread;
					// For example, 51200 bytes read out of 102400 gives (51200 / 102400) * 100 =
					// 50.
					progress = (int) (((float) count / length) * 100);
					// 更新进度
					mHandler.sendEmptyMessage(DOWN_FILE);
					// read returns -1 at end of stream, which ends the loop and reports DOWN_OVER.
					if (numread <= 0) {
						// 下载完成
						mHandler.sendEmptyMessage(DOWN_OVER);
						break;
					}
					// 写入文件
					fos.write(buf, 0, numread);
				} while (!interceptFlag);// 点击取消就停止下载.
				fos.close();
				is.close();
			} catch (MalformedURLException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(DOWN_FAIL);
			} catch (IOException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(DOWN_FAIL);
			}

		}
	};

	/**
	 * Canonical paths resolve ".." and links before the prefix test. The trailing separator keeps
	 * a sibling such as "/data/user2" from matching base "/data/user".
	 */
	private static boolean isInsideFolder(File folder, File target) throws IOException {
		String base = folder.getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return target.getCanonicalPath().startsWith(base);
	}

	/**
	 * 处理文件下载显示
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_FILE:
				// Runs on the handler's thread, so the ProgressBar is updated off the worker
				// thread.
				mProgress.setProgress(progress);
				break;
			case DOWN_OVER:
				// The callback runs on mHandler's thread, before the dialog is dismissed.
				if (onfinshed != null) {
					onfinshed.onFinshed();
				}
				downloadDialog.dismiss();
				interceptFlag = true;
				Toast.makeText(mContext, "下载完成", Toast.LENGTH_SHORT).show();
				break;
			case DOWN_FAIL:
				// On failure, the OnFinshed listener is not called.
				downloadDialog.dismiss();
				Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 下载文件
	 */
	private void downloadFiles() {
		// Each call starts a new thread that runs the shared runnable.
		downLoadThread = new Thread(mdownFilesRunnable);
		downLoadThread.start();
	}

	/**
	 * Callback invoked only when a download reaches end of stream.
	 */
	public interface OnFinshed {
		void onFinshed();
	}
}
