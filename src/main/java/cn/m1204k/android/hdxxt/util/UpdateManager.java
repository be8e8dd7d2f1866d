/*
 * Asks the server for the newest release number. When it exceeds the installed versionCode, shows
 * a dialog whose download button opens the link in a browser. Both public entry points go through
 * check, which sends the request and handles the reply in an anonymous response handler. A handled
 * flag makes the first result or failure the only one acted on, and done notifies the optional
 * Handler. When the dialog is shown, that notification is deferred to its dismiss listener.
 */
package cn.m1204k.android.hdxxt.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 检查更新（版本A、B）。
 * <p>
 * 请求：GET URLManage.getVersion()（.../hdxxt/MobileAp/getVersion.do），参数 devicetype=3（安卓）。
 * <p>
 * 服务器应答（JSON）：
 * <pre>
 * {"resultcode":1, "versioncode":2, "versionname":"1.1", "downurl":"http://.../hdxxt.apk", "tips":""}
 * </pre>
 * resultcode 1 为成功；versioncode 为服务器上最新安装包的 versionCode（整数），大于本应用的
 * versionCode 时才提示更新；versionname 显示在提示里；downurl 为安装包下载地址（用浏览器打开）；
 * resultcode 不为 1 时 tips 为原因。
 * <p>
 * checkUpdateInfo(Handler)：登录页用。检查结束后给 handler 发 what=200 的消息（成功、失败都发；
 * 有新版本时在用户对提示框作出选择后再发）。
 * checkUpdateInfo(boolean)：个人中心及版本B的首页用。有新版本时提示下载；没有新版本且参数为 true 时提示“已是最新版本”。
 */
public class UpdateManager {
	/** 检查更新结束 */
	public static final int CHECK_DONE = 200;

	/**
	 * Used for toasts, the dialog, starting the browser and looking up this package's versionCode.
	 */
	private Context context;

	public UpdateManager(Context context) {
		this.context = context;
	}

	/**
	 * 检查更新，结束后通知 handler（what=200）
	 */
	public void checkUpdateInfo(Handler handler) {
		check(false, handler);
	}

	/**
	 * 检查更新
	 *
	 * @param showNoUpdate 没有新版本（或检查失败）时是否提示
	 */
	public void checkUpdateInfo(boolean showNoUpdate) {
		check(showNoUpdate, null);
	}

	/**
	 * showNoUpdate controls only the toasts. handler may be null, in which case done sends
	 * nothing.
	 */
	private void check(final boolean showNoUpdate, final Handler handler) {
		RequestParams params = new RequestParams();
		params.put("devicetype", "3");

		HttpUtil.get(URLManage.getVersion(), params, new JsonHttpResponseHandler() {
			/** 结果只处理一次 */
			private boolean handled;
			/** onSuccess(String) 被调用的次数 */
			private int textCalls;

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				// 第一次是原始应答，由父类在线程中解析成 JSON；android-async-http 1.4.4 对不是 JSON 的应答
				// 会把解析结果（原字符串）再交回这里，不拦下就会一直重复解析，所以第二次按失败处理
				if (textCalls++ == 0) {
					// The parent parses the text and reports the result through one of the JSON
					// callbacks below.
					super.onSuccess(statusCode, headers, responseString);
				} else {
					failed();
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// Stops later callbacks from acting again, so the Handler gets at most one
				// CHECK_DONE. The dialog path returns before done and sends it from the dismiss
				// listener instead.
				if (handled) return;
				handled = true;
				// optInt returns 0 for a missing or non-numeric field, so a reply without
				// resultcode is handled as a failure.
				if (response != null && response.optInt("resultcode") == 1) {
					int serverCode = response.optInt("versioncode");
					// For example, server 2 against installed 1 shows the dialog. A missing
					// versioncode reads as 0 and never does. If getVersionCode falls back to 0,
					// any positive server number counts as newer.
					if (serverCode > getVersionCode()) {
						showUpdateDialog(response.optString("versionname"), response.optString("downurl"), handler);
						return;
					}
					if (showNoUpdate) {
						Toast.makeText(context, "当前已是最新版本", Toast.LENGTH_SHORT).show();
					}
				} else if (showNoUpdate) {
					String tips = response == null ? "" : response.optString("tips");
					Toast.makeText(context, TextUtils.isEmpty(tips) ? "检查更新失败，请稍后再试" : tips,
							Toast.LENGTH_SHORT).show();
				}
				done(handler);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
				// A top-level JSON array is not the expected object, so it is treated as a failed
				// check.
				failed();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				failed();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				failed();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
				failed();
			}

			@Override
			public void onFailure(Throwable throwable, JSONObject errorResponse) {
				// JSON 解析出错时 1.4.4 走这个回调
				failed();
			}

			private void failed() {
				if (handled) return;
				handled = true;
				if (showNoUpdate) {
					Toast.makeText(context, "检查更新失败，请稍后再试", Toast.LENGTH_SHORT).show();
				}
				done(handler);
			}
		});
	}

	/**
	 * 提示有新版本；选择后通知 handler
	 */
	private void showUpdateDialog(String versionName, final String downUrl, final Handler handler) {
		// An empty or missing versionname leaves the number out of the question.
		String message = TextUtils.isEmpty(versionName) ? "发现新版本，是否下载更新？"
				: "发现新版本 " + versionName + "，是否下载更新？";
		AlertDialog dialog = new AlertDialog.Builder(context)
				.setTitle("版本更新")
				.setMessage(message)
				.setPositiveButton("下载", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						download(downUrl);
					}
				})
				.setNegativeButton("以后再说", null)
				.create();
		// A touch outside cannot close the dialog. The back key and both buttons still dismiss it,
		// and dismissal is what reports CHECK_DONE.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				done(handler);
			}
		});
		dialog.show();
	}

	/**
	 * 用浏览器打开下载地址
	 */
	private void download(String downUrl) {
		if (TextUtils.isEmpty(downUrl)) {
			Toast.makeText(context, "下载地址无效", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(downUrl));
		// Needed when context is not an Activity, since starting an activity from such a context
		// requires a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, "没有可以下载的应用", Toast.LENGTH_SHORT).show();
		}
	}

	private void done(Handler handler) {
		if (handler != null) {
			handler.sendEmptyMessage(CHECK_DONE);
		}
	}

	/**
	 * 本应用的 versionCode
	 */
	private int getVersionCode() {
		try {
			// Falls back to 0 when the package lookup fails.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}
}
