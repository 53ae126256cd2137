/*
 * Each row keeps its three views in a ViewHolder stored on the row's tag. Because rows are reused
 * for other photos, every bind resets the image, check state, mark and click listener. Images load
 * from item.imagePath through the application's small local image loader, with loading and error
 * placeholders.
 */
package com.brimero.yoyo.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ToggleButton;

import com.brimero.yoyo.MainApplication;
import com.brimero.yoyo.R;
import com.brimero.yoyo.controller.utils.album.ImageItem;
import com.brimero.yoyo.controller.volley.toolbox.NetworkImageView;

import java.util.ArrayList;

/**
 * 相册照片网格适配器: a thumbnail of each photo of an album, with a toggle over it. A photo in
 * checkedList starts checked and shows its mark (chooseBt). A tap on the toggle reports the new
 * state to the OnItemClickListener, which shows or hides the mark and may undo the check.
 */
public class AlbumGridViewAdapter extends DataListAdapter<ImageItem> {

	/**
	 * Items already chosen; it can be null, in which case no photo starts checked.
	 */
	private ArrayList<ImageItem> checkedList;
	private OnItemClickListener mOnItemClickListener;

	public AlbumGridViewAdapter(Context context, ArrayList<ImageItem> dataList, ArrayList<ImageItem> checkedList) {
		super(context, dataList);
		this.checkedList = checkedList;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_album_grid, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.imageView = (NetworkImageView) convertView.findViewById(R.id.iv_album_image);
			viewHolder.toggleButton = (ToggleButton) convertView.findViewById(R.id.tb_album_toggle);
			viewHolder.chooseBt = (Button) convertView.findViewById(R.id.bt_album_choosed);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		ImageItem item = dataList.get(position);
		viewHolder.imageView.setDefaultImageResId(R.drawable.img_loading);
		viewHolder.imageView.setErrorImageResId(R.drawable.img_load_error);
		viewHolder.imageView.setImageUrl(item.imagePath, MainApplication.getSmallLocalImageLoader(), null);

		// A photo counts as checked when checkedList contains it, as decided by ImageItem's
		// equals.
		boolean checked = checkedList != null && checkedList.contains(item);
		viewHolder.toggleButton.setChecked(checked);
		viewHolder.chooseBt.setVisibility(checked ? View.VISIBLE : View.GONE);
		// The listener is set again on each bind, so the position it reports is the row's current
		// one and not the one the row was first built for.
		viewHolder.toggleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnItemClickListener != null) {
					// A ToggleButton flips its state before its click listener runs, so isChecked
					// here is the new state.
					mOnItemClickListener.onItemClick(viewHolder.toggleButton, position,
							viewHolder.toggleButton.isChecked(), viewHolder.chooseBt);
				}
			}
		});
		return convertView;
	}

	private static class ViewHolder {
		NetworkImageView imageView;
		ToggleButton toggleButton;
		Button chooseBt;
	}

	/**
	 * Tells the screen about a toggle tap, giving the position in dataList, the new state and the
	 * mark to show or hide.
	 */
	public interface OnItemClickListener {
		void onItemClick(ToggleButton toggleButton, int position, boolean isChecked, Button chooseBt);
	}
}
