/*
 * Attaches a long-press menu to any AbsListView. init sets a touch listener that records where
 * each press lands and a long-click listener that converts the adapter position into a data
 * position, stores it with the row view and opens the popup. Each popup is built from scratch,
 * measured, centered above the last press and clamped to the screen, so setters take effect at the
 * next long-press. Tapping an item closes the popup before the listener runs.
 */
package cn.m1204k.android.hdxxt.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表长按弹出的小菜单（如“复制”）。
 * 长按列表的一行时，在手指上方弹出一排横向的菜单项，下面带一个指向手指的小三角；
 * 点击菜单项后回调 OnPopupListClickListener.onPopupListClick(被长按的行, 行在数据中的位置, 菜单项位置)。
 */
public class PopupList {
	/** 菜单背景色 */
	private static final int DEFAULT_BACKGROUND_COLOR = Color.DKGRAY;
	/** 按下时的颜色 */
	private static final int PRESSED_COLOR = 0xFF666666;
	private static final int DIVIDER_COLOR = 0x66FFFFFF;

	private Context mContext;
	private AbsListView mListView;
	private List<String> mPopupItemList;
	private OnPopupListClickListener mListener;
	private PopupWindow mPopupWindow;

	/** 长按的行和它在数据中的位置 */
	private View mContextView;
	private int mContextPosition;

	/** 最后一次按下的屏幕坐标 */
	private float mRawX;
	private float mRawY;
	private boolean mHasTouch;

	/**
	 * Defaults use system display metrics, so they are valid before init supplies a context.
	 */
	private float mTextSize = sp2px(14);
	private int mTextPaddingLeft = dp2px(10);
	private int mTextPaddingTop = dp2px(5);
	private int mTextPaddingRight = dp2px(10);
	private int mTextPaddingBottom = dp2px(5);
	private int mTextColor = Color.WHITE;
	private int mBackgroundColor = DEFAULT_BACKGROUND_COLOR;
	private float mBackgroundCornerRadius = dp2px(5);
	private View mIndicatorView;

