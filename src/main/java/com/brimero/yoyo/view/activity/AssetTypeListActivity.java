/*
 * Lists the asset types fetched from AssetsController and, on a tap, opens the next data-entry
 * screen for the chosen type. onCreate reads two boolean extras, builds the list view and requests
 * the types. The callback fills the list field that the click listener later indexes into. The add
 * and isChatRequest flags are passed unchanged to whichever screen opens next, and isChatRequest
 * also chooses the title.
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
import com.brimero.yoyo.model.entity.AssetTypeEntity;
import com.brimero.yoyo.model.entity.ResultEntity;
import com.brimero.yoyo.view.adapter.AssetTypeAdapter;

import java.util.List;

public class AssetTypeListActivity extends BaseActivity {

    private Context context;
    private ListView lv_asset_type;
    private List<AssetTypeEntity> list;
    private RelativeLayout rl_loading;


    /**
     * add and isChatRequest are copied from the launching Intent's extras in initUI and forwarded
     * to the next screen; both default to false when the extra is absent.
     */
    private boolean add;
    private boolean isChatRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        initUI();
        initData();
    }

    private void initUI() {
        setContentView(R.layout.activity_asset_type_list);

        add = getIntent().getBooleanExtra("add", false);
        isChatRequest = getIntent().getBooleanExtra("isChatRequest", false);

        lv_asset_type = (ListView) findViewById(R.id.lv_asset_type);
        rl_loading = (RelativeLayout) findViewById(R.id.rl_loading);

        lv_asset_type.setOnItemClickListener(onItemClickListener);

        // A chat request flow shows a fixed literal title; every other caller gets the
        // asset_type_list string resource.
        if (isChatRequest) {
            updateSubTitleTextBar("选择资产", "", null);
        } else {
            updateSubTitleTextBar(getString(R.string.asset_type_list), "", null);
        }
    }

    private void initData() {
        getAssetType();
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // position indexes list directly, which holds the same objects given to the adapter in
            // getAssetType, so a row can only be tapped after the callback has filled list.
            AssetTypeEntity entity = list.get(position);

            // Type ids 8 and 9 go to AddCInfoActivity and every other id goes to AddHInfoActivity;
            // both receive the same four extras, with step fixed to building.
            if (entity.id == 8 || entity.id == 9) {
                Intent intent = new Intent(AssetTypeListActivity.this, AddCInfoActivity.class);
                intent.putExtra("step", "building");
                intent.putExtra("assetType", entity.id);
                intent.putExtra("add", add);
                intent.putExtra("isChatRequest", isChatRequest);
                startActivity(intent);
            } else {
                Intent intent = new Intent(AssetTypeListActivity.this, AddHInfoActivity.class);
                intent.putExtra("step", "building");
                intent.putExtra("assetType", entity.id);
                intent.putExtra("add", add);
                intent.putExtra("isChatRequest", isChatRequest);
                startActivity(intent);
            }
        }
    };

    /**
     * 获取所有的资产类型
     */
    private void getAssetType() {

        AssetsController.getInstance().getAssetTypes(new SimpleCallback() {
            @Override
            public void onCallback(Object obj) {
                rl_loading.setVisibility(View.GONE);
                // The callback result takes one of three shapes: a List of types on success, a
                // ResultEntity carrying a server message otherwise, or null, which is treated as a
                // network or server failure.
                if (obj != null) {
                    if (obj instanceof List) {
                        list = (List<AssetTypeEntity>) obj;
                        // An empty list leaves no adapter set and shows the no-data tips view
                        // instead.
                        if (null != list && list.size() != 0) {
                            AssetTypeAdapter adapter = new AssetTypeAdapter(context, list);
                            lv_asset_type.setAdapter(adapter);
                        } else {
                            showTipsView(false, true, "暂无数据");
                        }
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
}
