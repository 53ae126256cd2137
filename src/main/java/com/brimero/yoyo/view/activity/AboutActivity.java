/*
 * Shows the app version and whether ConfigDao flags a newer version, runs an update check when the
 * check row is tapped, and redraws that status whenever a CHECK_UPDATE_OVER local broadcast
 * arrives. The receiver is registered in onCreate and removed in onDestroy, so refreshes only
 * reach a live screen.
 */
package com.brimero.yoyo.view.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brimero.yoyo.R;
import com.brimero.yoyo.controller.custom.CheckUpdateController;
import com.brimero.yoyo.controller.utils.AppUtils;
import com.brimero.yoyo.model.dao.ConfigDao;

public class AboutActivity extends BaseActivity {
	private TextView tv_version;		//版本号
	private LinearLayout ll_check_update;
	private ImageView iv_check_new;		//是否新版本 图标
	private TextView tv_update_type;		//更新提示
	
	private CheckUpdateController checkUpdateController;
	
	/**
	 * Action the receiver listens for; a finished update check must send it through
	 * LocalBroadcastManager for this screen to refresh.
	 */
	public static String CHECK_UPDATE_OVER = "CHECK_UPDATE_OVER";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		// initView has to run first because setUI writes into the views it looks up.
		setUI();
		
		
		registerMyReceiver();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterMyReceiver();
	}
	

	private void initView() {
		setContentView(R.layout.activity_about);
		String title = getString(R.string.about);
		updateSubTitleBar(title, -1,  null);
		tv_version = (TextView) findViewById(R.id.tv_version);
		iv_check_new = (ImageView) findViewById(R.id.iv_check_new);
		tv_update_type = (TextView) findViewById(R.id.tv_update_type);
		ll_check_update = (LinearLayout) findViewById(R.id.ll_check_update);
		checkUpdateController = new CheckUpdateController(this);
		
		ll_check_update.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkUpdateController.doCheckUpdate(true);
			}

		});
	}
	
	private void setUI() {
		tv_version.setText("v" + AppUtils.getVersionName());
		// The texts read "a new version can be updated" and "already the latest version"; the
		// new-version icon shows only in the first case.
		if(ConfigDao.getInstance().isHasNewVersion()){
			tv_update_type.setText("有新版可以更新");
			iv_check_new.setVisibility(View.VISIBLE);
		} else {
			tv_update_type.setText("已是最新版本");
			iv_check_new.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * 更新界面
	 */
	private void registerMyReceiver() {
		IntentFilter intentFilter = new IntentFilter(CHECK_UPDATE_OVER);
		LocalBroadcastManager.getInstance(this).registerReceiver(mRefreshReceiver, intentFilter);
	}

	private void unregisterMyReceiver() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mRefreshReceiver);
	}
	
	/**
	 * Created with the activity instance, so it already exists when onCreate registers it.
	 */
	private BroadcastReceiver mRefreshReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			setUI();
		}
    	
    };
	

}
