package com.brilevia.caoqing.ui.view;

/**
 * Swipe-to-delete of DelSlideListView: which rows may show their delete button, the delete itself,
 * and the button being hidden again.
 */
public interface OnDeleteListioner {
    boolean isCandelete(int position);

    void onDelete(int position);

    void onBack();
}
