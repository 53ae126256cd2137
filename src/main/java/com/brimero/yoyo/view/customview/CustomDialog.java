/*
 * Builds styled Dialog instances from layouts that share view ids. It offers a message dialog with
 * an optional main title and up to two buttons, a loading dialog that cannot be cancelled, and an
 * edit dialog. A button press reports LEFT_BUTTON_CLICK or RIGHT_BUTTON_CLICK as the which
 * argument of the caller's DialogInterface.OnClickListener and passes the dialog itself. Nothing
 * here dismisses the dialog, so the listener must. setDialogTitle and getText read back into a
 * built dialog by id, so they work only on layouts that contain those ids.
 */
package com.brimero.yoyo.view.customview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brimero.yoyo.R;

/**
 * 创建各种dialog的工具类
 *
 */
public class CustomDialog {

	/**
	 * 向上按钮点击
	 */
	public static final int UP_BUTTON_CLICK = 2001;
	
	/**
	 * 向下按钮点击
	 */
	public static final int DOWN_BUTTON_CLICK = 2002;
	
	/**
	 * 左边按钮文字
	 */
	public static final String LEFT_STRING = null;
	
	/**
	 * 右边按钮文字
	 */
	public static final String RIGHT_STRING = null;
	
	/**
	 * 左边按钮点击
	 */
	public static final int LEFT_BUTTON_CLICK = 12345;
	
	/**
	 * 右边按钮点击
	 */
	public static final int RIGHT_BUTTON_CLICK = 54321;

	/**
	 * @param title				显示的提示
	 * @param leftString 		左侧文字
	 * @param rightString 		右侧文字
	 * @param listener 			点击事件
	 * @return					返回创建的自定义对话框
	 */
	public static Dialog createCustomDialogCommon(Context ctx, final String title, String leftString, 
			String rightString, final DialogInterface.OnClickListener listener){
		// Passes a null main title, so the main-title row is hidden.
		return createCustomDialogCommon(R.layout.custom_dialog_common, ctx, null, title, leftString, rightString, listener);
	}
	
	/**
	 * @param mainTitle 		显示主标题
	 * @param title				显示的提示
	 * @param leftString 		左侧文字
	 * @param rightString 		右侧文字
	 * @param listener 			点击事件
	 * @return					返回创建的自定义对话框
	 */
	public static Dialog createCustomDialogCommon(Context ctx, final String mainTitle, final String title, String leftString, 
			String rightString, final DialogInterface.OnClickListener listener){
		return createCustomDialogCommon(R.layout.custom_dialog_common, ctx, mainTitle, title, leftString, rightString, listener);
	}
	
