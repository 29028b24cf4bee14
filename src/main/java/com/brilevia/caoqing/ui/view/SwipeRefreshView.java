/*
 * On layout it takes the first child that is a list or ScrollView and, for a list, listens to its
 * scroll state. An upward drag longer than the touch slop, measured from ACTION_DOWN to ACTION_UP,
 * marks a pull-up. A load is then asked for on that UP, or when the list's scrolling settles, if
 * the target cannot scroll further down. mLoading blocks repeat loads until setLoading(false),
 * which also forgets the pull-up.
 */
package com.brilevia.caoqing.ui.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ScrollView;

/**
 * Pull down to refresh; pushing its list (or scroll view) up past its end asks the OnLoadListener
 * for more. While loading, no further load is asked for until setLoading(false).
 */
public class SwipeRefreshView extends SwipeRefreshLayout implements AbsListView.OnScrollListener {

    public interface OnLoadListener {
        void onLoad();
    }

    private OnLoadListener mOnLoadListener;
    private View mTarget;
    private boolean mLoading;
    private boolean mPulledUp;
    private float mDownY;
    private final int mTouchSlop;

    public SwipeRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The search runs only while mTarget is null and stops at the first match.
        for (int i = 0; mTarget == null && i < getChildCount(); i++) {
            if (getChildAt(i) instanceof AbsListView || getChildAt(i) instanceof ScrollView) {
                mTarget = getChildAt(i);
                if (mTarget instanceof AbsListView) {
                    ((AbsListView) mTarget).setOnScrollListener(this);
                }
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            // Down at y 500 and up at y 420 with a slop of 16 gives 80, a pull-up. A downward
            // release clears it.
            mPulledUp = mDownY - ev.getY() > mTouchSlop;
            loadIfAtEnd();
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * An empty list has no end to reach.
     */
    private void loadIfAtEnd() {
        // canScrollVertically(1) is false when the content's bottom is reached or it fits
        // entirely.
        if (mPulledUp && !mLoading && mOnLoadListener != null && mTarget != null && !mTarget.canScrollVertically(1)
                && !(mTarget instanceof AbsListView && ((AbsListView) mTarget).getCount() == 0)) {
            setLoading(true);
            mOnLoadListener.onLoad();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // A fling can reach the end after the finger lifts, so the check repeats when scrolling
        // stops. mPulledUp still holds from that release.
        if (scrollState == SCROLL_STATE_IDLE) {
            loadIfAtEnd();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    public void setOnLoadListener(OnLoadListener onLoadListener) {
        mOnLoadListener = onLoadListener;
    }

    public void setLoading(boolean loading) {
        mLoading = loading;
        if (!loading) {
            mPulledUp = false;
        }
    }
}
