/*
 * Binds an event's comments into item_activity_comment rows, refilling the row on each call and
 * reusing only the recycled view. A null list counts as empty, so the list shows nothing instead
 * of failing.
 */
package com.brilevia.caoqing.adpaters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.helpers.ImageUtils;
import com.brilevia.caoqing.models.ActivityComment;

import java.util.List;

/**
 * Comments of an event: the writer's photo and name, the text and the date.
 */
public class ActivityCommentAdapter extends BaseAdapter {

    private Context context;
    private List<ActivityComment> list;

    public ActivityCommentAdapter(Context context, List<ActivityComment> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // Returning 0 for a null list means the list view asks for no items or views at all.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_activity_comment, parent, false);
        }
        // Both a real photo name and "user.png" go through ImageUtils.displayImage, which prefixes
        // the image host and rounds the corners. A post date without a "T" is shown whole.
        ActivityComment comment = list.get(position);
        // Writers without a photo get the default one.
        ImageUtils.displayImage(comment.getUserPhoto() == null || comment.getUserPhoto().isEmpty() ? "user.png"
                : comment.getUserPhoto(), (ImageView) convertView.findViewById(R.id.iv_head));
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(comment.getUsername());
        ((TextView) convertView.findViewById(R.id.tv_content)).setText(comment.getContent());
        ((TextView) convertView.findViewById(R.id.tv_date)).setText(comment.getPostDate() == null ? "" : comment.getPostDate().split("T")[0]);
        return convertView;
    }
}
