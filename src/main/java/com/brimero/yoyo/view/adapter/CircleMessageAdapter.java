package com.brimero.yoyo.view.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brimero.yoyo.R;
import com.brimero.yoyo.controller.custom.AccountController;
import com.brimero.yoyo.controller.volley.toolbox.NetworkImageView;
import com.brimero.yoyo.model.entity.CircleMessageEntity;
import com.brimero.yoyo.view.customview.ViewHolder;

import java.util.ArrayList;

/**
 * 圈子消息列表适配器: avatar, subject and message of each notification. It shows the list it is
 * given, so the screen's clears and deletes on that list show after notifyDataSetChanged. The item
 * id is the index in that list.
 */
public class CircleMessageAdapter extends DataListAdapter<CircleMessageEntity> {

	public CircleMessageAdapter(ArrayList<CircleMessageEntity> list, Context context) {
		super(context, list);
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_circle_message, null);
		}
		CircleMessageEntity entity = dataList.get(position);
		NetworkImageView iv_avatar = ViewHolder.get(convertView, R.id.iv_circle_message_avatar);
		TextView tv_subject = ViewHolder.get(convertView, R.id.tv_circle_message_subject);
		TextView tv_message = ViewHolder.get(convertView, R.id.tv_circle_message_message);
		AccountController.setAvatar(iv_avatar, entity.avatar);
		tv_subject.setText(entity.subject);
		tv_message.setText(entity.message);
		return convertView;
	}

}
