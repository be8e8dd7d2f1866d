/*
 * Plain holder for one card-swipe record; the time stays as text and the flag as its raw integer
 * code.
 */
package cn.m1204k.android.hdxxt.beans;

/**
 * 平安通刷卡记录：时间、刷卡类型（0 签退，1 签到，2 不确定）、记录号
 */
public class SafetyDate {

	private String date;
	private int flag;
	private String resid;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public void setResid(String resid) {
		this.resid = resid;
	}
}
