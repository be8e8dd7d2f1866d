/*
 * Carries one entry of the chat list: the other side's id, name, phone, photo and push ids, the
 * latest message and its time, and the id of the logged-in user who owns the entry. RecentDB
 * builds these from rows of its recent table and saves them back. The class implements
 * Serializable, so instances can be written with Java serialization.
 */
package cn.m1204k.android.hdxxt.beans;

import java.io.Serializable;

/**
 * 聊天列表bean
 */
public class RecentBean implements Serializable {

	/**
	 * 消息来源ID
	 */
	private String id;
	/**
	 * 消息来源名称
	 */
	private String name;
	/**
	 * 聊天时间
	 */
	private long time;

	/**
	 * 设备类型
	 */
	private int devicetype;
	private String mobile;
	private String photo;
	/**
	 * Owner of the entry. RecentDB fills the myid column from the logged-in user's id on insert,
	 * not from this field, and filters its reads by that column.
	 */
	private String myid;
	/**
	 * 百度推送 channelid
	 */
	private String baidu_channelid;
	/**
	 * 百度推送 userid
	 */
	private String baidu_userid;
	/**
	 * 用户类型
	 */
	private int usertype;

	/**
	 * 新消息内容
	 */
	private String newmsg;

	/**
	 * Takes every field; newmsg comes last, after usertype, unlike the column order of the recent
	 * table, so callers must keep this argument order.
	 */
	public RecentBean(String id, String name, long time, int devicetype,
			String mobile, String photo, String myid, String baidu_channelid,
			String baidu_userid, int usertype, String newmsg) {
		this.id = id;
		this.name = name;
		this.time = time;
		this.devicetype = devicetype;
		this.mobile = mobile;
		this.photo = photo;
		this.myid = myid;
		this.baidu_channelid = baidu_channelid;
		this.baidu_userid = baidu_userid;
		this.usertype = usertype;
		this.newmsg = newmsg;
	}

	/**
	 * Leaves every string null and every number 0 until the setters are called.
	 */
	public RecentBean() {
	}

	public String getBaidu_channelid() {
		return baidu_channelid;
	}

	public void setBaidu_channelid(String baidu_channelid) {
		this.baidu_channelid = baidu_channelid;
	}

	public String getBaidu_userid() {
		return baidu_userid;
	}

	public void setBaidu_userid(String baidu_userid) {
		this.baidu_userid = baidu_userid;
	}

	public int getDevicetype() {
		return devicetype;
	}

	public void setDevicetype(int devicetype) {
		this.devicetype = devicetype;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getNewmsg() {
		return newmsg;
	}

	public void setNewmsg(String newmsg) {
		this.newmsg = newmsg;
	}

	public String getMyid() {
		return myid;
	}

	public void setMyid(String myid) {
		this.myid = myid;
	}

	public int getUsertype() {
		return usertype;
	}

	public void setUsertype(int usertype) {
		this.usertype = usertype;
	}

	/**
	 * Joins usertype and id, for example usertype 2 and id "1001" give "userid_2_1001"; a null id
	 * gives "userid_2_null".
	 */
	public String getPushid() {
		return "userid_" + usertype + "_" + id;
	}
}
