/*
 * One album photo with its server fields and the users who liked it, filled by PhotoListActivity
 * and handed to the viewer inside a Serializable list. The two liker lists are public and mutable,
 * and each instance starts with both empty, so callers append to them directly.
 */
package cn.m1204k.android.hdxxt.activity.photo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 相册里的一张照片，来自 getphotolistofalbum.do 的 list[]{id, path, cdate, sendid, sendname, prizenum}，
 * 点赞人来自 prizelist[]{recordid, prizeuserid, prizeusername}。
 * 以 Serializable 列表传给 PhotoShowActivity（extra "list"）。
 */
public class PhotoListModel implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 照片id */
	private String id;
	/** 照片地址 */
	private String path;
	/** 上传时间 */
	private String cdate;
	/** 上传人id */
	private String sendid;
	/** 上传人姓名 */
	private String sendname;
	/** 点赞数量 */
	private int prizenum;

	/**
	 * 点赞人的 id 和姓名，两个列表一一对应
	 */
	public List<String> prizeuserid = new ArrayList<String>();
	public List<String> prizeusername = new ArrayList<String>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getCdate() {
		return cdate;
	}

	public void setCdate(String cdate) {
		this.cdate = cdate;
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
	 * Holds the server's prizenum as given; it is not recomputed from the size of the liker lists,
	 * so the two can differ.
	 */
	public int getPrizenum() {
		return prizenum;
	}

	public void setPrizenum(int prizenum) {
		this.prizenum = prizenum;
	}
}
