// Stand-in for RongCloud IMKit 2.x RongIM: the kit's entry point over the in-memory RongIMClient,
// with user/group info caches, notification settings and the app's own chat screens opened by Uri.
package io.rong.imkit;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

public class RongIM {
    private static final RongIM sInstance = new RongIM();
    private static final Map<String, UserInfo> sUsers = new HashMap<>();
    private static final Map<String, Group> sGroups = new HashMap<>();
    private static final Map<String, Conversation.ConversationNotificationStatus> sNotif = new HashMap<>();
    private static UserInfo sCurrentUser;
    private static boolean sAttachUserInfo;
    private static IGroupMembersProvider sGroupMembersProvider;
    private static UserInfoProvider sUserInfoProvider;
    private static boolean sCacheUserInfo;

    /**
     * Only records the application context here; the library's init also sets up RongIMClient with
     * the app key from the manifest.
     */
    public static void init(Context context) {
        RongContext.init(context);
    }

    public static RongIM getInstance() {
        return sInstance;
    }

    public static void connect(String token, RongIMClient.ConnectCallback callback) {
        RongIMClient.connect(token, callback);
    }

    public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
        RongIMClient.setOnReceiveMessageListener(listener);
    }

    public void logout() {
        RongIMClient.getInstance().logout();
    }

    public void sendMessage(Message message, String pushContent, String pushData, IRongCallback.ISendMessageCallback callback) {
        if (sAttachUserInfo) message.getContent().setUserInfo(sCurrentUser);
        RongIMClient.getInstance().sendMessage(message, pushContent, pushData, callback);
    }

    public void refreshUserInfoCache(UserInfo userInfo) {
        sUsers.put(userInfo.getUserId(), userInfo);
    }

    public void refreshGroupInfoCache(Group group) {
        sGroups.put(group.getId(), group);
    }

    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        sUserInfoProvider = provider;
        sCacheUserInfo = isCacheUserInfo;
    }

    /** From the cache, else asked of the app's provider (which may answer later through refreshUserInfoCache). */
    public UserInfo getUserInfo(String userId) {
        UserInfo info = sUsers.get(userId);
        if (info == null && sUserInfoProvider != null) {
            info = sUserInfoProvider.getUserInfo(userId);
            if (info != null && sCacheUserInfo) sUsers.put(userId, info);
        }
        return info;
    }

    public Group getGroupInfo(String groupId) {
        return sGroups.get(groupId);
    }

    public void setCurrentUserInfo(UserInfo userInfo) {
        sCurrentUser = userInfo;
        refreshUserInfoCache(userInfo);
    }

    public void setMessageAttachedUserInfo(boolean attach) {
        sAttachUserInfo = attach;
    }

    // The icons belong to the kit's own chat screen, which the app does not use.
    public void enableNewComingMessageIcon(boolean enable) {
    }

    public void enableUnreadMessageIcon(boolean enable) {
    }

    public void setGroupMembersProvider(IGroupMembersProvider provider) {
        sGroupMembersProvider = provider;
    }

    public IGroupMembersProvider getGroupMembersProvider() {
        return sGroupMembersProvider;
    }

    public void getConversationNotificationStatus(Conversation.ConversationType type, String targetId,
            RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        // Answered at once from an in-memory map keyed by current user, type and target, with
        // NOTIFY for a pair never set; the library fetches the status from its server and answers
        // through the callback later.
        Conversation.ConversationNotificationStatus status = sNotif.get(notifKey(type, targetId));
        callback.onSuccess(status == null ? Conversation.ConversationNotificationStatus.NOTIFY : status);
    }

    public void setConversationNotificationStatus(Conversation.ConversationType type, String targetId,
            Conversation.ConversationNotificationStatus status,
            RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        // Stored only in this process's memory and reported as done at once, where the library
        // saves the setting on its server first.
        sNotif.put(notifKey(type, targetId), status);
        callback.onSuccess(status);
    }

    private static String notifKey(Conversation.ConversationType type, String targetId) {
        return RongIMClient.getInstance().getCurrentUserId() + ":" + type + ":" + targetId;
    }

    public void startPrivateChat(Context context, String targetUserId, String title) {
        startConversation(context, Conversation.ConversationType.PRIVATE, targetUserId, title);
    }

    public void startGroupChat(Context context, String targetGroupId, String title) {
        startConversation(context, Conversation.ConversationType.GROUP, targetGroupId, title);
    }

    public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
        RongIMClient.getInstance().clearMessagesUnreadStatus(type, targetId);
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("rong://" + context.getPackageName()).buildUpon()
                .appendPath("conversation").appendPath(type.name().toLowerCase(Locale.ENGLISH))
                .appendQueryParameter("targetId", targetId).appendQueryParameter("title", title).build()));
    }

    public void startSubConversationList(Context context, Conversation.ConversationType type) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("rong://" + context.getPackageName()).buildUpon()
                .appendPath("conversationlist").appendPath("sub")
                .appendQueryParameter("type", type.name().toLowerCase(Locale.ENGLISH)).build()));
    }

    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    public interface IGroupMembersProvider {
        void getGroupMembers(String groupId, IGroupMemberCallback callback);
    }

    public interface IGroupMemberCallback {
        void onGetGroupMembersResult(List<UserInfo> members);
    }
}