	/**
	 * 绑定列表
	 *
	 * @param context       界面
	 * @param listView      列表（可以在 setAdapter 之前调用）
	 * @param popupItemList 菜单项文字
	 * @param listener      菜单项点击回调
	 */
	public void init(Context context, AbsListView listView, List<String> popupItemList,
			OnPopupListClickListener listener) {
		mContext = context;
		mListView = listView;
		mPopupItemList = popupItemList == null ? new ArrayList<String>() : popupItemList;
		mListener = listener;

		// 记录按下的位置，菜单弹在手指上方；返回 false，不影响列表本身的触摸处理
		mListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mRawX = event.getRawX();
					mRawY = event.getRawY();
					mHasTouch = true;
				}
				return false;
			}
		});

		// setOnTouchListener and setOnItemLongClickListener replace any listeners the list already
		// had.
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				int dataPosition = position;
				if (mListView instanceof ListView) {
					// 去掉头部（下拉刷新等）占的位置
					dataPosition -= ((ListView) mListView).getHeaderViewsCount();
				}
				// Example: with one header, position 3 becomes data position 2. A press on the
				// header (position 0) or on a footer falls out of range, and returning false
				// leaves the long-press unconsumed.
				if (dataPosition < 0 || parent.getAdapter() == null
						|| dataPosition >= dataCount(parent)) {
					return false;
				}
				mContextView = view;
				mContextPosition = dataPosition;
				showPopupWindow(view);
				return true;
			}
		});
	}

	/** 数据行数（不含头尾） */
	private int dataCount(AdapterView<?> parent) {
		// With headers or footers a ListView returns a wrapping adapter whose count includes them:
		// 10 rows, 1 header and 1 footer give 12, minus 2 leaves 10.
		int count = parent.getAdapter().getCount();
		if (parent instanceof ListView) {
			count -= ((ListView) parent).getHeaderViewsCount() + ((ListView) parent).getFooterViewsCount();
		}
		return count;
	}

	private void showPopupWindow(View anchor) {
		// With no items nothing opens, although the long-press has already been reported as
		// consumed.
		if (mPopupItemList.isEmpty()) {
			return;
		}
		// Only one popup exists at a time; an open one is dismissed before the next is built.
		hidePopupWindow();

		LinearLayout root = new LinearLayout(mContext);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		LinearLayout items = new LinearLayout(mContext);
		items.setOrientation(LinearLayout.HORIZONTAL);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(mBackgroundColor);
		bg.setCornerRadius(mBackgroundCornerRadius);
		items.setBackgroundDrawable(bg);
		root.addView(items, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		for (int i = 0; i < mPopupItemList.size(); i++) {
			// A 1 px divider goes only between items, never before the first.
			if (i > 0) {
				View divider = new View(mContext);
				divider.setBackgroundColor(DIVIDER_COLOR);
				items.addView(divider, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
			}
			// Captured per item, so each click reports its own index.
			final int position = i;
			TextView textView = new TextView(mContext);
			textView.setText(mPopupItemList.get(i));
			textView.setTextColor(mTextColor);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
			textView.setPadding(mTextPaddingLeft, mTextPaddingTop, mTextPaddingRight, mTextPaddingBottom);
			textView.setGravity(Gravity.CENTER);
			textView.setClickable(true);
			textView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// 按下时变色
					int action = event.getAction();
					if (action == MotionEvent.ACTION_DOWN) {
						v.setBackgroundColor(PRESSED_COLOR);
					} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
						v.setBackgroundColor(Color.TRANSPARENT);
					}
					// Returning false lets the click listener still fire after the highlight.
					return false;
				}
			});
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hidePopupWindow();
					if (mListener != null) {
						// Reports the row and position stored at the long-press, not the view this
						// click came from.
						mListener.onPopupListClick(mContextView, mContextPosition, position);
					}
				}
			});
			items.addView(textView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		if (mIndicatorView != null) {
			// The same indicator view is reused by every popup, and a view can have only one
			// parent, so it is first detached from the previous popup's root.
			if (mIndicatorView.getParent() instanceof ViewGroup) {
				((ViewGroup) mIndicatorView.getParent()).removeView(mIndicatorView);
			}
			ViewGroup.LayoutParams lp = mIndicatorView.getLayoutParams();
			// Keeps the indicator's own width and height; without layout params it wraps its
			// content.
			LinearLayout.LayoutParams indicatorParams = new LinearLayout.LayoutParams(
					lp == null ? ViewGroup.LayoutParams.WRAP_CONTENT : lp.width,
					lp == null ? ViewGroup.LayoutParams.WRAP_CONTENT : lp.height);
			indicatorParams.gravity = Gravity.CENTER_HORIZONTAL;
			root.addView(mIndicatorView, indicatorParams);
		}

		// Measuring with unspecified specs gives the natural size, which is needed to place the
		// popup before it is shown.
		root.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int popupWidth = root.getMeasuredWidth();
		int popupHeight = root.getMeasuredHeight();

		// 没有记录到按下位置时，弹在被长按的行的中间上方
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		float x = mHasTouch ? mRawX : location[0] + anchor.getWidth() / 2f;
		float y = mHasTouch ? mRawY : location[1];

		int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
		int left = (int) (x - popupWidth / 2f);
		// Example: a popup 200 px wide on a 1080 px screen; a press at x 50 gives left -50,
		// clamped to 0, and a press at x 1050 gives 950, clamped to 880.
		left = Math.max(0, Math.min(left, screenWidth - popupWidth));
		// The popup's bottom sits 8 dp above the press: at density 2, y 300 and height 60 give 300
		// - 60 - 16 = 224, and the top never goes above 0.
		int top = Math.max(0, (int) (y - popupHeight - dp2px(8)));

		mPopupWindow = new PopupWindow(root, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// 有背景才能点外面消失
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mPopupWindow.setOutsideTouchable(true);
		// The list only supplies the window token; with LEFT | TOP the offsets count from the
		// top-left corner.
		mPopupWindow.showAtLocation(mListView, Gravity.LEFT | Gravity.TOP, left, top);
	}

	private void hidePopupWindow() {
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
		// Cleared even when the popup has already been closed by an outside touch.
		mPopupWindow = null;
	}

	/**
	 * 菜单文字大小（px）
	 */
	public void setTextSize(float textSizePixel) {
		// Takes effect from the next popup, since popups are rebuilt at each long-press.
		mTextSize = textSizePixel;
	}

	/**
	 * 菜单文字的内边距（px）
	 */
	public void setTextPadding(int left, int top, int right, int bottom) {
		mTextPaddingLeft = left;
		mTextPaddingTop = top;
		mTextPaddingRight = right;
		mTextPaddingBottom = bottom;
	}

	/**
	 * 菜单下方的指示箭头
	 */
	public void setIndicatorView(View indicatorView) {
		mIndicatorView = indicatorView;
	}

	/**
	 * 默认的指示箭头：一个尖朝下的实心三角
	 *
	 * @param widthPixel  宽（px）
	 * @param heightPixel 高（px）
	 * @param color       颜色
	 */
	public View getDefaultIndicatorView(float widthPixel, float heightPixel, int color) {
		// Needs mContext from init, so call it after init; the size given here becomes the layout
		// params that showPopupWindow copies.
		View view = new TriangleView(mContext, color);
		view.setLayoutParams(new ViewGroup.LayoutParams((int) widthPixel, (int) heightPixel));
		return view;
	}

	public int dp2px(float value) {
		// Adding 0.5 before truncating rounds to the nearest pixel: 5 dp at density 1.5 is 7.5,
		// which gives 8.
		return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				Resources.getSystem().getDisplayMetrics()) + 0.5f);
	}

	public int sp2px(float value) {
		return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value,
				Resources.getSystem().getDisplayMetrics()) + 0.5f);
	}

	/**
	 * 菜单项点击回调
	 */
	public interface OnPopupListClickListener {
		/**
		 * @param contextView     被长按的行
		 * @param contextPosition 被长按的行在数据中的位置
		 * @param position        点击的菜单项位置
		 */
		void onPopupListClick(View contextView, int contextPosition, int position);
	}

	/**
	 * 尖朝下的三角
	 */
	private static class TriangleView extends View {
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Path path = new Path();

		TriangleView(Context context, int color) {
			super(context);
			paint.setColor(color);
			paint.setStyle(Paint.Style.FILL);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			int w = getWidth();
			int h = getHeight();
			// The one path is reset and reused at each draw, so onDraw allocates nothing and
			// earlier outlines do not pile up.
			path.reset();
			// Top-left to top-right to bottom-center draws a triangle that points down at the
			// press.
			path.moveTo(0, 0);
			path.lineTo(w, 0);
			path.lineTo(w / 2f, h);
			path.close();
			canvas.drawPath(path, paint);
		}
	}
}
