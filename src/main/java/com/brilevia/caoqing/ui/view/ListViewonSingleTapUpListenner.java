package com.brilevia.caoqing.ui.view;

/**
 * Told by DelSlideListView when a row is tapped.
 */
public interface ListViewonSingleTapUpListenner {
    void onSingleTapUp();
}
