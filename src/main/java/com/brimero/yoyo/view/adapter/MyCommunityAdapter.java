/*
 * Shows each community by its full_name. A given convertView is reused, and its name view is found
 * through ViewHolder.get.
 */
package com.brimero.yoyo.view.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brimero.yoyo.R;
import com.brimero.yoyo.model.entity.MyCommunityEntity;
import com.brimero.yoyo.view.customview.ViewHolder;

import java.util.List;

/**
 * 我的社区列表适配器
 */
public class MyCommunityAdapter extends DataListAdapter<MyCommunityEntity> {

	public MyCommunityAdapter(Context context, List<MyCommunityEntity> list) {
		super(context, list);
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated without a parent, which is why the InflateParams lint warning is
			// suppressed.
			convertView = mInflater.inflate(R.layout.item_my_community, null);
		}
		TextView tv_community_name = ViewHolder.get(convertView, R.id.tv_community_name);
		tv_community_name.setText(dataList.get(position).full_name);
		return convertView;
	}

}
