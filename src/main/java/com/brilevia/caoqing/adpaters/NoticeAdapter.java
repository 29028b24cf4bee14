/*
 * Binds notices to list rows, showing the sender's name, the content, the day part of the date and
 * a rounded picture. For a pending friend request it also shows an approve button. Tapping the
 * button chains two network calls: it approves by the sender's id, then clears the notice by its
 * own id. Each step reports through the host's loading dialog and toasts. The context is cast to
 * BaseActivity for that feedback and to NoticeAct for the final reload, so the adapter only works
 * hosted in such an activity.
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

import com.brilevia.caoqing.helpers.API;
import com.brilevia.caoqing.models.Message;
import com.brilevia.caoqing.models.NoticeNew;
import com.brilevia.caoqing.ui.base.BaseActivity;
import com.brilevia.caoqing.ui.notice.NoticeAct;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

import retrofit.Callback;
import retrofit.Response;

public class NoticeAdapter extends BaseAdapter {
    ImageLoader imageLoader;
	/**
	 * Built once in the constructor and passed to every image load, so all rows share one
	 * placeholder, caching and rounding setup.
	 */
	DisplayImageOptions options;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Held by reference, not copied. getCount treats null as empty, but getItem and getView index
	 * it directly, so they need a non-null list.
	 */
	private List<NoticeNew> nearbyInfoList;
	
	public NoticeAdapter(Context context,List<NoticeNew> items) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.nearbyInfoList = items;
		imageLoader = ImageLoader.getInstance();
		initDispayImage();
	}
	
	    /**
	     * The gray placeholder covers loading, empty URI and failure alike. Images are cached in
	     * memory and on disk, EXIF orientation is applied, and corners are rounded with radius
	     * 200.
	     */
	    void initDispayImage(){
	        options=new DisplayImageOptions.Builder()
	          .showImageOnLoading(R.drawable.default_gray)  
	                      .showImageForEmptyUri(R.drawable.default_gray)  
	              .showImageOnFail(R.drawable.default_gray)  
	              .cacheInMemory(true)
	              .cacheOnDisk(true)
	              .displayer(new RoundedBitmapDisplayer(200))
	              .considerExifParams(true)
	                  .build(); 
	    }

		@Override
		public int getCount() {
			return nearbyInfoList == null?0:nearbyInfoList.size();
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
			ViewHolder holder = null;
			// The instanceof test also rejects a recycled view with no tag, so only views inflated
			// here are reused.
			if (convertView != null&&convertView.getTag() instanceof ViewHolder) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = inflater.inflate(R.layout.notice_list, parent,false);
				holder = new ViewHolder();
				holder.name = (TextView)convertView.findViewById(R.id.tv_name);
				holder.txtTitle = (TextView) convertView.findViewById(R.id.item);
				holder.imageView = (ImageView) convertView.findViewById(com.facebook.R.id.icon);
	            holder.extratxt=(TextView)convertView.findViewById(R.id.textView1);
	            holder.tvBtn=(TextView)convertView.findViewById(R.id.tv_btn);
				convertView.setTag(holder);
			}
			final NoticeNew nearbyInfo = nearbyInfoList.get(position);
            // Both branches call displayImage so a recycled row never keeps the previous notice's
            // picture. A null URI makes the loader show the empty-URI placeholder.
            if(nearbyInfo.getImage()!=null){
            	ImageLoader.getInstance().displayImage("http://images.example/"+nearbyInfo.getImage(), holder.imageView, options);
            }else{
            	ImageLoader.getInstance().displayImage(null, holder.imageView, options);
            }
            holder.name.setText(nearbyInfo.getFromId().getUsername());
			holder.txtTitle.setText(nearbyInfo.getContent());
			
			// Keeps the text before the first "T". For example "Y-M-DThh:mm" shows as "Y-M-D". A
			// date without "T" is shown whole.
			holder.extratxt.setText(nearbyInfo.getDate().split("T")[0]);
			// Pending friend requests get an approve button
			if("addFriends".equals(nearbyInfo.getType())&&!"".equals(nearbyInfo.getFromId().get_id())&&"false".equals(nearbyInfo.getForAddFrd())){
				// The listener is set again on every bind, so a recycled button always acts on the
				// notice at this position.
				holder.tvBtn.setVisibility(View.VISIBLE);
				holder.tvBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						((BaseActivity)context).showLoadingDialog();
						// The sender's id is sent to approve the request; the notice's own id is
						// only used in the follow-up call.
						API.get(context).getRetrofitService().approveAddFriends(nearbyInfo.getFromId().get_id()).enqueue(new Callback<List<Message>>() {

							@Override
							public void onResponse(Response<List<Message>> response) {
								((BaseActivity)context).hideLoadingDialog();
								// An error status shows the failure text and an empty body shows
								// nothing. Otherwise only the first message's status is checked.
								if(!response.isSuccess()){
									((BaseActivity)context).showToast(context.getString(R.string.load_failed));
								}else if(response.body().size()>0){
									if("error".equals(response.body().get(0).getStatus())){
										((BaseActivity)context).showToast(response.body().get(0).getMessage());
									}else{
										// This call runs only after the approval reported no
										// error. It removes the friend-request notice itself, so
										// after the reload the button no longer appears.
										API.get(context).getRetrofitService().clearAddedFrdMsg(nearbyInfo.get_id()).enqueue(new Callback<List<Message>>() {

											@Override
											public void onResponse(Response<List<Message>> response) {
												((BaseActivity)context).hideLoadingDialog();
												if(!response.isSuccess()){
													((BaseActivity)context).showToast(context.getString(R.string.load_failed));
												}else if(response.body().size()>0){
													// Mirrors the approval handling; only a non-error
													// first message leads to the success toast and a
													// fresh getData on the hosting NoticeAct.
													if("error".equals(response.body().get(0).getStatus())){
														((BaseActivity)context).showToast(response.body().get(0).getMessage());
													}else{
														((BaseActivity)context).showToast(context.getString(R.string.load_success));
														((NoticeAct)context).getData();
													}
												}
											}

											@Override
											public void onFailure(Throwable e) {
												((BaseActivity)context).showToast(context.getString(R.string.load_failed)+e.getLocalizedMessage());
											}
										});
										
									}
								}
							}

							@Override
							public void onFailure(Throwable e) {
								((BaseActivity)context).hideLoadingDialog();
								((BaseActivity)context).showToast(context.getString(R.string.load_failed)+e.getLocalizedMessage());
							}
						});
						
					} 
				});
			}else{
				// Hiding the button for every other notice undoes a VISIBLE state left on a
				// recycled row.
				holder.tvBtn.setVisibility(View.GONE);
			}
			

			return convertView;
		}
		
		
		public static class ViewHolder {
			TextView name, txtTitle,extratxt, tvBtn;
			ImageView imageView;
		}
	}
