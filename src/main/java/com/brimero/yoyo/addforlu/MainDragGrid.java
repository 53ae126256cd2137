package com.brimero.yoyo.addforlu;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The doors tab's tiles (停车场, 大门, 单元门, 电梯), reordered by dragging in edit mode.
 */
public class MainDragGrid extends DragGrid {

	public MainDragGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
