/*
 * Binds a list of FriendInfo entries to friend_item rows, each showing the contact's name, a
 * rounded avatar and, above the first entry of each letter group, that group's letter header.
 * getView asks getSectionForPosition for the row's first letter and getPositionForSection for the
 * first row holding that letter, and shows the header only when the two positions match, so each
 * letter group appears as one block only if the list is already sorted by letters. updateListView
 * swaps the backing list and redraws. Avatars load asynchronously through the shared ImageLoader,
 * using options built once in the constructor.
 */
package com.brilevia.caoqing.adpaters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import co.chumi.cq.www.R;

import com.brilevia.caoqing.pinyin.FriendInfo;
import com.brilevia.caoqing.rcloud.RongGenerate;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class FriendListAdapter extends BaseAdapter implements SectionIndexer{
	/**
	 * Backing data, replaced whole by updateListView; getCount dereferences it, so it must not be
	 * null.
	 */
	private List<FriendInfo> list = null;
	private Context context;
	DisplayImageOptions options;
	public FriendListAdapter(Context mContext, List<FriendInfo> data) {
		this.context = mContext;
		this.list = data;
		initDispayImage();
	}

	/**
	 * Loading, empty-URI and failed states all show head_none, and images are cached in memory and
	 * on disk and drawn with corners rounded at a radius of 20 pixels.
	 */
	void initDispayImage()
	{
		options = new DisplayImageOptions.Builder()
	    .showImageOnLoading(R.drawable.head_none) // resource or drawable
	    .showImageForEmptyUri(R.drawable.head_none) // resource or drawable
	    .showImageOnFail(R.drawable.head_none) // resource or drawable
	    .cacheInMemory(true)
	    .cacheOnDisk(true)
	    .considerExifParams(true)
	    .displayer(new RoundedBitmapDisplayer(20))
	    .build();
	}
	/**
	 * 当ListView数据发生变化时,调用此方法来更新ListView
	 * @param list
	 */
	public void updateListView(List<FriendInfo> list){
		// The reference is kept rather than copied, so later edits to the caller's list also show
		// up on the next redraw.
		this.list = list;
		notifyDataSetChanged();
	}

	public int getCount() {
		return this.list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder viewHolder = null;
		final FriendInfo mContent = list.get(position);
		// Recycled rows reuse the ViewHolder stored in their tag, so findViewById runs only when a
		// row is first inflated.
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.friend_item, null);
			viewHolder.tvTitle = (TextView) view.findViewById(R.id.friendname);
			viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
			viewHolder.mImageView = (ImageView) view.findViewById(R.id.frienduri);
			viewHolder.tvUserId = (TextView) view.findViewById(R.id.friend_id);
			
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		//根据position获取分类的首字母的Char ascii值
		int section = getSectionForPosition(position);
		
		//如果当前位置等于该分类首字母的Char的位置 ，则认为此位置为该分类的第一个位置
		if(position == getPositionForSection(section)){
			viewHolder.tvLetter.setVisibility(View.VISIBLE);
			viewHolder.tvLetter.setText(mContent.getLetters());
		}else{
			viewHolder.tvLetter.setVisibility(View.GONE);
		}
		if(mContent.isExitsDisplayName()){  //如果有好友备注信息
		viewHolder.tvTitle.setText(list.get(position).getDisplayName());
		}
		else {
			viewHolder.tvTitle.setText(list.get(position).getName());
		}
		// A null or empty portrait URI falls back to a generated default avatar built from the
		// name and user id; otherwise the URI is a path appended to the CDN base.
		if(TextUtils.isEmpty(list.get(position).getPortraitUri())){
			String url=RongGenerate.generateDefaultAvatar(list.get(position).getName(), list.get(position).getUserId());
			ImageLoader.getInstance().displayImage(url, viewHolder.mImageView,options);
		}
		else
		{
			String url = "http://cdn.example/" + list.get(position).getPortraitUri();
			ImageLoader.getInstance().displayImage(url, viewHolder.mImageView,options);
		}
		
		// The flag is read from the private config preferences on every bind, and when it is set
		// the row also shows the raw user id.
		boolean isDebug=context.getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("isDebug", false);
		if(isDebug){
			viewHolder.tvUserId.setVisibility(View.VISIBLE);
			viewHolder.tvUserId.setText(list.get(position).getUserId());
		}
		
		return view;

	}

	final static class ViewHolder {
		ImageView mImageView;
		TextView tvLetter;
		TextView tvTitle;
		TextView tvUserId;
	}



	@Override
	public Object[] getSections() {
		return new Object[0];
	}

	@Override
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}

		return -1;
	}

	
	@Override
	public int getSectionForPosition(int position) {
		return list.get(position).getLetters().charAt(0);
	}

}
