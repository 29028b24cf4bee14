// Stand-in for RongCloud IMLib 2.x RongIMClient: connection and conversations kept in memory on this device.
package io.rong.imlib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

/**
 * Keeps every user's conversations in static maps of this process and hands messages from one user
 * straight to another, whereas IMLib sends them through the RongCloud server.
 */
public class RongIMClient {
    private static final RongIMClient sInstance = new RongIMClient();
    // user id -> that user's conversations, least recent first
    private static final Map<String, LinkedHashMap<String, Conversation>> sStores = new HashMap<>();
    // user id + "|" + conversation key -> its messages, oldest first
    private static final Map<String, List<Message>> sHistory = new HashMap<>();
    // user id -> messages that arrived while the user was not connected
    private static final Map<String, List<Message>> sPending = new HashMap<>();
    private static OnReceiveMessageListener sListener;
    private static String sUserId;

    public static RongIMClient getInstance() {
        return sInstance;
    }

    /** Tokens are issued by the backend as "rctoken:" + user id. */
    public static void connect(String token, ConnectCallback callback) {
        // The token is judged only by its form here, where IMLib has the server check it;
        // "rctoken:" with nothing after it also counts as incorrect.
        if (token == null || !token.startsWith("rctoken:") || token.length() == 8) {
            callback.onTokenIncorrect();
            return;
        }
        sUserId = token.substring(8);
        // This callback, and every other callback in this stub, runs before the call returns,
        // whereas IMLib reports results later.
        callback.onSuccess(sUserId);
        List<Message> pending = sPending.remove(sUserId);
        if (pending != null && sListener != null) {
            for (int i = 0; i < pending.size(); i++) sListener.onReceived(pending.get(i), pending.size() - 1 - i);
        }
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        sListener = listener;
    }

    public String getCurrentUserId() {
        return sUserId;
    }

    public void logout() {
        sUserId = null;
    }

    public void sendMessage(Message message, String pushContent, String pushData, IRongCallback.ISendMessageCallback callback) {
        if (sUserId == null) {
            callback.onError(message, ErrorCode.NOT_CONNECTED);
            return;
        }
        message.setSenderUserId(sUserId);
        callback.onAttached(message);
        Conversation.ConversationType type = message.getConversationType();
        String targetId = message.getTargetId();
        store(sUserId, message, false);
        if (type == Conversation.ConversationType.PRIVATE) {
            deliver(targetId, sUserId, message);
        } else {
            // A group or discussion message reaches only users whose store already holds that
            // conversation, not the members known to the server as in IMLib.
            for (String uid : sStores.keySet()) {
                if (!uid.equals(sUserId) && sStores.get(uid).containsKey(key(type, targetId))) deliver(uid, targetId, message);
            }
        }
        callback.onSuccess(message);
    }

    /** Conversations of the connected user, most recent first. */
    public List<Conversation> getConversationList() {
        List<Conversation> list = new ArrayList<>();
        if (sUserId != null && sStores.containsKey(sUserId)) list.addAll(sStores.get(sUserId).values());
        java.util.Collections.reverse(list);
        return list;
    }

    /** The connected user's latest messages of the conversation, newest first. */
    public void getLatestMessages(Conversation.ConversationType type, String targetId, int count, ResultCallback<List<Message>> callback) {
        List<Message> all = sHistory.get(sUserId + "|" + key(type, targetId));
        List<Message> list = new ArrayList<>();
        for (int i = all == null ? -1 : all.size() - 1; i >= 0 && list.size() < count; i--) list.add(all.get(i));
        callback.onSuccess(list);
    }

    public boolean clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId) {
        Conversation c = sUserId == null || !sStores.containsKey(sUserId) ? null : sStores.get(sUserId).get(key(type, targetId));
        if (c != null) c.setUnreadMessageCount(0);
        return c != null;
    }

    public boolean removeConversation(Conversation.ConversationType type, String targetId) {
        return sUserId != null && sStores.containsKey(sUserId) && sStores.get(sUserId).remove(key(type, targetId)) != null;
    }

    private static void deliver(String uid, String targetId, Message sent) {
        Message copy = Message.obtain(targetId, sent.getConversationType(), sent.getContent());
        copy.setSenderUserId(sent.getSenderUserId());
        store(uid, copy, true);
        if (!sPending.containsKey(uid)) sPending.put(uid, new ArrayList<Message>());
        sPending.get(uid).add(copy);
    }

    private static void store(String uid, Message message, boolean unread) {
        if (!sStores.containsKey(uid)) sStores.put(uid, new LinkedHashMap<String, Conversation>());
        String k = key(message.getConversationType(), message.getTargetId());
        Conversation c = sStores.get(uid).remove(k);
        if (c == null) c = Conversation.obtain(message.getConversationType(), message.getTargetId());
        c.setLatestMessage(message.getContent());
        if (!sHistory.containsKey(uid + "|" + k)) sHistory.put(uid + "|" + k, new ArrayList<Message>());
        sHistory.get(uid + "|" + k).add(message);
        if (unread) c.setUnreadMessageCount(c.getUnreadMessageCount() + 1);
        sStores.get(uid).put(k, c);
    }

    private static String key(Conversation.ConversationType type, String targetId) {
        return type + ":" + targetId;
    }

    public enum ErrorCode {
        NOT_CONNECTED("not connected");

        private final String message;

        ErrorCode(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    public static abstract class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode e);
    }

    public static abstract class ConnectCallback extends ResultCallback<String> {
        public abstract void onTokenIncorrect();
    }

    public interface OnReceiveMessageListener {
        boolean onReceived(Message message, int left);
    }
}
