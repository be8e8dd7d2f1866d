/*
 * Plain Serializable holder for one message: id, text, sender and send time, all kept as the
 * strings the server sent, so whole lists can be written out and read back.
 */
package cn.m1204k.android.hdxxt.activity.msgs;

import java.io.Serializable;

/**
 * 一条短信/作业/评语；整个列表会缓存
 */
public class MsgModel implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 消息id */
	private String id;
	/** 内容 */
	private String content;
	/** 发送人id */
	private String sendid;
	/** 发送人（已发消息为接收对象） */
	private String sendname;
	/** 发送时间 */
	private String sendtime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSendid() {
		return sendid;
	}

	public void setSendid(String sendid) {
		this.sendid = sendid;
	}

	public String getSendname() {
		return sendname;
	}

	public void setSendname(String sendname) {
		this.sendname = sendname;
	}

	/**
	 * The time is returned as the received text; nothing here parses or orders it.
	 */
	public String getSendtime() {
		return sendtime;
	}

	public void setSendtime(String sendtime) {
		this.sendtime = sendtime;
	}
}
