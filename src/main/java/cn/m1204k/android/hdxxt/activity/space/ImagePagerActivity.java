/*
 * Shows the image URLs passed in the launching Intent under "imgUrls" as a swipeable pager,
 * opening at the "index" extra. onCreate copies the list into an array, sets up the title bar
 * whose left button closes the screen, and hands the array to the inner adapter. For each page the
 * adapter inflates a layout and has the shared ImageLoader load that URL into a PhotoView, showing
 * a spinner while it loads. Tapping an image closes the activity, and the current page is written
 * to the saved state under STATE_POSITION.
 */
package cn.m1204k.android.hdxxt.activity.space;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.m1204k.android.hdxxt.R;
import cn.m1204k.android.hdxxt.util.ImageUtil;
import cn.m1204k.android.hdxxt.view.TitleView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

public class ImagePagerActivity extends Activity {

	/**
	 * Bundle key under which onSaveInstanceState stores the current page index.
	 */
	private static final String STATE_POSITION = "STATE_POSITION";

	ViewPager pager;
	ImageLoader imageLoader;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_image_pager);
		
		// Shared loader singleton used by every page the adapter creates.
		imageLoader=ImageLoader.getInstance();
	

		Intent intent = getIntent();
		// The extra must be present: getStringArrayListExtra returns null when it is absent, and
		// the size call below would then throw.
		ArrayList<String> imgUrls = intent.getStringArrayListExtra("imgUrls");
		
		// Defaults to the first page when no index is given; with three URLs, index 2 opens the
		// last image.
		int index = intent.getIntExtra("index", 0);
		
		String[] imageUrls=new String[imgUrls.size()];
		imgUrls.toArray(imageUrls);
		
		
		TitleView tv=(TitleView)findViewById(R.id.titleview);
		tv.setTitle("图片");
		tv.setLeftButton("", new TitleView.OnLeftButtonClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new ImagePagerAdapter(imageUrls));
		// Called after setAdapter so the pager has a page count to hold the index against.
		pager.setCurrentItem(index);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(STATE_POSITION, pager.getCurrentItem());
	}

	private class ImagePagerAdapter extends PagerAdapter {

		/**
		 * URLs in page order; position n shows images[n].
		 */
		private String[] images;
		private LayoutInflater inflater;

		ImagePagerAdapter(String[] images) {
			this.images = images;
			inflater = getLayoutInflater();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// object is the root layout that instantiateItem returned, so it can be removed
			// directly.
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return images.length;
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			// Not attached here (attachToRoot false). The page is added below and returned as its
			// own key object.
			View imageLayout = inflater.inflate(R.layout.item_pager_image, view, false);
			assert imageLayout != null;
			PhotoView imageView = (PhotoView) imageLayout.findViewById(R.id.image);
			final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);
			// Loading is asynchronous. Each page's listener captures that page's own spinner as
			// final, so only that page's spinner is toggled.
			imageLoader.displayImage(images[position], imageView, ImageUtil.getOptions(), new SimpleImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					spinner.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					String message = null;
					// Turns the failure type into a short toast text, then hides the spinner.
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
					Toast.makeText(ImagePagerActivity.this, message, Toast.LENGTH_SHORT).show();

					spinner.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					spinner.setVisibility(View.GONE);
				}
			});

			//点击图片关闭页面
			imageView.setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							finish();
						}
					});

			// Returning false leaves the long press unconsumed.
			imageView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					return false;
				}
			});



			// Adding the page to the container makes it visible. Returning the same view as the
			// key lets isViewFromObject match it by equality.
			view.addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// This works because instantiateItem uses the page view itself as its key.
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}
	}
}
