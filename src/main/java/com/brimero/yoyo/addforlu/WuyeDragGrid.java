package com.brimero.yoyo.addforlu;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The property tab's tiles, reordered by dragging in edit mode.
 */
public class WuyeDragGrid extends DragGrid {

	public WuyeDragGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
