/*
 * Lists a user's assets, one row each with its type and name plus its property cost and other
 * cost, both formatted to two decimals. For each cost the row shows either a pay widget, when the
 * amount is above zero, or a paid label. Tapping a cost line starts PayListActivity with the asset
 * id and a type extra of 1 for property or 2 for other costs. Child views are fetched by id
 * through ViewHolder.get on the possibly recycled row.
 */
package com.brimero.yoyo.view.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brimero.yoyo.R;
import com.brimero.yoyo.model.entity.AssetsEntity;
import com.brimero.yoyo.view.activity.PayListActivity;
import com.brimero.yoyo.view.customview.ViewHolder;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class MeAssetAdapter extends BaseAdapter {

	/**
	 * Held by reference rather than copied, so callers must call notifyDataSetChanged after
	 * changing it.
	 */
	private List<AssetsEntity> dataList;
	private LayoutInflater mInflater;
	private Context context;

	public MeAssetAdapter(Context context, List<AssetsEntity> data) {
		mInflater = LayoutInflater.from(context);
		dataList = data;
		this.context = context;

	}

	@Override
	public int getCount() {
		return dataList != null ? dataList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return dataList != null ? dataList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_me_asset, null);
		}
		final AssetsEntity entity = dataList.get(position);
		TextView assset_name = ViewHolder.get(convertView, R.id.txt_asset_name);
		TextView propety_cost = ViewHolder.get(convertView,
				R.id.txt_propety_cost);
		TextView else_cost = ViewHolder.get(convertView, R.id.txt_else_cost);
		assset_name.setText(entity.type_name + ":  " + entity.name);
		// Fixed to exactly two fraction digits in the Chinese locale, so 1234.5 shows as 1,234.50
		// and 0 as 0.00; a new formatter is built for every row.
		final NumberFormat numberFormat = NumberFormat
				.getNumberInstance(Locale.CHINA);
		numberFormat.setMinimumFractionDigits(2);
		numberFormat.setMaximumFractionDigits(2);
		propety_cost.setText(numberFormat.format(entity.propety_cost));
		else_cost.setText(numberFormat.format(entity.else_cost));
		LinearLayout line_propety = ViewHolder.get(convertView,
				R.id.line_propety);
		LinearLayout line_else = ViewHolder.get(convertView,
				R.id.line_else);

		final LinearLayout ll_pay = ViewHolder.get(convertView,
				R.id.ll_pay);// 待支付的控件
		final LinearLayout ll_pay_other = ViewHolder.get(
				convertView, R.id.ll_pay_other);// 待支付其他费用的控件
		final TextView tv_payed = ViewHolder.get(convertView,
				R.id.tv_payed);// 已支付的控件
		TextView tv_payed_other = ViewHolder.get(convertView,
				R.id.tv_payed_other);// 已支付其他费用的控件

		// Both branches set both views because rows are recycled and would otherwise keep the
		// previous asset's state; a cost of 0 or below counts as paid.
		if (entity.propety_cost > 0) {
			ll_pay.setVisibility(View.VISIBLE);
			tv_payed.setVisibility(View.GONE);
		} else {
			ll_pay.setVisibility(View.GONE);
			tv_payed.setVisibility(View.VISIBLE);
		}
		if (entity.else_cost > 0) {
			ll_pay_other.setVisibility(View.VISIBLE);
			tv_payed_other.setVisibility(View.GONE);
		} else {
			ll_pay_other.setVisibility(View.GONE);
			tv_payed_other.setVisibility(View.VISIBLE);
		}

		// entity is final so each listener keeps the asset bound to this row; type 1 opens the
		// property payment list.
		line_propety.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, PayListActivity.class);
				intent.putExtra("id", entity.assets_id);
				intent.putExtra("type", 1);
				context.startActivity(intent);
			}
		});
		// Same target with type 2 for the other costs.
		line_else.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, PayListActivity.class);
				intent.putExtra("id", entity.assets_id);
				intent.putExtra("type", 2);
				context.startActivity(intent);
			}
		});

		return convertView;
	}

}
