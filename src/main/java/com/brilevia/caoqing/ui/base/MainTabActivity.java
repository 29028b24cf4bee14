/*
 * Main screen with a bottom bar of four tabs in one frame: nearby listings, create, history and
 * me. Each tab's fragment is kept in its own field. A selection builds a fresh transaction, hides
 * every fragment made so far, then adds or shows the chosen one. The history tab needs a login and
 * otherwise opens the login screen. After the bar is set up, onCreate loads the user level and
 * connects chat through MainActivity's shared helpers.
 */
package com.brilevia.caoqing.ui.base;

import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.data.MyPreference;
import com.brilevia.caoqing.models.Activity;
import com.brilevia.caoqing.ui.login;
import com.brilevia.caoqing.ui.create.CreateFm;
import com.brilevia.caoqing.ui.history.HistoryFm;
import com.brilevia.caoqing.ui.me.MeFm;
import com.brilevia.caoqing.ui.nearby.NearbyFm;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.OnMenuTabSelectedListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit.Call;

/**
 * Four-tab main screen. Tab fragments are created on first selection and then hidden or shown, so
 * each keeps its state.
 */
public class MainTabActivity extends BaseActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener{

    /**
     * Each tab fragment stays null until its tab is first chosen or the fragment is restored in
     * onCreate; hideFragment relies on null meaning "not yet added".
     */
    NearbyFm fragment1;
    CreateFm fragment2;
    HistoryFm fragment3;
    MeFm fragment4;
    /**
     * Replaced by a new transaction on each selection, so it only refers to the transaction of the
     * latest tap.
     */
    FragmentTransaction transaction;
    FragmentManager manager;
    List<Fragment> mFragments;
    public BottomBar bottomBarCompaign;
    LocationManager mLocationManager;
    private Button search_btn;
    private SimpleAdapter simple_adpater;
    ArrayList<HashMap<String,Object>> list;
    private List<Activity> listActivity;
    private Call<List<Activity>> callListActivity;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_campaign);
        manager = getSupportFragmentManager();
        mFragments = new ArrayList<Fragment>();
        // On a recreation the manager has restored the tab fragments; they are taken back here so
        // that they are hidden and shown instead of added again.
        for (Fragment fragment : manager.getFragments()) {
            if (fragment instanceof NearbyFm) fragment1 = (NearbyFm) fragment;
            else if (fragment instanceof CreateFm) fragment2 = (CreateFm) fragment;
            else if (fragment instanceof HistoryFm) fragment3 = (HistoryFm) fragment;
            else if (fragment instanceof MeFm) fragment4 = (MeFm) fragment;
        }

        // The saved state lets the bar restore its own selection after a recreation.
        bottomBarCompaign = BottomBar.attach(this, savedInstanceState);
        bottomBarCompaign.noTabletGoodness();
        bottomBarCompaign.setItemsFromMenu(R.menu.four_buttons_menu, new OnMenuTabSelectedListener() {
            @Override
            public void onMenuItemSelected(int itemId) {
                // A new transaction is built per selection. All existing fragments are hidden
                // before the chosen one is shown.
                transaction = getSupportFragmentManager().beginTransaction();
                hideFragment(transaction);

                Intent intent;
                switch (itemId) {
                    case R.id.campaign_listing:
                        // The fragment is added on first selection. Later selections only show it.
                        if(fragment1 == null){
                            fragment1=new NearbyFm();
                            transaction.add(R.id.main_campaign_frame,fragment1);
                            Log.d("1qq","1qq");
                        } else{
                            transaction.show(fragment1);

                        }
                        transaction.commit();
                        break;

                    case R.id.campaign_creating:
                        if(fragment2 == null){
                            fragment2 = new CreateFm();
                            transaction.add(R.id.main_campaign_frame,fragment2);
                            Log.d("2qq","2qq");

                        } else{
                            transaction.show(fragment2);
                        }
                        transaction.commit();

                        break;

                    case R.id.campaign_history:
                        // 状态判断是否登录
                        if (MyPreference.getInstance(getApplicationContext()).isLogin()) {

                            if(fragment3 == null){
                                fragment3 = new HistoryFm();
                                transaction.add(R.id.main_campaign_frame,fragment3);
                                Log.d("3qq","3qq");
                            } else{
                                transaction.show(fragment3);
                            }
                            // Committed only in the logged-in branch. In the other branch the
                            // queued hides are dropped, so the current tab stays visible behind
                            // the login screen.
                            transaction.commit();
                        } else{
                            // This opens the login screen from the login class, not the NewLogin
                            // screen that MainActivity uses.
                            intent = new Intent(MainTabActivity.this, login.class);
                            startActivity(intent);
                        }

                        break;

                    case R.id.campaign_me:
                        if(fragment4 == null){
                            fragment4 = new MeFm();
                            transaction.add(R.id.main_campaign_frame,fragment4);
                            Log.d("4qq","4qq");
                        } else{
                            transaction.show(fragment4);

                        }
                        transaction.commit();
                        // Forces the Me fragment's transaction to run right away instead of later.
                        manager.executePendingTransactions();
                        break;
                }
            }
        });
        bottomBarCompaign.setActiveTabColor("#009688");
        bottomBarCompaign.setDefaultTabPosition(1);
        bottomBarCompaign.setDefaultTabPosition(0);
        // Same start-up calls as MainActivity, but connectChat runs only here in onCreate and not
        // again on each resume.
        MainActivity.loadUserLevel(this);
        MainActivity.connectChat(this);


    }

    /**
     * Hides every fragment created so far. Null ones have not been added yet and are skipped.
     */
    public void hideFragment(FragmentTransaction transaction){
        if(fragment1!=null){
            transaction.hide(fragment1);
        }
        if(fragment2!=null){
            transaction.hide(fragment2);
            Log.d("grf","dfe");
        }
        if(fragment3!=null){
            transaction.hide(fragment3);
            Log.d("fragment","3");
        }
        if(fragment4!=null){
            transaction.hide(fragment4);
        }

    }

    /**
     * The Google API callbacks take no action.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }
}
