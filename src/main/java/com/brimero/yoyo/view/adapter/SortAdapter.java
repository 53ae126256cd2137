package com.brimero.yoyo.view.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.brimero.yoyo.R;
import com.brimero.yoyo.model.entity.SortEntity;
import com.brimero.yoyo.view.customview.ViewHolder;

import java.util.List;

/**
 * 按首字母排序的地区列表适配器
 * A section is the first character of an entry's letter (A–Z or #); the first row of each section
 * shows that letter above its name.
 */
public class SortAdapter extends DataListAdapter<SortEntity> implements SectionIndexer {

	public SortAdapter(Context context, List<SortEntity> list) {
		super(context, list);
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_sort, null);
		}
		SortEntity entity = dataList.get(position);
		TextView tv_letter = ViewHolder.get(convertView, R.id.tv_sort_letter);
		TextView tv_area = ViewHolder.get(convertView, R.id.tv_sort_area);
		if (position == getPositionForSection(getSectionForPosition(position))) {
			tv_letter.setVisibility(View.VISIBLE);
			tv_letter.setText(entity.m_sort_letters);
		} else {
			tv_letter.setVisibility(View.GONE);
		}
		tv_area.setText(entity.area);
		return convertView;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	/**
	 * The first position whose letter starts with the character section, or -1 when none does.
	 */
	@Override
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			if (getSectionForPosition(i) == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		String letters = dataList.get(position).m_sort_letters;
		return letters == null || letters.length() == 0 ? 0 : letters.toUpperCase().charAt(0);
	}
}
