// Stand-in for RongCloud IMKit 2.x ConversationListAdapter: title with unread mark over the latest message.
package io.rong.imkit.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.model.UIConversation;

public class ConversationListAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<UIConversation> mItems = new ArrayList<>();

    public ConversationListAdapter(Context context) {
        mContext = context;
    }

    public void setItems(List<UIConversation> items) {
        mItems.clear();
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public UIConversation getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView != null ? convertView : newView(mContext, position, parent);
        bindView(v, position, getItem(position));
        return v;
    }

    /**
     * Rows use the platform two-line list layout with title and latest message as text only, where
     * IMKit inflates its own conversation item layout with portrait and time.
     */
    protected View newView(Context context, int position, ViewGroup group) {
        return LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, group, false);
    }

    protected void bindView(View v, int position, UIConversation data) {
        int unread = data.getUnReadMessageCount();
        String mark = unread == 0 ? "" : data.getUnReadType() == UIConversation.UnreadRemindType.REMIND_ONLY ? " \u2022" : " (" + unread + ")";
        ((TextView) v.findViewById(android.R.id.text1)).setText(data.getUIConversationTitle() + mark);
        ((TextView) v.findViewById(android.R.id.text2)).setText(data.getConversationContent());
    }
}
