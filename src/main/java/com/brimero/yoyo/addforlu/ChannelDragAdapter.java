package com.brimero.yoyo.addforlu;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brimero.yoyo.R;

import java.util.ArrayList;

/**
 * Tiles of a tab's grid over the ChannelItem list it is given (icon, name and an optional
 * subtitle). click(int) sets the mode: 19930903 edit (the tiles wiggle and can be dragged),
 * 19940527 normal. A drop moves the tile within that same list and stores the order in the tab's
 * preferences file: isChanged = true, then for each place i the keys prefix + "Id" + i, "Name",
 * "Image" and "Visible", which the tab's fragment reads on its next start.
 */
public class ChannelDragAdapter extends BaseAdapter implements DragGrid.DragAdapter {
	public static final int MODE_EDIT = 19930903;
	public static final int MODE_NORMAL = 19940527;

	protected Context context;
	public ArrayList<ChannelItem> channelList;
	private String prefsName;
	private String keyPrefix;
	private int click = MODE_NORMAL;
	private int holdPosition = -1;
	private boolean showDropItem = true;

	public ChannelDragAdapter(Context context, ArrayList<ChannelItem> channelList, String prefsName,
			String keyPrefix) {
		this.context = context;
		this.channelList = channelList;
		this.prefsName = prefsName;
		this.keyPrefix = keyPrefix;
	}

	public void click(int click) {
		this.click = click;
	}

	@Override
	public boolean isEditMode() {
		return click == MODE_EDIT;
	}

	@Override
	public int getCount() {
		return channelList == null ? 0 : channelList.size();
	}

	@Override
	public ChannelItem getItem(int position) {
		return channelList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The line shown under a tile's name, or null for none.
	 */
	protected String getSubtitle(ChannelItem item) {
		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_drag_channel, parent, false);
		}
		ChannelItem item = channelList.get(position);
		ImageView iv_item = (ImageView) convertView.findViewById(R.id.iv_item);
		TextView text_item = (TextView) convertView.findViewById(R.id.text_item);
		TextView text_sub = (TextView) convertView.findViewById(R.id.text_sub);
		iv_item.setImageResource(item.getImage());
		text_item.setText(item.getName());
		String subtitle = getSubtitle(item);
		if (subtitle == null || subtitle.length() == 0) {
			text_sub.setVisibility(View.GONE);
		} else {
			text_sub.setText(subtitle);
			text_sub.setVisibility(View.VISIBLE);
		}
		// A lifted tile leaves its cell empty until it is dropped.
		boolean lifted = !showDropItem && position == holdPosition;
		convertView.setVisibility(item.isVisible() && !lifted ? View.VISIBLE : View.INVISIBLE);
		if (click == MODE_EDIT) {
			convertView.setBackgroundResource(R.drawable.griditemselector);
			convertView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.rotate));
		} else {
			convertView.setBackgroundResource(R.drawable.dragselector);
			convertView.clearAnimation();
		}
		return convertView;
	}

	@Override
	public void setHoldPosition(int holdPosition) {
		this.holdPosition = holdPosition;
	}

	@Override
	public void setShowDropItem(boolean show) {
		showDropItem = show;
	}

	@Override
	public void exchange(int dragPosition, int dropPosition) {
		ChannelItem dragItem = channelList.remove(dragPosition);
		channelList.add(dropPosition, dragItem);
		holdPosition = dropPosition;
		saveOrder();
		notifyDataSetChanged();
	}

	private void saveOrder() {
		SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
		editor.putBoolean("isChanged", true);
		for (int i = 0; i < channelList.size(); i++) {
			ChannelItem item = channelList.get(i);
			editor.putInt(keyPrefix + "Id" + i, item.getId());
			editor.putString(keyPrefix + "Name" + i, item.getName());
			editor.putInt(keyPrefix + "Image" + i, item.getImage());
			editor.putBoolean(keyPrefix + "Visible" + i, item.isVisible());
		}
		editor.commit();
	}
}
