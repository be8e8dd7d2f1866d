/*
 * Holds one exam's subject names and scores, each as a comma-separated string, and turns them into
 * display text with one line per subject.
 */
package cn.m1204k.android.hdxxt.beans;

public class ChengjiBean {

	/**
	 * 科目名称 多个科目以逗号隔开
	 */
	private String kmname;
	/**
	 * 考试名称
	 */
	private String ksname;

	/**
	 * 考试分数 多个分数以逗号隔开
	 */
	private String ksresult;
	/**
	 * 考试时间
	 */
	private String kstime;

	public String getKmname() {
		return kmname;
	}

	public void setKmname(String kmname) {
		this.kmname = kmname;
	}

	public String getKsname() {
		return ksname;
	}

	public void setKsname(String ksname) {
		this.ksname = ksname;
	}

	public String getKsresult() {
		return ksresult;
	}

	public void setKsresult(String ksresult) {
		this.ksresult = ksresult;
	}

	public String getKstime() {
		return kstime;
	}

	public void setKstime(String kstime) {
		this.kstime = kstime;
	}

	/**
	 * 格式为 kmname：ksresult，每个科目一行
	 */
	public String getContent() {
		StringBuffer stringBuffer = new StringBuffer();
		if (kmname != null && ksresult != null) {
			String[] nameArr = kmname.split(",");
			String[] resultArr = ksresult.split(",");
			for (int i = 0; i < nameArr.length; i++) {
				try {
					stringBuffer.append("　● ").append(nameArr[i]).append("：")
							.append(resultArr[i]).append("\n");
				} catch (Exception e) {

				}
			}
		}
		return stringBuffer.toString();
	}
}
