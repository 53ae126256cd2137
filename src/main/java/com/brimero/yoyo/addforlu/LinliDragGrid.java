package com.brimero.yoyo.addforlu;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The neighbourhood tab's tiles, reordered by dragging in edit mode.
 */
public class LinliDragGrid extends DragGrid {

	public LinliDragGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
