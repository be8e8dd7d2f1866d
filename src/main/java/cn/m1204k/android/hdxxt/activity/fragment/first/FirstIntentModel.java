/*
 * Holds one home grid entry: a label, an icon resource id and the Intent started on click. Unlike
 * the cached models, it is not Serializable.
 */
package cn.m1204k.android.hdxxt.activity.fragment.first;

import android.content.Intent;

/**
 * 首页宫格的一项：名称、图标和点击后启动的界面
 */
public class FirstIntentModel {
	/** 名称 */
	private String name;
	/** 图标（drawable 资源 id），0 为没有 */
	private int image;
	/** 点击后启动的界面，为 null 时不响应 */
	private Intent intent;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getImage() {
		return image;
	}

	public void setImage(int image) {
		this.image = image;
	}

	public Intent getIntent() {
		return intent;
	}

	public void setIntent(Intent intent) {
		this.intent = intent;
	}
}
