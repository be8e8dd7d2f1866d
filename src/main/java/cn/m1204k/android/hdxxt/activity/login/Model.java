/*
 * Keeps the logged-in user's profile in one process-wide instance reached through getInstance. Int
 * fields start at 0 until their setters run. The public lists and the file path are open fields
 * that other code reads and writes directly.
 */
package cn.m1204k.android.hdxxt.activity.login;

import android.os.Environment;

import java.io.File;
import java.util.List;

/**
 * 当前登录用户的信息（单例），登录成功时由 LoginActivity 填写。
 */
public class Model {
	/**
	 * Created on the first getInstance call and kept for the life of the process; nothing here
	 * resets it, so a new login overwrites the fields in place.
	 */
	private static Model instance;

	/**
	 * 选中的联系人 id / 姓名（发信息用），由选择界面创建和填写，两个列表一一对应
	 */
	public List<String> userids;
	/**
	 * Both lists stay null until a selection screen assigns them.
	 */
	public List<String> usernames;

	/**
	 * 本应用在外部存储上的目录（以分隔符结尾），退出登录时删除其中的 backup.dat
	 */
	public String file_path = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ File.separator + "hdxxt" + File.separator;

	// 字符串的 setter 把 null 存成空串，调用处直接 getBytes()/显示，不判断 null
	/** 用户id */
	private String userid = "";
	/** 密码（明文，请求时再加密） */
	private String password = "";
	/** 手机号 */
	private String mobile = "";
	/** 手机IMEI */
	private String imei = "";
	/** 用户名 */
	private String username = "";
	/** 所属学校名 */
	private String corpname = "";
	/** 所属学校corpid（corp_account） */
	private String corpid = "";
	/** 班级id（家长） */
	private String classid = "";
	/** 班级名称（家长） */
	private String classname = "";
	/** 年级名称（家长） */
	private String gradename = "";
	/** 班主任姓名（家长） */
	private String techname = "";
	/** 头像url */
	private String headimg = "";
	/** 用户类型：1 教师，0 家长 */
	private int usertype;
	/** 用户级别（教师） */
	private int userlevel;
	/** 是否是第一次登陆 */
	private int firstlogin;
	/** 接收方类型 */
	private int mobiletype;
	/** 设备类型（3 为安卓） */
	private int devicetype;
	/** 学校类型（教师） */
	private int corptype;
	/** 是否开通计费（家长） */
	private int isbilling;

	/**
	 * Private, so getInstance is the only way to obtain a Model.
	 */
	private Model() {
	}

	/**
	 * Synchronized, so two threads calling it for the first time at once still get one shared
	 * instance.
	 */
	public static synchronized Model getInstance() {
		if (instance == null) {
			instance = new Model();
		}
		return instance;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		// For example, setUserid(null) stores "", so getUserid().getBytes() still works.
		this.userid = userid == null ? "" : userid;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password == null ? "" : password;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile == null ? "" : mobile;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei == null ? "" : imei;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username == null ? "" : username;
	}

	public String getCorpname() {
		return corpname;
	}

	public void setCorpname(String corpname) {
		this.corpname = corpname == null ? "" : corpname;
	}

	public String getCorpid() {
		return corpid;
	}

	public void setCorpid(String corpid) {
		this.corpid = corpid == null ? "" : corpid;
	}

	public String getClassid() {
		return classid;
	}

	public void setClassid(String classid) {
		this.classid = classid == null ? "" : classid;
	}

	public String getClassname() {
		return classname;
	}

	public void setClassname(String classname) {
		this.classname = classname == null ? "" : classname;
	}

	public String getGradename() {
		return gradename;
	}

	public void setGradename(String gradename) {
		this.gradename = gradename == null ? "" : gradename;
	}

	public void setTechname(String techname) {
		this.techname = techname == null ? "" : techname;
	}

	public String getHeadimg() {
		return headimg;
	}

	public void setHeadimg(String headimg) {
		this.headimg = headimg == null ? "" : headimg;
	}

	public int getUsertype() {
		return usertype;
	}

	/**
	 * Until this is called usertype is 0, which the field comment lists as a parent.
	 */
	public void setUsertype(int usertype) {
		this.usertype = usertype;
	}

	public int getUserlevel() {
		return userlevel;
	}

	public void setUserlevel(int userlevel) {
		this.userlevel = userlevel;
	}

	public void setFirstlogin(int firstlogin) {
		this.firstlogin = firstlogin;
	}

	public void setMobiletype(int mobiletype) {
		this.mobiletype = mobiletype;
	}

	public int getDevicetype() {
		return devicetype;
	}

	public void setDevicetype(int devicetype) {
		this.devicetype = devicetype;
	}

	public void setCorptype(int corptype) {
		this.corptype = corptype;
	}

	public void setIsbilling(int isbilling) {
		this.isbilling = isbilling;
	}
}
