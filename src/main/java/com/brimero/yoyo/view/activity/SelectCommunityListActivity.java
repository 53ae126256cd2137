/*
 * Reads the district codes once in onCreate, loads the sorted communities and only then builds the
 * adapter. Both the letter strip and the item click work on that loaded list, so they do nothing
 * useful before it arrives.
 */
package com.brimero.yoyo.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brimero.yoyo.R;
import com.brimero.yoyo.controller.custom.CommunityController;
import com.brimero.yoyo.controller.utils.SimpleCallback;
import com.brimero.yoyo.controller.utils.ToastUtil;
import com.brimero.yoyo.model.dao.ConfigDao;
import com.brimero.yoyo.model.entity.SortEntity;
import com.brimero.yoyo.view.adapter.SortAdapter;
import com.brimero.yoyo.view.customview.SideBar;

import java.util.List;

/**
 * 选择社区: the communities of the district (extras pcode, ccode, acode) sorted by pinyin, with the
 * letter strip. Picking one stores it as the user's community and goes on to the householder
 * check through the asset types (add = false).
 */
public class SelectCommunityListActivity extends BaseActivity {

	private int pcode;
	private int ccode;
	private int acode;

	private RelativeLayout rl_loading;
	private ListView lv_community;
	private SortAdapter sortAdapter;
	private List<SortEntity> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_community_list);
		updateSubTitleBar("选择社区", -1, null);

		// Any missing extra falls back to 0.
		pcode = getIntent().getIntExtra("pcode", 0);
		ccode = getIntent().getIntExtra("ccode", 0);
		acode = getIntent().getIntExtra("acode", 0);

		rl_loading = (RelativeLayout) findViewById(R.id.rl_loading);
		lv_community = (ListView) findViewById(R.id.lv_community);
		lv_community.setOnItemClickListener(onItemClickListener);

		SideBar sideBar = (SideBar) findViewById(R.id.sidebar);
		sideBar.setTextView((TextView) findViewById(R.id.txt_dialog));
		sideBar.setOnTouchingLetterChangedListener(onTouchingLetterChangedListener);

		getCommunities();
	}

	private void getCommunities() {
		rl_loading.setVisibility(View.VISIBLE);
		CommunityController.getInstance().getSortCommunitysByCity(pcode, ccode, acode, new SimpleCallback() {
			@Override
			public void onCallback(Object object) {
				// The spinner is hidden on every outcome; anything other than a list is shown as a
				// network or server error.
				rl_loading.setVisibility(View.GONE);
				if (object instanceof List<?>) {
					list = (List<SortEntity>) object;
					// On an empty list no adapter is set, so sortAdapter stays null and the tip
					// 暂无社区 is shown.
					if (list.isEmpty()) {
						showTipsView(false, true, "暂无社区");
					} else {
						sortAdapter = new SortAdapter(SelectCommunityListActivity.this, list);
						lv_community.setAdapter(sortAdapter);
					}
				} else {
					ToastUtil.showShortToast(R.string.network_or_server_error);
				}
			}
		});
	}

	private SideBar.OnTouchingLetterChangedListener onTouchingLetterChangedListener = new SideBar.OnTouchingLetterChangedListener() {
		@Override
		public void onTouchingLetterChanged(String s) {
			// Before the list has loaded, or when it came back empty, there is no adapter and
			// letter touches do nothing.
			if (sortAdapter == null) {
				return;
			}
			// The touched letter's character is the section; for example "B" is 66, matched
			// against the uppercased first letter of each entry; -1 means no community starts with
			// it and the list stays where it is.
			int position = sortAdapter.getPositionForSection(s.charAt(0));
			if (position != -1) {
				lv_community.setSelection(position);
			}
		}
	};

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The position indexes list directly, because the adapter was built on that same list.
			SortEntity community = list.get(position);
			// The householder check (getHouseNumber, register) reads the community from ConfigDao.
			ConfigDao.getInstance().setCID(community.code);
			Intent intent = new Intent(SelectCommunityListActivity.this, AssetTypeListActivity.class);
			intent.putExtra("add", false);
			// This screen is not finished, so Back from the asset types returns to the community
			// list.
			startActivity(intent);
		}
	};
}
