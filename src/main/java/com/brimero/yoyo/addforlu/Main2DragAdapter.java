/*
 * Backs a drag-sortable grid of saved entries, showing each with an icon chosen by its type and
 * its name, or its floor for elevators. click() switches between edit mode, where items wobble and
 * show delete icons, and normal mode. Drag state in holdPosition, isItemShow, isChanged and
 * isReset is read by getView on each rebind. exchange reorders channelList and rewrites the
 * affected database rows so _id order follows display order. The delete icon removes the row in
 * the database and broadcasts "ACTION_UP_VIEW", leaving channelList to be reloaded by the
 * receiver.
 */
package com.brimero.yoyo.addforlu;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brimero.yoyo.MainApplication;
import com.brimero.yoyo.R;
import com.brimero.yoyo.model.entity.DoorEntity;

import java.util.ArrayList;

public class Main2DragAdapter extends BaseAdapter implements DragGrid.DragAdapter
{
    private static final String TAG = "DragAdapter";
    /**
     * Static, so shared by every instance; the list constructor resets it to -1, and getView sets
     * it to the held position while that item's delete icon is shown.
     */
    public static int selectedPos = -1;
    private int click;//底部图标的显示模式
    private RelativeLayout rl_splash_item,rl_subscribe;//底部设备的item
    private TextView item_text;//item内的文字
    private ImageView item_image;//item内的图片
    private ImageView delete_icon;//长按item删除入口的图标
	private Context context;//上下文
	/**
	 * The caller's list itself, not a copy, so exchange reorders it in place.
	 */
	ArrayList<DoorEntity> channelList;
	private boolean isItemShow = false;
	private int holdPosition = -1;//被拖拽item的position
    private DBHelper helper;
	private boolean isChanged = false;
	boolean isVisible = true;
	/**
	 * Position whose text getView blanks; -1 matches no item.
	 */
	public int remove_position = -1;
	public boolean isIconVisible = false;
	public boolean isReset  = false;//是否重置删除图标
	/**
	 * Indexed by type minus one, following the switch in getView.
	 */
	public int[] smallimgs = new int[]{R.drawable.door1,R.drawable.unit1,R.drawable.elevator1,R.drawable.park1};
	int b=10111;
	
	public Main2DragAdapter(int click){
		b = click;
	}
	public Main2DragAdapter(Context context, ArrayList<DoorEntity> channelList)
	{
		this.context = context;
		this.channelList = channelList;
		selectedPos = -1;
	}
    public void click(int click){
    	this.click = click;
    }

    public boolean isEditMode() {
    	return click == ChannelDragAdapter.MODE_EDIT;
    }
     public int getHoldPosition() 
     {
     	return holdPosition;
     }

     public void setHoldPosition(int holdPosition)
     {
     	this.holdPosition = holdPosition;
     }

	public int getCount() 
	{
		return (channelList == null) ? 0 : channelList.size();
	}
	
	public DoorEntity getItem(int position)
	{
		// Gives null for a missing or empty list; an out-of-range position on a non-empty list
		// still throws.
		if((channelList!=null)&&(channelList.size()!=0))
			return channelList.get(position);
		else
			return null;
	}
	
