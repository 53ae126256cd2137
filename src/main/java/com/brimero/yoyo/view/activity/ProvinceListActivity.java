/*
 * Lets the user pick a province. CityController loads the provinces as SortEntity items into a
 * SortAdapter, and a SideBar jumps to letter sections. Tapping a row opens CityListActivity for
 * result with request code 1. When that returns RESULT_OK, this screen either returns RESULT_OK to
 * its own caller or, when KEY_IS_FIRST is nonzero, opens SelectCommunityListActivity; it finishes
 * in both cases. The list field is shared by the adapter and the click handler.
 */
package com.brimero.yoyo.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brimero.yoyo.R;
import com.brimero.yoyo.controller.custom.AssetsController;
import com.brimero.yoyo.controller.custom.CityController;
import com.brimero.yoyo.controller.utils.SimpleCallback;
import com.brimero.yoyo.controller.utils.ToastUtil;
import com.brimero.yoyo.model.entity.ResultEntity;
import com.brimero.yoyo.model.entity.SortEntity;
import com.brimero.yoyo.view.adapter.SortAdapter;
import com.brimero.yoyo.view.customview.SideBar;

import java.util.List;

/**
 * 省份列表
 *
 */
public class ProvinceListActivity extends BaseActivity {
    /**
     * This intent extra key decides the exit path: 0 or absent returns a result, and any other
     * value continues to the community list.
     */
    public static final String KEY_IS_FIRST = "KEY_IS_FIRST";
    private Context context;
    private ListView lv_province;
    private List<SortEntity> list;
    private SideBar sideBar;
    private TextView txt_dialog;
    private SortAdapter sortAdapter;
    private RelativeLayout rl_loading;
    private int REQUEST_FROM;
    /**
     * This field holds the value read from the KEY_IS_FIRST extra and is checked in
     * onActivityResult.
     */
    private int mIsFirst = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        initUI();
        initData();
    }

    private void initUI() {
        setContentView(R.layout.activity_province_list);
        updateSubTitleTextBar(getString(R.string.province_list), "", null);
        mIsFirst = getIntent().getIntExtra(KEY_IS_FIRST, 0);
        rl_loading = (RelativeLayout) findViewById(R.id.rl_loading);
        lv_province = (ListView) findViewById(R.id.lv_province);
        sideBar = (SideBar) findViewById(R.id.sidebar);
        txt_dialog = (TextView) findViewById(R.id.txt_dialog);
        sideBar.setTextView(txt_dialog);
        sideBar.setOnTouchingLetterChangedListener(onTouchingLetterChangedListener);

        lv_province.setOnItemClickListener(onItemClickListener);
    }

    private void initData() {
        getProvinces();
    }

    private SideBar.OnTouchingLetterChangedListener onTouchingLetterChangedListener = new SideBar.OnTouchingLetterChangedListener() {
        @Override
        public void onTouchingLetterChanged(String s) {
            // provinces not loaded yet
            if (sortAdapter == null) {
                return;
            }
            // The first character of the touched letter is looked up. A result of -1 means no
            // province falls in that section, so the list is not moved.
            int position = sortAdapter.getPositionForSection(s.charAt(0));
            if (position != -1) {
                lv_province.setSelection(position);
            }
        }
    };

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // list is set before the adapter in the load callback, so it is non-null once rows can
            // be tapped.
            SortEntity sortEntity = list.get(position);
            Intent intent = new Intent(ProvinceListActivity.this, CityListActivity.class);
            intent.putExtra("pcode", sortEntity.code);
            intent.putExtra("type", 0);
            // Request code 1 is the value onActivityResult checks for the city pick.
            startActivityForResult(intent, 1);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed city pick does nothing, and this screen stays open.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                // The chosen city is read from the static AssetsController.mPostAssetEntity rather
                // than from the returned Intent.
                int cityId = AssetsController.mPostAssetEntity.m_city_id;
                String address = AssetsController.mPostAssetEntity.m_city_name;
                if (mIsFirst == 0) {
                    setResult(Activity.RESULT_OK);
                } else {//跳转到小区列表
                    Intent intent = new Intent(this, SelectCommunityListActivity.class);
                    startActivity(intent);
                }

                // finish runs in both branches, so going back from the community list skips this
                // screen.
                finish();
            }
        }
    }

    private void getProvinces() {
        CityController.getInstance().getProvinces(new SimpleCallback() {
            @Override
            public void onCallback(Object data) {
                rl_loading.setVisibility(View.GONE);
                // null means a network or server failure. Any non-null value that is not a List is
                // cast to ResultEntity.
                if (null != data) {
                    if (data instanceof List) {
                        // This is a raw cast, and its elements are treated as SortEntity by the
                        // adapter and the click handler.
                        list = (List) data;
                        sortAdapter = new SortAdapter(context, list);
                        lv_province.setAdapter(sortAdapter);
                    } else {
                        ResultEntity resultEntity = (ResultEntity) data;
                        ToastUtil.showShortToast(resultEntity.getMessage());
                    }
                } else {
                    ToastUtil.showShortToast(R.string.network_or_server_error);
                }
            }
        });
    }
}
