package com.brimero.yoyo.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A BaseAdapter over the list it is given (null counts as empty), with the inflater for its rows.
 * The item id is the position. Subclasses draw the rows in getView.
 */
public abstract class DataListAdapter<T> extends BaseAdapter {

	protected List<T> dataList;
	protected final LayoutInflater mInflater;

	protected DataListAdapter(Context context, List<T> list) {
		mInflater = LayoutInflater.from(context);
		this.dataList = list;
	}

	public void setData(List<T> list) {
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
}
