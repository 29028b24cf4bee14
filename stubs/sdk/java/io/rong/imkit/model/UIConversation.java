// Stand-in for RongCloud IMKit 2.x UIConversation: one row of a conversation list.
package io.rong.imkit.model;

import io.rong.imlib.model.Conversation;

public class UIConversation {
    private final Conversation.ConversationType conversationType;
    private final String targetId;
    private final String title;
    private final String content;
    private final int unreadCount;
    private UnreadRemindType unreadType = UnreadRemindType.REMIND_WITH_COUNTING;

    /** A null targetId stands for all conversations of the type gathered in one row. */
    public UIConversation(Conversation.ConversationType type, String targetId, String title, String content, int unreadCount) {
        this.conversationType = type;
        this.targetId = targetId;
        this.title = title;
        this.content = content;
        this.unreadCount = unreadCount;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public String getConversationTargetId() {
        return targetId;
    }

    public String getUIConversationTitle() {
        return title;
    }

    public String getConversationContent() {
        return content;
    }

    public int getUnReadMessageCount() {
        return unreadCount;
    }

    public UnreadRemindType getUnReadType() {
        return unreadType;
    }

    public void setUnreadType(UnreadRemindType unreadType) {
        this.unreadType = unreadType;
    }

    public enum UnreadRemindType {
        REMIND_ONLY, REMIND_WITH_COUNTING
    }
}
