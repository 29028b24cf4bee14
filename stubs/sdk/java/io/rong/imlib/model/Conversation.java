// Stand-in for RongCloud IMLib 2.x Conversation: one chat of the connected user, with its latest message.
package io.rong.imlib.model;

public class Conversation {
    private ConversationType conversationType;
    private String targetId;
    private MessageContent latestMessage;
    private int unreadMessageCount;

    public static Conversation obtain(ConversationType type, String targetId) {
        Conversation c = new Conversation();
        c.conversationType = type;
        c.targetId = targetId;
        return c;
    }

    public ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public MessageContent getLatestMessage() {
        return latestMessage;
    }

    public void setLatestMessage(MessageContent latestMessage) {
        this.latestMessage = latestMessage;
    }

    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public void setUnreadMessageCount(int unreadMessageCount) {
        this.unreadMessageCount = unreadMessageCount;
    }

    /**
     * Only four types here, whereas IMLib also has others such as CHATROOM.
     */
    public enum ConversationType {
        PRIVATE, DISCUSSION, GROUP, SYSTEM
    }

    public enum ConversationNotificationStatus {
        DO_NOT_DISTURB, NOTIFY
    }
}
