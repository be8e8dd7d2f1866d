/*
 * Keeps three kinds of local data in one SQLite file: server replies cached by url and parameters,
 * the list of news columns with their subscription state, and records of downloaded learning
 * files. The constructor opens or creates the database and creates all three tables if they are
 * missing, so every method can be called right after construction. Cache rows are found by the
 * (url, params) pair, column rows by their row id, and download rows by resource id.
 */
package cn.m1204k.android.hdxxt.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.m1204k.android.hdxxt.beans.DataCacheBean;
import cn.m1204k.android.hdxxt.beans.ItemData;
import cn.m1204k.android.hdxxt.beans.LearnResData;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 数据缓存
 */
public class DataCacheDB {

	public final static String DATACACHE_DBNAME = "hdxxt.db";

	public final static String DATACACHE_TABLENAME = "cachedata";

	/** 教育资讯栏目（标题、图标、是否订阅、订阅时间） */
	public final static String ITEMDATA_TABLENAME = "itemdata";

	/** 已下载的学习资料 */
	public final static String LEARNFILES_TABLENAME = "learnfiles";

	/**
	 * Opened in the constructor and used by every method for the life of this object.
	 */
	private SQLiteDatabase db;

	public DataCacheDB(Context context) {
		db = context.openOrCreateDatabase(DATACACHE_DBNAME,
				Context.MODE_PRIVATE, null);
		// The cachedate column holds the cached reply text; getDataCahe returns it as the bean's
		// datastr.
		String sql = "CREATE table IF NOT EXISTS " + DATACACHE_TABLENAME
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT,url TEXT, params TEXT, cachedate TEXT)";
		db.execSQL(sql);
		db.execSQL("CREATE table IF NOT EXISTS " + ITEMDATA_TABLENAME
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, resid INTEGER, date INTEGER, iconurl TEXT, isselected INTEGER)");
		db.execSQL("CREATE table IF NOT EXISTS " + LEARNFILES_TABLENAME
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, resid TEXT, resname TEXT, resjsh TEXT, resapplyto TEXT,"
				+ " ressubject TEXT, resversions TEXT, resbrowsenum INTEGER, resdownnum INTEGER, resupdate TEXT,"
				+ " resfilesize TEXT, filename TEXT, downurl TEXT, downdate TEXT)");
	}

	/**
	 * 保存缓存，已存在则更新
	 */
	public void saveDataCache(String url, String params, String cachedate) {
		// Checks first, then writes: an existing row for this exact url and params is updated,
		// otherwise a new row is inserted, so writes through this method keep at most one row per
		// pair.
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

	/**
	 * 保存服务器的回复，只在 resultcode 为 0 时保存：出错的回复下次再向服务器要
	 */
	public void saveDataCacheIfOk(String url, String params, JSONObject reply) {
		// optInt falls back to -1, so a reply with no resultcode, or one that is not a number,
		// counts as an error and is not saved. For example {"resultcode":0,...} is stored and
		// {"resultcode":3} is not.
		if (reply.optInt("resultcode", -1) == 0) {
			saveDataCache(url, params, reply.toString());
		}
	}

	private boolean isExist(String url, String params) {
		Cursor c = db.rawQuery("SELECT * FROM " + DATACACHE_TABLENAME
				+ " WHERE url = ? and params = ?", new String[] { url, params });
		// moveToFirst is true when at least one row matches.
		Boolean result = c.moveToFirst();
		c.close();
		return result;
	}

	/**
	 * Returns null when no row matches, so callers must check before use; otherwise the bean is
	 * filled from the first matching row.
	 */
	public DataCacheBean getDataCahe(String url, String params) {

		Cursor c = db.rawQuery("select * from " + DATACACHE_TABLENAME
				+ " where url=? and params=?", new String[] { url, params });
		DataCacheBean dataCacheBean = new DataCacheBean();
		if (c.moveToNext()) {
			dataCacheBean.setId(c.getInt(c.getColumnIndex("_id")));
			dataCacheBean.setUrl(c.getString(c.getColumnIndex("url")));
			dataCacheBean.setParams(c.getString(c.getColumnIndex("params")));
			dataCacheBean.setDatastr(c.getString(c
					.getColumnIndex("cachedate")));
			// The cursor is closed on both branches before returning.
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
        // Removes only the row for exactly this pair; after it, getDataCahe returns null for that
        // pair.
        db.delete(DATACACHE_TABLENAME, "url = ? and params = ?", new String[]{url, params});
	}

	/**
	 * 教育资讯栏目，按存入的顺序
	 */
	public ArrayList<ItemData> getItemData() {
		ArrayList<ItemData> list = new ArrayList<ItemData>();
		// _id is AUTOINCREMENT, so ordering by it returns columns in the order insertItemDatas
		// stored them.
		Cursor c = db.rawQuery("select * from " + ITEMDATA_TABLENAME + " order by _id", null);
		while (c.moveToNext()) {
			ItemData item = new ItemData();
			item.id = c.getInt(c.getColumnIndex("_id"));
			item.title = c.getString(c.getColumnIndex("title"));
			item.resid = c.getInt(c.getColumnIndex("resid"));
			item.date = c.getLong(c.getColumnIndex("date"));
			item.iconUrl = c.getString(c.getColumnIndex("iconurl"));
			// Stored as 1 or 0; any value other than 1 reads as false.
			item.isselected = c.getInt(c.getColumnIndex("isselected")) == 1;
			list.add(item);
		}
		c.close();
		return list;
	}

	/**
	 * 存入栏目，并把新行的 id 记到各项上（upDataItemData 按 id 更新）
	 */
	public void insertItemDatas(ArrayList<ItemData> items) {
		for (ItemData item : items) {
			ContentValues cv = new ContentValues();
			cv.put("title", item.title);
			cv.put("resid", item.resid);
			cv.put("date", item.date);
			cv.put("iconurl", item.iconUrl);
			cv.put("isselected", item.isselected ? 1 : 0);
			// insert returns the new row id, which upDataItemData later uses to find the row. If
			// the insert fails it returns -1, and that becomes the item's id, so a later update
			// for it matches no row.
			item.id = (int) db.insert(ITEMDATA_TABLENAME, null, cv);
		}
	}

	/**
	 * 更新栏目的订阅状态和订阅时间
	 */
	public void upDataItemData(ItemData item) {
		ContentValues cv = new ContentValues();
		cv.put("isselected", item.isselected ? 1 : 0);
		cv.put("date", item.date);
		// Only isselected and date change; title, resid and iconurl keep their stored values.
		db.update(ITEMDATA_TABLENAME, cv, "_id = ?", new String[] { String.valueOf(item.id) });
	}

	/**
	 * 记下已下载的资料（同一资料只留一行），下载时间为现在
	 */
	public void insertLearnFiles(LearnResData lrd) {
		// The caller's object is changed too: it gets the current local time as "yyyy-MM-dd
		// HH:mm:ss" and is marked downloaded before the row is written.
		lrd.setDownDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		lrd.setIsdowned(1);
		// Deleting by resid before inserting keeps one row per resource. A resource downloaded
		// again gets a new, larger _id and so moves to the end of getLearnFiles.
		delLearnFiles(lrd);
		ContentValues cv = new ContentValues();
		cv.put("resid", lrd.getResID());
		cv.put("resname", lrd.getResName());
		cv.put("resjsh", lrd.getResJSh());
		cv.put("resapplyto", lrd.getResApplyTo());
		cv.put("ressubject", lrd.getResSubject());
		cv.put("resversions", lrd.getResVersions());
		cv.put("resbrowsenum", lrd.getResBrowseNum());
		cv.put("resdownnum", lrd.getResDownNum());
		cv.put("resupdate", lrd.getResUpDate());
		cv.put("resfilesize", lrd.getResfileSize());
		cv.put("filename", lrd.getFileName());
		cv.put("downurl", lrd.getDownurl());
		cv.put("downdate", lrd.getDownDate());
		db.insert(LEARNFILES_TABLENAME, null, cv);
	}

	/**
	 * 已下载的资料，按下载的先后
	 */
	public ArrayList<LearnResData> getLearnFiles() {
		ArrayList<LearnResData> list = new ArrayList<LearnResData>();
		Cursor c = db.rawQuery("select * from " + LEARNFILES_TABLENAME + " order by _id", null);
		while (c.moveToNext()) {
			LearnResData lrd = new LearnResData();
			lrd.setResID(c.getString(c.getColumnIndex("resid")));
			lrd.setResName(c.getString(c.getColumnIndex("resname")));
			lrd.setResJSh(c.getString(c.getColumnIndex("resjsh")));
			lrd.setResApplyTo(c.getString(c.getColumnIndex("resapplyto")));
			lrd.setResSubject(c.getString(c.getColumnIndex("ressubject")));
			lrd.setResVersions(c.getString(c.getColumnIndex("resversions")));
			lrd.setResBrowseNum(c.getInt(c.getColumnIndex("resbrowsenum")));
			lrd.setResDownNum(c.getInt(c.getColumnIndex("resdownnum")));
			lrd.setResUpDate(c.getString(c.getColumnIndex("resupdate")));
			lrd.setResfileSize(c.getString(c.getColumnIndex("resfilesize")));
			lrd.setFileName(c.getString(c.getColumnIndex("filename")));
			lrd.setDownurl(c.getString(c.getColumnIndex("downurl")));
			lrd.setDownDate(c.getString(c.getColumnIndex("downdate")));
			// isdowned is not stored in the table; every row read back is marked downloaded.
			lrd.setIsdowned(1);
			list.add(lrd);
		}
		c.close();
		return list;
	}

	/**
	 * 删除一条下载记录
	 */
	public void delLearnFiles(LearnResData lrd) {
		// Deletes every row with this resid, which insertLearnFiles relies on to replace an old
		// record.
		db.delete(LEARNFILES_TABLENAME, "resid = ?", new String[] { lrd.getResID() });
	}

	/**
	 * 删除全部下载记录
	 */
	public void delLearnFilesAll() {
		// A null where clause deletes all rows of the table.
		db.delete(LEARNFILES_TABLENAME, null, null);
	}
}
