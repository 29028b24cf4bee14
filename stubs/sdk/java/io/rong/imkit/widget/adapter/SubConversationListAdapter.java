// Stand-in for RongCloud IMKit 2.x SubConversationListAdapter: the rows of one conversation type.
package io.rong.imkit.widget.adapter;

import android.content.Context;

public class SubConversationListAdapter extends ConversationListAdapter {
    public SubConversationListAdapter(Context context) {
        super(context);
    }
}
