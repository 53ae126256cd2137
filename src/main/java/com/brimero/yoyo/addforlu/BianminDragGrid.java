package com.brimero.yoyo.addforlu;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The convenience tab's tiles, reordered by dragging in edit mode.
 */
public class BianminDragGrid extends DragGrid {

	public BianminDragGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