	public long getItemId(int position) 
	{
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) 
	{	
		LayoutInflater myinflater = LayoutInflater.from(context);
		// A new view is inflated on every call, so the fields set below always refer to the views
		// of the most recently bound item.
		View mGroup = myinflater.inflate(R.layout.main2drag_item, null);
		rl_splash_item = (RelativeLayout)mGroup.findViewById(R.id.rl_splash_item);
		int h = context.getResources().getDisplayMetrics().heightPixels;
		int w = context.getResources().getDisplayMetrics().widthPixels;
		ViewGroup.LayoutParams params = rl_splash_item.getLayoutParams();
		// Items are a quarter of the screen width wide and 95/400 of it tall, e.g. 1080 px gives
		// 270 by 256 after integer division.
		params.width = w/4;
		params.height = w*95/400;
		rl_splash_item.setLayoutParams(params);
		delete_icon = (ImageView)mGroup.findViewById(R.id.delete_icon);//删除按钮
		item_text = (TextView)mGroup.findViewById(R.id.text_item);//item名字
		item_image = (ImageView)mGroup.findViewById(R.id.iv_item);
		rl_subscribe = (RelativeLayout)mGroup.findViewById(R.id.rl_subscribe);
		item_text.setText(channelList.get(position).name);
		switch (channelList.get(position).type) {
		case 1://门
			item_image.setImageResource(smallimgs[0]);
			break;
		case 2://单元门
			item_image.setImageResource(smallimgs[1]);
			break;
		case 3://电梯
			item_image.setImageResource(smallimgs[2]);
			item_text.setText(channelList.get(position).floor_name+"楼");
			break;
		case 4://停车场
			item_image.setImageResource(smallimgs[3]);
			break;
		default:
			break;
		}
		final Animation animation = AnimationUtils.loadAnimation(context, R.anim.rotate);
		// In edit mode every item shows its delete icon; the held item becomes selectedPos while
		// the drop is shown, unless isReset hides its icon and clears both selectedPos and
		// holdPosition.
		if(click==ChannelDragAdapter.MODE_EDIT)
		{
			delete_icon.setVisibility(View.VISIBLE);
			if ((position == holdPosition) && isItemShow) 
			{
				delete_icon.setVisibility(View.VISIBLE);
				selectedPos = position;
				
				if(isReset)
				{
					delete_icon.setVisibility(View.GONE);
					selectedPos = -1;
					holdPosition = -1;
				}
			}

			rl_splash_item.setBackgroundResource(R.drawable.griditemselector);
			rl_splash_item.startAnimation(animation);
			delete_icon.startAnimation(animation);
		}
		else if(click==ChannelDragAdapter.MODE_NORMAL)
		{
			delete_icon.setVisibility(View.GONE);
			rl_subscribe.setBackgroundResource(R.drawable.dragselector);
			rl_splash_item.clearAnimation();
			delete_icon.clearAnimation();
		}
	    
		// After exchange, the item now at the drop position is bound with empty text while the
		// dropped item is hidden; the flag is cleared on that first bind.
		if (isChanged && (position == holdPosition) && !isItemShow)
		{
			item_text.setText("");
			item_text.setSelected(true);
			item_text.setEnabled(true);
			isChanged = false;
		}
		if(remove_position == position)
		{
			item_text.setText("");
		}
		delete_icon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				helper = new DBHelper(context);
				// Rows are deleted by door id and floor number, so every saved row with that pair
				// goes.
				helper.delFloor(channelList.get(position).id,channelList.get(position).floor_num);
				helper.close();
				Intent intent = new Intent("ACTION_UP_VIEW");
				LocalBroadcastManager.getInstance(MainApplication.getContext()).sendBroadcast(intent);
			}
		});
		return mGroup;
	}

	/** 拖动变更排序，并同步到数据库 */
	public void exchange(int dragPostion, int dropPostion)
	{
		holdPosition = dropPostion;
		// The rows between drag and drop keep their _id slots: rowid order is the display order,
		// so after the move the item at each of these positions is written to the _id that
		// position had. For [A1,B2,C3] dragged 0→2: [B1,C2,A3].
		int from = Math.min(dragPostion, dropPostion);
		int to = Math.max(dragPostion, dropPostion);
		int[] ids = new int[to - from + 1];
		for (int i = from; i <= to; i++) {
			ids[i - from] = channelList.get(i)._id;
		}
		// Removing and then inserting at the drop position moves each item in between by one place
		// toward the drag position.
		DoorEntity dragItem = channelList.remove(dragPostion);
		channelList.add(dropPostion, dragItem);
		helper = new DBHelper(context);
		for (int i = from; i <= to; i++) {
			DoorEntity item = channelList.get(i);
			item._id = ids[i - from];
			// Each item in the range is written to the slot's _id, overwriting that row with its
			// new contents.
			helper.updateSH(item._id, item);
		}
		helper.close();
		// Lets the next rebind of the drop position blank its text.
		isChanged = true;
		notifyDataSetChanged();
	}
    
    public boolean isVisible() 
    {
    	return isVisible;
    }
    
    
    public void setVisible(boolean visible) 
    {
    	isVisible = visible;
    }
    
    /** 显示放下的ITEM */
    public void setShowDropItem(boolean show) 
    {
    	isItemShow = show;
    }
    
    public boolean isReset() {
		return isReset;
	}
	/**
	 * Checked by getView only for the held item in edit mode while the drop is shown.
	 */
	public void setReset(boolean isReset) {
		this.isReset = isReset;
	}
}
