/*
 * Extends the IM kit's sub-conversation list adapter so that each discussion conversation gets the
 * REMIND_ONLY unread type just before the parent binds it. Other conversation types, and newView,
 * go straight to the parent.
 */
package com.brilevia.caoqing.adpaters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.adapter.SubConversationListAdapter;
import io.rong.imlib.model.Conversation;

/**
 * 会话列表 Adapter。
 */
public class SubConversationListAdapterEx extends SubConversationListAdapter {

    public SubConversationListAdapterEx(Context context) {
        super(context);
    }

    @Override
    protected View newView(Context context, int position, ViewGroup group) {
        return super.newView(context, position, group);
    }

    @Override
    protected void bindView(View v, int position, UIConversation data) {
        if (data.getConversationType().equals(Conversation.ConversationType.DISCUSSION)) {
            // The setter changes the passed-in UIConversation, so the type stays set on that model
            // after this bind.
            data.setUnreadType(UIConversation.UnreadRemindType.REMIND_ONLY);
        }
        super.bindView(v, position, data);
    }

}
