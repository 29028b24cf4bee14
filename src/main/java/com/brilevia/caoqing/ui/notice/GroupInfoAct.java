/*
 * Shows a chat group's settings screen: a member grid, a do-not-disturb switch, a web link, a
 * group notice entry and an exit action. getData runs two chained requests. The first fetches the
 * group info to learn whether the signed-in user owns the group. Only inside its callback does the
 * second fetch the member list and notice text. The member grid and switch state are filled in
 * only after that second request succeeds. The isCreated flag set by the first request decides the
 * adapter's cell count and which cells become add and remove buttons, so the adapter must be built
 * after it is set. getData runs on create when logged in and again on every restart, so edits made
 * on screens opened from here are reloaded.
 */
package com.brilevia.caoqing.ui.notice;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.app.AppApplication;
import com.brilevia.caoqing.data.MyPreference;
import com.brilevia.caoqing.helpers.API;
import com.brilevia.caoqing.helpers.StatusBarUtils;
import com.brilevia.caoqing.models.CreateActSuccRes;
import com.brilevia.caoqing.models.GetGroupInfoNewRes;
import com.brilevia.caoqing.models.GetGroupInfoRes;
import com.brilevia.caoqing.models.NoticeBean;
import com.brilevia.caoqing.models.User;
import com.brilevia.caoqing.rcloud.OperationRong;
import com.brilevia.caoqing.ui.base.BaseActivity;
import com.brilevia.caoqing.ui.create.InvitePeopleAct;
import com.brilevia.caoqing.ui.nearby.PeopleDetailAct;
import com.brilevia.caoqing.ui.view.DemoGridView;
import com.brilevia.caoqing.ui.view.XListView2;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit.Response;

public class GroupInfoAct extends BaseActivity implements XListView2.IXListViewListener {

    DemoGridView mGridView;
    XListView2 mListView;
    Switch switch1;
    RelativeLayout rlLink;
    RelativeLayout rlQr;
    RelativeLayout rlGroupNotice;

