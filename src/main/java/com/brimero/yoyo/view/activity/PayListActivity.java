/*
 * Lists the fee items for the id and fee type taken from the intent. initUI reads the extras and
 * shows the loading overlay. initData then creates the PayController and requests the list. The
 * callback either stores the PayListEntity and builds the adapter in setUI, or shows the server
 * message or a network error in the tips view. Tapping a row opens PayActivity with that item
 * passed as a serializable extra.
 */
package com.brimero.yoyo.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.brimero.yoyo.R;
import com.brimero.yoyo.controller.custom.PayController;
import com.brimero.yoyo.controller.utils.SimpleCallback;
import com.brimero.yoyo.model.entity.PayItemEntity;
import com.brimero.yoyo.model.entity.PayListEntity;
import com.brimero.yoyo.model.entity.ResultEntity;
import com.brimero.yoyo.view.adapter.PayListAdapter;

public class PayListActivity extends BaseActivity {
    private PayController controller;
    private RelativeLayout rl_loading;
    private ListView list_view;
    private PayListEntity entity;
    private PayListAdapter adapter;
    private long id;
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_list);
        initUI();
        initData();
    }

    private void initUI() {
        list_view = (ListView) findViewById(R.id.list_view);
        list_view.setOnItemClickListener(onItemClickListener);
        rl_loading = (RelativeLayout) findViewById(R.id.rl_loading);
        // The overlay stays visible from the start until the callback hides it, whatever the
        // outcome.
        rl_loading.setVisibility(View.VISIBLE);
        id = getIntent().getLongExtra("id", 0);
        type = getIntent().getIntExtra("type", 0);
        // Type 1 gets the property-fee title. Every other value, including a missing extra (0),
        // gets the other-fees title.
        if (type == 1) {
            updateSubTitleBar("物业费", -1, null);
        } else {
            updateSubTitleBar("其他费用", -1, null);
        }
    }

    private void initData() {
        // The controller is created after initUI, so id and type are already read when the request
        // goes out.
        controller = new PayController();
        getData();
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            if (entity != null) {
                // The adapter is built from entity.data, so the row position indexes that same
                // list directly.
                PayItemEntity payItemEntity = entity.data.get(position);
                Intent intent = new Intent(PayListActivity.this, PayActivity.class);
                intent.putExtra("entity", payItemEntity);
                startActivity(intent);
            }
        }
    };

    private void setUI() {
        if (entity == null) {
            showTipsView(false, true, "没有相关数据");
        } else {
            adapter = new PayListAdapter(this, entity.data);
            list_view.setAdapter(adapter);
            // An empty list shows the same no-data tip as a null entity.
            if (adapter.getCount() == 0) {
                showTipsView(false, true, "没有相关数据");
            } else {
                hideTipsView();
            }
        }
    }

    private void getData() {
        controller.getPayList(id, type, new SimpleCallback() {
            @Override
            public void onCallback(Object data) {
                rl_loading.setVisibility(View.GONE);
                if (data instanceof PayListEntity) {
                    entity = (PayListEntity) data;
                    setUI();
                } else if (data instanceof ResultEntity) {
                    ResultEntity resultEntity = (ResultEntity) data;
                    // Server-side failures are shown in the tips view rather than as a toast.
                    showTipsView(false, true, resultEntity.getMessage());
                } else {
                    showTipsView(false, true, getString(R.string.network_or_server_error));
                }
            }
        });
    }
}
