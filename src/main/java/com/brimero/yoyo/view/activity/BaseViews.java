package com.brimero.yoyo.view.activity;

import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brimero.yoyo.R;

/**
 * The title bar (sub_title_bar) and tips view (view_tips) code of BaseActivity and BaseFragment,
 * on the root view that holds them. Parts the layout lacks are left alone.
 */
public final class BaseViews {

	private BaseViews() {
	}

	/** An icon of -1 hides the right area; leftClickListener takes the left area's clicks. */
	public static void updateSubTitleBar(View root, String title, int rightIconResourceId,
			View.OnClickListener rightClickListener, View.OnClickListener leftClickListener) {
		updateTitleText(root, title);
		setOnClickListener(root, R.id.sub_title_bar_ll_left, leftClickListener);
		View rightLL = root.findViewById(R.id.sub_title_bar_ll_right);
		ImageView rightIcon = (ImageView) root.findViewById(R.id.sub_title_bar_img_right);
		showIconWord(root, rightIconResourceId);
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
			disableRight(rightLL);
		}
	}

	/** A text button on the right; an empty text shows nothing there and takes no clicks. */
	public static void updateSubTitleTextBar(View root, String title, String rightText,
			View.OnClickListener rightClickListener, View.OnClickListener leftClickListener) {
		updateTitleText(root, title);
		setOnClickListener(root, R.id.sub_title_bar_ll_left, leftClickListener);
		View rightLL = root.findViewById(R.id.sub_title_bar_ll_right);
		TextView tvRight = (TextView) root.findViewById(R.id.sub_title_bar_tv_right);
		setVisibility(root, R.id.sub_title_bar_img_right, View.GONE);
		if (tvRight != null) {
			tvRight.setText(rightText);
			tvRight.setVisibility(View.VISIBLE);
		}
		if (rightLL == null) {
			return;
		}
		if (rightText == null || rightText.length() == 0) {
			disableRight(rightLL);
		} else {
			rightLL.setVisibility(View.VISIBLE);
			rightLL.setOnClickListener(rightClickListener);
		}
	}

	/**
	 * Shows over the right icon the string named after its drawable (the icon's word); an icon
	 * without one, or -1, leaves no text there.
	 */
	public static void showIconWord(View root, int rightIconResourceId) {
		TextView tvRight = (TextView) root.findViewById(R.id.sub_title_bar_tv_right);
		if (tvRight == null) {
			return;
		}
		Resources res = root.getResources();
		int word = rightIconResourceId == -1 ? 0 : res.getIdentifier(
				res.getResourceEntryName(rightIconResourceId), "string", root.getContext().getPackageName());
		if (word != 0) {
			tvRight.setText(word);
		}
		tvRight.setVisibility(word != 0 ? View.VISIBLE : View.GONE);
	}

	public static void updateTitleText(View root, String title) {
		TextView tv = (TextView) root.findViewById(R.id.sub_title_bar_tv_title);
		if (tv != null) {
			tv.setText(title);
		}
	}

	/**
	 * @param showProgress shows the tips view's progress bar
	 * @param showText shows the text
	 */
	public static void showTipsView(View root, boolean showProgress, boolean showText, String text) {
		View llTips = root.findViewById(R.id.ll_tips);
		if (llTips == null) {
			return;
		}
		ProgressBar pbTips = (ProgressBar) root.findViewById(R.id.pb_tips);
		TextView tvTips = (TextView) root.findViewById(R.id.tv_tips);
		if (pbTips != null) {
			pbTips.setVisibility(showProgress ? View.VISIBLE : View.GONE);
		}
		if (tvTips != null) {
			tvTips.setText(text);
			tvTips.setVisibility(showText ? View.VISIBLE : View.GONE);
		}
		llTips.setVisibility(View.VISIBLE);
	}

	/** Sets the visibility of the view id under root, if there is one. */
	public static void setVisibility(View root, int id, int visibility) {
		View view = root.findViewById(id);
		if (view != null) {
			view.setVisibility(visibility);
		}
	}

	private static void setOnClickListener(View root, int id, View.OnClickListener listener) {
		View view = root.findViewById(id);
		if (view != null) {
			view.setOnClickListener(listener);
		}
	}

	private static void disableRight(View rightLL) {
		rightLL.setVisibility(View.INVISIBLE);
		rightLL.setOnClickListener(null);
		rightLL.setClickable(false);
	}
}
