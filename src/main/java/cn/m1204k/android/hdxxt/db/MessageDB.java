/*
 * Stores chat messages in the msg table of message.db, the same file that RecentDB opens. Each row
 * carries a myid column set to the logged-in user's id, and lookups, deletes and clearNewCount
 * filter by it, so several accounts can share the table. saveMessage inserts or updates by msgid,
 * getMessageList returns one conversation oldest first, and clearNewCount marks a contact's unread
 * messages as read. saveMessage and getMessageList re-run the CREATE TABLE statement first, so the
 * table is created if it is missing at that moment.
 */
package cn.m1204k.android.hdxxt.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.m1204k.android.hdxxt.app.XxtApplication;
import cn.m1204k.android.hdxxt.beans.MsgBean;
import cn.m1204k.android.hdxxt.util.L;

import java.util.LinkedList;

public class MessageDB {

	private final static String MSG_TABLE_NAME = "msg";
	public final static String MSG_DBNAME = "message.db";
	private SQLiteDatabase db;

	/**
	 * Current user id as text. saveMessage, getMessageList and delMessage refresh it; isExist
	 * reads it without refreshing, so it depends on its caller having set it first.
	 */
	private String userid;

	public MessageDB(Context context) {
		db = context.openOrCreateDatabase(MSG_DBNAME, Context.MODE_PRIVATE,
				null);
		// The table has no key, so one row per msgid and user is kept only by the check in
		// saveMessage.
		String sql = "CREATE table IF NOT EXISTS "
				+ MSG_TABLE_NAME
				+ " (msgid TEXT,fromid TEXT,toid TEXT,type TEXT,content TEXT,time INTEGER,isnew INTEGER,myid TEXT,name TEXT,usertype INTEGER)";
		db.execSQL(sql);
		// The user id is read again by every save, query and delete, so that it follows the
		// logged-in user (another account may log in on this phone later).
		userid = XxtApplication.getInstance().getUserid() + "";
	}

	public void saveMessage(MsgBean msgBean) {
		userid = XxtApplication.getInstance().getUserid() + "";
		String sql = "CREATE table IF NOT EXISTS "
				+ MSG_TABLE_NAME
				+ " (msgid TEXT,fromid TEXT,toid TEXT,type TEXT,content TEXT,time INTEGER,isnew INTEGER,myid TEXT,name TEXT,usertype INTEGER)";
		db.execSQL(sql);
		// Upsert keyed by msgid within the current user. myid is always written from the current
		// user id, never from msgBean.
		if (isExist(msgBean.getMsgid())) {
			ContentValues cv = new ContentValues();
			cv.put("msgid", msgBean.getMsgid());
			cv.put("fromid", msgBean.getFromid());
			cv.put("toid", msgBean.getToid());
			cv.put("type", msgBean.getType());
			cv.put("content", msgBean.getContent());
			cv.put("time", msgBean.getTime());
			cv.put("isnew", msgBean.getIsnew());
			cv.put("myid", userid);
			cv.put("name", msgBean.getName());
			cv.put("usertype", msgBean.getUsertype());
			db.update(MSG_TABLE_NAME, cv, "msgid=?",
					new String[] { msgBean.getMsgid() });
		} else {
			db.execSQL(
					"insert into "
							+ MSG_TABLE_NAME
							+ " (msgid,fromid,toid,type,content,time,isnew,myid,name,usertype) values(?,?,?,?,?,?,?,?,?,?)",
					new Object[] { msgBean.getMsgid(), msgBean.getFromid(),
							msgBean.getToid(), msgBean.getType(),
							msgBean.getContent(), msgBean.getTime(),
							msgBean.getIsnew(), userid, msgBean.getName(),
							msgBean.getUsertype() });
		}
	}

	/**
	 * 获得消息列表
	 */
	public LinkedList<MsgBean> getMessageList(String otherid) {

		String sql = "CREATE table IF NOT EXISTS "
				+ MSG_TABLE_NAME
				+ " (msgid TEXT,fromid TEXT,toid TEXT,type TEXT,content TEXT,time INTEGER,isnew INTEGER,myid TEXT,name TEXT,usertype INTEGER)";
		db.execSQL(sql);
		LinkedList<MsgBean> list = new LinkedList<MsgBean>();
		userid = XxtApplication.getInstance().getUserid() + "";
		// Selects the current user's messages where the contact is either the sender or the
		// receiver, oldest first. The SQL is built and logged before the null check, so it is
		// logged even when otherid is null.
		String sqlString = "SELECT * from " + MSG_TABLE_NAME + " WHERE "
				+ "(myid = ? and " + "fromid = ?)"
				+ " or " + "(myid = ? and " + "toid = ?"
				+ ")" + " order by time asc";
		L.d(sqlString);
		// 空 id 不会匹配任何消息
		if (otherid == null) {
			return list;
		}
		// The four arguments fill the placeholders in order: user, contact as sender, user,
		// contact as receiver.
		Cursor c = db.rawQuery(sqlString, new String[] { userid, otherid,
				userid, otherid });

		while (c.moveToNext()) {
			String msgid = c.getString(c.getColumnIndex("msgid"));
			String fromid = c.getString(c.getColumnIndex("fromid"));
			String toid = c.getString(c.getColumnIndex("toid"));
			// The type column is declared TEXT but read as an int; SQLite converts a numeric
			// string such as "1" to 1, and a non-numeric one reads as 0.
			int type = c.getInt(c.getColumnIndex("type"));
			String content = c.getString(c.getColumnIndex("content"));
			long time = c.getLong(c.getColumnIndex("time"));
			int isnew = c.getInt(c.getColumnIndex("isnew"));
			String myid = c.getString(c.getColumnIndex("myid"));
			String name = c.getString(c.getColumnIndex("name"));
			int usertype = c.getInt(c.getColumnIndex("usertype"));

			MsgBean item = new MsgBean(msgid, fromid, toid, type, content,
					time, isnew, myid, name, usertype);
			list.add(item);
		}
		c.close();
		return list;
	}

	/**
	 * 删除消息
	 * 
	 * @param msgid
	 */
	public void delMessage(String msgid) {
		userid = XxtApplication.getInstance().getUserid() + "";
		// Deletes only the current user's copy of the message, leaving other accounts' rows with
		// the same msgid.
		db.delete(MSG_TABLE_NAME, "msgid=? and myid=?", new String[] {
				msgid, userid });
	}

	/**
	 * Matches on msgid and the cached userid field, which saveMessage refreshes just before
	 * calling this.
	 */
	private boolean isExist(String id) {
		Cursor c = db.rawQuery("SELECT * FROM " + MSG_TABLE_NAME
				+ " WHERE msgid = ? and myid=?", new String[] { id, userid });
		boolean b = c.moveToFirst();
		c.close();
		return b;
	}

	public void clearNewCount(String id) {
		// Sets isnew from 1 to 0 only for messages sent by this contact and owned by the current
		// user; messages the user sent are untouched.
		String sql = "update msg set isnew=0 where isnew=1 and fromid=? and myid=?";
		db.execSQL(sql, new Object[] { id, XxtApplication.getInstance().getUserid() + "" });
	}

	public void close() {
		// Once closed, further calls on this object fail, since SQLiteDatabase throws
		// IllegalStateException when used after close.
		if (db != null) {
			db.close();
		}
	}
}
