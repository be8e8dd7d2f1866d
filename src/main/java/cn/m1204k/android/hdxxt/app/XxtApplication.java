package cn.m1204k.android.hdxxt.app;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class XxtApplication extends Application {
	private static XxtApplication instance;

	public static XxtApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// 各界面用 ImageLoader.getInstance().displayImage 显示图片，须先初始化
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}
}
