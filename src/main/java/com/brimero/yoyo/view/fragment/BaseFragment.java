package com.brimero.yoyo.view.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brimero.yoyo.R;

/**
 * Base of the main tabs' pages. Each page inflates contextView in onCreateView and calls initUI and
 * initData itself. The title bar (sub_title_bar) and tips view (view_tips) helpers take the page's
 * root view. While a page is resumed, its ll_network_error banner (if the layout has one) follows
 * the connectivity, unless the page opts out with setHideNetErrorTips(true).
 */
public abstract class BaseFragment extends Fragment {

	protected View contextView;

	private boolean hideNetErrorTips;
	private boolean netReceiverRegistered;

	private BroadcastReceiver netReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
			View banner = contextView == null ? null : contextView.findViewById(R.id.ll_network_error);
			if (banner != null && !hideNetErrorTips) {
				banner.setVisibility(noConnectivity ? View.VISIBLE : View.GONE);
			}
		}
	};

	protected abstract void initUI(View view);

	protected abstract void initData();

	@Override
	public void onResume() {
		super.onResume();
		if (!hideNetErrorTips && !netReceiverRegistered && getActivity() != null
				&& contextView != null && contextView.findViewById(R.id.ll_network_error) != null) {
			getActivity().registerReceiver(netReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
			netReceiverRegistered = true;
		}
	}

	@Override
	public void onPause() {
		if (netReceiverRegistered && getActivity() != null) {
			getActivity().unregisterReceiver(netReceiver);
			netReceiverRegistered = false;
		}
		super.onPause();
	}

	/** true: this page shows no network error banner of its own through the base. */
	public void setHideNetErrorTips(boolean hide) {
		this.hideNetErrorTips = hide;
	}

	/** An icon of -1 hides the right area; the left area finishes the activity. */
	public void updateSubTitleBar(View root, String title, int rightIconResourceId, View.OnClickListener rightClickListener) {
		updateTitleText(root, title);
		bindLeftFinish(root);
		View rightLL = root.findViewById(R.id.sub_title_bar_ll_right);
		ImageView rightIcon = (ImageView) root.findViewById(R.id.sub_title_bar_img_right);
		View rightText = root.findViewById(R.id.sub_title_bar_tv_right);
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

	/** A text button on the right; an empty text shows nothing there and takes no clicks. */
	public void updateSubTitleTextBar(View root, String title, String rightText, View.OnClickListener rightClickListener) {
		updateTitleText(root, title);
		bindLeftFinish(root);
		View rightLL = root.findViewById(R.id.sub_title_bar_ll_right);
		View rightIcon = root.findViewById(R.id.sub_title_bar_img_right);
		TextView tvRight = (TextView) root.findViewById(R.id.sub_title_bar_tv_right);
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

	public void updateTitleText(View root, String title) {
		TextView tv = (TextView) root.findViewById(R.id.sub_title_bar_tv_title);
		if (tv != null) {
			tv.setText(title);
		}
	}

	public void setleftTitleBarBtnVisable(View root, int visibility) {
		View leftLL = root.findViewById(R.id.sub_title_bar_ll_left);
		if (leftLL != null) {
			leftLL.setVisibility(visibility);
		}
	}

	/** The new-version dot of the title bar. */
	public void setIconNewVisible(View root, int visibility) {
		View ivNew = root.findViewById(R.id.sub_title_bar_iv_new);
		if (ivNew != null) {
			ivNew.setVisibility(visibility);
		}
	}

	/**
	 * @param showProgress shows the tips view's progress bar
	 * @param showText shows the text
	 */
	public void showTipsView(View root, boolean showProgress, boolean showText, String text) {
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

	public void hideTipsView(View root) {
		View llTips = root.findViewById(R.id.ll_tips);
		if (llTips != null) {
			llTips.setVisibility(View.GONE);
		}
	}

	private void bindLeftFinish(View root) {
		View leftLL = root.findViewById(R.id.sub_title_bar_ll_left);
		if (leftLL != null) {
			leftLL.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (getActivity() != null) {
						getActivity().finish();
					}
				}
			});
		}
	}
}
