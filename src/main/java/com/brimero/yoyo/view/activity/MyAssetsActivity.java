/*
 * Shows the user's assets in a list and hands the tapped one back to the calling screen. onCreate
 * builds the views first, then getMyAssets shows the loading overlay and asks AssetsController for
 * the data. Its callback either binds the list to a MyAssetsAdapter or toasts an error. A tap puts
 * that row's id and name into a result Intent, sets RESULT_OK and finishes.
 */
package com.brimero.yoyo.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.brimero.yoyo.R;
import com.brimero.yoyo.controller.custom.AssetsController;
import com.brimero.yoyo.controller.utils.SimpleCallback;
import com.brimero.yoyo.controller.utils.ToastUtil;
import com.brimero.yoyo.model.entity.AssetsEntity;
import com.brimero.yoyo.model.entity.ResultEntity;
import com.brimero.yoyo.view.adapter.MyAssetsAdapter;

import java.util.List;

public class MyAssetsActivity extends BaseActivity {

	private Context context;
	private ListView lv_list;
	private RelativeLayout rl_loading;
	/**
	 * Filled only by the fetch callback, and click positions index straight into it, so it must
	 * stay the same list the adapter was built from.
	 */
	private List<AssetsEntity> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		initUI();
		initData();
	}

	private void initUI() {
		setContentView(R.layout.activity_my_assets);
		updateSubTitleBar(getString(R.string.assets_list), -1, null);

		lv_list = (ListView) findViewById(R.id.lv_list);
		lv_list.setOnItemClickListener(onItemClickListener);

		rl_loading = (RelativeLayout) findViewById(R.id.rl_loading);
	}
	
	private void initData() {
		getMyAssets();
	}
	
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent();
			intent.putExtra("assetid", list.get(position).assets_id);
			intent.putExtra("name", list.get(position).name);
			setResult(RESULT_OK, intent);
			finish();
		}

	};
	
	private void getMyAssets() {
		rl_loading.setVisibility(View.VISIBLE);
		AssetsController.getInstance().getMyAssets(new SimpleCallback() {
			
			@Override
			public void onCallback(Object data) {
				rl_loading.setVisibility(View.GONE);
				// A List is taken as success. Any other non-null reply is cast to ResultEntity so
				// its message can be toasted. Null means there was no usable response.
				if(data != null) {
					if(data instanceof List<?>) {
						list = (List<AssetsEntity>) data;
						MyAssetsAdapter adapter = new MyAssetsAdapter(context, list);
						lv_list.setAdapter(adapter);
					} else {
						ResultEntity resultEntity = (ResultEntity) data;
						ToastUtil.showShortToast(resultEntity.getMessage());
					}
				} else {
					ToastUtil.showShortToast(R.string.network_or_server_error);
				}
			}
		});
	}
}
