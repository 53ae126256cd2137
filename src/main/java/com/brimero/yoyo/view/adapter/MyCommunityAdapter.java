package com.brimero.yoyo.view.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brimero.yoyo.R;
import com.brimero.yoyo.model.entity.MyCommunityEntity;
import com.brimero.yoyo.view.customview.ViewHolder;

import java.util.List;

/**
 * 我的社区列表适配器
 */
public class MyCommunityAdapter extends BaseAdapter {

	private List<MyCommunityEntity> dataList;
	private LayoutInflater mInflater;

	public MyCommunityAdapter(Context context, List<MyCommunityEntity> list) {
		mInflater = LayoutInflater.from(context);
		this.dataList = list;
	}

	@Override
	public int getCount() {
		return dataList != null ? dataList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return dataList != null ? dataList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_my_community, null);
		}
		TextView tv_community_name = ViewHolder.get(convertView, R.id.tv_community_name);
		tv_community_name.setText(dataList.get(position).full_name);
		return convertView;
	}

}
