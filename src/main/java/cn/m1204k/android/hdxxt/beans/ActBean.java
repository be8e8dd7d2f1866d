/*
 * Plain holder for one list entry: an id, a title and a send time kept as unparsed text.
 */
package cn.m1204k.android.hdxxt.beans;

/**
 * 活动、班级动态列表的一条
 */
public class ActBean {

	private int id;
	private String title;
	private String sendtime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSendtime() {
		return sendtime;
	}

	public void setSendtime(String sendtime) {
		this.sendtime = sendtime;
	}
}
