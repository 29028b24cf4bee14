// Stand-in for roughike BottomBar 1.x: a row of tabs (one per menu item) under the activity's content,
// reporting the selected tab's menu item id.
package com.roughike.bottombar;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

public class BottomBar extends LinearLayout {
    private final Activity mActivity;
    private Menu mMenu;
    private OnMenuTabSelectedListener mListener;
    private int mActiveColor = Color.BLACK;
    private int mSelected = -1;

    private BottomBar(Activity activity) {
        super(activity);
        mActivity = activity;
    }

    /**
     * savedInstanceState is ignored, so the selected tab is not restored here, unlike the library.
     */
    public static BottomBar attach(Activity activity, Bundle savedInstanceState) {
        BottomBar bar = new BottomBar(activity);
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        View old = content.getChildAt(0);
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(VERTICAL);
        if (old != null) {
            content.removeView(old);
            column.addView(old, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        }
        column.addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        content.addView(column);
        return bar;
    }

    // Tablets get the same bottom row as phones here.
    public void noTabletGoodness() {
    }

    public void setItemsFromMenu(int menuRes, OnMenuTabSelectedListener listener) {
        mMenu = new PopupMenu(mActivity, this).getMenu();
        mActivity.getMenuInflater().inflate(menuRes, mMenu);
        mListener = listener;
        removeAllViews();
        for (int i = 0; i < mMenu.size(); i++) {
            // Tabs show only the item titles; the library's tabs also show the menu icons.
            TextView tab = new TextView(mActivity);
            tab.setText(mMenu.getItem(i).getTitle());
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(0, 24, 0, 24);
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(position);
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        select(0);
    }

    public void setActiveTabColor(String color) {
        mActiveColor = Color.parseColor(color);
        if (mSelected >= 0) ((TextView) getChildAt(mSelected)).setTextColor(mActiveColor);
    }

    public void setDefaultTabPosition(int position) {
        select(position);
    }

    private void select(int position) {
        for (int i = 0; i < getChildCount(); i++) ((TextView) getChildAt(i)).setTextColor(i == position ? mActiveColor : Color.GRAY);
        mSelected = position;
        mListener.onMenuItemSelected(mMenu.getItem(position).getItemId());
    }
}
