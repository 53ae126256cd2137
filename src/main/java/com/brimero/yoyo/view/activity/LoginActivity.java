/*
 * Runs a phone-number sign-in or registration screen. A valid number enables the request-code
 * link. getCode asks LoginController for a verification code and starts a handler-driven
 * countdown. A valid number plus a four-character code enables the next button, and its login call
 * saves the returned user through ConfigDao and opens the next screen. The handler, the time
 * counter and the input fields are shared between the countdown messages and the controller
 * callbacks, and the type extra (0 register, 1 login) sets the titles and is passed with the code
 * request.
 */
package com.brimero.yoyo.view.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brimero.yoyo.R;
import com.brimero.yoyo.controller.custom.LoginController;
import com.brimero.yoyo.controller.utils.SimpleCallback;
import com.brimero.yoyo.controller.utils.ToastUtil;
import com.brimero.yoyo.model.dao.ConfigDao;
import com.brimero.yoyo.model.entity.ResultEntity;
import com.brimero.yoyo.model.entity.UserEntity;
import com.brimero.yoyo.usage.UsageConstant;
import com.brimero.yoyo.usage.UsageReportManager;
import com.brimero.yoyo.view.customview.CustomDialog;

public class LoginActivity extends BaseActivity {

	/**
	 * Number of one-second ticks the code link stays locked after a request.
	 */
	public static final int TIME_MAX = 60;
	/**
	 * Message codes for the countdown handler: START locks the link and number field, RUNNING is
	 * one tick, END unlocks them.
	 */
	private static final int TIME_START = 1;
	private static final int TIME_RUNNING = 2;
	private static final int TIME_END = 3;
	private EditText et_tel;
	private EditText et_code;
	private TextView tv_getcode;
	private Button btn_next;
	private ImageView deltel;
	private LoginController controller;
	private int type;
	private Dialog loadingDialog;

