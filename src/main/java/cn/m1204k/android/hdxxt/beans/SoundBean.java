/*
 * Plain holder for one sound or video entry: the file address, title and date, plus the poster's
 * id, name, type and avatar address.
 */
package cn.m1204k.android.hdxxt.beans;

/**
 * 班级声音或视频列表的一条
 */
public class SoundBean {

	private int id;
	/** 声音（视频）文件的地址 */
	private String audiofile;
	/** 标题 */
	private String audioname;
	/**
	 * The date stays as text; nothing here parses or formats it, and sendid and sendtype can be
	 * set but not read back.
	 */
	private String cdate;
	/** 发表人的用户 id */
	private int sendid;
	private String sendname;
	/** 发表人的用户类型：1 老师，0 家长 */
	private int sendtype;
	/** 发表人头像的地址 */
	private String photo;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getAudiofile() {
		return audiofile;
	}

	public void setAudiofile(String audiofile) {
		this.audiofile = audiofile;
	}

	public String getAudioname() {
		return audioname;
	}

	public void setAudioname(String audioname) {
		this.audioname = audioname;
	}

	public String getCdate() {
		return cdate;
	}

	public void setCdate(String cdate) {
		this.cdate = cdate;
	}

	public void setSendid(int sendid) {
		this.sendid = sendid;
	}

	public String getSendname() {
		return sendname;
	}

	public void setSendname(String sendname) {
		this.sendname = sendname;
	}

	public void setSendtype(int sendtype) {
		this.sendtype = sendtype;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}
}
