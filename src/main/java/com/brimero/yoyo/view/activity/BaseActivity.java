package com.brimero.yoyo.view.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brimero.yoyo.MainApplication;
import com.brimero.yoyo.R;

/**
 * Base of the app's screens: the shared title bar (sub_title_bar), the tips view (view_tips), the
 * soft keyboard and clipboard helpers. Every screen closes itself on the local broadcast
 * FINISH_ALL (AccountController.finishAll).
 * onCreate sets no content, so subclasses may still request window features after super.onCreate.
 */
public class BaseActivity extends FragmentActivity {

	private static final String ACTION_FINISH_ALL = "FINISH_ALL";

	private BroadcastReceiver finishAllReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LocalBroadcastManager.getInstance(this).registerReceiver(finishAllReceiver,
				new IntentFilter(ACTION_FINISH_ALL));
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(finishAllReceiver);
		super.onDestroy();
	}

	/**
	 * Title bar with an icon on the right. An icon of -1 hides the right area; the left area
	 * finishes the screen.
	 */
	protected void updateSubTitleBar(String title, int rightIconResourceId, View.OnClickListener rightClickListener) {
		updateTitleText(title);
		bindLeftFinish();
		View rightLL = findViewById(R.id.sub_title_bar_ll_right);
		ImageView rightIcon = (ImageView) findViewById(R.id.sub_title_bar_img_right);
		TextView rightText = (TextView) findViewById(R.id.sub_title_bar_tv_right);
		if (rightText != null) {
			rightText.setVisibility(View.GONE);
		}
		if (rightLL == null) {
			return;
		}
		if (rightIconResourceId != -1) {
			if (rightIcon != null) {
				rightIcon.setBackgroundResource(rightIconResourceId);
				rightIcon.setVisibility(View.VISIBLE);
			}
			rightLL.setVisibility(View.VISIBLE);
			rightLL.setOnClickListener(rightClickListener);
		} else {
			rightLL.setVisibility(View.INVISIBLE);
			rightLL.setOnClickListener(null);
			rightLL.setClickable(false);
		}
	}

	/**
	 * Title bar with a text button on the right. An empty text shows nothing there and takes no
	 * clicks.
	 */
	protected void updateSubTitleTextBar(String title, String rightText, View.OnClickListener rightClickListener) {
		updateTitleText(title);
		bindLeftFinish();
		View rightLL = findViewById(R.id.sub_title_bar_ll_right);
		ImageView rightIcon = (ImageView) findViewById(R.id.sub_title_bar_img_right);
		TextView tvRight = (TextView) findViewById(R.id.sub_title_bar_tv_right);
		if (rightIcon != null) {
			rightIcon.setVisibility(View.GONE);
		}
		if (tvRight != null) {
			tvRight.setText(rightText);
			tvRight.setVisibility(View.VISIBLE);
		}
		if (rightLL == null) {
			return;
		}
		if (rightText == null || rightText.length() == 0) {
			rightLL.setVisibility(View.INVISIBLE);
			rightLL.setOnClickListener(null);
			rightLL.setClickable(false);
		} else {
			rightLL.setVisibility(View.VISIBLE);
			rightLL.setOnClickListener(rightClickListener);
		}
	}

	/** Sets the title only. */
	protected void updateTitleText(String title) {
		TextView tv = (TextView) findViewById(R.id.sub_title_bar_tv_title);
		if (tv != null) {
			tv.setText(title);
		}
	}

	/** Enables or disables the right text button. */
	protected void updateRightTextBtn(boolean enabled) {
		View rightLL = findViewById(R.id.sub_title_bar_ll_right);
		if (rightLL != null) {
			rightLL.setEnabled(enabled);
		}
		View tvRight = findViewById(R.id.sub_title_bar_tv_right);
		if (tvRight != null) {
			tvRight.setEnabled(enabled);
		}
	}

	/** @param colorRes a colour resource id */
	protected void updateRightTextColor(int colorRes) {
		TextView tvRight = (TextView) findViewById(R.id.sub_title_bar_tv_right);
		if (tvRight != null) {
			tvRight.setTextColor(getResources().getColor(colorRes));
		}
	}

	protected void setRightTitleBarBtnVisable(int visibility) {
		View rightLL = findViewById(R.id.sub_title_bar_ll_right);
		if (rightLL != null) {
			rightLL.setVisibility(visibility);
		}
	}

	/**
	 * Shows the tips view (ll_tips) of the layout, if it has one.
	 * @param showProgress shows its progress bar
	 * @param showText shows text in it
	 */
	protected void showTipsView(boolean showProgress, boolean showText, String text) {
		View llTips = findViewById(R.id.ll_tips);
		if (llTips == null) {
			return;
		}
		ProgressBar pbTips = (ProgressBar) findViewById(R.id.pb_tips);
		TextView tvTips = (TextView) findViewById(R.id.tv_tips);
		if (pbTips != null) {
			pbTips.setVisibility(showProgress ? View.VISIBLE : View.GONE);
		}
		if (tvTips != null) {
			tvTips.setText(text);
			tvTips.setVisibility(showText ? View.VISIBLE : View.GONE);
		}
		llTips.setVisibility(View.VISIBLE);
	}

	protected void hideTipsView() {
		View llTips = findViewById(R.id.ll_tips);
		if (llTips != null) {
			llTips.setVisibility(View.GONE);
		}
	}

	private void bindLeftFinish() {
		View leftLL = findViewById(R.id.sub_title_bar_ll_left);
		if (leftLL != null) {
			leftLL.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}

	public static void hideSoftKeyBoard(Activity activity) {
		InputMethodManager im = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		View decor = activity.getWindow().peekDecorView();
		if (im != null && decor != null) {
			im.hideSoftInputFromWindow(decor.getWindowToken(), 0);
		}
	}

	/**
	 * Callers run this in onCreate, before the window has focus: the window is asked to show the
	 * keyboard when it appears, and the focused view asks again once it is laid out.
	 */
	public static void showSoftKeyBoard(final Activity activity) {
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		View decor = activity.getWindow().peekDecorView();
		if (decor != null) {
			decor.postDelayed(new Runnable() {
				@Override
				public void run() {
					View focus = activity.getCurrentFocus();
					InputMethodManager im = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
					if (im != null && focus != null) {
						im.showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
					}
				}
			}, 200);
		}
	}

	public static void setClipboard(String text) {
		ClipboardManager cm = (ClipboardManager) MainApplication.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
		if (cm != null) {
			cm.setPrimaryClip(ClipData.newPlainText("text", text));
		}
	}
}
