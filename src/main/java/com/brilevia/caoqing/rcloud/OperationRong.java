/*
 * Wraps a single RongIM call that sets a conversation's notification status; success does nothing,
 * and an error shows its message in a short Toast on the given context.
 */
package com.brilevia.caoqing.rcloud;

import android.content.Context;
import android.widget.Toast;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

/**
 * Chat settings of a conversation.
 */
public class OperationRong {

    /**
     * state true mutes the conversation (do not disturb), false lets it notify again.
     */
    public static void setConverstionNotif(final Context context, Conversation.ConversationType conversationType, String targetId, boolean state) {
        // The call returns at once and the outcome arrives later through the callback, so callers
        // cannot read the new status on return.
        RongIM.getInstance().setConversationNotificationStatus(conversationType, targetId,
                state ? Conversation.ConversationNotificationStatus.DO_NOT_DISTURB : Conversation.ConversationNotificationStatus.NOTIFY,
                new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
                    // Nothing is done on success, so the user gets no confirmation.
                    @Override
                    public void onSuccess(Conversation.ConversationNotificationStatus status) {
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        // The callback captures context, so whatever Activity is passed in stays
                        // referenced until the callback runs.
                        Toast.makeText(context, errorCode.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
