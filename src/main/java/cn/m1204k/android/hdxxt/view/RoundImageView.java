/*
 * Clips an ImageView to the largest circle centred in it when the public isCircle flag is set; the
 * flag is read on each draw.
 */
package cn.m1204k.android.hdxxt.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 图片视图；isCircle 为 true 时按圆形裁剪显示（头像）
 */
public class RoundImageView extends ImageView {

	public boolean isCircle;

	private final Path clip = new Path();

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (isCircle) {
			clip.reset();
			// Example: a 100×60 view clips to radius 30 around (50, 30), cutting off the sides.
			clip.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
			canvas.clipPath(clip);
		}
		super.onDraw(canvas);
	}
}
