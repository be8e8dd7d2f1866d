/*
 * Keeps the chat list, one row per contact for each logged-in user, in the recent table of
 * message.db, the file MessageDB also opens. Each method reads the current user id from
 * XxtApplication when it runs, so rows of different accounts sit side by side and reads filter by
 * myid. saveRecent inserts a contact once and afterwards only updates its time, last message and
 * device type. upTimeMsg stamps the current time, and getRecentList returns the list newest first.
 */
package cn.m1204k.android.hdxxt.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.m1204k.android.hdxxt.app.XxtApplication;
import cn.m1204k.android.hdxxt.beans.RecentBean;

import java.util.LinkedList;

public class RecentDB {

	private final static String RECENT_TABLE_NAME = "recent";
	/**
	 * Same file name as MessageDB.MSG_DBNAME, so both classes share one database file; changing
	 * only one would put their tables in different files.
	 */
	public final static String MSG_DBNAME = "message.db";
	private SQLiteDatabase db;

	public RecentDB(Context context) {
		db = context.openOrCreateDatabase(MSG_DBNAME, Context.MODE_PRIVATE,
				null);
		// No key column: one row per contact and user is kept only by the check in saveRecent.
		String sql = "CREATE table IF NOT EXISTS "
				+ RECENT_TABLE_NAME
				+ " (id TEXT,name TEXT,time INTEGER,newmsg TEXT,devicetype INTEGER,mobile TEXT,photo TEXT,myid TEXT,baidu_channelid TEXT,baidu_userid TEXT,usertype INTEGER)";
		db.execSQL(sql);
	}

	/**
	 * 保存/更新聊天列表
	 */
	public synchronized void saveRecent(RecentBean recentBean) {
		boolean isExist = isExist(recentBean.getId());
		if (isExist) {
			ContentValues cv = new ContentValues();
			cv.put("id", recentBean.getId());
			cv.put("time", recentBean.getTime());
			cv.put("newmsg", recentBean.getNewmsg());
			cv.put("devicetype", recentBean.getDevicetype());
			// Only id, time, newmsg and devicetype are written; name, mobile, photo, push ids and
			// usertype keep the values from the first insert.
			db.update(RECENT_TABLE_NAME, cv, "id=?",
					new String[] { recentBean.getId() });
		} else {
			// myid is taken from the logged-in user, not from the bean's myid field.
			String userid = XxtApplication.getInstance().getUserid() + "";
			db.execSQL(
					"insert into "
							+ RECENT_TABLE_NAME
							+ " (id,name,time,newmsg,devicetype,mobile,photo,myid,baidu_channelid,baidu_userid,usertype) values(?,?,?,?,?,?,?,?,?,?,?)",
					new Object[] { recentBean.getId(), recentBean.getName(),
							recentBean.getTime(), recentBean.getNewmsg(),
							recentBean.getDevicetype(), recentBean.getMobile(),
							recentBean.getPhoto(), userid,
							recentBean.getBaidu_channelid(),
							recentBean.getBaidu_userid(),
							recentBean.getUsertype() });
		}
	}

	/**
	 * 获得聊天列表
	 */
	public LinkedList<RecentBean> getRecentList() {
		String userid = XxtApplication.getInstance().getUserid() + "";
		LinkedList<RecentBean> list = new LinkedList<RecentBean>();
		// Sorting by time desc puts the latest chat first: rows with times 300 and 200 come back
		// as 300, then 200.
		Cursor c = db.rawQuery("SELECT * from " + RECENT_TABLE_NAME
				+ " WHERE myid = " + userid + " order by time desc", null);

		while (c.moveToNext()) {
			String id = c.getString(c.getColumnIndex("id"));
			String name = c.getString(c.getColumnIndex("name"));
			long time = c.getLong(c.getColumnIndex("time"));
			int devicetype = c.getInt(c.getColumnIndex("devicetype"));
			String mobile = c.getString(c.getColumnIndex("mobile"));
			String photo = c.getString(c.getColumnIndex("photo"));
			String myid = c.getString(c.getColumnIndex("myid"));
			String baidu_channelid = c.getString(c
					.getColumnIndex("baidu_channelid"));
			String baidu_userid = c.getString(c.getColumnIndex("baidu_userid"));
			int usertype = c.getInt(c.getColumnIndex("usertype"));
			String newmsg = c.getString(c.getColumnIndex("newmsg"));
			// newmsg is passed last, matching the RecentBean constructor's argument order.
			RecentBean item = new RecentBean(id, name, time, devicetype,
					mobile, photo, myid, baidu_channelid, baidu_userid,
					usertype, newmsg);
			list.add(item);
		}
		c.close();
		return list;
	}

	/**
	 * 获得聊天信息
	 */
	public RecentBean getRecent(String id) {
		String userid = XxtApplication.getInstance().getUserid() + "";
		// 空 id 不会匹配任何记录
		if (id == null) {
			return null;
		}
		// If several rows match, the one with the latest time is read and the rest are ignored.
		Cursor c = db.rawQuery("SELECT * from " + RECENT_TABLE_NAME
				+ " WHERE myid = ? and " + "id = ?"
				+ " order by time desc", new String[] { userid, id });
		RecentBean bean;
		if (c.moveToNext()) {
			String rid = c.getString(c.getColumnIndex("id"));
			String name = c.getString(c.getColumnIndex("name"));
			long time = c.getLong(c.getColumnIndex("time"));
			int devicetype = c.getInt(c.getColumnIndex("devicetype"));
			String mobile = c.getString(c.getColumnIndex("mobile"));
			String photo = c.getString(c.getColumnIndex("photo"));
			String myid = c.getString(c.getColumnIndex("myid"));
			String baidu_channelid = c.getString(c
					.getColumnIndex("baidu_channelid"));
			String baidu_userid = c.getString(c.getColumnIndex("baidu_userid"));
			int usertype = c.getInt(c.getColumnIndex("usertype"));
			String newmsg = c.getString(c.getColumnIndex("newmsg"));
			bean = new RecentBean(rid, name, time, devicetype, mobile, photo,
					myid, baidu_channelid, baidu_userid, usertype, newmsg);
			// The cursor is closed on both branches before the bean or null is returned.
			c.close();
		} else {
			c.close();
			bean = null;
		}

		return bean;
	}

	/**
	 * 删除聊天对象
	 * 
	 * @param id
	 */
	public void delRecent(String id) {

		String userid = XxtApplication.getInstance().getUserid() + "";
		// Removes the contact only from the current user's list.
		db.delete(RECENT_TABLE_NAME, "id=? and myid=?", new String[] { id,
				userid });
	}

	public boolean isExist(String id) {
		// saveRecent uses this to choose between update and insert; it matches on the contact id
		// and the current user.
		String userid = XxtApplication.getInstance().getUserid() + "";
		Cursor c = db.rawQuery("SELECT * FROM " + RECENT_TABLE_NAME
				+ " WHERE id = ? and myid=?", new String[] { id, userid });
		boolean b = c.moveToFirst();
		c.close();
		return b;
	}

	/**
	 * 更新最近联系人时间和消息
	 * 
	 * @param id
	 */
	public void upTimeMsg(String id, String msg) {
		ContentValues cv = new ContentValues();
		// Stores milliseconds since the epoch, so this contact moves to the top of getRecentList
		// unless another row has a later time.
		cv.put("time", System.currentTimeMillis());
		cv.put("newmsg", msg);
		db.update(RECENT_TABLE_NAME, cv, "id=?", new String[] { id });
	}

	public void close() {
		// After close, this object can no longer be used for any query or write.
		if (db != null) {
			db.close();
		}
	}
}
