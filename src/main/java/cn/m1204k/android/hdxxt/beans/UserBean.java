/*
 * Plain holder for one address-book user, teacher or student, with name, phone, avatar address,
 * group id, two string ids, device and user type, an open flag and a flag used while picking
 * contacts.
 */
package cn.m1204k.android.hdxxt.beans;

/**
 * 通讯录用户bean：老师或学生（家长）
 */
public class UserBean {

	/**
	 * 用户id（老师id或学生id）
	 */
	private String id;
	/**
	 * 姓名
	 */
	private String name;
	/**
	 * 手机号
	 */
	private String phone;
	/**
	 * 头像地址
	 */
	private String photo;
	/**
	 * 所在分组（角色）id
	 */
	private String groupID;
	private String baidu_userid;
	private String baidu_channelid;
	/**
	 * 设备类型（3 Android）
	 */
	private int devicetype;
	/**
	 * 用户类型：1 老师 0 学生（家长）
	 */
	private int usertype;
	/**
	 * 开通标志
	 */
	private int open_flag;
	/**
	 * 选择通讯录时是否选中
	 */
	public boolean isSelect;

	public String getId() {
		return id;
	}

	/**
	 * Holds a teacher id or a student id; the id alone does not say which.
	 */
	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public void setGroupID(String groupID) {
		this.groupID = groupID;
	}

	public String getBaidu_userid() {
		return baidu_userid;
	}

	public void setBaidu_userid(String baidu_userid) {
		this.baidu_userid = baidu_userid;
	}

	public String getBaidu_channelid() {
		return baidu_channelid;
	}

	public void setBaidu_channelid(String baidu_channelid) {
		this.baidu_channelid = baidu_channelid;
	}

	/**
	 * devicetype and open_flag can be set but have no getters here.
	 */
	public void setDevicetype(int devicetype) {
		this.devicetype = devicetype;
	}

	public int getUsertype() {
		return usertype;
	}

	public void setUsertype(int usertype) {
		this.usertype = usertype;
	}

	public void setOpen_flag(int open_flag) {
		this.open_flag = open_flag;
	}

	/**
	 * isSelect is also public; these accessors read and write that same field.
	 */
	public boolean isSelect() {
		return isSelect;
	}

	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}
}
