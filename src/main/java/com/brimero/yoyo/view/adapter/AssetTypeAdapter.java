/*
 * Shows each asset type by its type_name. A given convertView is reused, and its name view is
 * found through ViewHolder.get.
 */
package com.brimero.yoyo.view.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brimero.yoyo.R;
import com.brimero.yoyo.model.entity.AssetTypeEntity;
import com.brimero.yoyo.view.customview.ViewHolder;

import java.util.List;

/**
 * 资产类型列表适配器
 */
public class AssetTypeAdapter extends DataListAdapter<AssetTypeEntity> {

	public AssetTypeAdapter(Context context, List<AssetTypeEntity> list) {
		super(context, list);
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated without a parent, which is why the InflateParams lint warning is
			// suppressed.
			convertView = mInflater.inflate(R.layout.item_asset_type, null);
		}
		TextView tv_asset_type_name = ViewHolder.get(convertView, R.id.tv_asset_type_name);
		tv_asset_type_name.setText(dataList.get(position).type_name);
		return convertView;
	}

}
