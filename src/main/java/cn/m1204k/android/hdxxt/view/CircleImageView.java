/*
 * Draws the view's drawable clipped to a circle and can spin it like a record. getCircleBitmap
 * renders the drawable, centre-cropped, into a square bitmap once per drawable and size, and
 * installs it as the paint's BitmapShader. onDraw then rotates the canvas by degree around the
 * content centre and fills a circle with that paint. rotateTask advances degree every frame and
 * reposts itself while rotating is true. Start, stop, attach and detach remove any queued copy
 * before posting, so at most one is pending.
 */
package cn.m1204k.android.hdxxt.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片，可以像唱片一样转动（播放声音时用）。
 * StartRotation() 从当前角度开始转；StopRotation() 暂停，停在当前角度；
 * cancelRotation() 停止并回到初始角度；isRotation() 是否正在转。
 */
public class CircleImageView extends ImageView {
	/** 转一圈的时间（毫秒） */
	private static final int ROUND_TIME = 20 * 1000;
	/** 刷新间隔（毫秒） */
	private static final int FRAME_TIME = 40;

	/**
	 * Has no shader until getCircleBitmap sets one, so nothing is drawn before the first
	 * successful render.
	 */
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/** 画圆用的图：当前图片按 centerCrop 缩放成的正方形 */
	private Bitmap circleBitmap;
	/**
	 * Together with cachedSize, this decides whether circleBitmap can be reused.
	 */
	private Drawable cachedDrawable;
	private int cachedSize;

	/** 当前角度 */
	private float degree;
	private boolean rotating;

	private final Runnable rotateTask = new Runnable() {
		@Override
		public void run() {
			if (!rotating) {
				return;
			}
			// Each 40 ms frame adds 360 * 40 / 20000 = 0.72 degrees, so 500 frames make one turn
			// in 20 s. The modulo keeps degree within [0, 360).
			degree = (degree + 360f * FRAME_TIME / ROUND_TIME) % 360f;
			invalidate();
			postDelayed(this, FRAME_TIME);
		}
	};

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * 开始（继续）转动
	 */
	public void StartRotation() {
		if (rotating) {
			return;
		}
		rotating = true;
		// Removing first keeps at most one copy of the task queued.
		removeCallbacks(rotateTask);
		postDelayed(rotateTask, FRAME_TIME);
	}

	/**
	 * 暂停转动，停在当前角度
	 */
	public void StopRotation() {
		rotating = false;
		removeCallbacks(rotateTask);
	}

	/**
	 * 停止转动并回到初始角度
	 */
	public void cancelRotation() {
		StopRotation();
		degree = 0;
		invalidate();
	}

	/**
	 * 是否正在转动
	 */
	public boolean isRotation() {
		return rotating;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// rotating stays true here, so onAttachedToWindow resumes the spin from the same angle.
		removeCallbacks(rotateTask);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (rotating) {
			removeCallbacks(rotateTask);
			postDelayed(rotateTask, FRAME_TIME);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// The circle's diameter is the shorter content side. For 200x100 content it is 100,
		// centred in the padded area.
		int size = Math.min(width, height);
		if (drawable == null || size <= 0) {
			return;
		}
		Bitmap bitmap = getCircleBitmap(drawable, size);
		if (bitmap == null) {
			return;
		}
		float cx = getPaddingLeft() + width / 2f;
		float cy = getPaddingTop() + height / 2f;
		float radius = size / 2f;

		canvas.save();
		canvas.rotate(degree, cx, cy);
		// Moves the origin to the square's top-left corner so that the circle lines up with the
		// shader bitmap, which starts at (0,0).
		canvas.translate(cx - radius, cy - radius);
		canvas.drawCircle(radius, radius, radius, paint);
		canvas.restore();
	}

	/**
	 * 把图片缩放（centerCrop）成 size×size 的图，设为画笔的 shader
	 */
	private Bitmap getCircleBitmap(Drawable drawable, int size) {
		// Reuses the render only for the same drawable object at the same size.
		if (circleBitmap != null && drawable == cachedDrawable && size == cachedSize) {
			return circleBitmap;
		}
		int dw = drawable.getIntrinsicWidth();
		int dh = drawable.getIntrinsicHeight();
		// A bitmap's own pixel size is preferred over its intrinsic size.
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			dw = ((BitmapDrawable) drawable).getBitmap().getWidth();
			dh = ((BitmapDrawable) drawable).getBitmap().getHeight();
		}
		// Drawables without an intrinsic size, which report -1, are simply stretched over the
		// square.
		if (dw <= 0 || dh <= 0) {
			dw = size;
			dh = size;
		}
		Bitmap bitmap;
		try {
			bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) {
			// Returning null makes onDraw skip drawing for this frame.
			return null;
		}
		Canvas canvas = new Canvas(bitmap);
		// Centre-crop: the larger factor makes the image cover the square. A 400x200 image into
		// 100 gives max(0.25, 0.5) = 0.5, so 200x100 at left -50 and top 0, with both sides cut
		// off.
		float scale = Math.max((float) size / dw, (float) size / dh);
		int scaledW = Math.round(dw * scale);
		int scaledH = Math.round(dh * scale);
		int left = (size - scaledW) / 2;
		int top = (size - scaledH) / 2;
		// 画到新图上，再恢复原来的 bounds
		android.graphics.Rect oldBounds = new android.graphics.Rect(drawable.getBounds());
		drawable.setBounds(left, top, left + scaledW, top + scaledH);
		drawable.draw(canvas);
		drawable.setBounds(oldBounds);

		// Frees the previous render, which is no longer referenced once the new one is stored.
		if (circleBitmap != null && circleBitmap != bitmap) {
			circleBitmap.recycle();
		}
		circleBitmap = bitmap;
		cachedDrawable = drawable;
		cachedSize = size;
		paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		return circleBitmap;
	}
}
