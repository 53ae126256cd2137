package com.brimero.yoyo.addforlu;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The doors tab's favourite doors and floors, reordered by dragging in edit mode. MainFragment sizes
 * it to one row.
 */
public class Main2DragGrid extends DragGrid {

	public Main2DragGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
