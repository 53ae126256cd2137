/*
 * Binds each asset's type_name and name into a row. A given convertView is reused, and both text
 * views are found through ViewHolder.get.
 */
package com.brimero.yoyo.view.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brimero.yoyo.R;
import com.brimero.yoyo.model.entity.AssetsEntity;
import com.brimero.yoyo.view.customview.ViewHolder;

import java.util.List;

/**
 * 选择资产列表适配器: each of my assets by its type and name.
 */
public class MyAssetsAdapter extends DataListAdapter<AssetsEntity> {

	public MyAssetsAdapter(Context context, List<AssetsEntity> list) {
		super(context, list);
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated without a parent, which is why the InflateParams lint warning is
			// suppressed.
			convertView = mInflater.inflate(R.layout.item_my_assets, null);
		}
		AssetsEntity entity = dataList.get(position);
		TextView tv_type_name = ViewHolder.get(convertView, R.id.tv_my_assets_type_name);
		TextView tv_name = ViewHolder.get(convertView, R.id.tv_my_assets_name);
		tv_type_name.setText(entity.type_name);
		tv_name.setText(entity.name);
		return convertView;
	}

}
