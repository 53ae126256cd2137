/*
 * Binds a list of AssetsEntity to rows showing name, type name and buy date, and gives each row a
 * delete control that passes that row's entity to the callback supplied at construction. getCount
 * and getItem fall back to 0 and null while the list is null.
 */
package com.brimero.yoyo.view.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brimero.yoyo.R;
import com.brimero.yoyo.model.entity.AssetsEntity;
import com.brimero.yoyo.view.customview.ViewHolder;

import java.util.List;

/**
 * 资产列表适配器
 * 
 */
public class AssetsAdapter extends BaseAdapter {

	/**
	 * The caller's list is kept as given, not copied.
	 */
	private List<AssetsEntity> dataList;
	private ListItemClickHelper mCallback;
	private LayoutInflater mInflater;


	public AssetsAdapter(Context context, List<AssetsEntity> list, ListItemClickHelper callback) {
		mInflater = LayoutInflater.from(context);
		this.dataList = list;
		mCallback = callback;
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
		// A row is inflated only when no recycled view is offered.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_assets, null);
		}
		final AssetsEntity entity = dataList.get(position);

		TextView asssets_name = ViewHolder.get(convertView, R.id.asssets_name);
		TextView asssets_type_name = ViewHolder.get(convertView, R.id.asssets_type_name);
		TextView asssets_buy_date = ViewHolder.get(convertView, R.id.asssets_buy_date);

		asssets_name.setText(entity.name);
		asssets_type_name.setText(entity.type_name);
		asssets_buy_date.setText(entity.buy_date);

		TextView txt_delete = ViewHolder.get(convertView, R.id.txt_delete);
		// A new listener on every bind ties the click to this position's entity, not to what a
		// recycled row showed before.
		txt_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCallback.OnClick(entity);
			}
		});
		return convertView;

	}
	/**
	 * Implemented by the owner to act on the entity whose delete control was clicked.
	 */
	public interface ListItemClickHelper {
		void OnClick(AssetsEntity entity);
	}

}
