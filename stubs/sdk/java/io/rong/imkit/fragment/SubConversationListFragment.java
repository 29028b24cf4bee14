// Stand-in for RongCloud IMKit 2.x SubConversationListFragment: the stored conversations of the type
// named by the hosting activity's Uri (?type=<type lower-case>), one row each.
package io.rong.imkit.fragment;

import android.net.Uri;

import io.rong.imlib.model.Conversation;

public class SubConversationListFragment extends ConversationListFragment {
    @Override
    String mode(Conversation.ConversationType type) {
        Uri data = getActivity().getIntent().getData();
        return data != null && type.name().equalsIgnoreCase(data.getQueryParameter("type")) ? "false" : null;
    }
}
