/*
 * Hosts a RongIM conversation screen opened through a URI whose last path segment names the
 * conversation type and whose query carries the title and target id. A title starting with "@#$%"
 * is shown without that prefix and triggers a fetch of the group's public notice, displayed in a
 * dialog when non-empty. It also registers a group-members provider with RongIM that loads the
 * current target's members from the server for the mention list. The activity adds itself to the
 * application's live-activity list in onCreate and removes itself in onDestroy.
 */
package com.brilevia.caoqing.ui.chumi;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.app.AppApplication;
import com.brilevia.caoqing.helpers.API;
import com.brilevia.caoqing.helpers.StatusBarUtils;
import com.brilevia.caoqing.models.GetGroupInfoNewRes;
import com.brilevia.caoqing.models.GetGroupMemberResponse;
import com.brilevia.caoqing.models.GroupUser;
import com.brilevia.caoqing.ui.notice.GroupInfoAct;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit.Response;

public class ConversationActivity extends FragmentActivity{
    TextView tvTitle;
    ImageView ivGroup;
    private String mTargetId, mTargetIds;
    private Conversation.ConversationType mConversationType;
    /**
     * Holds the callback from the latest member request; the asynchronous server reply hands its
     * result to it.
     */
    private RongIM.IGroupMemberCallback mMentionMemberCallback;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conversation);
        StatusBarUtils.setWindowStatusBarColor(this,Color.BLACK);
        // Registers itself in the application's shared list of live activities, until destroyed.
        AppApplication.aliveActivitys.add(this);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        ivGroup = (ImageView) findViewById(R.id.iv_group);
        String title=getIntent().getData().getQueryParameter("title");
        // The "@#$%" prefix is hidden from the displayed title
        tvTitle.setText(title.startsWith("@#$%") ? title.substring(4):title);

        mTargetId = getIntent().getData().getQueryParameter("targetId");
        // Path segment is upper-cased to match the enum names, e.g. "group" becomes GROUP; a
        // segment with no matching constant makes valueOf throw.
        mConversationType = Conversation.ConversationType.valueOf(getIntent()
                .getData().getLastPathSegment().toUpperCase(Locale.getDefault()));
        // Group icon is hidden for one-to-one chats.
        if (mConversationType.equals(Conversation.ConversationType.PRIVATE)) {
            ivGroup.setVisibility(View.GONE);
        }
        if(title.startsWith("@#$%")){
            API.get(this).getRetrofitService().getAllGroupMember(mTargetId)
                    .enqueue(new retrofit.Callback<GetGroupInfoNewRes>() {
                        @Override
                        public void onResponse(Response<GetGroupInfoNewRes> response) {
                            // Dialog appears only for a successful reply with a non-empty notice;
                            // failures are ignored.
                            if(response.isSuccess() && response.body().getGroupPublicInfo() != null && !response.body().getGroupPublicInfo().isEmpty()){
                                    new AlertDialog.Builder(ConversationActivity.this)
                                            .setTitle(getString(R.string.group_notice))
                                            .setMessage(response.body().getGroupPublicInfo())
                                            .setPositiveButton(getString(R.string.confirm),new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    dialogInterface.dismiss();
                                                }
                                            }).show();

                            }
                        }

                        @Override
                        public void onFailure(Throwable t) {

                        }
                    });

        }

            // Set on the RongIM singleton, so it replaces any provider registered earlier and
            // queries this activity's target id.
            RongIM.getInstance().setGroupMembersProvider(new RongIM.IGroupMembersProvider() {
                @Override
                public void getGroupMembers(String s, final RongIM.IGroupMemberCallback iGroupMemberCallback) {
                    // Requests members of mTargetId, not of the id RongIM passes in.
                    API.get(ConversationActivity.this).getRetrofitService().getGroupMember(mTargetId).enqueue(new retrofit.Callback<GetGroupMemberResponse>() {
                        @Override
                        public void onResponse(Response<GetGroupMemberResponse> response) {
                            GetGroupMemberResponse entity = response.body();
                            // Only a body with code "200" is delivered; members with an empty id
                            // are skipped, and each other member is named by its id plus "test"
                            // with an empty avatar Uri.
                            if (entity != null && "200".equals(entity.getCode())) {
                                List<UserInfo> list = new ArrayList<>();
                                List<GroupUser> groupUsers = entity.getUsers();
                                for (GroupUser user : groupUsers) {
                                    if (!TextUtils.isEmpty(user.getId()))
                                        list.add(new UserInfo(user.getId(), user.getId() + "test", Uri.parse("")));
                                }
                                mMentionMemberCallback.onGetGroupMembersResult(list);
                            }
                        }

                        @Override
                        public void onFailure(Throwable t) {

                        }
                    });
                    // Stored after enqueue; the reply arrives asynchronously, so the field is set
                    // before onResponse reads it.
                    mMentionMemberCallback = iGroupMemberCallback;
                }
            });

    }

    @Override
    protected void onDestroy() {
        // Removes the entry added in onCreate.
        AppApplication.aliveActivitys.remove(this);
        super.onDestroy();
    }

    public void back(View v){
        finish();
    }

    public void onRightClick(View v){
        Intent intent = new Intent(ConversationActivity.this, GroupInfoAct.class);
        intent.putExtra("groupId", mTargetId);
        // Passes the raw title, prefix included.
        intent.putExtra("content", getIntent().getData().getQueryParameter("title"));
        startActivity(intent);
    }
}
