/*
 * Lists the signed-in user's notifications and opens the screen that each notice type calls for
 * when tapped. getData fetches the whole list in one request, points the list field at the
 * response body, and attaches a new NoticeAdapter and item listener each time. Pull-to-refresh
 * repeats this, and load-more is switched off. The tap handler reads the list field when a row is
 * tapped, so it uses the latest successful response.
 */
package com.brilevia.caoqing.ui.notice;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.adpaters.NoticeAdapter;
import com.brilevia.caoqing.data.MyPreference;
import com.brilevia.caoqing.helpers.API;
import com.brilevia.caoqing.models.Activity;
import com.brilevia.caoqing.models.ContactFans;
import com.brilevia.caoqing.models.NoticeNew;
import com.brilevia.caoqing.ui.base.BaseActivity;
import com.brilevia.caoqing.ui.create.CreatePeopleAct;
import com.brilevia.caoqing.ui.nearby.ActivityDetailAct;
import com.brilevia.caoqing.ui.nearby.ActivityDetailNewAct;
import com.brilevia.caoqing.ui.nearby.PeopleDetailAct;
import com.brilevia.caoqing.ui.view.XListView2;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit.Response;

public class NoticeAct extends BaseActivity implements XListView2.IXListViewListener {
    XListView2 mListView;

