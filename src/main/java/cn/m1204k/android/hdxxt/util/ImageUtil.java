/*
 * Builds Universal Image Loader display options once for each kind and returns the same object on
 * later calls. All head kinds start from one builder with a placeholder image and differ only in
 * the displayer.
 */
package cn.m1204k.android.hdxxt.util;

import android.graphics.Bitmap;

import cn.m1204k.android.hdxxt.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * Universal Image Loader 的显示参数。图片都缓存到内存和磁盘（ImageLoader 的 clearMemoryCache /
 * clearDiscCache 会清掉）。头像类在加载中、地址为空或加载失败时显示默认头像 default_head。
 */
public class ImageUtil {

	private static DisplayImageOptions options;
	private static DisplayImageOptions touXiangOptions;
	private static DisplayImageOptions bigHeadOptions;
	private static DisplayImageOptions headOptions;

	/**
	 * 一般图片（轮播图、相册封面、照片等），没有占位图
	 */
	public static DisplayImageOptions getOptions() {
		if (options == null) {
			// RGB_565 uses two bytes per pixel instead of four and has no alpha channel, so
			// transparent areas lose their transparency.
			options = new DisplayImageOptions.Builder()
					.cacheInMemory(true)
					.cacheOnDisc(true)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.build();
		}
		return options;
	}

	/**
	 * 个人中心的头像：圆形
	 */
	public static DisplayImageOptions getTouXiangOptions() {
		if (touXiangOptions == null) {
			// A radius of 1000 px is at least half the side of any square image up to 2000 px
			// wide, so such images are drawn as full circles.
			touXiangOptions = headBuilder()
					.displayer(new RoundedBitmapDisplayer(1000))
					.build();
		}
		return touXiangOptions;
	}

	/**
	 * 大头像
	 */
	public static DisplayImageOptions getBigHeadOptions() {
		if (bigHeadOptions == null) {
			bigHeadOptions = headBuilder().build();
		}
		return bigHeadOptions;
	}

	/**
	 * 学生头像
	 */
	public static DisplayImageOptions getStuHeadOptions() {
		// Returns the very same options object as getBigHeadOptions.
		return getBigHeadOptions();
	}

	/**
	 * 教师头像：圆角
	 */
	public static DisplayImageOptions getHeadOptions() {
		if (headOptions == null) {
			headOptions = headBuilder()
					.displayer(new RoundedBitmapDisplayer(10))
					.build();
		}
		return headOptions;
	}

	private static DisplayImageOptions.Builder headBuilder() {
		// A new builder on each call, so each kind gets its own displayer and settings.
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_head)
				.showImageForEmptyUri(R.drawable.default_head)
				.showImageOnFail(R.drawable.default_head)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565);
	}
}
