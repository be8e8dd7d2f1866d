package cn.m1204k.android.hdxxt.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.m1204k.android.hdxxt.beans.DataCacheBean;

/**
 * 数据缓存
 */
public class DataCacheDB {

	public final static String DATACACHE_DBNAME = "hdxxt.db";

	public final static String DATACACHE_TABLENAME = "cachedata";

	private SQLiteDatabase db;

	/**
	 * Opens or creates hdxxt.db, private to the app. IF NOT EXISTS lets every construction run the
	 * CREATE without touching an existing table.
	 */
	public DataCacheDB(Context context) {
		db = context.openOrCreateDatabase(DATACACHE_DBNAME,
				Context.MODE_PRIVATE, null);
		String sql = "CREATE table IF NOT EXISTS " + DATACACHE_TABLENAME
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT,url TEXT, params TEXT, cachedate TEXT)";
		db.execSQL(sql);
	}

	/**
	 * 保存缓存，已存在则更新
	 */
	public void saveDataCache(String url, String params, String cachedate) {
		// Rows are keyed by the url and params pair. The table has no unique constraint on it, so
		// this check is what keeps one row per pair.
		if (isExist(url, params)) {
			ContentValues cv = new ContentValues();
			cv.put("url", url);
			cv.put("params", params);
			cv.put("cachedate", cachedate);
			db.update(DATACACHE_TABLENAME, cv, "url = ? and params = ?",
					new String[] { url, params });
		} else {
			db.execSQL("insert into " + DATACACHE_TABLENAME
					+ " (url,params,cachedate) values(?,?,?)", new Object[] {
					url, params, cachedate });
		}
	}

	private boolean isExist(String url, String params) {
		Cursor c = db.rawQuery("SELECT * FROM " + DATACACHE_TABLENAME
				+ " WHERE url = ? and params = ?", new String[] { url, params });
		Boolean result = c.moveToFirst();
		c.close();
		return result;
	}

	/**
	 * Returns null when no row matches. The cached text is read from column cachedate into
	 * datastr.
	 */
	public DataCacheBean getDataCahe(String url, String params) {

		Cursor c = db.rawQuery("select * from " + DATACACHE_TABLENAME
				+ " where url=? and params=?", new String[] { url, params });
		DataCacheBean dataCacheBean = new DataCacheBean();
		// Only the first matching row is read, and the cursor is closed on both branches.
		if (c.moveToNext()) {
			dataCacheBean.setId(c.getInt(c.getColumnIndex("_id")));
			dataCacheBean.setUrl(c.getString(c.getColumnIndex("url")));
			dataCacheBean.setParams(c.getString(c.getColumnIndex("params")));
			dataCacheBean.setDatastr(c.getString(c
					.getColumnIndex("cachedate")));
			c.close();
		} else {
			c.close();
			dataCacheBean = null;
		}
		return dataCacheBean;
	}

	/**
	 * 删除缓存
	 */
	public void delDataCahe(String url, String params) {
        db.delete(DATACACHE_TABLENAME, "url = ? and params = ?", new String[]{url, params});
	}
}
