/*
 * Holds one bulk-message target row (class, grade or department) as plain string fields, plus a
 * selection flag that changes while the teacher picks targets. It is Serializable, so a list of
 * these can travel in an Intent extra or a Bundle.
 */
package cn.m1204k.android.hdxxt.activity.mass;

import java.io.Serializable;

/**
 * 群发对象：班级、年级或部系，来自 list[]{classid, classname, gradeid, gradename, partid, partname}
 */
public class MassListModel implements Serializable {
	/**
	 * Fixed so that adding fields does not make earlier serialized instances unreadable; change it
	 * only for incompatible changes.
	 */
	private static final long serialVersionUID = 1L;

	/** 班级id */
	private String classid;
	/** 班级名称 */
	private String classname;
	/** 年级id */
	private String gradeid;
	/** 年级名称 */
	private String gradename;
	/** 部系id */
	private String partid;
	/** 部系名称 */
	private String partname;
	/** 是否选中 */
	private boolean selete;

	public String getClassid() {
		return classid;
	}

	public void setClassid(String classid) {
		this.classid = classid;
	}

	public String getClassname() {
		return classname;
	}

	public void setClassname(String classname) {
		this.classname = classname;
	}

	public String getGradeid() {
		return gradeid;
	}

	public void setGradeid(String gradeid) {
		this.gradeid = gradeid;
	}

	public String getGradename() {
		return gradename;
	}

	public void setGradename(String gradename) {
		this.gradename = gradename;
	}

	public String getPartid() {
		return partid;
	}

	public void setPartid(String partid) {
		this.partid = partid;
	}

	public String getPartname() {
		return partname;
	}

	public void setPartname(String partname) {
		this.partname = partname;
	}

	/**
	 * The flag defaults to false, so a freshly built row starts unselected.
	 */
	public boolean isSelete() {
		return selete;
	}

	public void setSelete(boolean selete) {
		this.selete = selete;
	}
}
