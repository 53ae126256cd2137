/*
 * Lists the communities the user belongs to and switches the account to the one that is tapped.
 * initData fetches the list from CommunityController, binds it, shows a tip when it is empty, or
 * toasts the failure. A tap calls updateInfo, which re-registers the user against the chosen
 * community id behind a loading dialog. On success it rewrites the stored cid, uid and user type
 * in ConfigDao, clears the stored door list, rebinds push, broadcasts "UPDATE_COMMUNITY" and
 * returns to MainTabActivity. The button opens ProvinceListActivity.
 */
package com.brimero.yoyo.view.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.brimero.yoyo.R;
import com.brimero.yoyo.controller.custom.CommunityController;
import com.brimero.yoyo.controller.custom.LoginController;
import com.brimero.yoyo.controller.custom.PushController;
import com.brimero.yoyo.controller.utils.SimpleCallback;
import com.brimero.yoyo.controller.utils.ToastUtil;
import com.brimero.yoyo.model.dao.ConfigDao;
import com.brimero.yoyo.model.entity.MyCommunityEntity;
import com.brimero.yoyo.model.entity.RegisterEntity;
import com.brimero.yoyo.model.entity.ResultEntity;
import com.brimero.yoyo.view.adapter.MyCommunityAdapter;
import com.brimero.yoyo.view.customview.CustomDialog;

import java.util.List;

public class MyCommunityListActivity extends BaseActivity {

	private List<MyCommunityEntity> list;
	private Button btn_other;
	private ListView lv_list;
	private RelativeLayout rl_loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
	}

	private void initView() {
		setContentView(R.layout.activity_my_communities);
		updateSubTitleBar("我的社区", -1, null);
		rl_loading = (RelativeLayout) findViewById(R.id.rl_loading);
		lv_list = (ListView) findViewById(R.id.lv_list);
		lv_list.setOnItemClickListener(onItemClickListener);
		btn_other = (Button) findViewById(R.id.btn_other);
		btn_other.setOnClickListener(onClickListener);
	}
	
	private void initHeaderView() {
		View view = LayoutInflater.from(this).inflate(R.layout.header_my_community, null);
		btn_other = (Button) view.findViewById(R.id.btn_other);
		btn_other.setOnClickListener(onClickListener);
		lv_list.addHeaderView(view);
	}

	private void initData() {
		CommunityController.getInstance().getUserCommunities(new SimpleCallback() {

			@Override
			public void onCallback(Object c) {
				// Only a List counts as success. An empty list shows the "暂无社区" tip and leaves the
				// ListView without an adapter.
				if (c instanceof List<?>) {
					list = (List<MyCommunityEntity>) c;
					if(list.size() == 0) {
						showTipsView(false, true, "暂无社区");
					} else {
						MyCommunityAdapter adapter = new MyCommunityAdapter(
								MyCommunityListActivity.this, list);
						lv_list.setAdapter(adapter);
					}
				} else {
					// A ResultEntity carries the server's own message. Null or any other type
					// falls back to the generic network or server error.
					if (c instanceof ResultEntity) {
						ResultEntity entity = (ResultEntity) c;
						ToastUtil.showShortToast(entity.getMessage());
					} else {
						ToastUtil.showShortToast(R.string.network_or_server_error);
					}
				}
				// Placed after every branch, so the loading overlay is hidden whether the fetch
				// succeeded or failed.
				rl_loading.setVisibility(View.GONE);
			}
		});
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Positions map one-to-one onto list because no header view is added to lv_list in
			// this flow; a header would shift them by one.
			final long cid = list.get(position).id;
			updateInfo(cid);
		}
	};

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(MyCommunityListActivity.this, ProvinceListActivity.class);
			startActivity(intent);
		}
	};

	private void updateInfo(final long cid) {
		final Dialog dialog = CustomDialog
				.createCustomLoadingDialog(this);
		dialog.show();
		// The reply type selects the outcome. ResultEntity is an error to toast, RegisterEntity is
		// success, and anything else, null included, is treated as a network or server error.
		new LoginController().register(cid, new SimpleCallback() {
			public void onCallback(Object o) {
				dialog.dismiss();

				if (o instanceof ResultEntity) {
					ResultEntity entity = (ResultEntity) o;
					ToastUtil.showShortToast(entity.getMessage());
				} else if (o instanceof RegisterEntity) {
					// 修改用户的所属小区号
					ConfigDao.getInstance().setCID(cid);
					// The cid written just above is the tapped id, not a value from the reply. The
					// uid and user type do come from the RegisterEntity. The stored door list JSON
					// is reset to an empty string.
					RegisterEntity entity = (RegisterEntity) o;
					ConfigDao.getInstance().setUID(entity.uid);
					ConfigDao.getInstance().setUserType(entity.user_type);
					ConfigDao.getInstance().setDoorListJson("");
					// 绑定到服务器上，更新绑定的cid和uid
					PushController.getInstance().bing2Server();
					
					// The ConfigDao writes and the push rebind happen before this broadcast. It is
					// sent through LocalBroadcastManager, so only receivers registered inside this
					// app's process get it.
					Intent broadcast = new Intent("UPDATE_COMMUNITY");
					LocalBroadcastManager.getInstance(MyCommunityListActivity.this)
							.sendBroadcast(broadcast);
					//返回主界面
					Intent intent = new Intent(MyCommunityListActivity.this, MainTabActivity.class);
					// With FLAG_ACTIVITY_CLEAR_TOP, if MainTabActivity is already in the task,
					// every activity above it, this one included, is closed instead of a new copy
					// being stacked on top.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				} else {
					ToastUtil.showShortToast(R.string.network_or_server_error);
				}
			}
		});
	}
}
