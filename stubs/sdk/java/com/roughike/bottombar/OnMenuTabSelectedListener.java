// Stand-in for roughike BottomBar 1.x OnMenuTabSelectedListener: told the menu item id of the selected tab.
package com.roughike.bottombar;

public interface OnMenuTabSelectedListener {
    void onMenuItemSelected(int menuItemId);
}
