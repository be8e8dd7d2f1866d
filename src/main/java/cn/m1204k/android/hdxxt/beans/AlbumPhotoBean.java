/*
 * Plain holder for one album photo: its id, creation date, image addresses in three sizes and the
 * uploader's id, name and type.
 */
package cn.m1204k.android.hdxxt.beans;

/**
 * 相册里的一张图片（大、中、小三种尺寸的地址与上传人）
 */
public class AlbumPhotoBean {

	private int id;
	private String cdate;
	/**
	 * Each size is its own address; nothing here derives one from another, so all three are set
	 * separately.
	 */
	private String photo_large;
	private String photo_middle;
	private String photo_small;
	/** 上传人的用户 id */
	private int sendid;
	private String sendname;
	/** 上传人的用户类型：1 老师，0 家长 */
	private int sendtype;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setCdate(String cdate) {
		this.cdate = cdate;
	}

	public String getPhoto_large() {
		return photo_large;
	}

	public void setPhoto_large(String photo_large) {
		this.photo_large = photo_large;
	}

	public void setPhoto_middle(String photo_middle) {
		this.photo_middle = photo_middle;
	}

	public String getPhoto_small() {
		return photo_small;
	}

	public void setPhoto_small(String photo_small) {
		this.photo_small = photo_small;
	}

	public int getSendid() {
		return sendid;
	}

	public void setSendid(int sendid) {
		this.sendid = sendid;
	}

	public void setSendname(String sendname) {
		this.sendname = sendname;
	}

	public void setSendtype(int sendtype) {
		this.sendtype = sendtype;
	}
}
