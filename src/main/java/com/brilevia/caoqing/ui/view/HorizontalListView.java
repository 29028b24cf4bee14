/*
 * Each layout pass asks the adapter for every item, measures each at its natural width, and places
 * them side by side shifted left by mScrollX, clamped to 0..mMaxX. A GestureDetector fed from
 * dispatchTouchEvent moves mScrollX on drags and starts the Scroller on flings. Layout reads the
 * scroller's offset and keeps posting new layouts until the fling ends, which is what animates it.
 * Taps are matched against child hit rectangles and reported as item clicks. Data set changes just
 * request a new layout.
 */
package com.brilevia.caoqing.ui.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * A list laid out left to right that scrolls and flings sideways. Every item is laid out, so it
 * suits short lists such as tags and circles. Without an exact height it is as tall as its first
 * item (0 while empty).
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter mAdapter;
    private int mScrollX;
    /**
     * The furthest scroll offset: total item width minus view width, never below 0. It is
     * recomputed at the end of each layout, so a scroll before the first layout clamps to 0.
     */
    private int mMaxX;
    private Scroller mScroller;
    private GestureDetector mGesture;
    private DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            requestLayout();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A new touch stops any fling in place, so the finger catches the list where it
                // is.
                mScroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Once a drag starts, parents stop intercepting, so the rest of the gesture stays
                // here.
                getParent().requestDisallowInterceptTouchEvent(true);
                // distanceX is old minus new position, so dragging left by 10 px adds 10 and shows
                // content further right. onLayout clamps the result.
                mScrollX += (int) distanceX;
                requestLayout();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Velocity is negated because a leftward fling has negative velocity but must
                // raise the offset. The fling is bounded to 0..mMaxX.
                mScroller.fling(mScrollX, 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
                requestLayout();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                Rect rect = new Rect();
                for (int i = 0; i < getChildCount(); i++) {
                    getChildAt(i).getHitRect(rect);
                    if (rect.contains((int) e.getX(), (int) e.getY())) {
                        // Child indexes equal adapter positions because every item is laid out
                        // starting from position 0.
                        performItemClick(getChildAt(i), i, mAdapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        mScrollX = 0;
        removeAllViewsInLayout();
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    private View obtainView(int position) {
        // The child already at this index is offered as the convert view, so an adapter that
        // reuses it need not inflate rows again each layout.
        View child = mAdapter.getView(position, position < getChildCount() ? getChildAt(position) : null, this);
        if (child.getLayoutParams() == null) {
            child.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return child;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            int height = 0;
            if (mAdapter != null && mAdapter.getCount() > 0) {
                View child = obtainView(0);
                child.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
                height = child.getMeasuredHeight();
            }
            // resolveSize lets an AT_MOST bound cut the first item's height: an item of 120 under
            // AT_MOST 100 gives 100.
            setMeasuredDimension(getMeasuredWidth(), resolveSize(height, heightMeasureSpec));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (mAdapter == null) {
            return;
        }
        // During a fling the scroller's offset replaces mScrollX. computeScrollOffset returns
        // false once it is done.
        if (mScroller.computeScrollOffset()) {
            mScrollX = mScroller.getCurrX();
        }
        mScrollX = Math.max(0, Math.min(mScrollX, mMaxX));
        View[] children = new View[mAdapter.getCount()];
        for (int i = 0; i < children.length; i++) {
            children[i] = obtainView(i);
        }
        // Children are collected before removal so the old views can be handed to the adapter as
        // convert views and then re-added.
        removeAllViewsInLayout();
        int x = 0;
        int height = bottom - top;
        for (View child : children) {
            addViewInLayout(child, -1, child.getLayoutParams(), true);
            // Width is unbounded and height is capped by the view's own height. Items sit
            // top-aligned at their measured height.
            child.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
            child.layout(x - mScrollX, 0, x - mScrollX + child.getMeasuredWidth(), child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
        // Items totalling 900 px in a 480 px wide view give mMaxX 420.
        mMaxX = Math.max(0, x - (right - left));
        // Each posted layout advances the fling by one step. The chain stops once the scroller is
        // finished.
        if (!mScroller.isFinished()) {
            post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = super.dispatchTouchEvent(ev);
        // Children get the event first, and the detector always sees it too, so a drag starting on
        // a child still scrolls.
        return mGesture.onTouchEvent(ev) || handled;
    }
}
