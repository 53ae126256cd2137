/*
 * Settings screen with an About entry, a marker for a newer version and a logout button. setUI
 * shows or hides the marker from ConfigDao. It runs once in onCreate and again whenever
 * CHECK_UPDATE_OVER arrives through LocalBroadcastManager. The receiver is registered in onCreate
 * and removed in onDestroy, so refreshes reach the screen only while it exists. Logout asks for
 * confirmation before handing off to AccountController.
 */
package com.brimero.yoyo.view.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brimero.yoyo.R;
import com.brimero.yoyo.controller.custom.AccountController;
import com.brimero.yoyo.model.dao.ConfigDao;
import com.brimero.yoyo.view.customview.CustomDialog;

/**
 * 设置界面
 */
public class SettingActivity extends BaseActivity {

    private LinearLayout ll_about;
    /**
     * Marker next to About, visible only while ConfigDao reports a new version.
     */
    private ImageView iv_new;
    private Button    btn_quit;
    private Dialog    backDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        setUI();
        registerMyReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterMyReceiver();
    }

    private void initView() {
        setContentView(R.layout.activity_setting);
        String title = "设置";
        updateSubTitleBar(title, -1, null);
        ll_about = (LinearLayout) findViewById(R.id.ll_about);
        iv_new = (ImageView) findViewById(R.id.iv_about_new);
        btn_quit = (Button) findViewById(R.id.btn_quit);

        ll_about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SettingActivity.this,
                        AboutActivity.class);
                startActivity(intent);
            }
        });

        btn_quit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog();
            }
        });
    }

    private void setUI() {
        if (ConfigDao.getInstance().isHasNewVersion()) {
            iv_new.setVisibility(View.VISIBLE);
        } else {
            iv_new.setVisibility(View.GONE);
        }
    }

    // 检测更新完毕
    private BroadcastReceiver mRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setUI();
        }
    };

    private void registerMyReceiver() {
        // Only local broadcasts with the AboutActivity action trigger a refresh.
        IntentFilter filter = new IntentFilter(AboutActivity.CHECK_UPDATE_OVER);
        LocalBroadcastManager.getInstance(this).registerReceiver(
                mRefreshReceiver, filter);
    }

    private void unregisterMyReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(
                mRefreshReceiver);
    }

    /**
     * The dialog is built once and reused, so each press of quit shows the same instance.
     */
    private void showDialog() {
        if (backDialog == null) {
            backDialog = CustomDialog.createCustomDialogCommon(this, "您确定退出登录状态?",
                    getString(R.string.ok), getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            final int which) {
                            backDialog.dismiss();
                            // 12345 is the confirm button's code
                            if (which == CustomDialog.LEFT_BUTTON_CLICK) {
                                // Only the left button logs out; any other button just closes the
                                // dialog.
                                AccountController.gotoReLoginActivity();
                            }
                        }
                    });
        }
        backDialog.show();
    }
}
