/*
 * Shows a two-level area picker. With type 0 it loads the cities for the province code it was
 * given, and tapping a city relaunches this same screen with type 1 to list that city's districts.
 * Tapping a district opens the community picker with the province, city and district codes. The
 * list arrives asynchronously from CityController, and once the adapter exists the side bar jumps
 * the list to the first entry for a touched letter.
 */
package com.brimero.yoyo.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brimero.yoyo.R;
import com.brimero.yoyo.controller.custom.CityController;
import com.brimero.yoyo.controller.utils.SimpleCallback;
import com.brimero.yoyo.controller.utils.ToastUtil;
import com.brimero.yoyo.model.entity.ResultEntity;
import com.brimero.yoyo.model.entity.SortEntity;
import com.brimero.yoyo.view.adapter.SortAdapter;
import com.brimero.yoyo.view.customview.SideBar;

import java.util.List;

public class CityListActivity extends BaseActivity {

	private Context context;

	private int type; //0表示查询城市，1表示查询区县
	/**
	 * Province code from the intent, forwarded unchanged to both the district screen and the
	 * community screen.
	 */
	private int pcode;
	/**
	 * City code, which is only set when this screen was launched with type 1 from a city tap;
	 * otherwise it defaults to 0.
	 */
	private int ccode;

	private RelativeLayout rl_loading;
	private ListView lv_city;
	private SideBar sideBar ;
	private TextView txt_dialog ;

	private SortAdapter sortAdapter;

	/**
	 * Loaded entries. Item clicks index into this list by position, and it is the same list handed
	 * to the adapter.
	 */
	private List<SortEntity> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this;
		initUI();
		initData();
	}

	private void initUI() {
		setContentView(R.layout.activity_city_list);
		// Missing extras default to 0, so a launch without "type" behaves as the city list.
		pcode = getIntent().getIntExtra("pcode", 0);
		ccode = getIntent().getIntExtra("ccode", 0);
		type = getIntent().getIntExtra("type", 0);
		if(type == 0 ) {
			updateSubTitleTextBar(getString(R.string.city_list),"", null);
		}else if(type == 1 ){
			updateSubTitleTextBar("选择区县","", null);
		}

		rl_loading = (RelativeLayout) findViewById(R.id.rl_loading);
		lv_city = (ListView) findViewById(R.id.lv_city);

		sideBar = (SideBar)findViewById(R.id.sidebar);
		txt_dialog = (TextView) findViewById(R.id.txt_dialog);
		sideBar.setTextView(txt_dialog);

		sideBar.setOnTouchingLetterChangedListener(onTouchingLetterChangedListener);
		lv_city.setOnItemClickListener(onItemClickListener);
	}

	private void initData() {
		// Both levels use the same controller call; with type 1 the city code is passed in place
		// of the province code.
		if(type == 0 ) {
			getCitysByProvince(pcode);
		}else if(type == 1 ){
			getCitysByProvince(ccode);
		}

	}

	/**
	 * Shows the loading overlay and hides it in the callback whatever the outcome. A List result
	 * becomes the adapter data. Any other non-null result is cast to ResultEntity and its message
	 * is toasted, while null is reported as a network or server error.
	 */
	private void getCitysByProvince(int code) {
		rl_loading.setVisibility(View.VISIBLE);
		CityController.getInstance().getCitysByProvince(code, new SimpleCallback() {
			@Override
			public void onCallback(Object object) {
				rl_loading.setVisibility(View.GONE);
				if(object != null){
					if(object instanceof List<?>){
						list = (List<SortEntity>)object;

						sortAdapter = new SortAdapter(context, list);
						lv_city.setAdapter(sortAdapter);
					}else{
						ResultEntity resultEntity = (ResultEntity)object;
						ToastUtil.showShortToast(resultEntity.getMessage());
					}
				}else{
					ToastUtil.showShortToast(R.string.network_or_server_error);
				}
			}
		});
	}

	private SideBar.OnTouchingLetterChangedListener onTouchingLetterChangedListener = new SideBar.OnTouchingLetterChangedListener() {

		@Override
		public void onTouchingLetterChanged(String s) {
			// Letters can be touched before the data arrives, when there is no adapter yet.
			if (sortAdapter == null) {
				return;
			}
			int position = sortAdapter.getPositionForSection(s.charAt(0));
			// -1 means no entry starts with that letter, so the list stays where it is.
			if (position != -1) {
				lv_city.setSelection(position);
			}
		}
	};

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			SortEntity sortEntity = list.get(position);
			if(type == 0 ) {
				// Drills down: the chosen city's code becomes ccode, and type 1 makes the new
				// instance list its districts.
				Intent intent = new Intent(CityListActivity.this, CityListActivity.class);
				intent.putExtra("pcode", pcode);
				intent.putExtra("ccode", sortEntity.code);
				intent.putExtra("city", sortEntity.area);
				intent.putExtra("type", 1);
				startActivity(intent);
			}else if(type == 1 ){
				// At the district level, all three codes and the district name go to the community
				// picker.
				Intent intent = new Intent(CityListActivity.this, SelectCommunityListActivity.class);
				intent.putExtra("pcode", pcode);
				intent.putExtra("ccode", ccode);
				intent.putExtra("acode", sortEntity.code);
				intent.putExtra("city", sortEntity.area);
				startActivity(intent);
			}
		}
	};
}
