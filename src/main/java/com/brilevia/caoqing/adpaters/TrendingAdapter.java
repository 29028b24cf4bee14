/*
 * Shows an array of Channel objects as list rows, each with the channel's cover image, its channel
 * id as the title and its description. A recycled view is reused only when its tag is this
 * adapter's ViewHolder; otherwise a new row is inflated and its views are cached in a holder.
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
import com.brilevia.caoqing.models.Channel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * This is chumi trending adapter.
 */
public class TrendingAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Channel[] channels;
    DisplayImageOptions options;

    public TrendingAdapter(Context context, Channel[] jsonData) {
        inflater = LayoutInflater.from(context);
        channels = jsonData;
    }

    @Override
    public int getCount() {
        // A null array reports zero rows; getItem and getView index channels directly and need a
        // non-null array.
        return channels == null ? 0 : channels.length;
    }

    @Override
    public Object getItem(int position) {
        return channels[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view;

        // Checking the tag's type lets a view tagged with something else fall through to a fresh
        // inflate.
        if (convertView != null && convertView.getTag() instanceof ViewHolder) {
            view = convertView;
            holder = (ViewHolder)convertView.getTag();
        } else {
            view = inflater.inflate(R.layout.chumi_search_user_list, parent, false);
            holder = new ViewHolder();
            holder.txtTitle = (TextView)view.findViewById(R.id.item);
            holder.imageView = (ImageView)view.findViewById(R.id.icon);
            holder.extratxt = (TextView)view.findViewById(R.id.textView1);
            holder.dollarView = (ImageView)view.findViewById(R.id.icon1);
            view.setTag(holder);
        }

        Channel channel = channels[position];
        // 显示频道封面
        ImageUtils.displayImage(channel.getCover(), holder.imageView);

        // The row layout's second icon is hidden on every bind, and INVISIBLE keeps its space.
        holder.dollarView.setVisibility(View.INVISIBLE);

        holder.txtTitle.setText(channel.getChannelId());
        // An empty description is replaced by the text "No description".
        if ("".equals(channel.getDes()))
            holder.extratxt.setText("No description");
        else
            holder.extratxt.setText(channel.getDes());
        return view;
    }

    class ViewHolder {
        TextView txtTitle;
        TextView extratxt;
        ImageView imageView;
        ImageView dollarView;
    }
}
