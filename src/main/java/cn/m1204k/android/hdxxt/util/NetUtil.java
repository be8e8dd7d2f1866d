/*
 * Answers whether an active network is connected; both methods give the same result.
 */
package cn.m1204k.android.hdxxt.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态判断
 */
public class NetUtil {

	/**
	 * 当前是否有可用的网络连接（版本A的叫法）
	 */
	public static boolean isNetwork(Context context) {
		return isNetConnected(context);
	}

	/**
	 * 当前是否有可用的网络连接（版本B的叫法）
	 */
	public static boolean isNetConnected(Context context) {
		// A null context, a missing ConnectivityManager, no active network or one not yet
		// connected all give false.
		if (context == null) {
			return false;
		}
		ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return false;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
