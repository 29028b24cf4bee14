// Stand-in for RongCloud IMKit 2.x ConversationListFragment: lists the connected user's stored conversations.
// The Uri's query names the listed types (lower-case), each "true" (gathered in one row) or "false".
package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.adapter.ConversationListAdapter;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.TextMessage;

public class ConversationListFragment extends Fragment implements AdapterView.OnItemClickListener {
    private ConversationListAdapter mAdapter;
    private Uri mUri;

    public void setAdapter(ConversationListAdapter adapter) {
        mAdapter = adapter;
    }

    public void setUri(Uri uri) {
        mUri = uri;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mAdapter == null) mAdapter = new ConversationListAdapter(getActivity());
        ListView list = new ListView(getActivity());
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(this);
        return list;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) refresh();
    }

    /** "true", "false", or null for a type that is not listed. */
    String mode(Conversation.ConversationType type) {
        return mUri == null ? "false" : mUri.getQueryParameter(type.name().toLowerCase(Locale.ENGLISH));
    }

    private void refresh() {
        // The list is rebuilt only on resume or when the fragment is shown again, where the
        // library's list also updates itself as messages arrive.
        List<Conversation> all = RongIMClient.getInstance().getConversationList();
        List<UIConversation> items = new ArrayList<>();
        Set<Conversation.ConversationType> gathered = new HashSet<>();
        for (Conversation c : all) {
            Conversation.ConversationType type = c.getConversationType();
            String mode = mode(type);
            if (mode == null || gathered.contains(type)) continue;
            if (mode.equals("true")) {
                gathered.add(type);
                int unread = 0;
                for (Conversation o : all) if (o.getConversationType() == type) unread += o.getUnreadMessageCount();
                items.add(new UIConversation(type, null, type.name(), content(c), unread));
            } else {
                items.add(new UIConversation(type, c.getTargetId(), title(c), content(c), c.getUnreadMessageCount()));
            }
        }
        mAdapter.setItems(items);
    }

    private static String title(Conversation c) {
        String id = c.getTargetId();
        Group group = c.getConversationType() == Conversation.ConversationType.GROUP ? RongIM.getInstance().getGroupInfo(id) : null;
        UserInfo user = c.getConversationType() == Conversation.ConversationType.PRIVATE ? RongIM.getInstance().getUserInfo(id) : null;
        return group != null ? group.getName() : user != null ? user.getName() : id;
    }

    private static String content(Conversation c) {
        if (c.getLatestMessage() instanceof TextMessage) return ((TextMessage) c.getLatestMessage()).getContent();
        return c.getLatestMessage() instanceof InformationNotificationMessage
                ? ((InformationNotificationMessage) c.getLatestMessage()).getMessage() : "";
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        UIConversation item = mAdapter.getItem(position);
        if (item.getConversationTargetId() == null) {
            RongIM.getInstance().startSubConversationList(getActivity(), item.getConversationType());
        } else {
            RongIM.getInstance().startConversation(getActivity(), item.getConversationType(),
                    item.getConversationTargetId(), item.getUIConversationTitle());
        }
    }
}
