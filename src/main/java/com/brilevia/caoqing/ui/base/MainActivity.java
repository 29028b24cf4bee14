/*
 * Hosts the bottom-navigation home screen in one of two modes read from MyPreference in onCreate.
 * Attendee mode shows the main menu with ChumiFm first; host mode shows the host menu with
 * EventHostFm first. A tab selection swaps the fragment in frame_layout and copies the item's
 * title to the toolbar. The two static helpers are shared with MainTabActivity. loadUserLevel
 * caches account settings in MyPreference, and connectChat opens the chat connection, fetching a
 * token first when none is stored. It runs again on every resume, so it also covers a return from
 * the login screen.
 */
package com.brilevia.caoqing.ui.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.bottomnavigation.LabelVisibilityMode;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.data.MyPreference;
import com.brilevia.caoqing.helpers.API;
import com.brilevia.caoqing.models.Message;
import com.brilevia.caoqing.models.UserLevel;
import com.brilevia.caoqing.ui.NewLogin;
import com.brilevia.caoqing.ui.ResetPassword;
import com.brilevia.caoqing.ui.chumi.ChumiFm;
import com.brilevia.caoqing.ui.events.EventHostFm;
import com.brilevia.caoqing.ui.events.EventPromoterFm;
import com.brilevia.caoqing.ui.events.EventsFm;
import com.brilevia.caoqing.ui.me.MeFm;
import com.brilevia.caoqing.ui.notice.ConversationListFm;

import java.util.List;

import retrofit.Callback;
import retrofit.Response;

/**
 * Main host: bottom tabs over one fragment frame. The menu and the first tab follow the stored
 * mode (attendee or organizer); MeFm switches them later.
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar((Toolbar) findViewById(R.id.top_toolbar));

        boolean hostMode = MyPreference.getInstance(this).isHostMode();
        BottomNavigationView navigation = (BottomNavigationView) findViewById(R.id.bottom_nav);
        // The mode is read only here, so the menu, the toolbar title and the first fragment all
        // match it until the activity is rebuilt.
        navigation.inflateMenu(hostMode ? R.menu.bottom_navigation_host : R.menu.bottom_navigation_main);
        disableShiftMode(navigation);
        navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                showTab(item.getItemId(), item.getTitle());
                return true;
            }
        });
        getSupportActionBar().setTitle(getString(hostMode ? R.string.nearby_top_tab2 : R.string.chumi));
        // The first fragment is placed directly, because inflating the menu does not fire the
        // selection listener.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_layout, hostMode ? EventHostFm.getInstance() : ChumiFm.getInstance())
                .commit();
        // Runs before the login check, so a logged-out user gets a request made without a session.
        loadUserLevel(this);
        // The login screen opens on top of the fully built home screen, which is still there when
        // the user comes back.
        if (!MyPreference.getInstance(this).isLogin()) {
            startActivity(new Intent(this, NewLogin.class));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // also on coming back from NewLogin
        connectChat(this);
    }

    /**
     * The user's circles (the tags offered when posting), payout account and minimum charge, kept
     * for the create screens, and the currency, promoter balance and notice count the tabs show;
     * both hosts load them.
     */
    public static void loadUserLevel(final Context context) {
        API.get(context).getRetrofitService().getTopTags().enqueue(new Callback<UserLevel>() {
            @Override
            public void onResponse(Response<UserLevel> response) {
                // Values are stored only on success; on an error or a failure the earlier stored
                // values stay as they were.
                if (response.isSuccess()) {
                    MyPreference pref = MyPreference.getInstance(context);
                    pref.setVipTags(response.body().getVipTags());
                    pref.setConnectAccount(response.body().getConnectAccount());
                    pref.setMinimumCharge(response.body().getMinimumCharge());
                    pref.setDefaultCurrency(response.body().getDefault_currency());
                    pref.setPromoBalance(response.body().getPromoBalance());
                    pref.setNotification(response.body().getNotification());
                }
            }

            @Override
            public void onFailure(Throwable t) {
            }
        });
    }

    /**
     * Connects a logged-in user's chat as ResetPassword does, with the stored token, fetched first
     * when none is stored; both hosts call it.
     */
    public static void connectChat(final Context context) {
        final MyPreference pref = MyPreference.getInstance(context);
        if (!pref.isLogin()) {
            return;
        }
        // "default" marks that no token is stored. Any other value is used as it is, with no
        // request made.
        if (!"default".equals(pref.getrCloudToken())) {
            ResetPassword.connect(context, pref.getrCloudToken(), new String[0]);
            return;
        }
        API.get(context).getRetrofitService().getRcloudToken().enqueue(new Callback<List<Message>>() {
            @Override
            public void onResponse(Response<List<Message>> response) {
                // The token is the message of the first list element; an empty list leaves
                // "default" stored, so the next call tries again.
                if (response.isSuccess() && response.body().size() > 0) {
                    pref.setrCloudToken(response.body().get(0).getMessage());
                    ResetPassword.connect(context, pref.getrCloudToken(), new String[0]);
                }
            }

            @Override
            public void onFailure(Throwable t) {
            }
        });
    }

    /**
     * Picks the fragment by menu item id. Ids not listed here, including the attendee home tab,
     * fall back to ChumiFm.
     */
    private void showTab(int itemId, CharSequence title) {
        Fragment fragment;
        switch (itemId) {
            case R.id.nav_tickets:
                fragment = EventsFm.getInstance();
                break;
            case R.id.nav_chats:
                fragment = ConversationListFm.getInstance();
                break;
            case R.id.nav_me:
                fragment = MeFm.getInstance();
                break;
            case R.id.nav_dashboard:
                fragment = EventHostFm.getInstance();
                break;
            case R.id.nav_promoter:
                fragment = EventPromoterFm.getInstance();
                break;
            default:
                fragment = ChumiFm.getInstance();
        }
        getSupportActionBar().setTitle(title);
        // replace removes the fragment that was shown before, so a tab switch keeps no view of the
        // previous tab.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, fragment).commit();
    }

    /**
     * Keeps every tab's label shown and the items in place, whatever their number.
     */
    public static void disableShiftMode(BottomNavigationView view) {
        // LABELED shows every label at once. Turning off horizontal translation keeps the selected
        // item from sliding the others aside.
        view.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
        view.setItemHorizontalTranslationEnabled(false);
    }
}
