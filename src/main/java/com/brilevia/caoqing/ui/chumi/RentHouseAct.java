/*
 * Three-tab screen for finding a place, built on a bottom bar over one frame. Each selection
 * builds a new listing, creating or profile fragment and replaces whatever the frame held. It
 * extends FragmentActivity instead of BaseActivity, so it is not added to the shared
 * alive-activities collection and has no loading dialog, toast helper or app-bar setup.
 */
package com.brilevia.caoqing.ui.chumi;

import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.webkit.WebView;
import android.widget.TextView;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.ui.Fragment_creating;
import com.brilevia.caoqing.ui.Fragment_listing;
import com.brilevia.caoqing.ui.Fragment_me;
import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.OnMenuTabSelectedListener;

// 找房界面

public class RentHouseAct extends FragmentActivity {

    /**
     * Only coordinatorLayout gets a value in the code shown; the text view and web view stay null.
     */
    private CoordinatorLayout coordinatorLayout;
    private TextView city_name_tv;
    private WebView webviewlisting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_rent);

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.three_buttons_activity);
        // The bottom bar is local to onCreate and attached with the saved state.
        BottomBar bottomBarCompaign = BottomBar.attach(this, savedInstanceState);

        // Each selection creates a new fragment and replaces the frame. Unlike MainTabActivity, no
        // tab keeps state when you switch away.
        bottomBarCompaign.setItemsFromMenu(R.menu.three_buttons_menu, new OnMenuTabSelectedListener() {
            @Override
            public void onMenuItemSelected(int itemId) {
                // Item ids other than these three cases leave the frame unchanged.
                switch (itemId) {
                    case R.id.listing:
                        Fragment_listing fragment=new Fragment_listing();
                        FragmentTransaction transaction=getSupportFragmentManager().beginTransaction();
                        // replace drops the previous tab's fragment, so going back to a tab starts
                        // it again from scratch.
                        transaction.replace(R.id.main_rent_frame,fragment);
                        transaction.commit();
                        break;

                    case R.id.creating:

                        Fragment_creating creating = new Fragment_creating();
                        FragmentTransaction creatingTransaction = getSupportFragmentManager().beginTransaction();
                        creatingTransaction.replace(R.id.main_rent_frame, creating);
                        creatingTransaction.commit();

                        break;
                    case R.id.myProfile:

                        Fragment_me me = new Fragment_me();
                        FragmentTransaction transaction1 = getSupportFragmentManager().beginTransaction();
                        transaction1.replace(R.id.main_rent_frame, me);
                        transaction1.commit();

                        break;
                }
            }

        });
        // Only the colour of the active tab is set here.
        bottomBarCompaign.setActiveTabColor("#11a6f2");


    }
}
