package com.brimero.yoyo.view.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.view.View;

import com.brimero.yoyo.R;
import com.brimero.yoyo.view.activity.BaseViews;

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

	private View.OnClickListener finishListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (getActivity() != null) {
				getActivity().finish();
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
		BaseViews.updateSubTitleBar(root, title, rightIconResourceId, rightClickListener, finishListener);
	}

	/** A text button on the right; an empty text shows nothing there and takes no clicks. */
	public void updateSubTitleTextBar(View root, String title, String rightText, View.OnClickListener rightClickListener) {
		BaseViews.updateSubTitleTextBar(root, title, rightText, rightClickListener, finishListener);
	}

	public void updateTitleText(View root, String title) {
		BaseViews.updateTitleText(root, title);
	}

	public void setleftTitleBarBtnVisable(View root, int visibility) {
		BaseViews.setVisibility(root, R.id.sub_title_bar_ll_left, visibility);
	}

	/** The new-version dot of the title bar. */
	public void setIconNewVisible(View root, int visibility) {
		BaseViews.setVisibility(root, R.id.sub_title_bar_iv_new, visibility);
	}

	/**
	 * @param showProgress shows the tips view's progress bar
	 * @param showText shows the text
	 */
	public void showTipsView(View root, boolean showProgress, boolean showText, String text) {
		BaseViews.showTipsView(root, showProgress, showText, text);
	}

	public void hideTipsView(View root) {
		BaseViews.setVisibility(root, R.id.ll_tips, View.GONE);
	}
}
