/*
 * Holds one role with its teachers for contact selection. The selection flag and count are public
 * fields that nothing here keeps in step with userList.
 */
package cn.m1204k.android.hdxxt.beans;

import java.util.ArrayList;

/**
 * 通讯录分组bean：一个角色（部门）及其下的老师
 */
public class TeachGroupBean {

	/**
	 * 角色id
	 */
	private String roleid;
	/**
	 * 角色名称
	 */
	private String rolename;
	/**
	 * 组是否选中
	 */
	public boolean isSelect;
	/**
	 * 组内已选中的人数
	 */
	public int selectedNum;
	/**
	 * 组内的老师
	 */
	public ArrayList<UserBean> userList = new ArrayList<UserBean>();

	public void setRoleid(String roleid) {
		this.roleid = roleid;
	}

	public String getRolename() {
		return rolename;
	}

	public void setRolename(String rolename) {
		this.rolename = rolename;
	}

	public boolean getIsSelect() {
		return isSelect;
	}

	public void setIsSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}

	/**
	 * Returns the stored count; it is not recounted from the isSelect flags in userList.
	 */
	public int getSelectedNum() {
		return selectedNum;
	}

	public void setSelectedNum(int selectedNum) {
		this.selectedNum = selectedNum;
	}
}
