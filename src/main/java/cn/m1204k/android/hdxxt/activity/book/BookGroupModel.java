/*
 * Holds one custom contact group and its members, with a group-level selection state and a flag
 * for each member, in a form that Java serialization can write to the cache.
 */
package cn.m1204k.android.hdxxt.activity.book;

import java.io.Serializable;
import java.util.List;

/**
 * 通讯录的一个自定义分组：grouplist[]{key, value[]{userid, photo, staffname, mobile}}；整个列表会缓存
 */
public class BookGroupModel implements Serializable {
	/**
	 * A fixed serialVersionUID lets cached lists written earlier be read back while the fields
	 * stay compatible; changing field types can still make old cache data fail to load.
	 */
	private static final long serialVersionUID = 1L;

	/** 分组名称 */
	private String key;
	/** 组内选中状态（0 或 3 未选，1 全选，2 部分选中） */
	private int seleted;
	/** 组内人员 */
	private List<ValueBean> value;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public int getSeleted() {
		return seleted;
	}

	public void setSeleted(int seleted) {
		this.seleted = seleted;
	}

	public List<ValueBean> getValue() {
		return value;
	}

	public void setValue(List<ValueBean> value) {
		this.value = value;
	}

	/**
	 * 自定义分组里的一个人
	 */
	public static class ValueBean implements Serializable {
		private static final long serialVersionUID = 1L;

		/** 用户id */
		private String userid;
		/** 姓名 */
		private String staffname;
		/** 头像地址 */
		private String photo;
		/** 手机号 */
		private String mobile;
		/** 是否选中 */
		private boolean seleted;

		public String getUserid() {
			return userid;
		}

		public void setUserid(String userid) {
			this.userid = userid;
		}

		public String getStaffname() {
			return staffname;
		}

		public void setStaffname(String staffname) {
			this.staffname = staffname;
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