    List<NoticeBean> list = new ArrayList<>();
    /**
     * Set true when the first group-info entry's owner id equals the stored uid. The shown code
     * never sets it back to false, and it switches the grid into owner mode with two extra cells.
     */
    private boolean isCreated;
    private boolean canJoined;
    /**
     * Notice text from the member request, handed to GroupNoticeSetup for prefill and comparison.
     * It is null until that request has succeeded.
     */
    private String groupPublicInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_gourpinfo);
        StatusBarUtils.setWindowStatusBarColor(this, Color.BLACK);
        init();
    }

    private void init() {
        mGridView = (DemoGridView) findViewById(R.id.gridview);
        rlLink = (RelativeLayout) findViewById(R.id.rl_link);
        rlGroupNotice = (RelativeLayout) findViewById(R.id.rl_group_notice);
        switch1 = (Switch) findViewById(R.id.switch1);

        // The switch state is passed to OperationRong as the notification flag for this group.
        // getData checks the switch when the stored status is DO_NOT_DISTURB, and setChecked also
        // fires this listener whenever it changes the state.
        switch1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    OperationRong.setConverstionNotif(getApplicationContext(), Conversation.ConversationType.GROUP, getIntent().getStringExtra("groupId"), true);
                } else {
                    OperationRong.setConverstionNotif(getApplicationContext(), Conversation.ConversationType.GROUP, getIntent().getStringExtra("groupId"), false);
                }
            }
        });

        rlLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the group's web page in whatever app handles ACTION_VIEW, with the group
                // id extra appended as the last path segment.
                Intent intentWeb = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.app.example/Activity/" + getIntent().getStringExtra("groupId")));
                startActivity(intentWeb);
            }
        });

        rlGroupNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isCreated is false until the first getData response arrives. A tap before then
                // shows the owner-only dialog even to the owner.
                if (isCreated) {
                    Intent intent = new Intent(getApplicationContext(), GroupNoticeSetup.class);
                    intent.putExtra("groupId", getIntent().getStringExtra("groupId"));
                    // If the member request has not succeeded yet, this extra is null, and
                    // GroupNoticeSetup then treats any text as changed.
                    intent.putExtra("groupPublicInfo", groupPublicInfo);
                    startActivity(intent);
                } else {
                    new AlertDialog.Builder(GroupInfoAct.this)
                            .setTitle(getString(R.string.only_group_owner_can))
                            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }

            }
        });

        // Without a login no request is made, so the grid stays empty and isCreated stays false.
        if (MyPreference.getInstance(getApplication()).isLogin()) {
            getData();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads members, ownership and switch state each time the screen comes back, for example
        // after inviting or removing members.
        getData();
    }

    /**
     * Both requests are keyed by the groupId extra. If the first body is null or empty, the chain
     * ends with no message. Only a transport failure reaches onFailure and its 'No data' toast.
     */
    public void getData() {

        // get group info by id
        API.get(this).getRetrofitService().getGroupInfoById(getIntent().getStringExtra("groupId")).enqueue(new retrofit.Callback<List<GetGroupInfoRes>>() {
            @Override
            public void onResponse(Response<List<GetGroupInfoRes>> response) {

                if (response.body() != null && response.body().size() > 0) {
                    // Ownership is judged from the first entry only, by comparing its user id with
                    // the uid stored in MyPreference.
                    if (response.body().get(0).getUserId().equals(MyPreference.getInstance(getApplicationContext()).getUid())) {
                        isCreated = true;
                    }
                    canJoined = response.body().get(0).isCanJoined();
                    // Starting the member request inside the first callback guarantees isCreated
                    // is already decided when the adapter below reads it.
                    API.get(GroupInfoAct.this).getRetrofitService().getAllGroupMember(getIntent().getStringExtra("groupId")).enqueue(new retrofit.Callback<GetGroupInfoNewRes>() {
                        @Override
                        public void onResponse(Response<GetGroupInfoNewRes> response) {

                            hideLoadingDialog();

                            if (response.isSuccess()) {

                                // Declared final so the item click listener can index into the
                                // same list the adapter shows.
                                final List<User> userList = response.body().getUserinfo();

                                groupPublicInfo = response.body().getGroupPublicInfo();


                                // A fresh adapter is set on every successful load, so the grid
                                // always reflects the latest member list.
                                mGridView.setAdapter(new GridAdapter(getApplicationContext(), userList));
                                // Positions below userList.size() map straight to members. For
                                // example, an owner with 3 members sees 5 cells, and only
                                // positions 0 to 2 open PeopleDetailAct. The add and remove cells
                                // are handled by their own image listeners in getView.
                                mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        // the add and remove buttons after the members have no member to open
                                        if (isCreated && position >= userList.size()) {

                                        } else {
                                            Intent intent = new Intent(getApplicationContext(), PeopleDetailAct.class);
                                            intent.putExtra("uid", userList.get(position).get_id());
                                            startActivity(intent);
                                        }
                                    }
                                });

                                // Mirrors the stored Rong notification status for this group on
                                // the switch. An error leaves the switch where it was.
                                RongIM.getInstance().getConversationNotificationStatus(Conversation.ConversationType.GROUP, getIntent().getStringExtra("groupId"), new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
                                    @Override
                                    public void onSuccess(Conversation.ConversationNotificationStatus conversationNotificationStatus) {
                                        if (conversationNotificationStatus == Conversation.ConversationNotificationStatus.DO_NOT_DISTURB) {
                                            switch1.setChecked(true);
                                        } else {
                                            switch1.setChecked(false);
                                        }
                                    }

                                    @Override
                                    public void onError(RongIMClient.ErrorCode e) {
                                    }
                                });

                            }
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            // A member-load failure is only logged, and the grid keeps any adapter
                            // it already had.
                            hideLoadingDialog();
                            Log.d("_DEBUG_", t.toString());
                        }
                    });
                }
            }

            @Override
            public void onFailure(Throwable t) {
                hideLoadingDialog();
                showToast("No data");
            }
        });


    }

    /**
     * Member grid adapter: one cell per user, plus an add cell and a remove cell at the end in
     * owner mode. It reads the outer isCreated on every call, so the layout follows the flag's
     * current value.
     */
    private class GridAdapter extends BaseAdapter {

        private List<User> list;
        ImageLoader imageLoader;
        DisplayImageOptions options;
        Context context;

        public GridAdapter(Context context, List<User> list) {
            this.list = list;
            imageLoader = ImageLoader.getInstance();
            initDispayImageBig();
            this.context = context;
        }

        /**
         * All three placeholder states use the same gray drawable. Avatars are cached in memory
         * and on disk, so re-shown cells reuse loaded images.
         */
        void initDispayImageBig() {
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.default_gray)
                    .showImageForEmptyUri(R.drawable.default_gray)
                    .showImageOnFail(R.drawable.default_gray)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .build();
        }

        @Override
        public int getCount() {
            // In owner mode the count is members plus the two button cells, for example 4 members
            // give 6 cells. Otherwise it is exactly the member count.
            if (isCreated) {
                return list.size() + 2;
            } else {
                if (!isCreated) {
                    return list.size();
                } else {
                    return 0;
                }
            }
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The view is inflated only when the grid supplies no recycled one. A recycled view
            // keeps the text, image and listener an earlier position gave it.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.social_chatsetting_gridview_item, null);
            }
            ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_avatar);
            TextView textView = (TextView) convertView.findViewById(R.id.tv_username);
            ImageView badge_delete = (ImageView) convertView.findViewById(R.id.badge_delete);
            // 最后一个item，减人按钮
            if (position == getCount() - 1 && isCreated) {
                // The username is cleared so a recycled member cell shows no name under the
                // button.
                textView.setText("");
                badge_delete.setVisibility(View.GONE);
                imageView.setImageResource(R.drawable.icon_btn_deleteperson);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(GroupInfoAct.this, DelGroupMemberAct.class);
                        intent.putExtra("groupId", getIntent().getStringExtra("groupId"));
                        // The member list goes to DelGroupMemberAct as a Serializable extra, so
                        // the runtime list and its User objects must be serializable.
                        intent.putExtra("list", (Serializable) list);
                        startActivity(intent);
                    }
                });
                // 倒数第二个item，加人按钮
            } else if (position == getCount() - 2 && isCreated) {
                textView.setText("");
                badge_delete.setVisibility(View.GONE);
                imageView.setImageResource(R.drawable.jy_drltsz_btn_addperson);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(GroupInfoAct.this, InvitePeopleAct.class);
                        // InvitePeopleAct reads a CreateActSuccRes, so one is built here with the
                        // group id as its act id and the 'content' extra as its content. The
                        // user's stored tags are passed along.
                        CreateActSuccRes bean = new CreateActSuccRes();
                        bean.setActId(getIntent().getStringExtra("groupId"));
                        bean.setContent(getIntent().getStringExtra("content"));
                        intent.putExtra("bean", bean);
                        intent.putExtra("tags", MyPreference.getInstance(getApplication()).getUserTags());
                        startActivity(intent);

                    }
                });
            }
            // 普通item，显示群组成员
            else {
                // In owner mode the two button positions are caught above, so only indexes 0 to
                // size-1 reach this lookup.
                final User user = list.get(position);

                // The avatar URL is the image host plus the stored photo path. A user with no
                // photo gets no displayImage call, so the cell keeps whatever image it already
                // shows.
                if (user.getUserPhoto() != null) {
                    String imageUri = "http://images.app.example/" + user.getUserPhoto();
                    imageLoader.displayImage(imageUri, imageView, options);

                }

                textView.setText(user.getUsername());

            }

            return convertView;
        }

    }


    /**
     * Once the server confirms the exit, the local RongIM conversation is removed and both the
     * activity returned by getTopReduceActivity and this screen are finished.
     */
    public void exit(View v) {
        // Each outcome below hides this dialog before showing its toast.
        showLoadingDialog();
        API.get(GroupInfoAct.this).getRetrofitService()
                .exitGroupById(getIntent().getStringExtra("groupId"))
                .enqueue(new retrofit.Callback<Object>() {
                    @Override
                    public void onResponse(Response<Object> response) {
                        // A non-success reply keeps the user on this screen with the local
                        // conversation untouched.
                        if (!response.isSuccess()) {
                            hideLoadingDialog();
                            showToast("Exit failed!");
                            return;
                        }
                        RongIMClient.getInstance().removeConversation(Conversation.ConversationType.GROUP, getIntent().getStringExtra("groupId"));
                        hideLoadingDialog();
                        showToast("Exit success!");
                        AppApplication.getTopReduceActivity().finish();
                        finish();
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        hideLoadingDialog();
                        showToast("Exit failed!");
                    }
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed on key down and just finishes the screen. Every other key goes to the
        // default handling.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (KeyEvent.KEYCODE_BACK == keyCode)) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }

    @Override
    public void onRefresh() {
        getData();
    }

    @Override
    public void onLoadMore() {
        getData();
    }

    /**
     * Ends a pull cycle: hides the dialog, stops both indicators and stamps the current time as
     * the last refresh.
     */
    private void onLoad() {
        hideLoadingDialog();
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime(getTime());
    }

    private String getTime() {
        // Formats the current time as month-day plus 24-hour hour:minute for the refresh label.
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm",
                Locale.CHINA);
        return format.format(new Date());
    }
}
