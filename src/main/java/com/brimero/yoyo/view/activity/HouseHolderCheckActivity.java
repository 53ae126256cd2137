/*
 * Collects a name and phone number and submits them, either to register the user against the
 * stored asset id or, when launched with add set, to add another asset. Submit first rejects
 * fields that are blank after trimming, then branches on add. Registration saves the returned uid
 * and opens the main tabs. A successful add broadcasts ACTION_ASSETS_CHANGED locally and returns
 * to the asset list, and every other outcome shows a toast.
 */
package com.brimero.yoyo.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.brimero.yoyo.R;
import com.brimero.yoyo.controller.custom.AssetsController;
import com.brimero.yoyo.controller.custom.LoginController;
import com.brimero.yoyo.controller.utils.SimpleCallback;
import com.brimero.yoyo.controller.utils.ToastUtil;
import com.brimero.yoyo.model.dao.ConfigDao;
import com.brimero.yoyo.model.entity.RegisterEntity;
import com.brimero.yoyo.model.entity.ResultEntity;

public class HouseHolderCheckActivity extends BaseActivity {

	private Button btn_submit;
	private EditText txt_householder_name;
	private EditText txt_card_no;
	/**
	 * Sent with registration; defaults to 1, and a value of 2 swaps the name hint for a resident's
	 * name.
	 */
	private int type;
	/**
	 * Makes submit call addAsset instead of register; false when the extra is absent.
	 */
	private boolean add;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initUI();
	}

	private void initUI(){
		setContentView(R.layout.activity_householder_check);
		type = getIntent().getIntExtra("type",1);
		add = getIntent().getBooleanExtra("add",false);
		updateSubTitleBar("户主验证", -1, null);
		txt_householder_name = (EditText) findViewById(R.id.txt_householder_name);
		txt_card_no = (EditText) findViewById(R.id.txt_card_no);
		if(type == 2){
			txt_householder_name.setHint("请输入住户姓名");
		}
		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(onSubmitClickListener);
	}

	private void initData(){
		AssetsController.mPostAssetEntity.m_householder_name = "";
		AssetsController.mPostAssetEntity.m_card_no = "";
	}


	private View.OnClickListener  onSubmitClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String name = txt_householder_name.getText().toString();
			// Trimming applies only to this check; the untrimmed text is what gets sent.
			if(TextUtils.isEmpty(name.trim())){
				ToastUtil.showShortToast("户主姓名不能为空");
				return;
			}
			// txt_card_no holds the phone number, as the error message and the tel variable show.
			String tel  = txt_card_no.getText().toString();
			if(TextUtils.isEmpty(tel.trim())){
				ToastUtil.showShortToast("手机号码不能为空");
				return;
			}
			if(add){
				addAsset();
			}else {
				register();
			}
		}
	};



	private void register(){
		String name = txt_householder_name.getText().toString();
		String tel  = txt_card_no.getText().toString();
		// The asset id is read from ConfigDao, not from the intent.
		long assetId = ConfigDao.getInstance().getASSETID();
		LoginController.getInstance().register(assetId,tel,name,type,new SimpleCallback() {
			@Override
			public void onCallback(Object object) {
				// The callback's result type decides the outcome. ResultEntity carries a server
				// message, RegisterEntity means success, and anything else, null included, is
				// treated as a network or server error.
				if(object instanceof ResultEntity ){
					ResultEntity result = (ResultEntity)object;
					ToastUtil.showShortToast(result.getMessage());
				}else if(object instanceof RegisterEntity){
					RegisterEntity entity = (RegisterEntity)object;
					// The uid is saved before the main tabs are opened.
					ConfigDao.getInstance().setUID(entity.uid);
					Intent intent = new Intent(HouseHolderCheckActivity.this, MainTabActivity.class);
					startActivity(intent);
				}else{
					ToastUtil.showShortToast(R.string.network_or_server_error);
				}
			}
		});
	}

	private void addAsset(){
		String name = txt_householder_name.getText().toString();
		String tel  = txt_card_no.getText().toString();
		long assetId = ConfigDao.getInstance().getASSETID();
		AssetsController.getInstance().addAsset(assetId,tel,name,1,new SimpleCallback() {
			@Override
			public void onCallback(Object object) {
				if(object instanceof ResultEntity ){
					ResultEntity result = (ResultEntity)object;
					// isResult separates success from a server-side refusal; both cases show the
					// server message.
					if(result.isResult()){
						ToastUtil.showShortToast(result.getMessage());
						Intent intent1 = new Intent();
						// Sent through LocalBroadcastManager, so only receivers registered in this
						// app's process for this action see it.
						intent1.setAction("ACTION_ASSETS_CHANGED");
						LocalBroadcastManager.getInstance(HouseHolderCheckActivity.this).sendBroadcast(intent1);
						Intent intent = new Intent(HouseHolderCheckActivity.this,AssetsListActivity.class);
						// CLEAR_TOP closes the activities above an existing AssetsListActivity in
						// the back stack rather than stacking another copy on top.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}else{
						ToastUtil.showShortToast(result.getMessage());
					}
				}else{
					ToastUtil.showShortToast(R.string.network_or_server_error);
				}
			}
		});
	}
}
