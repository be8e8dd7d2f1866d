/*
 * Holds one role group of the address book and its users, with a group-level selection state and a
 * flag for each user, in a serializable form for the cache.
 */
package cn.m1204k.android.hdxxt.activity.book;

import java.io.Serializable;
import java.util.List;

/**
 * 通讯录的一个角色分组：list[]{rolename, roleid, user[]{realname, id, photo, mobile}}；整个列表会缓存
 */
public class BookPhoneModel implements Serializable {
	/**
	 * A fixed version id lets cached lists be read back while the fields stay compatible; changing
	 * field types can make old cache data fail to load.
	 */
	private static final long serialVersionUID = 1L;

	/** 角色id */
	private String roleid;
	/** 角色名称 */
	private String rolename;
	/** 组内选中状态（0 或 3 未选，1 全选，2 部分选中） */
	private int seleted;
	/** 组内人员 */
	private List<UserBean> user;

	public void setRoleid(String roleid) {
		this.roleid = roleid;
	}

	public String getRolename() {
		return rolename;
	}

	public void setRolename(String rolename) {
		this.rolename = rolename;
	}

	public int getSeleted() {
		return seleted;
	}

	/**
	 * Stores whatever int it is given and is not derived from the users' flags here, so code that
	 * changes a user's flag must update this as well.
	 */
	public void setSeleted(int seleted) {
		this.seleted = seleted;
	}

	public List<UserBean> getUser() {
		return user;
	}

	public void setUser(List<UserBean> user) {
		this.user = user;
	}

	/**
	 * 角色分组里的一个人
	 */
	public static class UserBean implements Serializable {
		private static final long serialVersionUID = 1L;

		/** 用户id */
		private String id;
		/** 姓名 */
		private String realname;
		/** 头像地址 */
		private String photo;
		/** 手机号 */
		private String mobile;
		/** 是否选中 */
		private boolean seleted;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getRealname() {
			return realname;
		}

		public void setRealname(String realname) {
			this.realname = realname;
		}

		public String getPhoto() {
			return photo;
		}

		public void setPhoto(String photo) {
			this.photo = photo;
		}

		public String getMobile() {
			return mobile;
		}

		public void setMobile(String mobile) {
			this.mobile = mobile;
		}

		public boolean isSeleted() {
			return seleted;
		}

		public void setSeleted(boolean seleted) {
			this.seleted = seleted;
		}
	}
}
