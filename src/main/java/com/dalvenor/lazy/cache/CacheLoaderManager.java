/*
 * Stores Serializable objects as one file per key under java.io.tmpdir/lazy_cache and reads them
 * back later. Keys are percent-encoded into file names. Each file holds an expiry time followed by
 * the object. Loading deletes the file when it has expired or cannot be read, so each bad or stale
 * entry costs only one miss. All public methods synchronize on the singleton, so within one
 * process saves, loads and clear never overlap.
 */
package com.dalvenor.lazy.cache;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;

import android.util.Log;

/**
 * 对象缓存：把 Serializable 对象序列化后存成文件，按 key 取回（取回的是新反序列化出的对象）。
 * <p>
 * 存放位置：没有 Context 参数，所以放在系统属性 java.io.tmpdir 指向的目录下的 lazy_cache 子目录。
 * 安卓在应用进程启动时（ActivityThread.handleBindApplication）把 java.io.tmpdir 设成本应用的
 * 缓存目录 getCacheDir()，所以文件就在应用自己的缓存目录里：同一进程的各个界面共用，进程重启后还在，
 * 系统清理缓存或 clear() 时删除。在普通 JVM（单元测试）里 java.io.tmpdir 是系统临时目录，测试之间
 * 要隔离时先调 clear()。
 * <p>
 * 每个文件先写一个 long 的过期时间（毫秒时间戳，-1 为不过期），再写对象本身。
 */
public class CacheLoaderManager {
	private static final String TAG = "CacheLoaderManager";
	private static final String DIR_NAME = "lazy_cache";
	private static final String SUFFIX = ".cache";
	/** 不过期 */
	private static final long NO_EXPIRY = -1L;

	private static CacheLoaderManager instance;

	private final File cacheDir;

	private CacheLoaderManager() {
		String tmp = System.getProperty("java.io.tmpdir");
		// If the property is missing or empty, the directory falls back to lazy_cache under the
		// working directory.
		cacheDir = new File(tmp == null || tmp.length() == 0 ? "." : tmp, DIR_NAME);
	}

	public static synchronized CacheLoaderManager getInstance() {
		if (instance == null) {
			instance = new CacheLoaderManager();
		}
		return instance;
	}

	/**
	 * 保存对象
	 *
	 * @param key          键
	 * @param value        对象（连同它引用的对象都要能序列化），为 null 时删除该 key
	 * @param maxAgeMillis 有效时长（毫秒），小于等于 0（如 -1）为一直有效
	 */
	public synchronized void saveSerializable(String key, Serializable value, long maxAgeMillis) {
		File file = fileOf(key);
		if (value == null) {
			file.delete();
			return;
		}
		if (!cacheDir.isDirectory() && !cacheDir.mkdirs()) {
			Log.w(TAG, "cannot create " + cacheDir);
			return;
		}
		// Example: maxAge 1000 at time 5000 stores 6000; a load at 6000 still succeeds and one at
		// 6001 deletes the entry.
		long expireAt = maxAgeMillis > 0 ? System.currentTimeMillis() + maxAgeMillis : NO_EXPIRY;
		// 先写临时文件再改名，写到一半出错时不会留下坏文件
		File tmp = new File(cacheDir, file.getName() + ".tmp");
		ObjectOutputStream out = null;
		boolean ok = false;
		try {
			out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(tmp)));
			out.writeLong(expireAt);
			out.writeObject(value);
			out.flush();
			ok = true;
		} catch (IOException e) {
			Log.w(TAG, "save " + key + " failed: " + e);
		} finally {
			closeQuietly(out);
		}
		if (ok) {
			// renameTo's handling of an existing target depends on the platform, so the old file
			// is removed first.
			file.delete();
			if (!tmp.renameTo(file)) {
				Log.w(TAG, "save " + key + " failed: cannot rename " + tmp);
				tmp.delete();
			}
		} else {
			tmp.delete();
		}
	}

	/**
	 * 取出对象
	 *
	 * @return 缓存的对象；没有、已过期或读不出时为 null
	 */
	public synchronized Serializable loadSerializable(String key) {
		// A key that was never saved, or that was deleted, gives no file and returns null without
		// opening anything.
		File file = fileOf(key);
		if (!file.isFile()) {
			return null;
		}
		ObjectInputStream in = null;
		try {
			in = new CacheObjectInputStream(new BufferedInputStream(new FileInputStream(file)));
			long expireAt = in.readLong();
			if (expireAt != NO_EXPIRY && System.currentTimeMillis() > expireAt) {
				// in is set to null after closing so that finally does not close it again.
				closeQuietly(in);
				in = null;
				file.delete();
				return null;
			}
			// The catch below also handles a stored object of an unexpected kind and a missing
			// class, and it drops the entry in both cases.
			return (Serializable) in.readObject();
		} catch (Exception e) {
			// 文件损坏或类已改变：丢掉这条缓存
			Log.w(TAG, "load " + key + " failed: " + e);
			closeQuietly(in);
			in = null;
			file.delete();
			return null;
		} finally {
			closeQuietly(in);
		}
	}

	/**
	 * 删除全部缓存
	 */
	public synchronized void clear() {
		// This deletes only plain files directly in the folder, including .tmp leftovers. It
		// returns quietly when the folder does not exist yet.
		File[] files = cacheDir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			file.delete();
		}
	}

	/**
	 * key 对应的文件；字母、数字、_、-、. 以外的字符按 UTF-8 写成 %XX
	 */
	private File fileOf(String key) {
		StringBuilder name = new StringBuilder();
		try {
			// The encoding is one-to-one, because '%' itself becomes %25. For example, "a b" gives
			// "a%20b.cache" and "中" gives "%E4%B8%AD.cache". String.valueOf maps a null key to
			// "null".
			for (byte b : String.valueOf(key).getBytes("UTF-8")) {
				// Bytes of 0x80 and above become chars of 128 and above, which match none of the
				// ranges, so every non-ASCII byte is encoded.
				char c = (char) (b & 0xff);
				if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
						|| c == '_' || c == '-' || c == '.') {
					name.append(c);
				} else {
					name.append('%').append(String.format("%02X", b & 0xff));
				}
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return new File(cacheDir, name.append(SUFFIX).toString());
	}

	private static void closeQuietly(java.io.Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException ignored) {
			}
		}
	}

	/**
	 * 用加载本类的 ClassLoader（应用的）找缓存对象的类
	 */
	private static class CacheObjectInputStream extends ObjectInputStream {
		CacheObjectInputStream(InputStream in) throws IOException {
			super(in);
		}

		@Override
		protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
			try {
				// initialize=false only looks the class up and does not run its static
				// initializers. Classes this loader cannot find fall back to the default lookup.
				return Class.forName(desc.getName(), false, CacheLoaderManager.class.getClassLoader());
			} catch (ClassNotFoundException e) {
				return super.resolveClass(desc);
			}
		}
	}
}