	/**
	 * Seconds left, reset to TIME_MAX on each START and shown in the link as "(n)".
	 */
	private int time = TIME_MAX;
	/**
	 * Countdown state machine driven by delayed self-messages on the main thread: START shows
	 * (60), each RUNNING tick a second later drops time by one, and after it reaches 0 one more
	 * second passes before END restores the link text and re-enables the inputs, so a full run
	 * takes about 61 seconds.
	 */
	Handler handler =new Handler(){
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case TIME_START:
				tv_getcode.setEnabled(false);
				et_tel.setEnabled(false);
				time = TIME_MAX;
				tv_getcode.setText("("+time+")");
				handler.sendEmptyMessageDelayed(TIME_RUNNING, 1000);
				break;
			case TIME_RUNNING:
				time--;
				tv_getcode.setText("("+time+")");
				// Checked after the decrement, so "(0)" stays visible for one second before END
				// arrives.
				if(time<=0){
					handler.sendEmptyMessageDelayed(TIME_END, 1000);
				}else{
					handler.sendEmptyMessageDelayed(TIME_RUNNING, 1000);
				}
				
				break;
			case TIME_END:
				tv_getcode.setEnabled(true);
				et_tel.setEnabled(true);
				tv_getcode.setText("获取验证码");
				break;
			}
			super.dispatchMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initUI();
	}

	private void initUI() {
		setContentView(R.layout.activity_login);

		// A missing extra falls back to 1, the login mode.
		type = getIntent().getIntExtra("type", 1);

		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

		tm.getLine1Number();
		et_tel = (EditText) findViewById(R.id.et_tel);
		et_code = (EditText) findViewById(R.id.et_code);
		tv_getcode = (TextView) findViewById(R.id.tv_getcode);
		// Stays disabled until the number watcher sees a number that passes isUserNumber.
		tv_getcode.setEnabled(false);
		tv_getcode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getCode();
			}
		});
		// 删号码
		deltel = (ImageView) findViewById(R.id.deltel);
		deltel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				et_tel.setText("");
			}
		});
		btn_next = (Button) findViewById(R.id.btn_next);
		// Disabled until checkBtn sees a valid number and a four-character code.
		btn_next.setEnabled(false);
		btn_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				login();
			}
		});
		controller = new LoginController();
		showSoftKeyBoard(this);
		// Only 0 and 1 set a title; in register mode the button keeps its text from the layout.
		if (type == 0) {
			updateSubTitleBar("注册" ,-1,null);
		} else if (type == 1) {
			updateSubTitleBar("登录",-1,null);
			btn_next.setText("登录");
		}

		// Every code edit re-runs checkBtn, including the one made when the server returns a code.
		et_code.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				checkBtn();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		
		// Enables the code link only while the current number passes isUserNumber.
		et_tel.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
				String number= et_tel.getText().toString();
				boolean b = isUserNumber(number);
				if(b){
					tv_getcode.setEnabled(true);
				}else{
					tv_getcode.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		// Created once and shown and dismissed by both getCode and login.
		loadingDialog = CustomDialog.createCustomLoadingDialog(LoginActivity.this);
	}

	/**
	 * Sends START before the request so the link locks at once, then asks the controller for a
	 * code; a failed reply cancels the countdown early.
	 */
	private void getCode() {
		String tel = et_tel.getText().toString();
		if(TextUtils.isEmpty(tel)){
			ToastUtil.showShortToast("请输入手机号码");
			return;
		}
		handler.sendEmptyMessage(TIME_START);
		
		loadingDialog.show();
		controller.getCode(tel, type, new SimpleCallback() {

			@Override
			public void onCallback(Object data) {
				loadingDialog.dismiss();
				// null means no usable response and a ResultEntity carries a server message; both
				// remove queued START and RUNNING messages and send END so the link unlocks
				// immediately.
				if (data == null) {
					ToastUtil.showShortToast(R.string.network_or_server_error);
					handler.removeMessages(TIME_START);
					handler.removeMessages(TIME_RUNNING);
					handler.sendEmptyMessage(TIME_END);
				} else if (data instanceof ResultEntity) {

					ResultEntity entity = (ResultEntity) data;
					ToastUtil.showShortToast(entity.getMessage());
					handler.removeMessages(TIME_START);
					handler.removeMessages(TIME_RUNNING);
					handler.sendEmptyMessage(TIME_END);

				}else{
					// Any other reply is taken as the code text; filling the field fires the code
					// watcher and checkBtn, while the countdown keeps running.
					code = (String) data;
					et_code.setText(code);
				}
				
			}
		});
	}

	private String code;

	/**
	 * Sends number and code for checking and opens SetPersonalInfoActivity only when the
	 * ResultEntity flag is set; any non-ResultEntity reply shows the network error.
	 */
	private void checkCode() {

		final String tel = et_tel.getText().toString();
		String code = et_code.getText().toString();
		controller.checkCode(tel, code, new SimpleCallback() {

			@Override
			public void onCallback(Object data) {
				if (data instanceof ResultEntity) {
					ResultEntity entity = (ResultEntity) data;
					if (entity.isResult()) {
						Intent intent = new Intent(LoginActivity.this,
								SetPersonalInfoActivity.class);
						startActivity(intent);
					}
				} else {
					ToastUtil.showShortToast(R.string.network_or_server_error);
				}
			}
		});
	}

	/**
	 * Requires a non-empty code, then logs in through the controller: a ResultEntity reply only
	 * shows its message, a UserEntity records the usage hit, saves the number and routes by cid,
	 * and anything else shows the network error.
	 */
	private void login() {
		final String tel = et_tel.getText().toString();
		String code = et_code.getText().toString();
		if(TextUtils.isEmpty(code)){
			
			ToastUtil.showShortToast("请输入验证码");
			return;
		}
		
		// 登录
		loadingDialog.show();
		controller.login(tel, code, new SimpleCallback() {

			@Override
			public void onCallback(Object data) {
				loadingDialog.dismiss();
				if (data instanceof ResultEntity) {

					ResultEntity entity = (ResultEntity) data;
					ToastUtil.showShortToast(entity.getMessage());
				} else if (data instanceof UserEntity) {
					UsageReportManager.getInstance().putHit(UsageConstant.ID_LOGIN);
					ConfigDao.getInstance().setTEL(tel);
					UserEntity entity = (UserEntity) data;
					// A cid of 0 opens profile setup and stores only uid and cid.
					if (entity.cid == 0) {

						// 跳转到设置资料
						// 保存UID
						ConfigDao.getInstance().setUID(entity.uid);
						ConfigDao.getInstance().setCID(entity.cid);
						Intent intent = new Intent(LoginActivity.this,
								SetPersonalInfoActivity.class);
						startActivity(intent);
					} else  if(entity.cid==0){
						// 保存资料
						ConfigDao.getInstance().setUID(entity.uid);
						ConfigDao.getInstance().setUSERNAME(entity.nick_name);
						ConfigDao.getInstance().setGENDER(entity.sex);
						ConfigDao.getInstance().setINTRO(entity.signature);
						ConfigDao.getInstance().setAVATAR(entity.img);
						ConfigDao.getInstance().setCID(entity.cid);
						ConfigDao.getInstance().setUserType(entity.user_type);
						
						Intent intent = new Intent(LoginActivity.this,
								MyCommunityListActivity.class);
						startActivity(intent);
						
					}else {
						// 保存资料
						ConfigDao.getInstance().setUID(entity.uid);
						ConfigDao.getInstance().setUSERNAME(entity.nick_name);
						ConfigDao.getInstance().setGENDER(entity.sex);
						ConfigDao.getInstance().setINTRO(entity.signature);
						ConfigDao.getInstance().setAVATAR(entity.img);
						ConfigDao.getInstance().setCID(entity.cid);
						ConfigDao.getInstance().setUserType(entity.user_type);
						
						Intent intent = new Intent(LoginActivity.this,
								MainTabActivity.class);
						startActivity(intent);
					}
					// Runs after either route whenever the reply was a UserEntity.
					BaseActivity.hideSoftKeyBoard(LoginActivity.this);
				} else {
					ToastUtil.showShortToast(R.string.network_or_server_error);
				}
			}
		});
	}
	
	/**
	 * Accepts exactly 11 characters starting with 13, 14, 15, 17 or 18; the remaining characters
	 * are not checked for digits. For example 13800000000 passes, 16800000000 and the
	 * ten-character 1380000000 fail, and null or empty returns false.
	 */
	public static boolean isUserNumber(String number){
		
		boolean re = false;
		
		if(TextUtils.isEmpty(number)){
			return re;
		}
		
		if(number.length()!=11){
			return re;
		}
		
		if(number.startsWith("13")){
			re = true;
		}else if(number.startsWith("14")){
			re = true;
		}else if(number.startsWith("15")){
			re = true;
		}else if(number.startsWith("17")){
			re = true;
		}else if(number.startsWith("18")){
			re = true;
		}
		
		return re;
		
	}

	/**
	 * 判断手机号跟验证码是否符合条件，符合即可向后执行
	 */
	private void checkBtn() {
		// Exactly 4 code characters plus a valid number enable the button; 3 or 5 characters
		// disable it.
		int length = et_code.length();
		
		String number= et_tel.getText().toString();
		boolean b = isUserNumber(number);
		
		if (length == 4&&b) {
			btn_next.setEnabled(true);
		} else {
			btn_next.setEnabled(false);
		}
	}
}
