/*
 * Holds one of a teacher's classes with its students and their selection flags, and is
 * serializable so the whole class list can be cached.
 */
package cn.m1204k.android.hdxxt.activity.classs;

import java.io.Serializable;
import java.util.List;

/**
 * 教师的一个班级及其学生；整个列表缓存在 "classlist"
 */
public class ClassListModel implements Serializable {
	/**
	 * A fixed version id lets the cached class list be read back while the fields stay compatible;
	 * changing field types can make old cache data fail to load.
	 */
	private static final long serialVersionUID = 1L;

	/** 班级id */
	private String classid;
	/** 班级名称 */
	private String classname;
	/** 班内选中状态（0 或 3 未选，1 全选，2 部分选中） */
	private int seleted;
	/** 学生，为 null 表示还没有取过 */
	private List<StudentList> students;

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

	public int getSeleted() {
		return seleted;
	}

	/**
	 * Group state is stored as given and is not computed from the students' flags here, so code
	 * that ticks a student has to update it too.
	 */
	public void setSeleted(int seleted) {
		this.seleted = seleted;
	}

	/**
	 * Callers must tell null apart from an empty list, which means students were fetched and the
	 * class has none.
	 */
	public List<StudentList> getStudents() {
		return students;
	}

	public void setStudents(List<StudentList> students) {
		this.students = students;
	}

	/**
	 * 班级里的一个学生：list[]{studentid, studentname, mobile, picurl}
	 */
	public static class StudentList implements Serializable {
		private static final long serialVersionUID = 1L;

		/** 学生id */
		private String studentid;
		/** 学生姓名 */
		private String studentname;
		/** 手机号 */
		private String mobile;
		/** 头像地址 */
		private String picurl;
		/** 是否选中 */
		private boolean seleted;

		public String getStudentid() {
			return studentid;
		}

		public void setStudentid(String studentid) {
			this.studentid = studentid;
		}

		public String getStudentname() {
			return studentname;
		}

		public void setStudentname(String studentname) {
			this.studentname = studentname;
		}

		public String getMobile() {
			return mobile;
		}

		public void setMobile(String mobile) {
			this.mobile = mobile;
		}

		public String getPicurl() {
			return picurl;
		}

		public void setPicurl(String picurl) {
			this.picurl = picurl;
		}

		public boolean isSeleted() {
			return seleted;
		}

		public void setSeleted(boolean seleted) {
			this.seleted = seleted;
		}
	}
}
