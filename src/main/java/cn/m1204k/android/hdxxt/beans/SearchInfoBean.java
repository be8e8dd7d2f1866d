/*
 * Plain holder for one search result; every field, the send time included, is kept as text, and
 * the sender id has a setter but no getter.
 */
package cn.m1204k.android.hdxxt.beans;

/**
 * 信息查询（短信、作业、评语、历史短信）列表的一条
 */
public class SearchInfoBean {

	/**
	 * 内容
	 */
	private String content;
	/**
	 * 发送者id
	 */
	private String sendid;
	/**
	 * 发送者姓名
	 */
	private String sendname;
	/**
	 * 发送时间
	 */
	private String sendtime;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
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

	public String getSendtime() {
		return sendtime;
	}

	public void setSendtime(String sendtime) {
		this.sendtime = sendtime;
	}
}
