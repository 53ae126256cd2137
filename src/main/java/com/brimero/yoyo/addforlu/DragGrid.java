package com.brimero.yoyo.addforlu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * A grid whose tiles can be reordered. In the adapter's edit mode a long press lifts a tile: its
 * picture follows the finger and its cell is left empty. Releasing it over another cell calls the
 * adapter's exchange(from, to), which moves the tile and stores the order; released anywhere else,
 * the tile goes back. Inside a scroll view the grid takes the height of all its rows.
 */
public class DragGrid extends GridView {

	/**
	 * What the grid asks of its adapter.
	 */
	public interface DragAdapter {
		/** True while the grid is in edit mode, the only mode in which tiles can be dragged. */
		boolean isEditMode();

		void setHoldPosition(int holdPosition);

		/** False while a tile is lifted, true once it is dropped. */
		void setShowDropItem(boolean show);

		/** Moves the tile at dragPosition to dropPosition and stores the new order. */
		void exchange(int dragPosition, int dropPosition);
	}

	private int lastX;
	private int lastY;
	private int dragPosition = INVALID_POSITION;
	private View dragView;
	private Bitmap dragBitmap;
	private int offsetX;
	private int offsetY;
	private final Paint paint = new Paint();

	public DragGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAlpha(200);
		setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				return startDrag(view, position);
			}
		});
	}

	private DragAdapter getDragAdapter() {
		ListAdapter adapter = getAdapter();
		return adapter instanceof DragAdapter ? (DragAdapter) adapter : null;
	}

	private boolean startDrag(View view, int position) {
		DragAdapter adapter = getDragAdapter();
		if (adapter == null || !adapter.isEditMode() || view == null) {
			return false;
		}
		dragPosition = position;
		dragView = view;
		offsetX = lastX - view.getLeft();
		offsetY = lastY - view.getTop();
		if (view.getWidth() > 0 && view.getHeight() > 0) {
			dragBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
			view.draw(new Canvas(dragBitmap));
		}
		view.setVisibility(View.INVISIBLE);
		adapter.setHoldPosition(position);
		adapter.setShowDropItem(false);
		// The grid may sit in a ScrollView, which must not take the drag for a scroll.
		ViewParent parent = getParent();
		if (parent != null) {
			parent.requestDisallowInterceptTouchEvent(true);
		}
		invalidate();
		return true;
	}

	private void drop(int dropPosition) {
		int from = dragPosition;
		dragPosition = INVALID_POSITION;
		if (dragView != null) {
			dragView.setVisibility(View.VISIBLE);
			dragView = null;
		}
		if (dragBitmap != null) {
			dragBitmap.recycle();
			dragBitmap = null;
		}
		DragAdapter adapter = getDragAdapter();
		if (adapter != null) {
			adapter.setShowDropItem(true);
			if (dropPosition != INVALID_POSITION && dropPosition != from) {
				adapter.exchange(from, dropPosition);
			}
		}
		invalidate();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			lastX = (int) ev.getX();
			lastY = (int) ev.getY();
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return dragPosition != INVALID_POSITION || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dragPosition == INVALID_POSITION) {
			return super.onTouchEvent(ev);
		}
		lastX = (int) ev.getX();
		lastY = (int) ev.getY();
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
				endTouch(ev);
				drop(pointToPosition(lastX, lastY));
				break;
			case MotionEvent.ACTION_CANCEL:
				endTouch(ev);
				drop(INVALID_POSITION);
				break;
			default:
				break;
		}
		return true;
	}

	/**
	 * Lets the grid's own touch handling end as a cancel, so no item click follows the drop.
	 */
	private void endTouch(MotionEvent ev) {
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancel);
		cancel.recycle();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (dragBitmap != null) {
			canvas.drawBitmap(dragBitmap, lastX - offsetX, lastY - offsetY, paint);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
