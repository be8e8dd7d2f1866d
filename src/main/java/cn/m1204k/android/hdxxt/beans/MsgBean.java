/*
 * Carries one chat or system message, built either from every field or from pushed JSON text. It
 * is Serializable, so instances can be put into an Intent or Bundle.
 */
package cn.m1204k.android.hdxxt.beans;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 聊天消息、系统消息bean。type：1 文字，2 图片，3 语音
 */
public class MsgBean implements Serializable {

	private String msgid;
	private String fromid;
	private String toid;
	private int type;
	private String content;
	private long time;
	/**
	 * 1 未读
	 */
	private int isnew;
	private String myid;
	/**
	 * 发送者姓名
	 */
	private String name;
	/**
	 * 发送者用户类型
	 */
	private int usertype;

	/**
	 * Takes every field exactly as given, with no defaults; the JSON constructor fills isnew and
	 * myid by itself.
	 */
	public MsgBean(String msgid, String fromid, String toid, int type,
			String content, long time, int isnew, String myid, String name,
			int usertype) {
		this.msgid = msgid;
		this.fromid = fromid;
		this.toid = toid;
		this.type = type;
		this.content = content;
		this.time = time;
		this.isnew = isnew;
		this.myid = myid;
		this.name = name;
		this.usertype = usertype;
	}

	/**
	 * 由推送来的 JSON 文本生成（键与字段同名），收到的消息为未读
	 */
	public MsgBean(String message) {
		JSONObject jo;
		// Text that does not parse becomes an empty object, so every field falls back: strings to
		// "", type to 1 (text), time to now, usertype to 0.
		try {
			jo = new JSONObject(message);
		} catch (Exception e) {
			jo = new JSONObject();
		}
		msgid = jo.optString("msgid");
		fromid = jo.optString("fromid");
		toid = jo.optString("toid");
		type = jo.optInt("type", 1);
		content = jo.optString("content");
		time = jo.optLong("time", System.currentTimeMillis());
		isnew = 1;
		// myid has no JSON key of its own; it copies toid, the recipient.
		myid = toid;
		name = jo.optString("name");
		usertype = jo.optInt("usertype");
	}

	public String getMsgid() {
		return msgid;
	}

	public String getFromid() {
		return fromid;
	}

	public String getToid() {
		return toid;
	}

	public int getType() {
		return type;
	}

	public String getContent() {
		return content;
	}

	public long getTime() {
		return time;
	}

	public int getIsnew() {
		return isnew;
	}

	public String getName() {
		return name;
	}

	public int getUsertype() {
		return usertype;
	}
}
