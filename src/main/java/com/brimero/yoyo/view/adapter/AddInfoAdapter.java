package com.brimero.yoyo.view.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brimero.yoyo.R;
import com.brimero.yoyo.model.entity.AddAssetInfoEntity;
import com.brimero.yoyo.view.customview.ViewHolder;

import java.util.List;

/**
 * 添加资产时的楼号、单元、房间号列表适配器
 */
public class AddInfoAdapter extends BaseAdapter {

	private List<AddAssetInfoEntity> dataList;
	private LayoutInflater mInflater;

	public AddInfoAdapter(Context context, List<AddAssetInfoEntity> list) {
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
			convertView = mInflater.inflate(R.layout.item_add_info, null);
		}
		TextView tv_add_info_name = ViewHolder.get(convertView, R.id.tv_add_info_name);
		tv_add_info_name.setText(dataList.get(position).name);
		return convertView;
	}

}
