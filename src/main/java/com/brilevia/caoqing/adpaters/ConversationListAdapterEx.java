package com.brilevia.caoqing.adpaters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.adapter.ConversationListAdapter;
import io.rong.imlib.model.Conversation;

/**
 * Conversation list that adjusts how unread messages are flagged before the default binding runs.
 */
public class ConversationListAdapterEx extends ConversationListAdapter {

	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public ConversationListAdapterEx(Context context) {
		super(context);
	}

	@Override
	protected View newView(Context context, int position, ViewGroup group) {
		return super.newView(context, position, group);
	}

	@Override
	protected void bindView(View v, int position, UIConversation data) {

		// Discussion conversations switch to remind-only unread display. This must run before
		// super.bindView so the binding uses it.
		if (data.getConversationType().equals(
				Conversation.ConversationType.DISCUSSION))
			data.setUnreadType(UIConversation.UnreadRemindType.REMIND_ONLY);

		super.bindView(v, position, data);

	}
}
