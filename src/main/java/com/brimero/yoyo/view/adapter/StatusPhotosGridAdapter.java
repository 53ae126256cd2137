/*
 * Backs a photo grid with the static image list kept by SendImageUtil and adds one trailing add
 * cell while fewer than MAX_SIZE images are held. The constructor clears that shared list unless
 * restore is true, so a fresh adapter starts a new selection. getView shows each stored bitmap in
 * the mask view and shows the plain image view only on the add cell.
 */
package com.brimero.yoyo.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.brimero.yoyo.R;
import com.brimero.yoyo.controller.utils.album.SendImageUtil;

public class StatusPhotosGridAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	
	public StatusPhotosGridAdapter(Context ctx, boolean restore){
		inflater = LayoutInflater.from(ctx);	
		if (!restore) {
			SendImageUtil.clear();
		}
	}

	@Override
	public int getCount() {
		// With 3 stored images and capacity not yet reached, the grid has 4 cells, and the last
		// one is the add cell. Once MAX_SIZE images are stored, no add cell is appended.
		return SendImageUtil.getItemSize() != SendImageUtil.MAX_SIZE ? SendImageUtil.getItemSize() + 1 : SendImageUtil.MAX_SIZE;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.item_status_photo, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.image = (ImageView) convertView.findViewById(R.id.iv_photo);
			viewHolder.iv_avatar_mask = (ImageView) convertView.findViewById(R.id.iv_avatar_mask);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// The position equal to the image count is the add cell.
		if(position == SendImageUtil.getItemSize()) {
			viewHolder.iv_avatar_mask.setVisibility(View.GONE);
			viewHolder.image.setVisibility(View.VISIBLE);
			if(position == SendImageUtil.MAX_SIZE) {
				viewHolder.image.setVisibility(View.GONE);
				viewHolder.iv_avatar_mask.setVisibility(View.GONE);
			}
		} else {
			// Positions below the image count show that image's bitmap and hide the plain image
			// view.
			viewHolder.iv_avatar_mask.setImageBitmap(SendImageUtil.getItems().get(position).getBitmap());
			viewHolder.iv_avatar_mask.setVisibility(View.VISIBLE);
			viewHolder.image.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	public class ViewHolder{
		public ImageView image;
		public ImageView iv_avatar_mask;
	}
}
