/*
 * A chat bubble that shows a remote image with a circular progress bar over it. The attribute-set
 * constructor inflates the layout, picks the left or right bubble background, and finds the image
 * and progress views. setImgUrl then passes the URL to the global ImageLoader, whose callbacks
 * show the bar while loading, set it to a percentage and hide it on completion or failure. Only
 * that constructor finds the views, so setImgUrl depends on the view having been built from
 * attributes.
 */
package cn.m1204k.android.hdxxt.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.m1204k.android.hdxxt.R;
import cn.m1204k.android.hdxxt.util.ImageUtil;
import cn.m1204k.android.hdxxt.util.L;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageLoadingProgressListener;

public class ChatImageViewDemo extends LinearLayout {

	private CircleProgressBar progressBar;
	private ImageView imageView;
	private String imgUrl;
	private Context context;
	private boolean left = true;

	public ChatImageViewDemo(Context context) {
		super(context);
		this.context = context;
	}

	public ChatImageViewDemo(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.ChatImageViewDemo);
		// Reads index 0 of the styleable array; when the attribute is absent, the default true
		// selects the left-side style.
		left = a.getBoolean(0, true);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing this as the root attaches the inflated children to this layout, which lets the
		// findViewById calls below locate them.
		inflater.inflate(R.layout.chat_image_view_demo, this);
		if (left) {
			// 左边样式
			setBackgroundResource(R.drawable.selector_msg_text_bubble_other);
		} else {
			// 右边样式
			setBackgroundResource(R.drawable.selector_msg_text_bubble_me);
		}
		imageView = (ImageView) findViewById(R.id.imageView1);
		progressBar = (CircleProgressBar) findViewById(R.id.chat_image_progress);
		// The bar stays visible from construction until a loading callback hides it.
		progressBar.setVisibility(View.VISIBLE);

	}

	public void setLift(boolean isLift) {

	}

	public void setImgUrl(String url) {
		L.d(url);
		this.imgUrl = url;
		ImageLoader.getInstance().displayImage(url, imageView,
				ImageUtil.getOptions(), new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						progressBar.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {

						// Failure and completion both hide the bar; a cancelled load leaves it in
						// whatever state it had.
						progressBar.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {

						progressBar.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}
				}, new ImageLoadingProgressListener() {
					@Override
					public void onProgressUpdate(String imageUri, View view,
							int current, int total) {
						// Multiplying before dividing keeps an integer percentage; for example,
						// current 512 of total 2048 gives 51200 / 2048 = 25.
						int result = current * 100 / total;
						L.d("current" + current + "  total  " + total);
						progressBar.setProgress(result);
					}
				});
	}
}
