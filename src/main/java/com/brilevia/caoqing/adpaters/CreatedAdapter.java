/*
 * Backs a list of created entries, each row showing a cover image, a title, two dates and a delete
 * label. Covers load through the shared image loader with a placeholder. Delete taps pass the row
 * position to a listener set by setOnDeleteListioner, which may be absent. Both the list and the
 * listener are replaced from outside, and neither setter refreshes the view.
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

import com.brilevia.caoqing.models.Created;
import com.brilevia.caoqing.ui.view.OnDeleteListioner;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CreatedAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    private List<Created> nearbyInfoList;

    DisplayImageOptions options;
    ImageLoader imageLoader;
    /**
     * Optional; while null, taps on a row's delete label do nothing.
     */
    private OnDeleteListioner mOnDeleteListioner;

    public CreatedAdapter(Context context, List<Created> nearbyInfoList) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.nearbyInfoList = nearbyInfoList;
        imageLoader = ImageLoader.getInstance();
        initDispayImage();
    }

    /**
     * Shows a gray head placeholder while loading, for an empty URI and on failure, with memory
     * and disk caching and EXIF orientation. No displayer is set, so covers keep their square
     * corners.
     */
    void initDispayImage() {

        options = new DisplayImageOptions.Builder()
                  .showImageOnLoading(R.drawable.default_gray_head) // resource or drawable
                  .showImageForEmptyUri(R.drawable.default_gray_head) // resource or drawable
                  .showImageOnFail(R.drawable.default_gray_head) // resource or drawable
                  .cacheInMemory(true)
                  .cacheOnDisk(true)
                  .considerExifParams(true)
                  .build();
    }

    /**
     * Replaces the list without notifying the view; the caller must refresh the adapter
     * afterwards.
     */
    public void setNearbyInfoList(List<Created> nearbyInfoList) {
        this.nearbyInfoList = nearbyInfoList;
    }

    public void setOnDeleteListioner(OnDeleteListioner mOnDeleteListioner) {
        this.mOnDeleteListioner = mOnDeleteListioner;
    }

    @Override
    public int getCount() {
        if (null == nearbyInfoList)
            return 0;
        else
            return nearbyInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return nearbyInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (null != convertView && convertView.getTag() instanceof ViewHolder) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.createlist, parent, false);
            holder = new ViewHolder();
            holder.txtTitle = (TextView) convertView.findViewById(R.id.item);
            // The icon view is looked up by an id from another library's resource class, so the
            // createlist layout must use that same id.
            holder.imageView = (ImageView) convertView.findViewById(com.facebook.R.id.icon);
            holder.extratxt = (TextView) convertView.findViewById(R.id.textView1);
            holder.timetxt = (TextView) convertView.findViewById(R.id.textView2);
            holder.delete_action = (TextView) convertView.findViewById(R.id.delete_action);
            convertView.setTag(holder);
        }
        
        // A new listener is made on each bind so that it captures this row's position. A recycled
        // row that kept an older listener would report the wrong position to onDelete.
        View.OnClickListener deleteListioner = new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if(mOnDeleteListioner != null)
                    mOnDeleteListioner.onDelete(position);
            }
        };

        Created nearbyInfo = nearbyInfoList.get(position);
        
        // getCover must not be null, since isEmpty is called on it. An empty cover loads null,
        // which the options turn into the placeholder; this also clears any image a recycled row
        // was still showing. A non-empty value is appended to a fixed host prefix.
        if(!nearbyInfo.getCover().isEmpty()){
            imageLoader.displayImage("http://dhjjgq45wu4ho.cloudfront.net/" + nearbyInfo.getCover(), holder.imageView, options);  
        } else {
            imageLoader.displayImage(null, holder.imageView, options);
        }

        holder.txtTitle.setText(nearbyInfo.getTitle());
 
        // dates are shown without the time part
        holder.extratxt.setText(nearbyInfo.getDeadTime().split("T")[0]);
        // Like the deadline above it, the post date keeps only what comes before the first "T", so
        // "yyyy-MM-ddTHH:mm" becomes "yyyy-MM-dd". A string with no "T" is shown whole, and a null
        // one throws.
        holder.timetxt.setText(nearbyInfo.getPostDate().split("T")[0]);
        // The listener is reattached on every bind, so a recycled row's delete label always
        // reports the position it now shows.
        holder.delete_action.setOnClickListener(deleteListioner);

        return convertView;
    }

    public static class ViewHolder {
        TextView txtTitle;
        TextView extratxt;
        TextView timetxt;
        ImageView imageView;
        public TextView delete_action;
    }
}
