// Stand-in for the PullToRefresh library (com.jingchen.pulltorefresh): a RelativeLayout around a
// scrollable view (its first AbsListView/ScrollView child, else its only child, or the middle of
// three). Pulling the content down while it is at its top, past a threshold, calls
// OnPullListener.onRefresh; pulling it up at its bottom (if setPullUpEnable(true)) calls
// onLoadMore. The content stays pulled open, with a status line above/below it, until
// refreshFinish(SUCCEED or FAIL) is called, which ends either kind of pull.
package com.jingchen.pulltorefresh;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ScrollingView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class PullToRefreshLayout extends RelativeLayout {

    public static final int SUCCEED = 0;
    public static final int FAIL = 1;

    public interface OnPullListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }

    private static final int IDLE = 0;
    private static final int REFRESHING = 1;
    private static final int LOADING = 2;
    private static final int FINISHING = 3;

    private final int touchSlop;
    private final int threshold;
    private final TextView headView;
    private final TextView footView;
    private View content;
    private OnPullListener listener;
    private boolean pullUpEnable = true;
    private int state = IDLE;
    private boolean dragging;
    private float downY;
    private float offset;
    private ValueAnimator animator;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = (int) (60 * getResources().getDisplayMetrics().density + 0.5f);
        headView = statusView(context);
        footView = statusView(context);
    }

    private TextView statusView(Context context) {
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.GRAY);
        tv.setVisibility(INVISIBLE);
        return tv;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        content = findContent();
        LayoutParams head = new LayoutParams(LayoutParams.MATCH_PARENT, threshold);
        head.addRule(ALIGN_PARENT_TOP);
        addView(headView, 0, head);
        LayoutParams foot = new LayoutParams(LayoutParams.MATCH_PARENT, threshold);
        foot.addRule(ALIGN_PARENT_BOTTOM);
        addView(footView, 0, foot);
    }

    private View findContent() {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child instanceof AbsListView || child instanceof ScrollView || child instanceof ScrollingView) {
                return child;
            }
        }
        if (count == 0) {
            return null;
        }
        return getChildAt(count >= 3 ? 1 : 0);
    }

    public void setOnPullListener(OnPullListener listener) {
        this.listener = listener;
    }

    public void setPullUpEnable(boolean enable) {
        this.pullUpEnable = enable;
    }

    /** Ends a refresh (or load-more) with SUCCEED or FAIL and closes the pulled-open content. */
    public void refreshFinish(int refreshResult) {
        if (state != REFRESHING && state != LOADING) {
            return;
        }
        boolean ok = refreshResult == SUCCEED;
        if (state == REFRESHING) {
            headView.setText(ok ? "刷新成功" : "刷新失败");
        } else {
            footView.setText(ok ? "加载成功" : "加载失败");
        }
        state = FINISHING;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                animateTo(0);
            }
        }, 600);
    }

    /** No new pull while there is no content, a refresh is under way or the content moves back. */
    private boolean busy() {
        return content == null || state != IDLE || (animator != null && animator.isRunning());
    }

    private boolean canStartPull(float dy) {
        if (dy > touchSlop) {
            return !content.canScrollVertically(-1);
        }
        return dy < -touchSlop && pullUpEnable && !content.canScrollVertically(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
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
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (busy()) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // No child took the touch: follow the gesture here.
                downY = ev.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (!dragging) {
                    dragging = canStartPull(dy);
                    if (!dragging) {
                        return true;
                    }
                }
                float pulled = dy / 2; // resistance: the content moves half as far as the finger
                if (pulled < 0 && !pullUpEnable) {
                    pulled = 0;
                }
                applyOffset(pulled);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    release();
                }
                return true;
            default:
                return true;
        }
    }

    private void release() {
        if (offset >= threshold) {
            state = REFRESHING;
            headView.setText("正在刷新...");
            animateTo(threshold);
            if (listener != null) {
                listener.onRefresh(this);
            }
        } else if (offset <= -threshold && pullUpEnable) {
            state = LOADING;
            footView.setText("正在加载...");
            animateTo(-threshold);
            if (listener != null) {
                listener.onLoadMore(this);
            }
        } else {
            animateTo(0);
        }
    }

    private void applyOffset(float value) {
        offset = value;
        content.setTranslationY(value);
        headView.setTranslationY(value - threshold);
        footView.setTranslationY(value + threshold);
        headView.setVisibility(value > 0 ? VISIBLE : INVISIBLE);
        footView.setVisibility(value < 0 ? VISIBLE : INVISIBLE);
        if (state == IDLE) {
            headView.setText(value >= threshold ? "释放立即刷新" : "下拉刷新");
            footView.setText(-value >= threshold ? "释放立即加载" : "上拉加载更多");
        }
    }

    private void animateTo(final float target) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(offset, target);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                applyOffset((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                applyOffset(target);
                if (target == 0) {
                    state = IDLE;
                }
            }
        });
        animator.start();
    }
}
