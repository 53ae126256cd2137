/*
 * Shows the entry screen, whose buttons open LoginActivity in login (type 1) or register (type 0)
 * mode, while the anonymous button only shows a toast. Back must be pressed twice within QUIT_DUR
 * milliseconds, tracked in quitTime, before AccountController.finishAll runs and the default back
 * handling follows, and finish plays a custom exit animation.
 */
package com.brimero.yoyo.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.brimero.yoyo.R;
import com.brimero.yoyo.controller.custom.AccountController;
import com.brimero.yoyo.controller.utils.ToastUtil;

public class MainActivity extends BaseActivity {

	private static final long QUIT_DUR = 3000;

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_login:
			{
				Intent intent = new Intent(MainActivity.this, LoginActivity.class);
				intent.putExtra("type", 1);
				startActivity(intent);
			}
				break;
			case R.id.btn_register:// 注册和登录共用同一页面
			{
				Intent intent = new Intent(MainActivity.this, LoginActivity.class);
				intent.putExtra("type", 0);
				startActivity(intent);
			}
				break;
			case R.id.btn_anonymous:
				ToastUtil.showShortToast("此功能暂不可用");
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Passing 0 for both turns off the transition animation into this screen.
		overridePendingTransition(0, 0);
		initUI();
	}

	private void initUI() {
		setContentView(R.layout.activity_main);

		findViewById(R.id.btn_login).setOnClickListener(onClickListener);
		findViewById(R.id.btn_register).setOnClickListener(onClickListener);
		findViewById(R.id.btn_anonymous).setOnClickListener(onClickListener);
	}

	@Override
	public void onBackPressed() {
		if (isNeedQuit()) {
			AccountController.finishAll();
			super.onBackPressed();
		}
	}

	private long quitTime = 0;

	/**
	 * The first press finds quitTime at 0 or stale, records the current time and warns. For
	 * example, presses at 10000 and 12000 ms quit, while presses at 10000 and 14000 ms only reset
	 * the timer.
	 */
	private boolean isNeedQuit() {
		if (System.currentTimeMillis() - quitTime < QUIT_DUR) {
			return true;
		} else {
			quitTime = System.currentTimeMillis();
			ToastUtil.showShortToast("再按一次退出程序");
			return false;
		}
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.anim_activity_stay,
				R.anim.anim_activity_main_out);
	}
}
