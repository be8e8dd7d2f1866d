/*
 * Plain holder for one album entry: its id, name and creation date, the date kept as unparsed
 * text.
 */
package cn.m1204k.android.hdxxt.beans;

/**
 * 班级相册列表的一条
 */
public class AlbumBean {

	private int id;
	private String albumname;
	private String cdate;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getAlbumname() {
		return albumname;
	}

	public void setAlbumname(String albumname) {
		this.albumname = albumname;
	}

	public String getCdate() {
		return cdate;
	}

	public void setCdate(String cdate) {
		this.cdate = cdate;
	}
}
