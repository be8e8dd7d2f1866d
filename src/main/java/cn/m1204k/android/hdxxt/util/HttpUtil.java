/*
 * Sends all GET and POST requests through one shared client with a 20 second timeout. Before
 * sending, numeric, boolean and char parameters are rewritten in place as strings. Afterwards the
 * handler is held in a static set, and a poll every 100 ms on the caller's Looper releases it once
 * the request reports finished.
 */
package cn.m1204k.android.hdxxt.util;

import android.os.Handler;
import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 网络请求（版本A、B）：所有请求共用一个 AsyncHttpClient。
 * 回调在发起请求的线程（界面线程）的 Looper 上执行。
 * <p>
 * 各界面按 android-async-http 1.4.5 以后的写法放数字参数（params.put("usertype", 1)）。
 * 类路径上的 1.4.4 没有 put(String, int)，这样的值进了 put(String, Object)，而 1.4.4 拼参数时只取
 * 字符串值，数字会被悄悄丢掉；所以发送前把数字、布尔值转成字符串参数。
 * <p>
 * 1.4.4 只用弱引用把回调送到界面线程：请求线程结束后、回调送达前 handler 若被回收，回调就丢了；
 * 所以请求期间由 running 留住 handler，回调都送达后再放开。
 */
public class HttpUtil {
	/** 超时时间（毫秒） */
	private static final int TIMEOUT = 20 * 1000;

	private static final AsyncHttpClient client = new AsyncHttpClient();

	/** 回调尚未送达的 handler */
	private static final Set<AsyncHttpResponseHandler> running = Collections.synchronizedSet(new HashSet<AsyncHttpResponseHandler>());

	/** RequestParams 里放非字符串值的表（1.4.4 为 protected 字段 urlParamsWithObjects） */
	private static Field objectParamsField;

	static {
		client.setTimeout(TIMEOUT);
		try {
			// The field is found by reflection; when it is absent, objectParamsField stays null
			// and parameters are sent unconverted.
			objectParamsField = RequestParams.class.getDeclaredField("urlParamsWithObjects");
			objectParamsField.setAccessible(true);
		} catch (Exception e) {
			objectParamsField = null;
		}
	}

	/**
	 * GET 请求，参数拼在 url 的查询串里
	 */
	public static void get(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		keep(handler, client.get(url, toStringParams(params), handler));
	}

	/**
	 * POST 请求；params 中放了文件（File/InputStream）时以 multipart/form-data 上传
	 */
	public static void postImg(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		keep(handler, client.post(url, toStringParams(params), handler));
	}

	/**
	 * 留住 handler，直到请求结束且排在它之后的回调消息都已处理（见类说明）
	 */
	private static void keep(final AsyncHttpResponseHandler handler, final RequestHandle request) {
		// new Handler() needs a Looper on this thread and throws without one, so such requests are
		// sent but not held.
		if (Looper.myLooper() == null) {
			return;
		}
		running.add(handler);
		final Handler poller = new Handler();
		poller.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!request.isFinished()) {
					poller.postDelayed(this, 100);
					return;
				}
				// The removal is posted rather than run at once, so it queues behind any callback
				// messages already waiting on this Looper and runs after them.
				poller.post(new Runnable() {
					@Override
					public void run() {
						running.remove(handler);
					}
				});
			}
		}, 100);
	}

	/**
	 * 把数字、布尔值参数换成字符串参数（见类说明）
	 */
	private static RequestParams toStringParams(RequestParams params) {
		if (params == null || objectParamsField == null) {
			return params;
		}
		try {
			Map<?, ?> objects = (Map<?, ?>) objectParamsField.get(params);
			if (objects == null || objects.isEmpty()) {
				return params;
			}
			// Keys are gathered first and changed in a second loop, so the map is not altered
			// while its entries are iterated. Example: put("usertype", 1) stores Integer 1, which
			// is put back as the string "1"; files and streams stay as they are.
			List<String> keys = new ArrayList<String>();
			List<String> values = new ArrayList<String>();
			for (Map.Entry<?, ?> entry : objects.entrySet()) {
				Object value = entry.getValue();
				if (value instanceof Number || value instanceof Boolean || value instanceof Character) {
					keys.add(String.valueOf(entry.getKey()));
					values.add(String.valueOf(value));
				}
			}
			for (int i = 0; i < keys.size(); i++) {
				params.remove(keys.get(i));
				params.put(keys.get(i), values.get(i));
			}
		} catch (Exception e) {
			// On any reflection failure the params are logged and sent as they are, possibly only
			// partly converted.
			L.d("HttpUtil", "params not converted: " + e);
		}
		return params;
	}
}
