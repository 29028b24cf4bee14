/*
 * The header wraps mHeaderContent, whose layout height starts at 0 and is the only thing changed
 * while pulling, so the header seems to stretch. onTouchEvent grows it by a damped share of each
 * move while the list is at its top. On release it either locks the header at mRefreshHeight and
 * calls onRefresh, or collapses it. The footer is a clickable text row that setPullLoadEnable adds
 * or removes. A click shows the busy text and calls onLoadMore, and stopLoadMore restores the
 * label.
 */
package com.brilevia.caoqing.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import co.chumi.cq.www.R;

/**
 * A ListView with a pull-to-refresh header row (so item positions start at 1) and, when enabled, a
 * "load more" footer row. The listener is told to refresh or load more; stopRefresh and
 * stopLoadMore end the states.
 */
public class XListView2 extends ListView {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * Finger travel is divided by this, so a 90 px pull opens the header by 50 px.
     */
    private static final float OFFSET_RATIO = 1.8f;

    private IXListViewListener mListener;
    private LinearLayout mHeaderContent;
    private TextView mHint;
    private TextView mTime;
    private TextView mFooter;
    private boolean mPullRefresh;
    private boolean mRefreshing;
    /**
     * -1 means there is no previous position, so the first MOVE after it counts as zero travel.
     */
    private float mLastY = -1;
    private int mRefreshHeight;

    public XListView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 60 dp in pixels (120 px at density 2.0). It is the pull height past which a release
        // refreshes, and the height held while refreshing.
        mRefreshHeight = (int) (60 * getResources().getDisplayMetrics().density);
        LinearLayout header = new LinearLayout(context);
        mHeaderContent = new LinearLayout(context);
        mHeaderContent.setOrientation(LinearLayout.VERTICAL);
        mHeaderContent.setGravity(Gravity.CENTER);
        mHint = new TextView(context);
        mTime = new TextView(context);
        mHeaderContent.addView(mHint);
        mHeaderContent.addView(mTime);
        header.addView(mHeaderContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        addHeaderView(header);
        mFooter = new TextView(context);
        mFooter.setGravity(Gravity.CENTER);
        // A quarter of the refresh height above and below, 15 dp each.
        mFooter.setPadding(0, mRefreshHeight / 4, 0, mRefreshHeight / 4);
        mFooter.setText(R.string.support_load_more);
        mFooter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mFooter.setText(R.string.support_refreshing);
                if (mListener != null) {
                    mListener.onLoadMore();
                }
            }
        });
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        mPullRefresh = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        // Removed first so that enabling twice does not add a second footer.
        removeFooterView(mFooter);
        if (enable) {
            addFooterView(mFooter);
        }
    }

    public void setRefreshTime(String time) {
        mTime.setText(getContext().getString(R.string.support_last_update, time));
    }

    public void stopRefresh() {
        mRefreshing = false;
        // mRefreshing is cleared before the height is set, so the hint falls back to the pull
        // prompt.
        setVisibleHeight(0);
    }

    public void stopLoadMore() {
        mFooter.setText(R.string.support_load_more);
    }

    private int getVisibleHeight() {
        return mHeaderContent.getLayoutParams().height;
    }

    private void setVisibleHeight(int height) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContent.getLayoutParams();
        // Upward drags that would go negative clamp to 0, while the hint compares the height as
        // requested.
        lp.height = Math.max(0, height);
        mHeaderContent.setLayoutParams(lp);
        mHint.setText(mRefreshing ? R.string.support_refreshing
                : height > mRefreshHeight ? R.string.support_release_to_refresh : R.string.support_pull_to_refresh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Raw screen coordinates measure travel against the screen rather than against
                // this view.
                float deltaY = mLastY == -1 ? 0 : ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                if (mPullRefresh && !mRefreshing && getFirstVisiblePosition() == 0
                        && (getVisibleHeight() > 0 || deltaY > 0)) {
                    setVisibleHeight((int) (getVisibleHeight() + deltaY / OFFSET_RATIO));
                    // Keeps the header row at the top while it grows.
                    setSelection(0);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mLastY = -1;
                if (mPullRefresh && !mRefreshing && getVisibleHeight() > 0) {
                    // With mRefreshHeight 120, a release at 150 locks at 120 and refreshes. A
                    // release at 100 just closes the header.
                    if (getVisibleHeight() > mRefreshHeight) {
                        mRefreshing = true;
                        setVisibleHeight(mRefreshHeight);
                        if (mListener != null) {
                            mListener.onRefresh();
                        }
                    } else {
                        setVisibleHeight(0);
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }
}
