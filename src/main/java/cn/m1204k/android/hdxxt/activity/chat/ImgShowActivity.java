/*
 * Shows one chat image full screen in a zoomable PhotoView. The image URL comes from the "imgUrl"
 * intent extra and is loaded through the shared ImageLoader, with a spinner shown while loading.
 * onCreate must set the layout, read the URL and get the loader before findView runs, because
 * findView uses all three. Tapping the photo closes the screen.
 */
package cn.m1204k.android.hdxxt.activity.chat;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.m1204k.android.hdxxt.R;
import cn.m1204k.android.hdxxt.util.ImageUtil;
import cn.m1204k.android.hdxxt.util.L;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 聊天图片出来activity
 */
public class ImgShowActivity extends Activity {

	ImageLoader imageLoader;
	String imgUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_img_show);
		// Read once per creation and used only by the displayImage call in findView.
		imgUrl = getIntent().getStringExtra("imgUrl");
		imageLoader = ImageLoader.getInstance();
		findView();
	}

	void findView() {
		PhotoView mPhotoView = (PhotoView) findViewById(R.id.image);

		final ProgressBar spinner = (ProgressBar) findViewById(R.id.loading);

		// A tap anywhere on the photo closes the viewer, so no separate close button is needed.
		mPhotoView
				.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
					@Override
					public void onPhotoTap(View arg0, float arg1, float arg2) {
						finish();
					}
				});
		L.d(imgUrl + "");
		imageLoader.displayImage(imgUrl, mPhotoView, ImageUtil.getOptions(),
				new SimpleImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						// The spinner stays visible until either onLoadingFailed or
						// onLoadingComplete hides it.
						spinner.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						// The failure type picks the toast text. A type not listed here leaves
						// message null.
						String message = null;
						switch (failReason.getType()) {
						case IO_ERROR:
							message = "获取失败";
							break;
						case DECODING_ERROR:
							message = "图片格式错误";
							break;
						case NETWORK_DENIED:
							message = "无法下载";
							break;
						case OUT_OF_MEMORY:
							message = "内存不足";
							break;
						case UNKNOWN:
							message = "未知错误";
							break;
						}
						Toast.makeText(ImgShowActivity.this, message,
								Toast.LENGTH_SHORT).show();
						// The spinner is hidden on failure as well as on success, so it never
						// stays up after a failed load.
						spinner.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						spinner.setVisibility(View.GONE);
					}
				});

	}
}
