/*
 * Binds a list of PayItemEntity rows to item_pay views and reuses recycled rows through a
 * ViewHolder kept in each view's tag. Each row shows a name, a labelled deadline, a price with two
 * decimals and one of two status stamps, chosen by the entity's payed code. Only the final row
 * shows the ll_bottom footer. setList swaps in a new list and triggers a redraw.
 */
package com.brimero.yoyo.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brimero.yoyo.R;
import com.brimero.yoyo.model.entity.PayItemEntity;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class PayListAdapter extends BaseAdapter{
	private Context context;
	private ArrayList<PayItemEntity> list;
	
	public PayListAdapter(Context c,ArrayList<PayItemEntity> l){
		context = c;
		list = l;
	}
	
	/**
	 * Replaces the list reference rather than copying it, then calls notifyDataSetChanged so the
	 * widget asks again for the count and the rows.
	 */
	public void setList(ArrayList<PayItemEntity> l){
		list = l;
		
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so the widget draws no rows.
		return list!=null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list!=null&& !list.isEmpty() ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		if(convertView == null){
			// The holder is stored as the row's tag so that later recycled rows skip the
			// findViewById lookups.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_pay, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		PayItemEntity entity = list.get(position);
		
		holder.tv_name.setText(entity.name);
		holder.tv_time.setText("截止日期: "+entity.time);
		
		// Uses Locale.CHINA grouping with exactly two fraction digits, so 1234.5 shows as
		// "1,234.50" and 3 shows as "3.00".
		NumberFormat format = NumberFormat.getNumberInstance(Locale.CHINA);
		format.setMinimumFractionDigits(2);
		format.setMaximumFractionDigits(2);
		
		holder.tv_price.setText(format.format(entity.price));
		
		// A payed value of 0 hides both stamps and colors the price red, 1 shows only iv_payed,
		// and any other value shows only iv_time_out. Every branch sets both images and the color
		// because a recycled row keeps the previous row's state.
		if(entity.payed == 0){
			holder.iv_payed.setVisibility(View.INVISIBLE);
			holder.iv_time_out.setVisibility(View.INVISIBLE);
			holder.tv_price.setTextColor(context.getResources().getColor(R.color.red_3_ff0000));
		}else if(entity.payed == 1){
			holder.iv_payed.setVisibility(View.VISIBLE);
			holder.iv_time_out.setVisibility(View.INVISIBLE);
			holder.tv_price.setTextColor(context.getResources().getColor(R.color.text_second));
		}else{
			holder.iv_payed.setVisibility(View.INVISIBLE);
			holder.iv_time_out.setVisibility(View.VISIBLE);
			holder.tv_price.setTextColor(context.getResources().getColor(R.color.text_second));
		}
		
		// The footer appears only at the last position, for example position 4 of 5 rows. Every
		// other row must set GONE explicitly to undo the state left by recycling.
		if(position==(getCount()-1)){
			holder.ll_bottom.setVisibility(View.VISIBLE);
		}else{
			holder.ll_bottom.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	static final class ViewHolder{
		TextView tv_name;
		TextView tv_time;
		TextView tv_price;
		ImageView iv_payed;
		ImageView iv_time_out;
		LinearLayout ll_bottom;
		
		public ViewHolder(View view) {
			tv_name = (TextView) view.findViewById(R.id.tv_name);
			tv_time = (TextView) view.findViewById(R.id.tv_time);
			tv_price = (TextView) view.findViewById(R.id.tv_price);
			iv_payed = (ImageView) view.findViewById(R.id.iv_payed);
			iv_time_out = (ImageView) view.findViewById(R.id.iv_time_out);
			ll_bottom = (LinearLayout)view.findViewById(R.id.ll_bottom);
		}
	}
}
