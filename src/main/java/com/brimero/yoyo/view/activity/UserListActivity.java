/*
 * Lists the users of one asset, fetched through AssetsController with the assetID passed in the
 * intent, and opens ChatRequestActivity for the tapped user. The loading overlay is hidden on
 * every reply; an error reply shows its message, a null reply shows a network error, and a list
 * fills the adapter.
 */
package com.brimero.yoyo.view.activity;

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
import com.brimero.yoyo.model.entity.AddAssetInfoEntity;
import com.brimero.yoyo.model.entity.ResultEntity;
import com.brimero.yoyo.view.adapter.UserListAdapter;

import java.util.List;

public class UserListActivity extends BaseActivity {
    private long assetID;
    private RelativeLayout rl_loading;
    private UserListAdapter adapter;
    private ListView lv_list;
    /**
     * The same list instance the adapter shows, so a click position maps straight to an entry.
     */
    private List<AddAssetInfoEntity> list;

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(UserListActivity.this, ChatRequestActivity.class);
            // Passes the tapped entry's id; taps can only come after initData has set both the
            // adapter and the list.
            intent.putExtra("id", list.get(position).id);
            UserListActivity.this.startActivity(intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
    }

    private void initView() {
        setContentView(R.layout.activity_user_list);
        updateSubTitleBar("选择用户", -1, null);
        // Defaults to 0 when the extra is absent, and that value is still sent to getUserList.
        assetID = getIntent().getLongExtra("assetID", 0);
        lv_list = (ListView) findViewById(R.id.lv_list);
        lv_list.setOnItemClickListener(onItemClickListener);
        rl_loading = (RelativeLayout) findViewById(R.id.rl_loading);
    }

    private void initData() {
        AssetsController.getInstance().getUserList(assetID, new SimpleCallback() {
            @Override
            public void onCallback(Object data) {
                rl_loading.setVisibility(View.GONE);
                if (data instanceof ResultEntity) {
                    ResultEntity resultEntity = (ResultEntity) data;
                    ToastUtil.showShortToast(resultEntity.getMessage());
                } else if (data == null) {
                    ToastUtil.showShortToast(R.string.network_or_server_error);
                } else {
                    // Any reply that is neither a ResultEntity nor null is treated as the user
                    // list.
                    list = (List<AddAssetInfoEntity>) data;
                    if (list == null || list.size() == 0) {
                        // An empty list shows the no-data tips but still attaches the adapter.
                        showTipsView(false, true, "暂无数据");
                    }
                    adapter = new UserListAdapter(UserListActivity.this, list);
                    lv_list.setAdapter(adapter);
                }
            }
        });
    }
}
