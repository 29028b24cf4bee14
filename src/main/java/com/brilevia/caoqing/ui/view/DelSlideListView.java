/*
 * Tracks one gesture at a time across ACTION_DOWN, MOVE and UP. A mostly horizontal drag past the
 * touch slop becomes a swipe, which cancels the list's own press handling. A leftward swipe
 * released over an allowed row makes that row's delete view visible. mShownDelete holds the single
 * visible delete view, and layoutChildren hides all the others. While one is shown, the next
 * ACTION_DOWN is consumed whole to hide it and call onBack. Releases with little vertical travel
 * are reported to the single-tap listener.
 */
package com.brilevia.caoqing.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import co.chumi.cq.www.R;

/**
 * A ListView whose rows reveal their R.id.delete_action view when swiped to the left, for rows the
 * OnDeleteListioner allows. While a delete view shows, the next touch only hides it again (onBack).
 */
public class DelSlideListView extends ListView {

    private OnDeleteListioner mOnDeleteListioner;
    private ListViewonSingleTapUpListenner mSingleTapUpListenner;
    /**
     * The visible delete view, or null. layoutChildren spares only this one, and a non-null value
     * turns the next touch into a dismissing one.
     */
    private View mShownDelete;
    private float mDownX;
    private float mDownY;
    private boolean mSwiping;
    /**
     * Set on ACTION_DOWN when a delete view was shown. The rest of that gesture is then consumed
     * without reaching ListView.
     */
    private boolean mSwallow;
    private int mTouchSlop;

    public DelSlideListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setDeleteListioner(OnDeleteListioner listener) {
        mOnDeleteListioner = listener;
    }

    public void setSingleTapUpListenner(ListViewonSingleTapUpListenner listener) {
        mSingleTapUpListenner = listener;
    }

    /**
     * Called once the row's data is removed: the shown delete view is hidden, so the reused row
     * comes back without it.
     */
    public void deleteItem() {
        if (mShownDelete != null) {
            mShownDelete.setVisibility(View.GONE);
            mShownDelete = null;
        }
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        // rows show their delete view only while swiped open
        for (int i = 0; i < getChildCount(); i++) {
            View delete = getChildAt(i).findViewById(R.id.delete_action);
            if (delete != null && delete != mShownDelete) {
                delete.setVisibility(View.GONE);
            }
        }
    }

    private void showDelete(int position) {
        // The position comes from where the finger went down. INVALID_POSITION or a row refused by
        // isCandelete leaves nothing shown.
        if (position == INVALID_POSITION || mOnDeleteListioner == null || !mOnDeleteListioner.isCandelete(position)) {
            return;
        }
        // Adapter positions become child indexes by subtracting the first visible position:
        // position 12 with 10 first visible is child 2.
        View delete = getChildAt(position - getFirstVisiblePosition()).findViewById(R.id.delete_action);
        if (delete != null) {
            delete.setVisibility(View.VISIBLE);
            mShownDelete = delete;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mSwiping = false;
                mSwallow = mShownDelete != null;
                if (mSwallow) {
                    deleteItem();
                    if (mOnDeleteListioner != null) {
                        mOnDeleteListioner.onBack();
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - mDownX);
                // With a slop of 8 px, dx 20 and dy 5 starts a swipe, but dx 20 and dy 25 does
                // not, so vertical scrolling stays with the list.
                if (!mSwallow && !mSwiping && dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
                    mSwiping = true;
                    // the press and click the list has started are cancelled
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (mSwallow || mSwiping) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mSwallow) {
                    return true;
                }
                if (mSwiping) {
                    // Only a release left of the down point shows the delete view. A rightward
                    // swipe is still consumed, so it neither scrolls nor clicks.
                    if (ev.getX() < mDownX) {
                        showDelete(pointToPosition((int) mDownX, (int) mDownY));
                    }
                    return true;
                }
                // Only vertical travel is checked, so a tap is any release within the slop of its
                // down Y.
                if (mSingleTapUpListenner != null && Math.abs(ev.getY() - mDownY) < mTouchSlop) {
                    mSingleTapUpListenner.onSingleTapUp();
                }
                break;
        }
        return super.onTouchEvent(ev);
    }
}
