/*
 * Lists the signed-in user's contacts in letter order, with a side bar that jumps to a letter.
 * getIndex fetches the users, and initData turns them into FriendInfo entries.
 * labelSourceFriendList gives each entry a letter taken from its spelling, and the list is then
 * sorted and handed to FriendListAdapter. Tapping a row opens PeopleDetailAct for that user. The
 * single menu item opens SearchUserTagAct, and a swipe refresh runs the same fetch again.
 */
package com.brilevia.caoqing.ui.notice;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.adpaters.FriendListAdapter;
import com.brilevia.caoqing.helpers.API;
import com.brilevia.caoqing.models.User;
import com.brilevia.caoqing.pinyin.CharacterParser;
import com.brilevia.caoqing.pinyin.FriendInfo;
import com.brilevia.caoqing.pinyin.PinyinComparator;
import com.brilevia.caoqing.pinyin.SideBar;
import com.brilevia.caoqing.ui.base.BaseActivity;
import com.brilevia.caoqing.ui.chumi.SearchUserTagAct;
import com.brilevia.caoqing.ui.nearby.PeopleDetailAct;
import com.brilevia.caoqing.ui.view.SelectableRoundedImageView;
import com.brilevia.caoqing.ui.view.SwipeRefreshView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.Response;

public class ContactsAct extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener{


    RelativeLayout rlError;
    SwipeRefreshView mSwipeLayout;
    ArrayList<HashMap<String, Object>> list;
    boolean isInit = false;
    int page = 0;
    public Location mLastLocation;
    private CharacterParser mCharacterParser;
    /**
     * Null until the first successful response. Later it holds the sorted list that the adapter
     * shows, so a tapped row's position indexes it directly.
     */
    private List<FriendInfo> mFriendInfoList;

    private ListView mListView;
    private TextView mUnreadTextView;
    private FriendListAdapter mFriendListAdapter;
    public TextView mDialogTextView;
    private TextView mNoFriends;
    private EditText mSearchEditText;

    private String mId;
    private String mCacheName;
    private View mHeadView;
    private SelectableRoundedImageView mSelectableRoundedImageView;
    private TextView mNameTextView;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notice_contacts);
        init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.one_item, menu);
        // The icon is swapped in only when the inflated menu has exactly one item.
        if (menu.size() == 1){
            menu.getItem(0).setIcon(getDrawable(R.drawable.add_friend_white));
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id != R.id.one_item) {
            return super.onOptionsItemSelected(item);
        }
        Intent intent = new Intent(getApplicationContext(), SearchUserTagAct.class);
        intent.putExtra("type", "0");
        startActivity(intent);
        return true;
    }

    private void init() {
        initAppBar(getString(R.string.notice_title_contact), R.id.top_toolbar);
        mListView = (ListView) findViewById(R.id.list_view);
        list = new ArrayList<>();

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getApplicationContext(), PeopleDetailAct.class);
                // The position matches this list because the adapter was built from the same
                // sorted list.
                intent.putExtra("uid", mFriendInfoList.get(position).getUserId());
                startActivity(intent);
            }
        });

        mNoFriends = (TextView) findViewById(R.id.show_no_friend);
        SideBar sidBar = (SideBar) findViewById(R.id.sidrbar);
        mDialogTextView = (TextView) findViewById(R.id.group_dialog);
        sidBar.setTextView(mDialogTextView);

        //设置右侧触摸监听
        sidBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = -1;
                // A letter touched before the data has loaded, or an empty letter, leaves the
                // position at -1. Only a position other than -1 scrolls the list.
                if (mFriendInfoList != null && s != null && !s.isEmpty()) {
                    position = mFriendListAdapter.getPositionForSection(s.charAt(0));
                }
                if (position != -1) {
                    mListView.setSelection(position);
                }

            }
        });
        // The dialog stays up until the getIndex callback hides it, whether the request succeeds
        // or fails.
        showLoadingDialog();
        getIndex();
    }

    private void initData(List<User> friendInfoList) {
        List<FriendInfo> rongList = new ArrayList<>();
        mFriendInfoList = new ArrayList<>();
        // A null or empty body leaves both lists empty.
        if (friendInfoList != null && friendInfoList.size() > 0) {
            for (User friendInfo : friendInfoList) {
                FriendInfo myFriendInfo = new FriendInfo(friendInfo.get_id(),friendInfo.getUsername(),friendInfo.getUserPhoto(),friendInfo.getUsername());
                rongList.add(myFriendInfo);
                mFriendInfoList.add(myFriendInfo);
            }
        }

        mCharacterParser = CharacterParser.getInstance();
        PinyinComparator pinyinComparator = PinyinComparator.getInstance();
        // When there are users, the list is replaced by the labelled copy, which may be shorter
        // because entries with no spelling are dropped. When there are none, the no-friends text
        // is shown and an empty adapter is set.
        if (rongList != null && rongList.size() > 0) {
            mFriendInfoList = labelSourceFriendList(rongList);
        } else {
            mNoFriends.setVisibility(View.VISIBLE);
        }
        // Sorting happens before the adapter is built, so rows, side-bar positions and click
        // indexes all refer to the same order.
        Collections.sort(mFriendInfoList, pinyinComparator);
        mFriendListAdapter = new FriendListAdapter(this, mFriendInfoList);
        mListView.setAdapter(mFriendListAdapter);

    }

    public void getIndex() {

        API.get(ContactsAct.this).getRetrofitService().getCotacts().enqueue(new Callback<List<User>>() {
            @Override
            public void onResponse(Response<List<User>> response) {
                hideLoadingDialog();
                // A response that is not successful only hides the dialog, and the current list
                // stays on screen.
                if (response.isSuccess()) {
                    initData(response.body());

                }
            }

            @Override
            public void onFailure(Throwable t) {
                hideLoadingDialog();
                // The toast is given the message as it is, which may be null. Only the log line
                // uses String.valueOf.
                showToast(t.getLocalizedMessage());
                Log.d("_DEBUG_", String.valueOf(t.getLocalizedMessage()));
            }
        });

    }

    /**
     * Builds new entries that use the name as both name and display name. Each entry's letter is
     * the upper-cased first character of its spelling: "zhang" gives "Z", and a spelling that
     * starts with "3" gives "#". Names whose spelling is null or empty are left out.
     */
    private List<FriendInfo> labelSourceFriendList(List<FriendInfo> friendInfoList) {
        List<FriendInfo> myFriendList = new ArrayList<>();

        for (int i = 0; i < friendInfoList.size(); i++) {
            FriendInfo myFriendInfo = new FriendInfo();
            myFriendInfo.setName(friendInfoList.get(i).getName());
            myFriendInfo.setDisplayName(friendInfoList.get(i).getName());
            myFriendInfo.setUserId(friendInfoList.get(i).getUserId());
            myFriendInfo.setPortraitUri(friendInfoList.get(i).getPortraitUri());
            String pinyin = mCharacterParser.getSpelling(friendInfoList.get(i).getName());

            // The empty check comes first and cannot throw on null, so a null spelling also
            // reaches continue.
            if ("".equals(pinyin) || pinyin == null) {
                continue;
            } else {
                String sortString = pinyin.substring(0, 1).toUpperCase();
                if (sortString.matches("[A-Z]")) {
                    myFriendInfo.setLetters(sortString.toUpperCase());
                } else {
                    myFriendInfo.setLetters("#");
                }

                myFriendList.add(myFriendInfo);
            }

        }
        return myFriendList;
    }

    @Override
    public void onRefresh() {
        isInit = false;
        page = 0;
        getIndex();
    }
}
