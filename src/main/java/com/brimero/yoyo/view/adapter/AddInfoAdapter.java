/*
 * Shows each building, unit or room entry by its name. A given convertView is reused, and its name
 * view is found through ViewHolder.get.
 */
package com.brimero.yoyo.view.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brimero.yoyo.R;
import com.brimero.yoyo.model.entity.AddAssetInfoEntity;
import com.brimero.yoyo.view.customview.ViewHolder;

import java.util.List;

/**
 * 添加资产时的楼号、单元、房间号列表适配器
 */
public class AddInfoAdapter extends DataListAdapter<AddAssetInfoEntity> {

	public AddInfoAdapter(Context context, List<AddAssetInfoEntity> list) {
		super(context, list);
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated without a parent, which is why the InflateParams lint warning is
			// suppressed.
			convertView = mInflater.inflate(R.layout.item_add_info, null);
		}
		TextView tv_add_info_name = ViewHolder.get(convertView, R.id.tv_add_info_name);
		tv_add_info_name.setText(dataList.get(position).name);
		return convertView;
	}

}
