/*
 * Wraps one scrolling child in a vertical LinearLayout and adds a status text above and below it.
 * The layout takes over a vertical drag only once the child cannot scroll further that way. The
 * drag shows the header or footer text, and releasing past threshold marks that side REFRESHING
 * and calls its listener. While either side is REFRESHING, or there is no child, all touches go to
 * the child untouched, until the matching on*RefreshComplete call.
 */
package cn.m1204k.android.hdxxt.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.m1204k.android.hdxxt.R;

/**
 * 下拉刷新、上拉加载更多的容器（竖直 LinearLayout，内含一个列表）。
 * 列表在顶部时下拉过一定距离松开：显示“正在刷新...”并调用 OnHeaderRefreshListener；
 * 列表在底部时上拉：显示“正在加载...”并调用 OnFooterRefreshListener。
 * 刷新完后调用 onHeaderRefreshComplete()/onFooterRefreshComplete() 收起。
 */
public class PullToRefreshView extends LinearLayout {

	private static final int IDLE = 0;
	private static final int REFRESHING = 1;

	/**
	 * A drag smaller than this in pixels is not treated as a pull.
	 */
	private final int touchSlop;
	/**
	 * Equals 60dp in pixels. It is both the height of the status views and the pull distance
	 * needed to refresh.
	 */
	private final int threshold;
	private TextView mHeaderView;
	private TextView mFooterView;
	private View mContent;
	private int mHeaderState = IDLE;
	private int mFooterState = IDLE;
	private boolean dragging;
	private float downY;
	/**
	 * Half the finger travel since ACTION_DOWN: positive for a pull down, negative for a pull up.
	 */
	private float pulled;
	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;

	public PullToRefreshView(Context context) {
		this(context, null);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// The +0.5f rounds to nearest: at density 3 this is 180.5, which becomes 180 px.
		threshold = (int) (60 * getResources().getDisplayMetrics().density + 0.5f);
		mHeaderView = statusView(context);
		mFooterView = statusView(context);
	}

	private TextView statusView(Context context) {
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(getResources().getColor(R.color.b_text_light));
		tv.setVisibility(GONE);
		return tv;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The first list or ScrollView child wins; otherwise the first child is used.
		for (int i = 0; i < getChildCount() && mContent == null; i++) {
			if (getChildAt(i) instanceof AbsListView || getChildAt(i) instanceof ScrollView) {
				mContent = getChildAt(i);
			}
		}
		if (mContent == null && getChildCount() > 0) {
			mContent = getChildAt(0);
		}
		if (mContent != null) {
			// 列表占去头部、底部以外的高度，露出的底部才看得见
			LayoutParams lp = (LayoutParams) mContent.getLayoutParams();
			// The cast holds because children of a LinearLayout get LinearLayout params. Height 0
			// with weight 1 makes the child fill the space the status views leave.
			lp.height = 0;
			lp.weight = 1;
		}
		// Index 0 puts the header above the content; the footer is appended after it.
		addView(mHeaderView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, threshold));
		addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, threshold));
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener headerRefreshListener) {
		mOnHeaderRefreshListener = headerRefreshListener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener footerRefreshListener) {
		mOnFooterRefreshListener = footerRefreshListener;
	}

	/**
	 * 显示“正在刷新...”并调用 onHeaderRefresh
	 */
	public void headerRefreshing() {
		// The state is set before the listener runs, so busy() already blocks new pulls even if
		// the listener finishes at once.
		mHeaderState = REFRESHING;
		mHeaderView.setText("正在刷新...");
		mHeaderView.setVisibility(VISIBLE);
		if (mOnHeaderRefreshListener != null) {
			mOnHeaderRefreshListener.onHeaderRefresh(this);
		}
	}

	private void footerRefreshing() {
		mFooterState = REFRESHING;
		mFooterView.setText("正在加载...");
		mFooterView.setVisibility(VISIBLE);
		if (mOnFooterRefreshListener != null) {
			mOnFooterRefreshListener.onFooterRefresh(this);
		}
	}

	/**
	 * 刷新完成，收起头部
	 */
	public void onHeaderRefreshComplete() {
		// Until this is called, busy() stays true and every later pull is ignored.
		mHeaderState = IDLE;
		mHeaderView.setVisibility(GONE);
	}

	/**
	 * 加载完成，收起底部
	 */
	public void onFooterRefreshComplete() {
		mFooterState = IDLE;
		mFooterView.setVisibility(GONE);
	}

	private boolean busy() {
		// With no content, busy() is true, so canStartPull never runs with a null mContent.
		return mContent == null || mHeaderState != IDLE || mFooterState != IDLE;
	}

	private boolean canStartPull(float dy) {
		// A positive dy means the finger moved down, which pulls the header when the child is at
		// its top. With a slop of 8, dy 10 at the top or dy −10 at the bottom both start a pull,
		// and dy 5 never does.
		if (dy > touchSlop) {
			return !mContent.canScrollVertically(-1);
		}
		return dy < -touchSlop && !mContent.canScrollVertically(1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning false lets the child keep every event while a refresh runs.
		if (busy()) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && canStartPull(ev.getY() - downY)) {
				dragging = true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			break;
		default:
			break;
		}
		// Once true, the rest of the gesture comes to onTouchEvent instead of the child.
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (busy()) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			dragging = false;
			// Claiming DOWN keeps later events coming here when no child consumed the gesture.
			return true;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - downY;
			if (!dragging) {
				// When interception started the drag, dragging is already true and this test is
				// skipped.
				dragging = canStartPull(dy);
				if (!dragging) {
					return true;
				}
			}
			// 阻尼：头部/底部只露出手指移动距离的一半
			pulled = dy / 2;
			mHeaderView.setVisibility(pulled > 0 ? VISIBLE : GONE);
			mFooterView.setVisibility(pulled < 0 ? VISIBLE : GONE);
			mHeaderView.setText(pulled >= threshold ? "松开后刷新" : "下拉刷新");
			mFooterView.setText(-pulled >= threshold ? "松开后加载" : "上拉加载更多");
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				dragging = false;
				// CANCEL triggers a refresh just like UP when the last pulled value passed
				// threshold.
				if (pulled >= threshold) {
					headerRefreshing();
				} else if (-pulled >= threshold) {
					footerRefreshing();
				} else {
					mHeaderView.setVisibility(GONE);
					mFooterView.setVisibility(GONE);
				}
				// This resets pulled so the next gesture's decision does not see a stale value.
				pulled = 0;
			}
			return true;
		default:
			return true;
		}
	}

	/**
	 * 下拉刷新的监听
	 */
	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	/**
	 * 上拉加载更多的监听
	 */
	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}
}
