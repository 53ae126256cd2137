package com.brimero.yoyo.controller.utils.sort;

import com.brimero.yoyo.model.entity.SortEntity;

import java.util.Comparator;

public class SortComparator implements Comparator<SortEntity> {
	@Override
	public int compare(final SortEntity o1,final SortEntity o2) {
		// Equal letters compare equal; "@" sorts before other letters and "#" sorts after them;
		// other letters compare as strings.
		if (o1.m_sort_letters.equals(o2.m_sort_letters)) {
			return 0;
		} else if (o1.m_sort_letters.equals("@")||o2.m_sort_letters.equals("#")){
			return -1;
		} else if (o1.m_sort_letters.equals("#")||o2.m_sort_letters.equals("@")){
			return 1;
		}else{
			return o1.m_sort_letters.compareTo(o2.m_sort_letters);
		}
	}
}
