package cn.m1204k.android.hdxxt.util;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 网络请求（版本A）：所有请求共用一个 AsyncHttpClient。
 * 回调在发起请求的线程（界面线程）的 Looper 上执行。
 * <p>
 * 各界面按 android-async-http 1.4.5 以后的写法放数字参数（params.put("usertype", 1)）。
 * 类路径上的 1.4.4 没有 put(String, int)，这样的值进了 put(String, Object)，而 1.4.4 拼参数时只取
 * 字符串值，数字会被悄悄丢掉；所以发送前把数字、布尔值转成字符串参数。
 */
public class HttpUtil {
	/** 超时时间（毫秒） */
	private static final int TIMEOUT = 20 * 1000;

	private static final AsyncHttpClient client = new AsyncHttpClient();

	/** RequestParams 里放非字符串值的表（1.4.4 为 protected 字段 urlParamsWithObjects） */
	private static Field objectParamsField;

	static {
		client.setTimeout(TIMEOUT);
		try {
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
		client.get(url, toStringParams(params), handler);
	}

	/**
	 * POST 请求；params 中放了文件（File/InputStream）时以 multipart/form-data 上传
	 */
	public static void postImg(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		client.post(url, toStringParams(params), handler);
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
			L.d("HttpUtil", "params not converted: " + e);
		}
		return params;
	}
}