    /**
     * Replaced, not refilled, on each successful load. The tap handler maps list-view position p
     * to index p - 1 here, so the first notice row arrives as position 1.
     */
    List<NoticeNew> list = new ArrayList<NoticeNew>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notice);
        init();
    }

    private void init() {
        initAppBar( getString(R.string.notice_notice), R.id.top_toolbar);

        mListView = (XListView2) findViewById(R.id.list_view);

        mListView.setPullRefreshEnable(true);
        // Load-more stays off because getData always reloads the full list.
        mListView.setPullLoadEnable(false);
        mListView.setXListViewListener(this);
        mListView.setRefreshTime(getTime());

        // Without a login nothing is fetched and the list stays empty.
        if (MyPreference.getInstance(getApplication()).isLogin()) {
            getData();
        }
    }

    public void getData() {
        // The dialog is hidden by onLoad on any HTTP reply, or by onFailure when the request
        // fails.
        showLoadingDialog();

        API.get(this).getRetrofitService().getMessagesNotification().enqueue(new retrofit.Callback<List<NoticeNew>>() {
            @Override
            public void onResponse(Response<List<NoticeNew>> response) {
                // onLoad runs for every reply, so an error reply still ends the spinner but leaves
                // the previous list and adapter on screen.
                onLoad();
                if (response.isSuccess()) {
                    list.clear();
                    onLoad();
                    // The field now refers to the response body itself, so the adapter and the tap
                    // handler share that one list.
                    list = response.body();
                    NoticeAdapter adapter = new NoticeAdapter(NoticeAct.this, list);
                    mListView.setAdapter(adapter);
                    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Comment and like notices open the related activity through a new
                            // Activity bean copied from the notice's attended activity, with its
                            // fans becoming the likes list. Any type other than the five checked
                            // here does nothing on tap.
                            if ("comments".equals(list.get(position - 1).getType()) || ("likes".equals(list.get(position - 1).getType()))) {
                                Activity bean = new Activity();
                                bean.set_id(list.get(position - 1).getAttendedAc().get_id());
                                bean.set_creator(list.get(position - 1).getAttendedAc().get_creator());
                                bean.setLink(list.get(position - 1).getAttendedAc().getLink());
                                bean.setTitle(list.get(position - 1).getAttendedAc().getTitle());
                                bean.setContent(list.get(position - 1).getAttendedAc().getContent());
                                bean.setPostDate(list.get(position - 1).getAttendedAc().getPostDate());
                                bean.setImage(list.get(position - 1).getAttendedAc().getImage());
                                bean.setDeadTime(list.get(position - 1).getAttendedAc().getDeadTime());
                                bean.setCover(list.get(position - 1).getAttendedAc().getCover());
                                bean.setLikesUid(list.get(position - 1).getAttendedAc().getFans());
                                Intent intent;
                                // A non-empty link opens ActivityDetailAct and an empty one opens
                                // ActivityDetailNewAct. A null link also takes the first branch,
                                // because "".equals(null) is false.
                                if (!"".equals(list.get(position - 1).getAttendedAc().getLink())) {
                                    intent = new Intent(NoticeAct.this, ActivityDetailAct.class);
                                } else {
                                    intent = new Intent(NoticeAct.this, ActivityDetailNewAct.class);
                                }
                                intent.putExtra("bean", bean);
                                startActivity(intent);


                                // 申请加入活动
                            } else if ("apply".equals(list.get(position - 1).getType())) {
                                // Builds one ContactFans per applicant from four arrays read at
                                // the same index: fans for the id, contactFans_name for the name,
                                // contactFans for the description and contactFans_photo for the
                                // photo. The loop length comes from contactFans, so the other
                                // three arrays must be at least that long.
                                List<ContactFans> mList = new ArrayList<ContactFans>();
                                for (int i = 0; i < list.get(position - 1).getAttendedAc().getContactFans().length; i++) {
                                    ContactFans bean = new ContactFans();
                                    bean.setId(list.get(position - 1).getAttendedAc().getFans()[i]);
                                    bean.setName(list.get(position - 1).getAttendedAc().getContactFans_name()[i]);
                                    bean.setDesc(list.get(position - 1).getAttendedAc().getContactFans()[i]);
                                    bean.setPhoto(list.get(position - 1).getAttendedAc().getContactFans_photo()[i]);
                                    mList.add(bean);
                                }
                                Intent i = new Intent(NoticeAct.this, CreatePeopleAct.class);
                                i.putExtra("list", (Serializable) mList);
                                // The attended activity itself is passed as 'created' alongside
                                // the applicant list.
                                i.putExtra("created", list.get(position - 1).getAttendedAc());
                                startActivity(i);
                                // 加好友发出后好友同意 notice为addFriendsDone
                            } else if ("addFriendsDone".equals(list.get(position - 1).getType())) {
                                Intent intent = new Intent(getApplicationContext(), PeopleDetailAct.class);
                                // The uid opened is that of the user who sent the notice.
                                intent.putExtra("uid", list.get(position - 1).getFromId().get_id());
                                startActivity(intent);
                                // 点击加好友后弹出的notice为addFriends
                                // 需要被点击的人为true，其余为false
                            } else if ("addFriends".equals(list.get(position - 1).getType())) {
                                // forAddFrd is compared as the string "true". Any other value,
                                // including null, makes the tap do nothing.
                                if ("true".equals(list.get(position - 1).getForAddFrd())) {

                                    Intent intent = new Intent(getApplicationContext(), PeopleDetailAct.class);
                                    intent.putExtra("uid", list.get(position - 1).getFromId().get_id());
                                    startActivity(intent);
                                }
                            }
                        }
                    });

                }
            }

            @Override
            public void onFailure(Throwable t) {
                // A transport failure is logged and its exception text is shown as a toast.
                Log.d("ss", t.toString());
                hideLoadingDialog();
                showToast(t.toString());
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed on key down and finishes the screen. Every other key goes to the
        // default handling.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (KeyEvent.KEYCODE_BACK == keyCode)) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }

    @Override
    public void onRefresh() {
        // A pull-down refresh reloads the whole notification list.
        getData();
    }

    @Override
    public void onLoadMore() {
        getData();
    }

    private void onLoad() {
        // Ends a pull cycle: hides the dialog, stops both indicators and stamps the current time.
        hideLoadingDialog();
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime(getTime());
    }

    private String getTime() {
        // Month-day plus 24-hour hour:minute, used as the last-refresh label.
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm",
                Locale.CHINA);
        return format.format(new Date());
    }
}
