/*
 * Shows promotion items as rows with date, title, commission and cover image. Each row has a share
 * action built from the item's fields. A tap on the event area fetches the full activity record by
 * the item's acid, then opens the detail screen with the item's fields and that record.
 */
package com.brilevia.caoqing.adpaters;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.helpers.API;
import com.brilevia.caoqing.helpers.ChumiUtils;
import com.brilevia.caoqing.helpers.ImageUtils;
import com.brilevia.caoqing.models.Activity;
import com.brilevia.caoqing.models.PromoListItem;
import com.brilevia.caoqing.ui.nearby.ActivityDetailNewAct;

import java.util.List;

import retrofit.Callback;
import retrofit.Response;

public class PromotionAdapter extends BaseAdapter {
	private Context mContext;
	private List<PromoListItem> mPromoListItems;
	private LayoutInflater mInflater;

	public PromotionAdapter(Context context, List<PromoListItem> list) {
		mContext = context;
		mPromoListItems = list;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		// No null check here, so the list passed to the constructor must be non-null.
		return mPromoListItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mPromoListItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int i, View view, ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is ignored, so no state carries
		// over between items.
		View rowView = mInflater.inflate(R.layout.promotion_item, parent, false);
		((TextView) rowView.findViewById(R.id.tv_date)).setText(mPromoListItems
				.get(i).getDate());
		((TextView) rowView.findViewById(R.id.tv_title)).setText(mPromoListItems.get(i).getTitle());
		((TextView) rowView.findViewById(R.id.tv_commission))
				.setText(mPromoListItems.get(i).getCommission());
		ImageView imageView = (ImageView) rowView.findViewById(R.id.iv_cover);
		ImageUtils.displaySimpleImage(mPromoListItems.get(i).getPic(),
				imageView);
		rowView.findViewById(R.id.tv_promote).setOnClickListener(v -> {
			// Title, content, acid and partner of the item at this position go to the share
			// helper.
			ChumiUtils.sharePromoURL(mContext, mPromoListItems.get(i).getTitle(),
					mPromoListItems.get(i).getContent(), mPromoListItems
							.get(i).getAcid(), mPromoListItems.get(i)
							.getPartner());
		});
		rowView.findViewById(R.id.ll_event).setOnClickListener(v -> {
			// The detail screen is opened only after this request returns, so a tap with no
			// network response does nothing visible.
			API.get(mContext)
					.getRetrofitService()
					.getActivityInfo(mPromoListItems.get(i).getAcid())
					.enqueue(new Callback<Activity>() {
						@Override
						public void onFailure(Throwable e) {

								// A failed request is only logged; the user sees no message.
								Log.d("_DEBUG_", e.getLocalizedMessage());
						}
						
						@Override
						public void onResponse(Response<Activity> response) {
							
							// A non-success response is ignored without feedback; only a
							// successful one starts the detail activity.
							if (response.isSuccess()) {

								Intent intent = new Intent(mContext,
										ActivityDetailNewAct.class);
								intent.putExtra("title", mPromoListItems.get(i)
										.getTitle());
								intent.putExtra("content", mPromoListItems.get(
										i).getContent());
								intent.putExtra("id", mPromoListItems.get(i)
										.getAcid());
								// The fetched activity record travels as the "bean" extra, next to
								// the title, content and id taken from the list item.
								intent.putExtra("bean", response.body());
								mContext.startActivity(intent);
							}
						}

					});

		});
		return rowView;
	}
}
