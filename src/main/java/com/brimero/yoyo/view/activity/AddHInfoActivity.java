/*
 * Drills down a housing asset in three screens, building number, unit and room number, each an
 * instance of this activity. Options for a screen come from AssetsController using the step and
 * the parent id chosen on the previous screen; tapping an item forwards its id as pid to the next
 * step, with assetType, add and the chat flag carried along. The room-level pick ends the chain:
 * chat requests open UserListActivity with the asset id, other flows save it to ConfigDao and open
 * HouseHolderCheckActivity.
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
import com.brimero.yoyo.model.dao.ConfigDao;
import com.brimero.yoyo.model.entity.AddAssetInfoEntity;
import com.brimero.yoyo.model.entity.ResultEntity;
import com.brimero.yoyo.view.adapter.AddInfoAdapter;

import java.util.List;

public class AddHInfoActivity extends BaseActivity{
	private ListView lv_list;
	private RelativeLayout rl_loading;

	/**
	 * Same step strings as AddCInfoActivity; they go in the "step" extra and to getHouseNumber.
	 */
	public static final String HOUSE = "building";
	public static final String UNIT = "unit";
	public static final String ROOM = "numeric";

	private AddInfoAdapter adapter;
	private List<AddAssetInfoEntity> list;

	private String step;
	private String nextStep;

	private int assetType;

	private long pid;

	private boolean add;

	private Context context;

	private boolean isChatRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		initUI();
		initData();
	}
	
	private void initUI(){
		setContentView(R.layout.activity_add_info);

		// step has to be present in the intent, since a null step makes the equals calls throw; a
		// value other than the three leaves no title and no next step.
		step = getIntent().getStringExtra("step");
		assetType = getIntent().getIntExtra("assetType", 0);
		pid = getIntent().getLongExtra("pid", 0);
		add = getIntent().getBooleanExtra("add", false);
		isChatRequest = getIntent().getBooleanExtra("isChatRequest", false);

		String title = "";
		if(step.equals(HOUSE)){
			title = "楼号";
			nextStep = UNIT;
		}else if(step.equals(UNIT)){
			title = "单元";
			nextStep = ROOM;
		}else if(step.equals(ROOM)){
			title = "房间号";
		}

		// Only the non-chat flow puts the assets_add string before the title.
		if(isChatRequest){
			updateSubTitleBar(title, -1, null);
		}else{
			updateSubTitleBar(getString(R.string.assets_add)+title, -1, null);
		}

		lv_list = (ListView) findViewById(R.id.lv_list);
		lv_list.setOnItemClickListener(onItemClickListener);
		rl_loading = (RelativeLayout) findViewById(R.id.rl_loading);
		rl_loading.setVisibility(View.VISIBLE);
	}

	private void initData(){
		AssetsController.getInstance().getHouseNumber(assetType, step, pid, new SimpleCallback() {
			
			@Override
			public void onCallback(Object obj) {
				// Server messages arrive as a ResultEntity and are toasted; null means a network
				// or server failure; otherwise the object is cast to the item list, and an empty
				// one shows the "no data" tips. Loading is hidden afterwards either way.
				if(obj instanceof ResultEntity){
					ResultEntity resultEntity = (ResultEntity) obj;
					ToastUtil.showShortToast(resultEntity.getMessage());
				}else if(obj == null){
					ToastUtil.showShortToast(R.string.network_or_server_error);
				}else{
					list = (List<AddAssetInfoEntity>) obj;
					if(list == null || list.size() == 0){
						showTipsView(false, true, "暂无数据");
					}else{
						adapter = new AddInfoAdapter(AddHInfoActivity.this, list);
						lv_list.setAdapter(adapter);
					}
				}
				rl_loading.setVisibility(View.GONE);
			}
		});
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = null;
			if(step.equals(ROOM)){
				if(isChatRequest){
					intent = new Intent(AddHInfoActivity.this, UserListActivity.class);
					intent.putExtra("assetID", list.get(position).id);
				}else{
					ConfigDao.getInstance().setASSETID(list.get(position).id);
					intent = new Intent(AddHInfoActivity.this, HouseHolderCheckActivity.class);
					// The tapped position plus one is sent as type, so the first row gives 1.
					intent.putExtra("type", position + 1);
					intent.putExtra("add", add);
				}
			}else {
				pid = list.get(position).id;
				intent = new Intent(AddHInfoActivity.this, AddHInfoActivity.class);
				intent.putExtra("step", nextStep);
				intent.putExtra("assetType", assetType);
				intent.putExtra("pid", pid);
				intent.putExtra("add", add);
				intent.putExtra("isChatRequest", isChatRequest);
			}
			startActivity(intent);
        }
    };
}
