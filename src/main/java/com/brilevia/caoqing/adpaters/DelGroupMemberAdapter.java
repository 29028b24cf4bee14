/*
 * Backs a checkable list of users, each row showing a round avatar, a username and a check box.
 * Checked state is held outside the user objects, in a parallel list of maps: the map at the same
 * index stores it under "boolean". Each row reads that value on every bind, and nothing in this
 * adapter writes it back. Rows reuse the people list layout, which must contain the cb check box.
 */
package com.brilevia.caoqing.adpaters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.models.User;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.HashMap;
import java.util.List;

public class DelGroupMemberAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    private List<User> nearbyInfoList;
    /**
     * Index i holds the state for user i. The list must be at least as long as nearbyInfoList, and
     * each map needs a non-null Boolean under "boolean", because getView unboxes it.
     */
    private List<HashMap<String, Object>> list;
    DisplayImageOptions options;
    ImageLoader imageLoader;

    public DelGroupMemberAdapter(Context context, List<User> nearbyInfoList,
                                 List<HashMap<String, Object>> list) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.nearbyInfoList = nearbyInfoList;
        this.list = list;
        imageLoader = ImageLoader.getInstance();
        initDispayImage();
    }

    /**
     * Shows a gray placeholder while loading, for an empty URI and on failure, with memory and
     * disk caching and EXIF orientation. Corners are rounded with a 200-pixel radius.
     */
    void initDispayImage() {

        options = new DisplayImageOptions.Builder()
                  .showImageOnLoading(R.drawable.default_gray) // resource or drawable
                  .showImageForEmptyUri(R.drawable.default_gray) // resource or
                                                                // drawable
                  .showImageOnFail(R.drawable.default_gray) // resource or drawable
                  .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                  .displayer(new RoundedBitmapDisplayer(200)).build(); 
    }

    @Override
    public int getCount() {
        // A null user list counts as empty, so no rows are built.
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

        // A row is reused only if its tag is this adapter's holder. Otherwise the row is inflated,
        // and its four views, including the check box, are looked up once.
        if (null != convertView && convertView.getTag() instanceof ViewHolder) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.create_people_list, parent, false);
            holder = new ViewHolder();
            holder.txtTitle = (TextView) convertView.findViewById(R.id.item);
            holder.imageView = (ImageView) convertView.findViewById(com.facebook.R.id.icon);
            holder.extratxt = (TextView) convertView.findViewById(R.id.textView1);
            holder.cb = (CheckBox) convertView.findViewById(R.id.cb);
            convertView.setTag(holder);
        }

        final User nearbyInfo = nearbyInfoList.get(position);

        // Only a null photo shows the placeholder; otherwise the photo name is appended to a fixed
        // host prefix. Loading null on the else branch also clears the avatar a recycled row was
        // still showing.
        if (null != nearbyInfo.getUserPhoto()) {
            imageLoader.displayImage("http://dhjjgq45wu4ho.cloudfront.net/"
                                       + nearbyInfo.getUserPhoto(), holder.imageView, options);
        } else {
            imageLoader.displayImage(null, holder.imageView, options);
        }

        holder.txtTitle.setText(nearbyInfo.getUsername());

        // checked state is kept in the "boolean" entry of the matching map
        holder.cb.setChecked((Boolean) list.get(position).get("boolean"));

        return convertView;
    }

    public class ViewHolder {
        TextView txtTitle;
        TextView extratxt;
        TextView timetxt;
        ImageView imageView;
        public CheckBox cb;
    }
}
