/*
 * Static helpers with no shared state: one builds and shows a loading dialog, one maps server
 * result codes to Chinese prompt text, one returns the external storage root path, and one turns a
 * chat message type into preview text.
 */
package cn.m1204k.android.hdxxt.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.KeyEvent;

import cn.m1204k.android.hdxxt.R;

import java.io.File;

/**
 * @Desp:通用工具类
 * 
 */
public class MUtil {

	/**
	 * @func 显示圆形的进度条Dialog
	 * @param mContext
	 *            上下文
	 * */
	public static AlertDialog showRoundProcessDialog(Context mContext) {
		// Returning true consumes HOME and SEARCH; every other key, BACK included, falls through
		// to the dialog's default handling.
		DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_HOME
						|| keyCode == KeyEvent.KEYCODE_SEARCH) {
					return true;
				}
				return false;
			}
		};
		AlertDialog mDialog = new AlertDialog.Builder(mContext).create();
		mDialog.setOnKeyListener(keyListener);
		mDialog.show();

		// The custom layout is set only after show(), because AlertDialog builds its own content
		// when first shown and would replace a layout set earlier.
		mDialog.setContentView(R.layout.loading_process_dialog_anim);
		return mDialog;
	}

	/**
	 * @func 将服务器结果代码转成 相应的提示语
	 * @param result错误代码
	 * */
	public static String ResultCode2Text(int result) {
		// Codes not listed, such as -3 or any positive value, reach default and return this empty
		// string.
		String bak = "";
		switch (result) {
		case 0:
			bak = "成功";
			break;
		case -1:
			bak = "网络通讯错误";
			break;
		case -2:
			bak = "业务操作失败";
			break;
		case -4:
			bak = "参数错误";
			break;
		case -5:
			bak = "用户名或密码错误";
			break;
		case -6:
			bak = "无权使用";
			break;
		case -7:
			bak = "无权操作";
			break;
		default:
			break;
		}
		return bak;
	}

	public static String getSdCardPath() {
		// 判断SD是否存在
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		File sdDir = null;
		// 获取跟目录
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();
		}
		// Yields null whenever the state is not MEDIA_MOUNTED, for example mounted read-only, so
		// callers must handle null.
		return sdDir == null ? null : sdDir.toString();
	}

	/**
	 * 消息类型转换
	 * 
	 */
	public static String msgTypeToStr(int msgType, String content) {
		// Type 1 returns the content unchanged, 2 and 3 give fixed placeholders, and any other
		// type gives the empty string.
		String str = "";
		if (msgType == 1) {
			str = content;
		} else if (msgType == 2) {
			str = "[图片]";
		} else if (msgType == 3) {
			str = "[语音]";
		}
		return str;
	}
}
