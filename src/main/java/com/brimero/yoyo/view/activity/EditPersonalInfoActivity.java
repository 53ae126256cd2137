/*
 * Provides a single-field editor whose value goes back as an activity result. The caller passes a
 * type (0 nickname, 1 signature, 2 self-description tags) and the current text. The screen sets
 * the title, hint, line mode and length limit for that type, and Save returns the same type with
 * the edited text as RESULT_OK.
 */
package com.brimero.yoyo.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.brimero.yoyo.R;

public class EditPersonalInfoActivity extends BaseActivity {
	
	private EditText et_text;
	private Button btn_save;
	private int type;
	private String text;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initUI();
	}

	private void initUI() {
		setContentView(R.layout.activity_edit_personal_info);
		et_text = (EditText) findViewById(R.id.et_text);
		btn_save = (Button) findViewById(R.id.btn_save);
		btn_save.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				save();
			}
		});
		// Read before setUI, which depends on both values.
		type = getIntent().getIntExtra("type", 0);
		text = getIntent().getStringExtra("text");
		setUI();
	}
	
	private void setUI() {
		// Null is turned into an empty string so the setText and setSelection calls below have a
		// value to work with.
		if (text == null) {
			text = "";
		}
		
		// The nickname is single line and capped at 12 characters, while types 1 and 2 allow
		// multiple lines up to 20. Any other type keeps the layout's defaults.
		if (type == 0) {
			updateSubTitleBar("编辑昵称", -1, null);
			et_text.setHint("请输入昵称");
			et_text.setSingleLine();
			et_text.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
		} else if(type == 1) {
			updateSubTitleBar("编辑个性签名", -1, null);
			et_text.setHint("请输入个性签名");
			et_text.setSingleLine(false);
			et_text.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
		} else if (type == 2) {
			updateSubTitleBar("编辑自己的标签", -1, null);
			et_text.setHint("请输入自己标签（美女，吃货，屌丝，宅男等等）");
			et_text.setSingleLine(false);
			et_text.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
		}
		et_text.setText(text);
		// Puts the cursor after the existing text.
		et_text.setSelection(text.length());
		showSoftKeyBoard(this);
	}
	
	/**
	 * Returns the type it received so the caller can tell which field was edited. The keyboard is
	 * hidden before finishing.
	 */
	private void save() {
		Intent intent = new Intent();
		String text = et_text.getText().toString();
		intent.putExtra("type", type);
		intent.putExtra("text", text);
		setResult(RESULT_OK, intent);
		hideSoftKeyBoard(this);
		finish();
	}
}
