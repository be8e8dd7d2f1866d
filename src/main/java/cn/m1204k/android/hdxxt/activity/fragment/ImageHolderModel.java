/*
 * Holds one carousel picture with its title and link, and is serializable so the whole picture
 * list can be cached.
 */
package cn.m1204k.android.hdxxt.activity.fragment;

import java.io.Serializable;

/**
 * 轮播图的一张图片（首页、活动页），来自 piclist[]{title, picurl, linkurl}；整个列表会缓存
 */
public class ImageHolderModel implements Serializable {
	/**
	 * A fixed version id keeps cached lists readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	/** 标题（打开链接时作为网页标题） */
	private String title;
	/** 图片地址 */
	private String picurl;
	/** 点击打开的链接，为空时不响应点击 */
	private String linkurl;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPicurl() {
		return picurl;
	}

	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}

	public String getLinkurl() {
		return linkurl;
	}

	public void setLinkurl(String linkurl) {
		this.linkurl = linkurl;
	}
}
