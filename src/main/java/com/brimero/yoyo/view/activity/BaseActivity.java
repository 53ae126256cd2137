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

	private View.OnClickListener finishListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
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
		BaseViews.updateSubTitleBar(root(), title, rightIconResourceId, rightClickListener, finishListener);
	}

	/**
	 * Title bar with a text button on the right. An empty text shows nothing there and takes no
	 * clicks.
	 */
	protected void updateSubTitleTextBar(String title, String rightText, View.OnClickListener rightClickListener) {
		BaseViews.updateSubTitleTextBar(root(), title, rightText, rightClickListener, finishListener);
	}

	/** Sets the title only. */
	protected void updateTitleText(String title) {
		BaseViews.updateTitleText(root(), title);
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
		BaseViews.setVisibility(root(), R.id.sub_title_bar_ll_right, visibility);
	}

	/**
	 * Shows the tips view (ll_tips) of the layout, if it has one.
	 * @param showProgress shows its progress bar
	 * @param showText shows text in it
	 */
	protected void showTipsView(boolean showProgress, boolean showText, String text) {
		BaseViews.showTipsView(root(), showProgress, showText, text);
	}

	protected void hideTipsView() {
		BaseViews.setVisibility(root(), R.id.ll_tips, View.GONE);
	}

	/** The view findViewById searches. */
	private View root() {
		return getWindow().getDecorView();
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