	/**
	 * @param layoutId			使用的布局的id
	 * @param ctx				上下文
	 * @param mainTitle 		显示主标题
	 * @param title				显示的提示
	 * @param leftString 		左侧文字
	 * @param rightString 		右侧文字
	 * @param listener 			点击事件
	 * @return					返回创建的自定义对话框
	 */
	public static Dialog createCustomDialogCommon(int layoutId, Context ctx, final String mainTitle, final String title, String leftString, String rightString, final DialogInterface.OnClickListener listener){
		// Every variant shares the dialog_common style. The view is inflated without a parent and
		// attached later by setContentView.
		final Dialog dialog = new Dialog(ctx, R.style.dialog_common);
		
		LayoutInflater inflater = LayoutInflater.from(ctx);
		View contentView = inflater.inflate(layoutId, null);
		
		LinearLayout btnLeft = (LinearLayout) contentView.findViewById(R.id.btn_left);
		LinearLayout btnRight = (LinearLayout) contentView.findViewById(R.id.btn_right);

		TextView tvLeft = (TextView) contentView.findViewById(R.id.tv_left);
		TextView tvRight = (TextView) contentView.findViewById(R.id.tv_right);

		TextView tvShowMsg = (TextView) contentView.findViewById(R.id.tv_title);
		
		TextView tvMainTitle = (TextView) contentView.findViewById(R.id.tv_main_title);
		// tvMainTitle may be absent from the layout, so the title row and its sp_line_main divider
		// are touched only when it exists.
		if(mainTitle != null){
			if(tvMainTitle != null){
				tvMainTitle.setVisibility(View.VISIBLE);
				tvMainTitle.setText(mainTitle);
				contentView.findViewById(R.id.sp_line_main).setVisibility(View.VISIBLE);
			}
		}else{
			if(tvMainTitle != null){
				tvMainTitle.setVisibility(View.GONE);
				contentView.findViewById(R.id.sp_line_main).setVisibility(View.GONE);
			}
		}
		
		// A null title switches to loading mode. The buttons are never read or wired, and the
		// dialog cannot be dismissed by the back key or an outside touch, so the caller must
		// dismiss it.
		if(title != null){
			tvShowMsg.setText(title);
			if(leftString != null){
				tvLeft.setText(leftString);
			}else{
				// When one button is missing, the remaining one takes sel_btn_bg_custom_dialog.
				// For example, a null leftString leaves only the right button, with that
				// background and without the divider.
				btnLeft.setVisibility(View.GONE);
				btnRight.setBackgroundResource(R.drawable.sel_btn_bg_custom_dialog);
			}
			
			if(rightString != null){
				tvRight.setText(rightString);
			}else{
				btnRight.setVisibility(View.GONE);
				btnLeft.setBackgroundResource(R.drawable.sel_btn_bg_custom_dialog);
			}
			
			if(rightString == null || leftString == null){
				contentView.findViewById(R.id.sp_line).setVisibility(View.GONE);
			}
			
			View.OnClickListener btnOnClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(listener != null){
						// Both buttons share one listener, which tells them apart by view id.
						// Clicks do nothing when the listener is null.
						switch(v.getId()){
						case R.id.btn_left:
							listener.onClick(dialog, LEFT_BUTTON_CLICK);
							break;
						case R.id.btn_right:
							listener.onClick(dialog, RIGHT_BUTTON_CLICK);
							break;
						}
					}
				}	
			};
			btnLeft.setOnClickListener(btnOnClickListener);
			btnRight.setOnClickListener(btnOnClickListener);
			dialog.setCanceledOnTouchOutside(true);
		}else{
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
		}
		dialog.setContentView(contentView);
		
		// The key listener is attached in every mode, so the search key is swallowed even on the
		// loading dialog.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
				// consume the search key
				return keyCode == KeyEvent.KEYCODE_SEARCH;
			}
		});
		return dialog;
	}
	
	/**
	 * 设置dialog中的提示
	 * @param dialog		dialog
	 * @param title			提示语
	 */
	public static void setDialogTitle(Dialog dialog, String title){
		// Does nothing for a null dialog or for a layout without tv_title.
		if(dialog != null){
			TextView tvShowMsg = (TextView) dialog.findViewById(R.id.tv_title);
			if(tvShowMsg != null){
				tvShowMsg.setText(title);
			}
		}
	}
	
	/**
	 * 创建加载提示对话框
	 */
	public static Dialog createCustomLoadingDialog(Context ctx){
		// All text arguments are null, so the title-null branch makes this dialog non-cancelable.
		return createCustomDialogCommon(R.layout.custom_dialog_loading, ctx, null, null, null, null, null);
	}
	
	/**
	 * 编辑文字的对话框
	 */
	public static Dialog createEditDialog(Context ctx, final DialogInterface.OnClickListener listener){
		// Unlike the common dialog, this one keeps the default cancel behavior and sets no texts.
		final Dialog dialog = new Dialog(ctx, R.style.dialog_common);
		
		LayoutInflater inflater = LayoutInflater.from(ctx);
		View contentView = inflater.inflate(R.layout.custom_edit_dialog, null);
		
		LinearLayout btnLeft = (LinearLayout) contentView.findViewById(R.id.btn_left);
		LinearLayout btnRight = (LinearLayout) contentView.findViewById(R.id.btn_right);
		
		View.OnClickListener btnOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener != null){
					switch(v.getId()){
					case R.id.btn_left:
						listener.onClick(dialog, LEFT_BUTTON_CLICK);
						break;
					case R.id.btn_right:
						listener.onClick(dialog, RIGHT_BUTTON_CLICK);
						break;
					}
				}
			}	
		};
		btnLeft.setOnClickListener(btnOnClickListener);
		btnRight.setOnClickListener(btnOnClickListener);
		
		dialog.setContentView(contentView);
		return dialog;
	}
	/**
	 * Returns the typed text, or an empty string when the dialog has no edit_multi_msg field.
	 */
	public static String getText(Dialog dialog){
		String temp_text = "";
		EditText et = (EditText) dialog.findViewById(R.id.edit_multi_msg);
		if(et != null){
			temp_text = et.getText().toString();
		}
		return temp_text;
	}
}
