/*
 * Backs a list of people who applied, each row showing a photo, a name and a contact description,
 * with fallback text when either text is empty. Tapping the photo opens PeopleDetailAct for that
 * person. Rows are recycled through a holder kept in the row tag and are fully rebound on each
 * getView.
 */
package com.brilevia.caoqing.adpaters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.models.ContactFans;
import com.brilevia.caoqing.ui.nearby.PeopleDetailAct;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CreatedPeopleAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    private List<ContactFans> nearbyInfoList;
    DisplayImageOptions options;
    ImageLoader imageLoader;

    public CreatedPeopleAdapter(Context context, List<ContactFans> nearbyInfoList) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.nearbyInfoList = nearbyInfoList;
        imageLoader = ImageLoader.getInstance();
        initDispayImage();
    }

    void initDispayImage() {

        // Shows a gray placeholder while loading, for a missing URI and on failure, with memory
        // and disk caching and EXIF orientation. No rounding is applied.
        options = new DisplayImageOptions.Builder()
                  .showImageOnLoading(R.drawable.default_gray) // resource or drawable
                  .showImageForEmptyUri(R.drawable.default_gray) // resource or drawable
                  .showImageOnFail(R.drawable.default_gray) // resource or drawable
                  .cacheInMemory(true)
                  .cacheOnDisk(true)
                  .considerExifParams(true)
                  .build();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are built.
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
            convertView = inflater.inflate(R.layout.create_people_list, parent, false);
            holder = new ViewHolder();
            holder.txtTitle = (TextView) convertView.findViewById(R.id.item);
            holder.imageView = (ImageView) convertView.findViewById(com.facebook.R.id.icon);
            holder.extratxt = (TextView) convertView.findViewById(R.id.textView1);
            convertView.setTag(holder);
        }

        // Declared final so the click listener below can capture this row's contact.
        final ContactFans nearbyInfo = nearbyInfoList.get(position);
        
        
        // Only a null photo shows the placeholder; an empty photo name still builds a URL from the
        // bare upload prefix. Loading null on the else branch also clears a photo left behind by a
        // recycled row.
        if (null != nearbyInfo.getPhoto()) {
            imageLoader.displayImage("http://www.chumie.club/img/uploads/" + nearbyInfo.getPhoto(), holder.imageView, options);  
          } else {
            imageLoader.displayImage(null, holder.imageView, options);
          }
 
        // getName and getDesc must not be null, since isEmpty is called on both. An empty name
        // shows the shared-post text, and an empty description shows the no-contact text below.
        holder.txtTitle.setText(nearbyInfo.getName().isEmpty()?"I applied from shared post":nearbyInfo.getName());
 
        holder.extratxt.setText(nearbyInfo.getDesc().isEmpty()?"No contact is given.":nearbyInfo.getDesc());
        
        
          // The listener is replaced on each bind and captures this row's contact, so a recycled
          // row always opens the person it now shows. The contact id is passed under "uid".
          holder.imageView.setOnClickListener(new View.OnClickListener() {
              
              @Override
            public void onClick(View v) {
                Intent intent=new Intent(context, PeopleDetailAct.class);
                intent.putExtra("uid", nearbyInfo.getId());
                context.startActivity(intent);
            }
        });
        

        return convertView;
    }

    public static class ViewHolder {
        TextView txtTitle;
        TextView extratxt;
        TextView timetxt;
        ImageView imageView;
    }
}
