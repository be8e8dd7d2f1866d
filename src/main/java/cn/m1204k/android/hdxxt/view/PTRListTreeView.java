/*
 * Expandable list that draws a pinned copy of the current group's header above its rows. After
 * each scroll and layout, configureHeaderView maps the first visible row to a group and child and
 * asks the adapter for the header state. It then lets the adapter fill mHeaderView, measures it
 * and positions it, shifted up while it is being pushed, and dispatchDraw paints it over the rows.
 * dispatchTouchEvent claims gestures that start over the header and turns a tap into headerClick.
 * Group row taps go through onGroupClick, which toggles expansion from the status kept by the
 * adapter.
 */
package cn.m1204k.android.hdxxt.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * 带悬浮组头的树形列表：滚动时当前展开组的组头固定在列表顶部，下一组到来时把它推上去。
 * 组头视图由 setHeaderView 给出，内容由适配器（须实现 PTRListTreeHeaderAdapter）的
 * configureTreeHeader 填写；点组头先交给适配器的 onheadViewonTouchEvent（如组头上的复选框），
 * 适配器不处理时收起该组。点组行时按适配器记下的状态展开或收起。
 */
public class PTRListTreeView extends ExpandableListView implements
		AbsListView.OnScrollListener, ExpandableListView.OnGroupClickListener {

	/**
	 * 悬浮组头的适配器接口
	 */
	public interface PTRListTreeHeaderAdapter {
		/** 不显示组头 */
		int PINNED_HEADER_GONE = 0;
		/** 组头显示在顶部 */
		int PINNED_HEADER_VISIBLE = 1;
		/** 组头正被下一组推上去 */
		int PINNED_HEADER_PUSHED_UP = 2;

		/**
		 * 列表第一行为 groupPosition 组的 childPosition 项（组行为 -1）时组头的状态
		 */
		int getTreeHeaderState(int groupPosition, int childPosition);

		/**
		 * 按该组的数据填写组头，alpha 为透明度（0～255）
		 */
		void configureTreeHeader(View header, int groupPosition,
				int childPosition, int alpha);

		/**
		 * 记下组的点击状态：1 展开，0 收起
		 */
		void onHeadViewClick(int groupPosition, int status);

		/**
		 * 组的点击状态：1 展开，0 收起（未点过为 0）
		 */
		int getHeadViewClickStatus(int groupPosition);

		/**
		 * 组头被点击，返回 true 表示适配器已处理（不再收起该组）
		 */
		Boolean onheadViewonTouchEvent(MotionEvent ev, View view,
				int groupPosition);
	}

	private static final int MAX_ALPHA = 255;

	/**
	 * Null when the adapter does not implement the header interface; the header then stays hidden
	 * and group clicks use the default handling.
	 */
	private PTRListTreeHeaderAdapter mAdapter;
	/** 悬浮的组头 */
	private View mHeaderView;
	/**
	 * Set only by configureHeaderView; it gates both drawing and touch capture.
	 */
	private boolean mHeaderViewVisible;
	private int mHeaderViewWidth;
	private int mHeaderViewHeight;

	/** 按下时是否落在组头上 */
	private boolean mDownOnHeader;
	private float mDownX;
	private float mDownY;
	/**
	 * Largest finger movement that still counts as a tap on the header.
	 */
	private int mTouchSlop;

	public PTRListTreeView(Context context) {
		super(context);
		init(context);
	}

	public PTRListTreeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PTRListTreeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// The view is its own scroll listener. Setting another one from outside would replace it
		// and stop the header from following the scroll.
		setOnScrollListener(this);
		setOnGroupClickListener(this);
	}

	/**
	 * 设置悬浮的组头视图
	 */
	public void setHeaderView(View view) {
		mHeaderView = view;
		if (mHeaderView != null) {
			mHeaderView.setLayoutParams(new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			// Without this the pinned header would be faded along with the top edge.
			setFadingEdgeLength(0);
		}
		requestLayout();
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		super.setAdapter(adapter);
		mAdapter = adapter instanceof PTRListTreeHeaderAdapter ? (PTRListTreeHeaderAdapter) adapter
				: null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			measureHeader(getMeasuredWidth());
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mHeaderView != null) {
			// Placed at the top first; configureFirstVisible may then move it up.
			mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
			configureFirstVisible();
		}
	}

	private void measureHeader(int width) {
		int w = width - getPaddingLeft() - getPaddingRight();
		// Exact content width and unlimited height, so the header takes its natural height.
		mHeaderView.measure(MeasureSpec.makeMeasureSpec(Math.max(w, 0), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeaderViewWidth = mHeaderView.getMeasuredWidth();
		mHeaderViewHeight = mHeaderView.getMeasuredHeight();
	}

	/**
	 * 按列表第一行所在的组与项设置组头
	 */
	private void configureFirstVisible() {
		// Converts the flat row index into a packed group and child position; the child is -1 when
		// the row is the group row itself.
		long flatPos = getExpandableListPosition(getFirstVisiblePosition());
		configureHeaderView(getPackedPositionGroup(flatPos),
				getPackedPositionChild(flatPos));
	}

	private void configureHeaderView(int groupPosition, int childPosition) {
		// An invalid group, such as -1 for a row outside any group, hides the header.
		if (mHeaderView == null || mAdapter == null || groupPosition < 0
				|| getExpandableListAdapter() == null
				|| groupPosition >= getExpandableListAdapter().getGroupCount()) {
			mHeaderViewVisible = false;
			return;
		}
		int state = mAdapter.getTreeHeaderState(groupPosition, childPosition);
		int y = 0;
		int alpha = MAX_ALPHA;
		switch (state) {
		case PTRListTreeHeaderAdapter.PINNED_HEADER_GONE:
			mHeaderViewVisible = false;
			return;
		case PTRListTreeHeaderAdapter.PINNED_HEADER_PUSHED_UP:
			// 下一组的组行顶到组头下沿时，组头随之上移
			View firstView = getChildAt(0);
			// Example: header 100 px and first row bottom at 40 gives y = -60 and alpha = 255 * 40
			// / 100 = 102. A bottom at or below 100 keeps it fully in place and opaque.
			int bottom = firstView != null ? firstView.getBottom() : mHeaderViewHeight;
			if (bottom < mHeaderViewHeight && mHeaderViewHeight > 0) {
				y = bottom - mHeaderViewHeight;
				alpha = MAX_ALPHA * (mHeaderViewHeight + y) / mHeaderViewHeight;
			}
			break;
		default:
			break;
		}
		mAdapter.configureTreeHeader(mHeaderView, groupPosition, childPosition, alpha);
		// 组头内容变了，重新量一次
		measureHeader(getWidth());
		mHeaderView.layout(0, y, mHeaderViewWidth, mHeaderViewHeight + y);
		mHeaderViewVisible = true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderViewVisible && mHeaderView != null) {
			canvas.save();
			// The header is laid out at x = 0, so the left padding is added here; the clip keeps
			// its drawing within its own bounds.
			canvas.translate(getPaddingLeft(), mHeaderView.getTop());
			canvas.clipRect(0, 0, mHeaderViewWidth, mHeaderViewHeight);
			mHeaderView.draw(canvas);
			canvas.restore();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mHeaderViewVisible && mHeaderView != null) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Only the vertical span is tested, so a press anywhere across the header's height
				// counts.
				if (ev.getY() >= mHeaderView.getTop() && ev.getY() <= mHeaderView.getBottom()) {
					mDownOnHeader = true;
					mDownX = ev.getX();
					mDownY = ev.getY();
					// Consuming the down event keeps the list from pressing the row underneath.
					return true;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (mDownOnHeader) {
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
				if (mDownOnHeader) {
					mDownOnHeader = false;
					// Release within the touch slop of the press point counts as a tap; any other
					// release is swallowed.
					if (Math.abs(ev.getX() - mDownX) <= mTouchSlop
							&& Math.abs(ev.getY() - mDownY) <= mTouchSlop) {
						headerClick(ev);
					}
					return true;
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				if (mDownOnHeader) {
					mDownOnHeader = false;
					return true;
				}
				break;
			default:
				break;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 组头被点：先交给适配器，适配器不处理时收起该组并回到该组的位置
	 */
	private void headerClick(MotionEvent ev) {
		long flatPos = getExpandableListPosition(getFirstVisiblePosition());
		int groupPosition = getPackedPositionGroup(flatPos);
		if (groupPosition < 0 || mAdapter == null) {
			return;
		}
		MotionEvent local = MotionEvent.obtain(ev);
		// Makes the event coordinates relative to the header so the adapter can hit-test its own
		// child views.
		local.offsetLocation(-getPaddingLeft(), -mHeaderView.getTop());
		Boolean handled = mAdapter.onheadViewonTouchEvent(local, mHeaderView, groupPosition);
		// The copy came from obtain and must be returned here.
		local.recycle();
		if (handled != null && handled) {
			return;
		}
		// Records the group as collapsed before collapsing it, then scrolls so the group row sits
		// at the top.
		mAdapter.onHeadViewClick(groupPosition, 0);
		collapseGroup(groupPosition);
		setSelectedGroup(groupPosition);
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		if (mAdapter == null) {
			return false;
		}
		// A group that was never clicked reports 0, so the first tap expands it. Returning true
		// stops the list's own toggle from running as well.
		if (mAdapter.getHeadViewClickStatus(groupPosition) == 0) {
			mAdapter.onHeadViewClick(groupPosition, 1);
			expandGroup(groupPosition);
		} else {
			mAdapter.onHeadViewClick(groupPosition, 0);
			collapseGroup(groupPosition);
		}
		return true;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		long flatPos = getExpandableListPosition(firstVisibleItem);
		configureHeaderView(getPackedPositionGroup(flatPos),
				getPackedPositionChild(flatPos));
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
