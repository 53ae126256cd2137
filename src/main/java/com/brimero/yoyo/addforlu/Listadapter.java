/*
 * Lists DoorEntity items, each with a checkbox that marks it as a favourite stored in a local
 * database through DBHelper. The constructor reads the rows saved under the current CID into
 * idList, and getView checks a box when its item's id is found there. Unchecking deletes the row
 * and drops it from idList; checking inserts it unless the stored count has reached eight. After
 * an add or a delete, a local ACTION_UP_VIEW broadcast is sent so that other views can refresh.
 */
package com.brimero.yoyo.addforlu;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.support.v4.content.LocalBroadcastManager;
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

import java.util.ArrayList;
import java.util.List;

public class Listadapter extends BaseAdapter{
	private Context context;
	private List<DoorEntity> list;
	private   SharedPreferences collect;
	/**
	 * Saved favourites for the current CID; read once in the constructor and kept in step with the
	 * database on each click.
	 */
	private ArrayList<DoorEntity> idList;
	private SharedPreferences.Editor editor;
	private int id;
	/**
	 * Last count returned by helper.queryNum(); it is updated only when a box is checked.
	 */
	private int checkNum;
	private DBHelper helper;
	public Listadapter(List<DoorEntity> list,Context context) {
		super();
		this.list=list;
		this.context = context;
		helper = new DBHelper(context);
		//读
		Cursor c = helper.query(ConfigDao.getInstance().getCID());
		idList = new ArrayList<DoorEntity>();
		// A null cursor leaves idList empty, so every box starts unchecked.
		if (c != null){
			c.getColumnNames();
			while (c.moveToNext()){
				DoorEntity doorEntity = new DoorEntity();
				doorEntity._id = c.getInt(c.getColumnIndex("_id"));
				doorEntity.ssid = c.getString(c.getColumnIndex("ssid"));
				doorEntity.name = c.getString(c.getColumnIndex("name"));
				doorEntity.status = c.getInt(c.getColumnIndex("status"));
				doorEntity.type = c.getInt(c.getColumnIndex("type"));
				doorEntity.id = c.getInt(c.getColumnIndex("id"));
				doorEntity.end_time = c.getInt(c.getColumnIndex("end_time"));
				// time_out is stored as text and parsed back; any value other than "true",
				// ignoring case, becomes false.
				doorEntity.time_out = Boolean.parseBoolean(c.getString(c.getColumnIndex("time_out")));
				doorEntity.join_type = c.getInt(c.getColumnIndex("join_type"));
				doorEntity.floor_num = c.getInt(c.getColumnIndex("floor_num"));
				doorEntity.floor_name = c.getString(c.getColumnIndex("floor_name"));
				idList.add(doorEntity);
			}
			c.close();
		}
		helper.close();

	}

	@Override
	public int getCount() {
		return list.size(); //返回集合的大小
	}

	@Override
	public Object getItem(int position) {

		return position; //返回索引
	}

	@Override
	public long getItemId(int position) {

		return position; //返回索引
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.item, null);
			holder.mytext = (TextView)convertView.findViewById(R.id.mytext);
			holder.mycheck = (CheckBox)convertView.findViewById(R.id.mycheck);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}



		if (checkNum>8){
			holder.mycheck.setEnabled(true);
			Toast.makeText(context, "最多收藏8个", Toast.LENGTH_SHORT).show();
		}


		holder.mytext.setText(list.get(position).name);
		// Reset first because row views are recycled; otherwise a reused checkbox would keep the
		// previous row's state.
		holder.mycheck.setChecked(false);
		// A row is shown checked when any saved entry has the same id.
		for (DoorEntity Entity : idList) {
			if (Entity.id == list.get(position).id) {
				holder.mycheck.setChecked(true);
				break;
			}
		}
		holder.mycheck.setOnClickListener(new View.OnClickListener() { //各种item设置点击监听方法
			@Override
			public void onClick(View v) {


				// isChecked already holds the state after the tap, so false means the user has
				// just unchecked the box.
				if (((CheckBox)v).isChecked() == false){
					helper = new DBHelper(context);
					helper.del(list.get(position).id);
					helper.close();
					for (DoorEntity Entity : idList) {
						if (Entity.id == list.get(position).id) {
							// break follows the removal at once, so the for-each does not go on
							// over the changed list.
							idList.remove(Entity);
							break;
						}
					}
				}else if (((CheckBox)v).isChecked() == true){
					helper = new DBHelper(context);
					checkNum = helper.queryNum();
					// Allows at most eight saved rows: a count of 8 or more reverts the tap, e.g.
					// with 8 rows saved checkNum is 8 and the box unchecks again.
					if (checkNum>7){
						((CheckBox)v).setChecked(false);
						Toast.makeText(context, "最多收藏8个", Toast.LENGTH_SHORT).show();
						return;
					}else {//入库
						// Copies each field into a row tagged with the current CID, then mirrors
						// it into idList so that later binds show it checked without a new query.
						ContentValues values = new ContentValues();
						values.put("ssid", list.get(position).ssid);
						values.put("name", list.get(position).name);
						values.put("status", list.get(position).status);
						values.put("type", list.get(position).type);
						values.put("id", list.get(position).id);
						values.put("end_time", list.get(position).end_time);
						values.put("join_type", list.get(position).join_type);
						// As text "true"/"false", which the readers parse with Boolean.parseBoolean.
						values.put("time_out", String.valueOf(list.get(position).time_out));
						values.put("floor_num", list.get(position).floor_num);
						values.put("floor_name", list.get(position).floor_name);
						values.put("cid", ConfigDao.getInstance().getCID());
						helper.insert(values);
						helper.close();
						DoorEntity doorEntity = new DoorEntity();
						doorEntity.ssid = list.get(position).ssid;
						doorEntity.name = list.get(position).name;
						doorEntity.status = list.get(position).status;
						doorEntity.type = list.get(position).type;
						doorEntity.id = list.get(position).id;
						doorEntity.end_time = list.get(position).end_time;
						doorEntity.join_type = list.get(position).join_type;
						doorEntity.time_out = list.get(position).time_out;
						doorEntity.floor_num = list.get(position).floor_num;
						doorEntity.floor_name = list.get(position).floor_name;
						doorEntity.CID = ConfigDao.getInstance().getCID();
						idList.add(doorEntity);
					}
				}


				// Sent after any add or delete, but skipped when the limit returns early.
				Intent intent = new Intent("ACTION_UP_VIEW");
				LocalBroadcastManager.getInstance(MainApplication.getContext()).sendBroadcast(intent);
			}
		});
		return convertView;

	}
	/**
	 * Holds a row's text and checkbox so that recycled views skip findViewById.
	 */
	public final class ViewHolder{ //自定义组件标签

		private TextView mytext;

		private CheckBox mycheck;
	}
}
