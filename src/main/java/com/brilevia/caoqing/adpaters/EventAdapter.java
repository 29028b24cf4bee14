/*
 * Backs a RecyclerView of events, each card showing a cover, a title, a price, a deadline time and
 * a hash badge for events that allow serial posts. setData copies the given events into the
 * adapter's own list. onBindViewHolder fills an EventHolder from the event at that position: it
 * resolves the cover URL, parses the UTC deadline and picks the price text and colour. A tap opens
 * one of three screens, depending on whether the event has a link or a serial-post setting, and
 * passes the event under "bean".
 */
package com.brilevia.caoqing.adpaters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import co.chumi.cq.www.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.brilevia.caoqing.app.AppApplication;
import com.brilevia.caoqing.models.Activity;
import com.brilevia.caoqing.ui.DisplaySeries;
import com.brilevia.caoqing.ui.nearby.ActivityDetailAct;
import com.brilevia.caoqing.ui.nearby.ActivityDetailNewAct;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class EventAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    /**
     * An owned copy that is never null, so getItemCount needs no null check. Later changes to the
     * caller's list do not show until setData is called again.
     */
    private List<Activity> mData = new ArrayList<>();
    private LayoutInflater mInflater;
    /**
     * The quoted 'Z' is a literal, so the constructor sets UTC, the zone the server's times are in.
     * Input must match "YYYY-MM-DDThh:mm:ss.sssZ" exactly.
     */
    private SimpleDateFormat mDateFormatParse = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    /**
     * No zone is set here, so a parsed deadline is shown in the device's default time zone. The
     * pattern gives the hour without a leading zero, the minutes, the AM/PM marker, "on", then the
     * short month and the day.
     */
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("h:mm a 'on' MMM d", Locale.CANADA);

    public EventAdapter(Context context, List<Activity> data) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        // Must happen before any parse so that deadlines are read as UTC.
        mDateFormatParse.setTimeZone(TimeZone.getTimeZone("UTC"));
        setData(data);
    }

    /**
     * Clears and refills the list rather than keeping the caller's list. It does not notify the
     * RecyclerView, so callers must refresh after it. A null argument throws from addAll.
     */
    public void setData(List<Activity> data) {
        mData.clear();
        mData.addAll(data);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new EventHolder(mInflater.inflate(R.layout.item_activity, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        EventHolder eventHolder = (EventHolder) holder;
        final Activity activity = mData.get(position);

        String cover = activity.getCover();

        // A null or empty cover falls back to a default user image on the host. A relative name is
        // placed after the host prefix, and anything already starting with "http" is loaded as is.
        if (cover == null || "".equals(cover)) {
            cover = "http://dhjjgq45wu4ho.cloudfront.net/user.png";
        } else if(!cover.startsWith("http")) {
            cover = "http://dhjjgq45wu4ho.cloudfront.net/" + cover;
        }

        // Glide is bound to the application, so loads are not tied to the hosting screen's
        // lifecycle. The placeholder and the error image share the gray drawable.
        Glide.with(AppApplication.getInstance())
                .load(cover)
                .apply(new RequestOptions()
                        .error(R.drawable.default_gray)
                        .placeholder(R.drawable.default_gray)
                )
                .into(eventHolder.ivAct);

        // The badge shows only for "hostonly" or "all"; any other value, including null, hides it.
        // The else branch is needed to reset recycled cards.
        if ("hostonly".equals(activity.getSerialAllowPost()) || "all".equals(activity.getSerialAllowPost())) {
            eventHolder.ivHash.setVisibility(View.VISIBLE);
        } else {
            eventHolder.ivHash.setVisibility(View.GONE);
        }

        Date date = null;

        // A null or malformed deadline leaves date null, so the time field is set blank rather
        // than keeping a recycled card's text.
        try {
            if (activity.getDeadTime() != null) {
                date = mDateFormatParse.parse(activity.getDeadTime());
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        String price = mContext.getString(R.string.chumi_event_free);
        // A null currency falls back to CAD; for example, price "15" with no currency shows "CAD
        // 15" in pink.
        String currency = activity.getDefault_currency() == null ? "CAD" : activity.getDefault_currency();

        // Only null or the exact string "0" counts as free and is shown in blue with the localized
        // free text; "0.00" takes the paid branch.
        if (activity.getPrice() == null || "0".equals(activity.getPrice())) {
            eventHolder.tvPrice.setTextColor(Color.parseColor("#07bef1"));
        } else {
            price = currency + " " + activity.getPrice();
            eventHolder.tvPrice.setTextColor(Color.parseColor("#e259b5"));
        }

        eventHolder.tvPrice.setText(price);
        eventHolder.tvTitle.setText(activity.getTitle());
        eventHolder.tvTime.setText(date == null ? "" : mDateFormat.format(date));

        eventHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null link also passes this check, since only an exact empty string fails it;
                // that case opens ActivityDetailAct too.
                if(!"".equals(activity.getLink())){
                    Intent intent=new Intent(mContext, ActivityDetailAct.class);
                    intent.putExtra("bean", activity);
                    mContext.startActivity(intent);
                } else if (activity.getSerialAllowPost() != null && !activity.getSerialAllowPost().isEmpty()) {
                    // Reached when the link is empty and the serial setting is non-empty; the
                    // series screen gets only the event.
                    Intent intent=new Intent(mContext, DisplaySeries.class);
                    intent.putExtra("bean", activity);
                    mContext.startActivity(intent);
                } else {
                    // The fallback screen gets the title, content and id as separate extras, as
                    // well as the whole event.
                    Intent intent=new Intent(mContext, ActivityDetailNewAct.class);
                    intent.putExtra("title", activity.getTitle());
                    intent.putExtra("content", activity.getContent());
                    intent.putExtra("id", activity.get_id());
                    intent.putExtra("bean", activity);
                    mContext.startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Looks up its five views once when a card is inflated, so binds only set their contents.
     */
    static class EventHolder extends RecyclerView.ViewHolder {
        ImageView ivAct, ivHash;
        TextView tvTitle;
        TextView tvPrice;
        TextView tvTime;

        public EventHolder(View itemView) {
            super(itemView);
            ivAct = (ImageView) itemView.findViewById(R.id.iv_act);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            tvPrice = (TextView) itemView.findViewById(R.id.tv_price);
            tvTime = (TextView) itemView.findViewById(R.id.tv_time);
            ivHash = (ImageView) itemView.findViewById(R.id.iv_hash);
        }
    }
}
