/*
 * Displays a community's name, introduction, address, phone and opening time, all read as string
 * extras from the launching intent. Nothing is loaded or edited here.
 */
package com.brimero.yoyo.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.brimero.yoyo.R;

public class CommunityIntroActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}
	
	private void initView(){
		setContentView(R.layout.activity_community_intro);
		updateSubTitleBar("社区介绍", -1, null);
		
		Intent intent = getIntent();
		String name = intent.getStringExtra("name");
		String intro = intent.getStringExtra("intro");
		String tel = intent.getStringExtra("tel");
		String address = intent.getStringExtra("address");
		String time = intent.getStringExtra("time");

		((TextView) findViewById(R.id.tv_name)).setText(name);
		TextView tv_intro = (TextView) findViewById(R.id.tv_intro);
		// An absent or empty intro is shown as 无 rather than a blank field. The other fields are
		// set as received, so a null extra shows as empty text.
		if (TextUtils.isEmpty(intro)) {
			intro = "无";
		}
		tv_intro.setText(intro);
		((TextView) findViewById(R.id.tv_address)).setText(address);
		((TextView) findViewById(R.id.tv_tel)).setText(tel);
		((TextView) findViewById(R.id.tv_time)).setText(time);
	}
}
