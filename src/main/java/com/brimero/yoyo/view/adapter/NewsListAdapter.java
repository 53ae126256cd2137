/*
 * Binds each notice's title, formatted create_time and optional picture, loaded through the
 * application's image loader. Callers swap the list with setDataList or empty it with clear.
 */
package com.brimero.yoyo.view.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brimero.yoyo.MainApplication;
import com.brimero.yoyo.R;
import com.brimero.yoyo.controller.utils.DateUtil;
import com.brimero.yoyo.controller.volley.toolbox.NetworkImageView;
import com.brimero.yoyo.model.entity.NewsEntity;
import com.brimero.yoyo.view.customview.ViewHolder;

import java.util.ArrayList;

/**
 * 公告列表适配器: title, time and picture of each notice. The item id is the index in the list,
 * which NewsListActivity uses to find the notice it opens.
 */
public class NewsListAdapter extends DataListAdapter<NewsEntity> {

	public NewsListAdapter(ArrayList<NewsEntity> list, Context context) {
		super(context, list);
	}

	/**
	 * Replaces the list without redrawing; notifyDataSetChanged must follow for the change to
	 * show.
	 */
	public void setDataList(ArrayList<NewsEntity> list) {
		this.dataList = list;
	}

	/**
	 * Empties the list and redraws.
	 */
	public void clear() {
		// Clears the list object itself, so whoever passed that list in sees it empty as well.
		if (dataList != null) {
			dataList.clear();
		}
		notifyDataSetChanged();
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_news_list, null);
		}
		NewsEntity entity = dataList.get(position);
		TextView tv_title = ViewHolder.get(convertView, R.id.tv_news_list_title);
		TextView tv_time = ViewHolder.get(convertView, R.id.tv_news_list_time);
		NetworkImageView iv_pic = ViewHolder.get(convertView, R.id.iv_news_list_pic);
		tv_title.setText(entity.title);
		// create_time is in seconds.
		tv_time.setText(DateUtil.formatTime(entity.create_time * 1000L));
		// Rows are reused, so the picture is hidden for a notice without one and made visible
		// again for a notice with one.
		if (TextUtils.isEmpty(entity.pic)) {
			iv_pic.setVisibility(View.GONE);
		} else {
			iv_pic.setVisibility(View.VISIBLE);
			iv_pic.setDefaultImageResId(R.drawable.img_loading);
			iv_pic.setErrorImageResId(R.drawable.img_load_error);
			iv_pic.setImageUrl(entity.pic, MainApplication.getImageLoader(), null);
		}
		return convertView;
	}

}
