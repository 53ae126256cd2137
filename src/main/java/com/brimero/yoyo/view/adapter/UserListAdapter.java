/*
 * Binds each list row to the AddAssetInfoEntity at that position, reusing the row view the list
 * hands back and looking up its avatar and name views through ViewHolder.
 */
package com.brimero.yoyo.view.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brimero.yoyo.R;
import com.brimero.yoyo.controller.custom.AccountController;
import com.brimero.yoyo.controller.volley.toolbox.NetworkImageView;
import com.brimero.yoyo.model.entity.AddAssetInfoEntity;
import com.brimero.yoyo.view.customview.ViewHolder;

import java.util.List;

/**
 * 住户列表适配器: the users of one room, by avatar and name.
 */
public class UserListAdapter extends DataListAdapter<AddAssetInfoEntity> {

	public UserListAdapter(Context context, List<AddAssetInfoEntity> list) {
		super(context, list);
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A null convertView means there is no row to recycle; inflating with a null parent drops
		// the layout params on the XML root, which is what the InflateParams suppression covers.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_user_list, null);
		}
		AddAssetInfoEntity entity = dataList.get(position);
		// ViewHolder.get finds each child once per row view and keeps it in the row's tag, so a
		// recycled row skips findViewById.
		NetworkImageView iv_avatar = ViewHolder.get(convertView, R.id.iv_user_avatar);
		TextView tv_name = ViewHolder.get(convertView, R.id.tv_user_name);
		AccountController.setAvatar(iv_avatar, entity.avatar);
		tv_name.setText(entity.name);
		return convertView;
	}

}
