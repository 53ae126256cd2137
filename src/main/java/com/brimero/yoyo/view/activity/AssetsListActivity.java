/*
 * Shows the user's assets, lets them delete one after confirmation, and links to
 * AssetTypeListActivity for adding a new one. Every refresh goes through getMyAssets, which
 * rebuilds the adapter from the controller's callback. It runs on create, after a successful
 * delete, on an OK result for REQUEST_REPLACE_COMM, and whenever the local ACTION_ASSETS_CHANGED
 * broadcast arrives. The receiver is registered in onCreate and removed in onDestroy, so broadcast
 * refreshes happen only while the activity exists.
 */
package com.brimero.yoyo.view.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.brimero.yoyo.R;
import com.brimero.yoyo.controller.custom.AssetsController;
import com.brimero.yoyo.controller.utils.SimpleCallback;
import com.brimero.yoyo.controller.utils.ToastUtil;
import com.brimero.yoyo.model.entity.AssetsEntity;
import com.brimero.yoyo.model.entity.ResultEntity;
import com.brimero.yoyo.view.adapter.AssetsAdapter;
import com.brimero.yoyo.view.customview.CustomDialog;

import java.util.List;

public class AssetsListActivity extends BaseActivity implements AssetsAdapter.ListItemClickHelper {
    private Context context;

    private ListView gv_functions;
    private List<AssetsEntity> list;
    private RelativeLayout rl_loading;
    private Button btn_add_assets;
    /**
     * Request code checked in onActivityResult; only an OK result carrying this code triggers a
     * reload.
     */
    private int REQUEST_REPLACE_COMM = 1;
    public static final int REQUEST_SELECT_COMM_FROM_ASSET = 3;

    /**
     * Local broadcast action sent after a successful delete; every receiver registered for it on
     * LocalBroadcastManager, including ChangeReceiver here, reloads its data.
     */
    public static final String ACTION_ASSETS_CHANGED = "ACTION_ASSETS_CHANGED";
    private ChangeReceiver changeReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        initUI();
        initData();

        registerChangeReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterChangeReceiver();
    }

    private void initUI() {
        setContentView(R.layout.activity_assets_list);
        // The right-hand title button is wired to onReplaceCommunityClickListener, which only
        // shows a toast.
        updateSubTitleTextBar(getString(R.string.assets_list), getString(R.string.replace_community), onReplaceCommunityClickListener);

        gv_functions = (ListView) findViewById(R.id.gv_functions);
        rl_loading = (RelativeLayout) findViewById(R.id.rl_loading);
        btn_add_assets = (Button) findViewById(R.id.btn_add_assets);

        btn_add_assets.setOnClickListener(onAddAssetsClickListener);
    }

    private void initData() {
        getMyAssets();
    }

    private View.OnClickListener onAddAssetsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // add=true tells the type list, and the screens it forwards to, that this is a new
            // asset; isChatRequest is not set, so it reaches them as false.
            Intent intent = new Intent(AssetsListActivity.this, AssetTypeListActivity.class);
            intent.putExtra("add", true);
            startActivity(intent);
        }
    };

    // 更换小区(暂不支持)
    private View.OnClickListener onReplaceCommunityClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ToastUtil.showShortToast("暂不支持");
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == REQUEST_REPLACE_COMM) {
            getMyAssets();
        }
    }

    // 获取我的资产列表
    private void getMyAssets() {
        // The loading view is shown before the request and hidden first thing in the callback,
        // whatever the outcome.
        rl_loading.setVisibility(View.VISIBLE);
        AssetsController.getInstance().getMyAssets(new SimpleCallback() {
            @Override
            public void onCallback(Object obj) {
                rl_loading.setVisibility(View.GONE);
                if (obj != null) {
                    if (obj instanceof List) {
                        // Unlike the type list, an empty List still gets an adapter, so having no
                        // assets shows an empty list view. The adapter receives this activity as
                        // its ListItemClickHelper, which routes row actions to OnClick.
                        list = (List<AssetsEntity>) obj;
                        AssetsAdapter adapter = new AssetsAdapter(context, list, AssetsListActivity.this);
                        gv_functions.setAdapter(adapter);
                    } else {
                        ResultEntity resultEntity = (ResultEntity) obj;
                        ToastUtil.showShortToast(resultEntity.getMessage());
                    }
                } else {
                    ToastUtil.showShortToast(R.string.network_or_server_error);
                }
            }
        });
    }

    /**
     * Called by AssetsAdapter through ListItemClickHelper, and asks for confirmation before
     * deleting. The dialog is dismissed on any button, and only LEFT_BUTTON_CLICK passes the
     * entity's assets_id on to delAssets.
     */
    @Override
    public void OnClick(final AssetsEntity assetsEntity) {

        CustomDialog.createCustomDialogCommon(this, getString(R.string.assets_remove), getString(R.string.ok),
                getString(R.string.cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                        if (which == CustomDialog.LEFT_BUTTON_CLICK) {
                            delAssets(assetsEntity.assets_id);
                        }
                    }
                }).show();
    }

    private void delAssets(long assets_id) {
        AssetsController.getInstance().delMyAssets(assets_id, new SimpleCallback() {
            @Override
            public void onCallback(Object obj) {
                // Any answer that is not a ResultEntity, null included, counts as a network or
                // server error. The server message is toasted on both success and failure, and
                // only an isResult() of true reloads and broadcasts.
                if (obj instanceof ResultEntity) {
                    ResultEntity rs = (ResultEntity) obj;
                    ToastUtil.showShortToast(rs.getMessage());
                    if (rs.isResult()) {
                        getMyAssets();
                        Intent intent = new Intent(ACTION_ASSETS_CHANGED);
                        LocalBroadcastManager.getInstance(AssetsListActivity.this).sendBroadcast(intent);
                    }
                } else {
                    ToastUtil.showShortToast(R.string.network_or_server_error);
                }
            }
        });
    }

    private void registerChangeReceiver() {
        changeReceiver = new ChangeReceiver();
        IntentFilter orderFilter = new IntentFilter();
        orderFilter.addAction(ACTION_ASSETS_CHANGED);
        LocalBroadcastManager.getInstance(this).registerReceiver(changeReceiver, orderFilter);
    }

    /**
     * Exceptions from unregistering are ignored, and clearing the field makes a second call do
     * nothing.
     */
    private void unregisterChangeReceiver() {
        if (changeReceiver != null) {
            try {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(changeReceiver);
            } catch (Exception e) {
            }
            changeReceiver = null;
        }
    }

    public class ChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only ACTION_ASSETS_CHANGED is acted on, matching the single action added to the
            // filter in registerChangeReceiver.
            if (intent != null) {
                String action = intent.getAction();
                if (ACTION_ASSETS_CHANGED.equals(action)) {
                    getMyAssets();
                }
            }
        }
    }
}
