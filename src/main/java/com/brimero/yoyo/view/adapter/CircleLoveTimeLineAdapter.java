/*
 * Binds each like's avatar through AccountController, its name, and its time text from
 * formatDateline. Rows are reused when convertView is given, and their views are found through
 * ViewHolder.get.
 */
package com.brimero.yoyo.view.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brimero.yoyo.R;
import com.brimero.yoyo.controller.custom.AccountController;
import com.brimero.yoyo.controller.utils.DateUtil;
import com.brimero.yoyo.controller.volley.toolbox.NetworkImageView;
import com.brimero.yoyo.model.entity.CircleLoveEntity;
import com.brimero.yoyo.view.customview.ViewHolder;

import java.util.ArrayList;

/**
 * 点赞列表适配器: avatar, name and time of each like.
 */
public class CircleLoveTimeLineAdapter extends DataListAdapter<CircleLoveEntity> {

	public CircleLoveTimeLineAdapter(Context context, ArrayList<CircleLoveEntity> list) {
		super(context, list);
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_circle_love_time_line, null);
		}
		CircleLoveEntity entity = dataList.get(position);
		NetworkImageView iv_avatar = ViewHolder.get(convertView, R.id.iv_love_avatar);
		TextView tv_name = ViewHolder.get(convertView, R.id.tv_love_name);
		TextView tv_time = ViewHolder.get(convertView, R.id.tv_love_time);
		AccountController.setAvatar(iv_avatar, entity.avatar);
		tv_name.setText(entity.name);
		tv_time.setText(formatDateline(entity.dateline));
		return convertView;
	}

	/**
	 * dateline comes as text: Unix seconds are shown as a time, anything else as it is.
	 */
	private String formatDateline(String dateline) {
		// At most 12 digits keeps the times-1000 product well within long; for example "60"
		// becomes 60000 ms, while "-5", "" or words fail the match and are shown as given, and
		// null stays null.
		if (dateline != null && dateline.matches("\\d{1,12}")) {
			return DateUtil.formatTime(Long.parseLong(dateline) * 1000L);
		}
		return dateline;
	}

}
