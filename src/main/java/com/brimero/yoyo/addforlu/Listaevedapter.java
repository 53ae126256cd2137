/*
 * Shows the floors of one elevator entry as checkbox rows, where a ticked row means that door and
 * floor is saved as a favourite in the DBHelper database. The constructor loads the saved rows for
 * the current CID into idList. getView ticks a row when idList has an entry with the same door id
 * and floor number. The click handler deletes or inserts the database row, keeps idList in step,
 * and sends a local "ACTION_UP_VIEW" broadcast so listeners can reload. setShowValues swaps in
 * another door and refreshes.
 */
package com.brimero.yoyo.addforlu;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.brimero.yoyo.MainApplication;
import com.brimero.yoyo.R;
import com.brimero.yoyo.model.dao.ConfigDao;
import com.brimero.yoyo.model.entity.DoorEntity;
import com.brimero.yoyo.model.entity.FloorsEntity;

import java.util.ArrayList;

public class Listaevedapter extends BaseAdapter {
	/**
	 * One row per floor; starts as the door's own floors list, or an empty list when that is null.
	 */
	private ArrayList<FloorsEntity> list;
	public DoorEntity doorEntity;
	private Context context;
	private SharedPreferences collect;
	private SharedPreferences.Editor editor;
	private DBHelper helper;
	/**
	 * In-memory copy of the saved rows for the current CID, updated by the click handler alongside
	 * the database so getView can set ticks without a query.
	 */
	private ArrayList<DoorEntity> idList;
	/**
	 * Favourite count read from the database just before an insert.
	 */
	private int checkNum;
	public Listaevedapter(DoorEntity doorEntity,Context context) {
		this.doorEntity = doorEntity;
		if(doorEntity.floors==null){
			list = new ArrayList<FloorsEntity>();
		}
		else{
			list = doorEntity.floors;
		}
		
		this.context = context;
		helper = new DBHelper(context);
		Cursor c = helper.query(ConfigDao.getInstance().getCID());
		idList = new ArrayList<DoorEntity>();
		if(c!=null){
			c.getColumnNames();
			while(c.moveToNext()){
				DoorEntity entity = new DoorEntity();
				entity._id = c.getInt(c.getColumnIndex("_id"));
				entity.ssid = c.getString(c.getColumnIndex("ssid"));
				entity.name = c.getString(c.getColumnIndex("name"));
				entity.status = c.getInt(c.getColumnIndex("status"));
				entity.type = c.getInt(c.getColumnIndex("type"));
				entity.id = c.getInt(c.getColumnIndex("id"));
				entity.end_time = c.getInt(c.getColumnIndex("end_time"));
				entity.time_out = Boolean.parseBoolean(c.getString(c.getColumnIndex("time_out")));
				entity.join_type = c.getInt(c.getColumnIndex("join_type"));
				entity.floor_num = c.getInt(c.getColumnIndex("floor_num"));
				entity.floor_name = c.getString(c.getColumnIndex("floor_name"));
				// cid is read back as text and parsed, so a non-numeric value throws
				// NumberFormatException here.
				entity.CID = Long.parseLong(c.getString(c.getColumnIndex("cid")));
				Log.e("lyf","Listaevedapter CID:"+entity.CID);
				idList.add(entity);
			}
		}
		c.close();
		helper.close();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		LayoutInflater inflater = LayoutInflater.from(context);
		if(convertView==null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item, null);
			holder.mytext = (TextView)convertView.findViewById(R.id.mytext);
			holder.mycheck = (CheckBox)convertView.findViewById(R.id.mycheck);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		holder.mytext.setText("将电梯叫到"+list.get(position).floor_name+"楼");
		// Cleared first because a recycled view keeps the tick from the row it showed before.
		holder.mycheck.setChecked(false);
		for(DoorEntity e:idList){
			// Both door id and floor number must match, e.g. door 5 floor 3 is ticked only by a
			// saved entry with id 5 and floor_num 3.
			if(e.id==doorEntity.id&&e.floor_num ==list.get(position).floor_num){
				holder.mycheck.setChecked(true);
				break;
			}
		}
		
		
		// Set again on every bind so the listener uses this row's position, not the one the
		// recycled view had.
		holder.mycheck.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CheckBox b=(CheckBox) v;
                // The CheckBox has already toggled when onClick runs, so unchecked here means the
                // user just cleared it.
                if(!b.isChecked()){
                	helper = new DBHelper(context);
                	helper.delFloor(doorEntity.id,list.get(position).floor_num);
                	helper.close();
                	for(DoorEntity e:idList){
                		if(e.id==doorEntity.id&&e.floor_num ==list.get(position).floor_num){
                			// Breaking right after the remove stops the for-each iterator from
                			// throwing ConcurrentModificationException.
                			idList.remove(e);
                			break;
                		}
                	}
                }else{
					helper = new DBHelper(context);
					checkNum = helper.queryNum();
                	// Caps favourites at 8: with 7 saved the insert goes ahead and makes 8; with 8
                	// the tick is undone and a toast is shown.
                	if(checkNum>7){
                		b.setChecked(false);
                		Toast.makeText(context, "最多收藏8个", Toast.LENGTH_SHORT).show();
                		return;
                	}
                	ContentValues cv = new ContentValues();
                	cv.put("ssid", doorEntity.ssid);
                	cv.put("name", doorEntity.name);
					cv.put("status", doorEntity.status);
					cv.put("type", doorEntity.type);
					cv.put("id", doorEntity.id);
					cv.put("end_time", doorEntity.end_time);
					cv.put("join_type", doorEntity.join_type);
					// As text "true"/"false", which the readers parse with Boolean.parseBoolean.
					cv.put("time_out", String.valueOf(doorEntity.time_out));
					cv.put("floor_num", list.get(position).floor_num);
					cv.put("floor_name", list.get(position).floor_name);
					cv.put("cid", ConfigDao.getInstance().getCID());
					helper.insert(cv);
					helper.close();
					DoorEntity add = new DoorEntity();
					add.ssid = doorEntity.ssid;
					add.name = doorEntity.name;
					add.status = doorEntity.status;
					add.type = doorEntity.type;
					add.id = doorEntity.id;
					add.end_time = doorEntity.end_time;
					add.join_type = doorEntity.join_type;
					add.time_out = doorEntity.time_out;
					add.floor_num = list.get(position).floor_num;
					add.floor_name = list.get(position).floor_name;
					add.CID = ConfigDao.getInstance().getCID();
					idList.add(add);
                }
				// Sent after either branch so other screens pick up the change.
				Intent intent = new Intent("ACTION_UP_VIEW");
				LocalBroadcastManager.getInstance(MainApplication.getContext()).sendBroadcast(intent);
			}
		});
		return convertView;
	}
	/**
	 * Unlike the constructor, this needs doorEntity.floors to be non-null because addAll is called
	 * on it.
	 */
	public void setShowValues(DoorEntity doorEntity){
		this.doorEntity = doorEntity;
		list.clear();
		list.addAll(doorEntity.floors);
		notifyDataSetChanged();
	}
    public final class ViewHolder{
    	
    	private TextView mytext;
    	private CheckBox mycheck;
    }
}
