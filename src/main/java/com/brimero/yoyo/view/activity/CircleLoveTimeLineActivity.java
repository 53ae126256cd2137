/*
 * Shows the list of likes for one circle post. onCreate builds the view, then reads the post id
 * and an optional title from the launching intent. getData asks CircleController for the like
 * timeline and fills the list from the callback, creating the adapter on the first data and
 * refreshing it on later loads.
 */
package com.brimero.yoyo.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.brimero.yoyo.R;
import com.brimero.yoyo.controller.custom.CircleController;
import com.brimero.yoyo.controller.utils.SimpleCallback;
import com.brimero.yoyo.controller.utils.StringUtil;
import com.brimero.yoyo.controller.utils.ToastUtil;
import com.brimero.yoyo.model.entity.CircleLoveEntity;
import com.brimero.yoyo.view.adapter.CircleLoveTimeLineAdapter;

import java.util.ArrayList;

/**
 * 圈子点赞时间轴
 */

public class CircleLoveTimeLineActivity extends BaseActivity {
	
	private CircleController controller;
	private ListView list_view;
	private RelativeLayout rl_loading;
	private ArrayList<CircleLoveEntity> list  = new ArrayList<CircleLoveEntity>();
	private CircleLoveTimeLineAdapter adapter;

	/**
	 * Post id read from the "tid" extra; it is -1 when the extra is absent and is passed to the
	 * controller as it stands.
	 */
	private long tid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
	}
	
	/**
	 * 初始化UI
	 */
	private void initView() {
		View view = LayoutInflater.from(this).inflate(R.layout.activity_circle_love_time_line, null);
		setContentView(view);
		
		// 加载进度
		rl_loading = (RelativeLayout) findViewById(R.id.rl_loading);
		// Hidden here and shown again by getData, which runs right after this in initData.
		rl_loading.setVisibility(View.GONE);
		
		// 成员列表
		list_view = (ListView) findViewById(R.id.lv_members);
		list_view.setOnItemClickListener(itemClickListener);
		
		// 控制器
		controller = new CircleController();
	}
	
	/**
	 * 初始化数据
	 */
	private void initData() {
		Intent intent = getIntent();
		tid = intent.getLongExtra("tid", -1);
		String title = intent.getStringExtra("title");
		// Falls back to the generic like-list title when the caller passed no title or an empty
		// one.
		if (StringUtil.isEmpty(title)) {
			title = getString(R.string.like_list);
		}
		updateSubTitleBar(title, -1, null);
		getData();
	}
	
	/**
	 * 条目点击，暂无操作
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		}
	};
	
	/**
	 * 获取点赞数据
	 */
	private void getData() {
		rl_loading.setVisibility(View.VISIBLE);
		controller.getLoveTimeLine(tid, new SimpleCallback() {
			@SuppressWarnings("unchecked")
			@Override
			public void onCallback(Object entity) {
				rl_loading.setVisibility(View.GONE);
				if (entity != null) {
						// On success the callback result replaces the list field wholesale; the
						// cast assumes the controller hands back an ArrayList of CircleLoveEntity.
						list = (ArrayList<CircleLoveEntity>) entity;
						// The first load creates and attaches the adapter; later loads reuse it
						// and pass the new list through setData.
						if (adapter == null) {
							adapter = new CircleLoveTimeLineAdapter(CircleLoveTimeLineActivity.this, list);
							list_view.setAdapter(adapter);
						} else {
							adapter.setData(list);
							adapter.notifyDataSetChanged();
						}
				} else {
					// A null result is read as a network or server failure: the list is hidden and
					// a toast is shown.
					list_view.setVisibility(View.GONE);
					ToastUtil.showShortToast(R.string.network_or_server_error);
				}
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		controller = null;
	}

}
