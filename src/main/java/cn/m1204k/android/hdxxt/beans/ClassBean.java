/*
 * Describes one class together with the ids and names of its grade and part, and joins those names
 * into display names.
 */
package cn.m1204k.android.hdxxt.beans;

/**
 * 班级bean：班级及其所属年级、部系
 */
public class ClassBean {

	private int classid;
	private String classname;
	private int gradeid;
	private String gradename;
	private int partid;
	private String partname;

	public int getClassid() {
		return classid;
	}

	public void setClassid(int classid) {
		this.classid = classid;
	}

	public void setClassname(String classname) {
		this.classname = classname;
	}

	public int getGradeid() {
		return gradeid;
	}

	public void setGradeid(int gradeid) {
		this.gradeid = gradeid;
	}

	public void setGradename(String gradename) {
		this.gradename = gradename;
	}

	public int getPartid() {
		return partid;
	}

	public void setPartid(int partid) {
		this.partid = partid;
	}

	public String getPartname() {
		return partname;
	}

	public void setPartname(String partname) {
		this.partname = partname;
	}

	/**
	 * 班级全称：年级名 + 班级名（班级名已带年级名时只取班级名）
	 */
	public String getClassAllName() {
		// Avoids repeating the grade: with gradename "初一", classname "初一3班" stays "初一3班", and "3班"
		// becomes "初一3班". Both names must be set, or this throws.
		if (classname.startsWith(gradename)) {
			return classname;
		}
		return gradename + classname;
	}

	/**
	 * 年级全称：部系名 + 年级名
	 */
	public String getGradeAllName() {
		return partname + gradename;
	}
}
