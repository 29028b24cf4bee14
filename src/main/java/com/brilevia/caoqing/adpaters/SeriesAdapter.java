/*
 * Binds a list of Activity items to a list view with two row layouts: position 0 is a header
 * showing the first item's title, start and end times, cover, content and creator, and every later
 * position is a feed row. The header is filled only when its view is first inflated, and it stores
 * its creator's id in mCreatorId. Feed rows compare their own creator's id against mCreatorId to
 * show or hide tvDemo, so until the header is built they compare against an empty string. Feed
 * rows are rebound on every getView call through a ViewHolder. Their avatar, share, like and join
 * taps start other screens or helper calls, and liking edits the item's likesUid array in place
 * and refreshes the list before the server request goes out.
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

import com.brilevia.caoqing.data.MyPreference;
import com.brilevia.caoqing.helpers.API;
import com.brilevia.caoqing.helpers.ChumiUtils;
import com.brilevia.caoqing.helpers.ImageUtils;
import com.brilevia.caoqing.models.Activity;
import com.brilevia.caoqing.models.Message;
import com.brilevia.caoqing.ui.ShowSingleImageActivity;
import com.brilevia.caoqing.ui.base.BaseActivity;
import com.brilevia.caoqing.ui.login;
import com.brilevia.caoqing.ui.nearby.ActivityDetailNewAct;
import com.brilevia.caoqing.ui.nearby.BuyTicketAct;
import com.brilevia.caoqing.ui.nearby.PeopleDetailAct;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import retrofit.Callback;
import retrofit.Response;

public class SeriesAdapter extends BaseAdapter {
    // 条目类型
    private static final int TYPE_HEADER = 0;
    /**
     * Two view types are reported through getViewTypeCount, so the list keeps a separate recycle
     * pool for each and a header view is not passed back as convertView for a feed row.
     */
    private static final int TYPE_FEED = 1;
    private static final int TYPE_MAX_COUNT = 2;

    private LayoutInflater mInflater;
    /**
     * The caller's list is kept by reference, so addItem changes it directly; its element 0 is
     * always drawn as the header.
     */
    private List<Activity> mData;
    private Context mContext;
    /**
     * Creator id of the header item, written only when the header view is inflated and read by
     * every feed row bind.
     */
    private String mCreatorId;// 创建者id

    public SeriesAdapter(Context context, List<Activity> list) {
        this.mInflater = LayoutInflater.from(context);
        this.mContext = context;
        this.mData = list;
        mCreatorId = "";
    }

    /**
     * 添加一条数据并刷新
     *
     * @param activity
     */
    public void addItem(final Activity activity) {
        // If the list was empty, the appended item lands at position 0 and is drawn as the header;
        // otherwise it becomes the last feed row.
        mData.add(activity);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list reports zero rows; getItem and getView index mData directly and need a
        // non-null list.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Activity getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // For example, a list of 5 items gives one header at position 0 and four feed rows at
        // positions 1 to 4.
        return position == 0 ? TYPE_HEADER : TYPE_FEED;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_MAX_COUNT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View view = null;
        // Both layouts are filled from this item, so it is read before branching on the type.
        final Activity nearbyInfo = mData.get(position);
        int type = getItemViewType(position);
        // The default avatar drawable is shown while loading, for an empty URI and on failure, and
        // images are cached in memory and on disk; the options are rebuilt on each call.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_useravatar)
                .showImageForEmptyUri(R.drawable.default_useravatar)
                .showImageOnFail(R.drawable.default_useravatar).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true).displayer(new RoundedBitmapDisplayer(500)).build();// 设置图片为圆形
        // A view is inflated only when nothing is recycled. For the header the holder stays empty,
        // and all header content is set only here, so a recycled header view keeps what it showed
        // when it was built.
        if (convertView == null) {
            holder = new ViewHolder();
            switch (type) {
                case TYPE_FEED:
                    view = mInflater.inflate(R.layout.series_feed, null);
                    holder.ivVip = (ImageView)view.findViewById(R.id.iv_vip);
                    holder.tvCreatetime = (TextView)view.findViewById(R.id.time);
                    holder.ivLevel = (ImageView)view.findViewById(R.id.user_level);
                    holder.ivActivity = (ImageView)view.findViewById(R.id.activity_image);
                    holder.ivLike = (ImageView)view.findViewById(R.id.iv_like);
                    holder.ivShare = (ImageView)view.findViewById(R.id.iv_share);
                    holder.tvDesc = (TextView)view.findViewById(R.id.activity_description);
                    holder.tvViewnum = (TextView)view.findViewById(R.id.viewers_number);
                    holder.tvJoin = (TextView)view.findViewById(R.id.tv_join);
                    holder.tvTitle = (TextView)view.findViewById(R.id.tv_title);
                    holder.ivHead = (ImageView)view.findViewById(R.id.user_photo);
                    holder.tvUsername = (TextView)view.findViewById(R.id.username);
                    holder.tvDemo = (TextView)view.findViewById(R.id.tv_demo);
                    break;
                case TYPE_HEADER:
                    view = mInflater.inflate(R.layout.series_header, null);
                    // 时间打印格式
                    SimpleDateFormat sdf_iso = new SimpleDateFormat(
                            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                    // The trailing 'Z' is matched as a literal, so the server's UTC times are
                    // parsed in UTC and shown in the device's default time zone.
                    sdf_iso.setTimeZone(TimeZone.getTimeZone("UTC"));
                    // The start and end lines use a 12-hour clock with an AM/PM marker followed by
                    // the date, both in the device's time zone; for example, an instant of 14:30
                    // UTC on a device set to UTC shows as 02:30 PM.
                    SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
                    SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
                    ((TextView)view.findViewById(R.id.tv_title)).setText(nearbyInfo
                            .getTitle());
                    Date start_time = null;
                    Date end_time = null;
                    // 异常捕获
                    try {
                        // The deadline field is used as the start time. If it fails to parse, the
                        // end date is never tried, and both text views keep their layout text.
                        start_time = sdf_iso.parse(nearbyInfo.getDeadTime());

                        // The end date is optional; tv_end is made visible only below, once an end
                        // date has parsed.
                        if (nearbyInfo.getEndsDate() != null && !nearbyInfo.getEndsDate().isEmpty()) {
                            end_time = sdf_iso.parse(nearbyInfo.getEndsDate());
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    if (start_time != null) {
                        ((TextView)view.findViewById(R.id.tv_start)).setText(mContext
                                .getString(R.string.date) + ": " + sdf.format(start_time) + " on "
                                + sdf1.format(start_time));
                    }

                    if (end_time != null) {
                        ((TextView)view.findViewById(R.id.tv_end)).setText(mContext
                                .getString(R.string.end_time)
                                + ": "
                                + sdf.format(end_time)
                                + " on "
                                + sdf1.format(end_time));
                        view.findViewById(R.id.tv_end).setVisibility(View.VISIBLE);
                    }
                    ImageView iv_cover = (ImageView)view.findViewById(R.id.iv_cover);
                    // 运用工具类显示大图
                    ImageUtils.displaySimpleImage(nearbyInfo.getCover(), iv_cover);
                    // Tapping the cover opens the full-image screen with the cover path under the
                    // "img" extra.
                    iv_cover.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext, ShowSingleImageActivity.class);
                            intent.putExtra("img", nearbyInfo.getCover());
                            mContext.startActivity(intent);
                        }
                    });
                    // 导入内容
                    ((TextView)view.findViewById(R.id.tv_content)).setText(nearbyInfo
                            .getContent());
                    // 监听点击事件
                    view.findViewById(R.id.tv_details).setOnClickListener(
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // The details screen gets the title, content and id separately
                                    // and the whole item as "bean", which needs Activity to be
                                    // Serializable or Parcelable for this putExtra call.
                                    Intent intent = new Intent(mContext,
                                            ActivityDetailNewAct.class);
                                    intent.putExtra("title", nearbyInfo.getTitle());
                                    intent.putExtra("content", nearbyInfo.getContent());
                                    intent.putExtra("id", nearbyInfo.get_id());
                                    intent.putExtra("bean", nearbyInfo);
                                    mContext.startActivity(intent);
                                }
                            });
                    // 显示图片
                    if (!"".equals(nearbyInfo.get_creator().getUserPhoto())) {
                        ImageLoader.getInstance().displayImage(
                                "http://media.example/" + nearbyInfo.get_creator().getUserPhoto(),
                                ((ImageView)view.findViewById(R.id.iv_user_photo)), options);
                    } else {
                        ImageLoader.getInstance().displayImage("http://media.example/user.png",
                                ((ImageView)view.findViewById(R.id.iv_user_photo)), options);
                    }
                    ((TextView)view.findViewById(R.id.tv_username)).setText(nearbyInfo
                            .get_creator().getUsername()
                            + " "
                            + mContext.getString(R.string.created_this_event));
                    // Set only here, so feed rows compare against the creator of the header item
                    // as it was when its view was inflated.
                    mCreatorId = nearbyInfo.get_creator().get_id();
                    break;
                default:
                    view = convertView;
                    break;
            }
            // The holder is tagged for both types so the recycle branch below always finds a tag
            // to read.
            view.setTag(holder);
        } else {
            // A recycled view comes from the pool for this position's type, so its holder matches
            // this layout.
            holder = (ViewHolder)convertView.getTag();
            view = convertView;
        }

        // Every feed field and listener is set again on each call, because a recycled row still
        // holds the previous item's values.
        if (type == TYPE_FEED) {
            // An empty title hides tvTitle so the row collapses instead of leaving a blank line.
            if (!"".equals(nearbyInfo.getTitle())) {
                holder.tvTitle.setVisibility(View.VISIBLE);
                holder.tvTitle.setText(nearbyInfo.getTitle());
            } else
                holder.tvTitle.setVisibility(View.GONE);
            // tvDemo is shown only when this row's creator has the same id as the header's
            // creator.
            if (nearbyInfo.get_creator() != null && mCreatorId.equals(nearbyInfo.get_creator().get_id()))
                holder.tvDemo.setVisibility(View.VISIBLE);
            else
                holder.tvDemo.setVisibility(View.GONE);
            // The click listener checks the creator at tap time and does nothing when it is null;
            // otherwise it opens the person's page with the creator id as "uid".
            holder.ivHead.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (nearbyInfo.get_creator() == null)
                        return;
                    Intent intent = new Intent(mContext, PeopleDetailAct.class);
                    intent.putExtra("uid", nearbyInfo.get_creator().get_id());
                    mContext.startActivity(intent);
                }
            });
            // When the creator is null, the avatar, username and vip badge are left as they were
            // on this view.
            if (nearbyInfo.get_creator() != null) {
                // 显示图片的
                if (!"".equals(nearbyInfo.get_creator().getUserPhoto())) {
                    ImageLoader.getInstance().displayImage(
                            "http://media.example/" + nearbyInfo.get_creator().getUserPhoto(), holder.ivHead,
                            options);
                } else {
                    ImageLoader.getInstance().displayImage("http://media.example/user.png",
                            holder.ivHead, options);
                }
                holder.tvUsername.setText(nearbyInfo.get_creator().getUsername());
                // INVISIBLE keeps the badge's space in the layout, so the username doesn't shift
                // between certified and uncertified creators.
                if (nearbyInfo.get_creator().getCertificate())
                    holder.ivVip.setVisibility(View.VISIBLE);
                else
                    holder.ivVip.setVisibility(View.INVISIBLE);
            }

            // The post date is parsed as UTC like the header times and shown on a 24-hour clock as
            // month-day then hour:minute in the device zone; for example, 21:05 UTC on a device
            // set to UTC ends in 21:05.
            SimpleDateFormat sdf_iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            sdf_iso.setTimeZone(TimeZone.getTimeZone("UTC"));
            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");

            // A missing post date is skipped, and an unreadable one leaves post_time null after
            // the stack trace is printed.
            Date post_time = null;
            try {
                if (nearbyInfo.getPostDate() != null)
                    post_time = sdf_iso.parse(nearbyInfo.getPostDate());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // A flag of 0 shows the post time, or nothing when it is missing or unreadable. Any
            // other flag shows the sponsored-content label "赞助内容" in place of the time.
            if (nearbyInfo.getFlag() == 0)
                holder.tvCreatetime.setText(post_time == null ? "" : sdf.format(post_time));
            else
                holder.tvCreatetime.setText("赞助内容");
            // A null or empty cover hides the image entirely instead of showing a placeholder.
            if (nearbyInfo.getCover() != null && !nearbyInfo.getCover().isEmpty()) {
                holder.ivActivity.setVisibility(View.VISIBLE);
                // 限制图片最大高度为屏幕高度的 2/3
                holder.ivActivity.setMaxHeight(ChumiUtils.getScreenHeight(mContext) * 2 / 3);
                ImageUtils.displaySimpleImage(nearbyInfo.getCover(), holder.ivActivity);

            } else
                holder.ivActivity.setVisibility(View.GONE);
            holder.tvDesc.setText(nearbyInfo.getContent());
            // Concatenating with an empty string turns the viewer count into text before it is
            // set.
            holder.tvViewnum.setText(nearbyInfo.getViewers() + "");
            holder.ivShare.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The final argument tells the share helper whether the item has a non-empty
                    // link; null and empty both count as no link.
                    ChumiUtils.shareURL(mContext, nearbyInfo.getTitle(),
                            nearbyInfo.getContent(), nearbyInfo.get_id(), true,
                            nearbyInfo.getLink() != null && !nearbyInfo.getLink().isEmpty());
                }
            });
            // 设置为没有赞的样子；
            holder.ivLike.setImageResource(R.drawable.activity_list_unlike);
            // 检查是否已赞过
            if (MyPreference.getInstance(mContext).isLogin()) {
                // Because the icon was first reset to unliked, a recycled row doesn't keep the
                // previous item's state. It turns liked if the logged-in uid equals any entry, and
                // getLikesUid must not be null.
                for (int i = 0; i < nearbyInfo.getLikesUid().length; i++) {
                    if (MyPreference.getInstance(mContext).getUid()
                            .equals(nearbyInfo.getLikesUid()[i]))
                        holder.ivLike.setImageResource(R.drawable.activity_list_like);
                }
            }
            // 点“赞”或取消“赞”
            holder.ivLike.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A user who is not logged in is sent to the login screen, and nothing is
                    // changed or sent.
                    if (!MyPreference.getInstance(mContext).isLogin()) {
                        Intent intent = new Intent(mContext, login.class);
                        mContext.startActivity(intent);
                        return;
                    }
                    // The tap toggles locally: a matching uid is blanked to an empty string in
                    // place, and with no match the uid is appended to a copy one longer. For
                    // example, {"u1","me"} becomes {"u1",""} on one tap, and a second tap finds no
                    // match and gives {"u1","","me"}.
                    boolean existed = false;
                    for (int i = 0; i < nearbyInfo.getLikesUid().length; i++) {
                        if (MyPreference.getInstance(mContext).getUid()
                                .equals(nearbyInfo.getLikesUid()[i])) {
                            nearbyInfo.getLikesUid()[i] = "";
                            notifyDataSetChanged();
                            existed = true;// 已存在相同
                        }
                    }
                    if (!existed) {
                        String[] array = new String[nearbyInfo.getLikesUid().length + 1];
                        System.arraycopy(nearbyInfo.getLikesUid(), 0, array, 0,
                                nearbyInfo.getLikesUid().length);
                        array[nearbyInfo.getLikesUid().length] = MyPreference.getInstance(
                                mContext).getUid();
                        nearbyInfo.setLikesUid(array);
                        notifyDataSetChanged();
                    }
                    // request data 接口
                    API.get(mContext).getRetrofitService()
                            .like(MyPreference.getInstance(mContext).getName(), nearbyInfo.get_id())
                            .enqueue(new Callback<List<Message>>() {

                                @Override
                                public void onResponse(Response<List<Message>> response) {
                                    // An error status shows the failure toast. Otherwise only the
                                    // first message's status is checked, and a toast is shown only
                                    // when that status is "error".
                                    if (!response.isSuccess())
                                        ChumiUtils.showToast(mContext, "Join failed!" + response.message());
                                    else if (response.body().size() > 0
                                            && "error".equals(response.body().get(0).getStatus())) {
                                        ChumiUtils.showToast(mContext, response.body().get(0)
                                                .getMessage());
                                    }
                                }

                                @Override
                                public void onFailure(Throwable e) {
                                    // A network failure shows the same "Join failed!" prefix with
                                    // the exception's localized message.
                                    ChumiUtils.showToast(mContext,
                                            "Join failed!" + e.getLocalizedMessage());
                                }
                            });
                }
            });// 价格不为“0”时为购票
            // The price is compared as the text "0", so anything else, including null or "0.00",
            // shows the buy label and is treated as a paid ticket.
            if (!"0".equals(nearbyInfo.getPrice()))
                holder.tvJoin.setText(mContext.getString(R.string.nearby_item_bug));
            else
                // 参与活动
                holder.tvJoin.setText(mContext.getString(R.string.nearby_item_join));
            // 点击事件
            holder.tvJoin.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Joining or buying requires login; otherwise the login screen opens and the
                    // tap ends there.
                    if (!MyPreference.getInstance(mContext).isLogin()) {
                        Intent intent = new Intent(mContext, login.class);
                        mContext.startActivity(intent);
                        return;
                    }
                    // 价格为“0”表示的为参与事件
                    if (!"0".equals(nearbyInfo.getPrice())) {
                        Intent intent = new Intent(mContext, BuyTicketAct.class);
                        intent.putExtra("bean", nearbyInfo);
                        mContext.startActivity(intent);
                    } else {
                        // The loading dialog is shown only when the context is a BaseActivity, and
                        // this class never dismisses it.
                        if (mContext instanceof BaseActivity)
                            ((BaseActivity)mContext).showLoadingDialog();
                        // 参加组织聊天
                        ChumiUtils.joinGroupChat(mContext, nearbyInfo.get_id(),
                                nearbyInfo.getTitle(), nearbyInfo.getLink(), nearbyInfo.getCover());
                    }
                }
            });
        }
        // For the header this is the view built on first inflation or the recycled one, unchanged.
        return view;
    }

    // 辅助类
    public static class ViewHolder {
        /**
         * Filled only for feed rows; for the header row every field stays null.
         */
        ImageView ivHead;
        TextView tvUsername;
        TextView tvCreatetime;
        TextView tvTitle;
        TextView tvDemo;
        ImageView ivActivity;
        TextView tvDesc;
        ImageView ivVip;
        ImageView ivLevel;
        TextView tvViewnum;
        ImageView ivLike;
        ImageView ivShare;
        TextView tvJoin;
    }

}
