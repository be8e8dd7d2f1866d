package cn.m1204k.android.hdxxt.activity.fragment.third;

import java.io.Serializable;

/**
 * 活动列表的一项，来自 activitylist[]{actimage, actname, desc, url}；整个列表会缓存
 */
public class ThirdModel implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 活动图片地址 */
	private String actimage;
	/** 活动名称 */
	private String actname;
	/** 活动描述（也作为网页标题） */
	private String desc;
	/** 活动网页地址 */
	private String url;

	public String getActimage() {
		return actimage;
	}

	public void setActimage(String actimage) {
		this.actimage = actimage;
	}

	public void setActname(String actname) {
		this.actname = actname;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
