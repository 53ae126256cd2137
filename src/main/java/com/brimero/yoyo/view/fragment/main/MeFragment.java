/*
 * Shows the 我的 tab, a list of the user's assets with a header of user and menu rows and a footer
 * with tips and buttons. onCreateView builds the header and footer into the list, fetches the
 * assets and registers a local broadcast receiver. The asset reply drives setUI, which shows the
 * tips text when there are no assets and sets a fresh adapter. onResume redraws the header from
 * ConfigDao each time. The receiver refetches assets on asset or community changes and toggles the
 * new-version icon when an update check ends; onDestroy unregisters it.
 */
package com.brimero.yoyo.view.fragment.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brimero.yoyo.MainApplication;
import com.brimero.yoyo.R;
import com.brimero.yoyo.controller.custom.AssetsController;
import com.brimero.yoyo.controller.utils.SimpleCallback;
import com.brimero.yoyo.controller.utils.ToastUtil;
import com.brimero.yoyo.controller.volley.toolbox.NetworkImageView;
import com.brimero.yoyo.model.dao.ConfigDao;
import com.brimero.yoyo.model.entity.AssetsEntity;
import com.brimero.yoyo.model.entity.ResultEntity;
import com.brimero.yoyo.view.activity.AboutActivity;
import com.brimero.yoyo.view.activity.MyCommunityListActivity;
import com.brimero.yoyo.view.activity.MyPersonalInfoActivity;
import com.brimero.yoyo.view.activity.SettingActivity;
import com.brimero.yoyo.view.activity.UserFeedbackActivity;
import com.brimero.yoyo.view.activity.AssetsListActivity;
import com.brimero.yoyo.view.adapter.MeAssetAdapter;
import com.brimero.yoyo.view.fragment.BaseFragment;

import java.util.List;

public class MeFragment extends BaseFragment{

	/**
	 * Holds the one instance newInstance returns, so the same fragment object is reused.
	 */
	private static MeFragment sFragment;
	private Context context;
	private RelativeLayout rl_loading;
	private NetworkImageView iv_head;
	private TextView tv_user_name;
	private TextView tv_user_code;
	private TextView tv_tips;
	private LinearLayout line_user_info;
	private LinearLayout ll_setting;
	private LinearLayout ll_family;
	private LinearLayout ll_collect;
	private ListView lv_asset;
	private Button btn_mana_asset;
	private Button user_feedback;
	private List<AssetsEntity> list;
	public static final String ACTION_USER_INFO_CHANGED = "ACTION_USER_INFO_CHANGED";

	public static MeFragment newInstance() {
		if(sFragment == null) {
			sFragment = new MeFragment();
		}
		return sFragment;
	}

	private ChangeReceiver changeReceiver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contextView = inflater.inflate(R.layout.fragment_me, container, false);
		context = getActivity();
		initUI(contextView);
		initData();
		registerChangeReceiver();
		return contextView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterChangeReceiver();
	}

	@Override
	protected void initUI(View view) {
		// The title bar gets the 我的 title, no left button, and a new-version icon shown only when
		// ConfigDao reports a newer version.
		updateSubTitleBar(view, "我的", -1, null);
		setleftTitleBarBtnVisable(view, View.GONE);
		if (ConfigDao.getInstance().isHasNewVersion()) {
			setIconNewVisible(view, View.VISIBLE);
		} else {
			setIconNewVisible(view, View.INVISIBLE);
		}
		rl_loading = (RelativeLayout) view.findViewById(R.id.rl_loading);
		lv_asset = (ListView) view.findViewById(R.id.lv_asset);

		initHeaderView();
		initFooterView();
	}

	private void initHeaderView() {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.header_me , null );
		iv_head = (NetworkImageView) view.findViewById(R.id.iv_head);
		tv_user_name = (TextView) view.findViewById(R.id.tv_user_name);
		tv_user_code = (TextView) view.findViewById(R.id.tv_user_code);
		line_user_info = (LinearLayout) view.findViewById(R.id.line_user_info);
		ll_setting = (LinearLayout) view.findViewById(R.id.ll_setting);
		ll_family = (LinearLayout) view.findViewById(R.id.ll_family);
		ll_collect = (LinearLayout) view.findViewById(R.id.ll_collect);
		// The header is added as a non-selectable list row, before setUI sets any adapter; its own
		// rows still handle clicks through their listeners.
		lv_asset.addHeaderView(view,null,false);
		line_user_info.setOnClickListener(onUserClickListener);
		ll_setting.setOnClickListener(onUserClickListener);
		ll_family.setOnClickListener(onUserClickListener);
	}
	
	private void initFooterView() {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.footer_me , null );
		tv_tips = (TextView) view.findViewById(R.id.tv_tips);
		btn_mana_asset = (Button) view.findViewById(R.id.btn_mana_asset);
		user_feedback = (Button)view.findViewById(R.id.user_feedback);
		btn_mana_asset.setOnClickListener(onManaClickListener);
		user_feedback.setOnClickListener(onFeedClickListener);
		// Also non-selectable, and attached before any adapter, like the header.
		lv_asset.addFooterView(view,null,false);
	}
	
	private View.OnClickListener onManaClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(contextView.getContext(), MyCommunityListActivity.class);
			startActivity(intent);
		}
	};
	private View.OnClickListener onFeedClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(contextView.getContext(), UserFeedbackActivity.class);
			startActivity(intent);
		}
	};
	
	/**
	 * One listener serves the three header rows and picks the screen to open from the clicked
	 * view's id.
	 */
	private View.OnClickListener onUserClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.line_user_info:
				Intent intent = new Intent(getActivity(), MyPersonalInfoActivity.class);
				startActivity(intent);
				break;
			case R.id.ll_setting://设置
				Intent it = new Intent(getActivity(), SettingActivity.class);
				startActivity(it);
				break;
			case R.id.ll_family://我的资产
				startActivity(new Intent(getActivity(), AssetsListActivity.class));
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * The name, phone and avatar URL are read from ConfigDao. The default icon shows while the
	 * avatar loads and also when it fails to load.
	 */
	private void setHeaderView() {
		tv_user_name.setText(ConfigDao.getInstance().getUSERNAME());
		tv_user_code.setText(ConfigDao.getInstance().getTEL());
		iv_head.setDefaultImageResId(R.drawable.icon_avatar);
		iv_head.setErrorImageResId(R.drawable.icon_avatar);
		iv_head.setImageUrl(ConfigDao.getInstance().getAVATAR(), MainApplication.getImageLoader(), null);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The header is refilled on every resume, so changes saved to ConfigDao while the tab was
		// away show on return.
		setHeaderView();
	}

	@Override
	protected void initData() {
		getMyAssetsExt();
	}

	private void getMyAssetsExt() {
		// The loading view stays up until the reply arrives, whatever the reply is.
		rl_loading.setVisibility(View.VISIBLE);
		AssetsController.getInstance().getMyAssets(new SimpleCallback() {
			@Override
			public void onCallback(final Object data) {
				rl_loading.setVisibility(View.GONE);
				if (data != null) {
					// A List reply replaces the assets. Any other non-null reply is treated as a
					// ResultEntity and its message is toasted, and null means a network or server
					// error.
					if (data instanceof List<?>) {
						list = (List<AssetsEntity>) data;
					} else {
						ResultEntity resultEntity = (ResultEntity) data;
						ToastUtil.showShortToast(resultEntity.getMessage());
					}
				} else {
					ToastUtil.showShortToast(R.string.network_or_server_error);
				}
				// setUI runs after every reply; after a failed reply, list keeps the assets from
				// the last good load.
				setUI();
			}
		});
	}

	private void setUI() {
		if(list==null||list.size()==0){
			tv_tips.setVisibility(View.VISIBLE);
		}else{
			tv_tips.setVisibility(View.GONE);
		}
		// Each call builds a new adapter over the current list instead of updating the old one.
		MeAssetAdapter adapter=new MeAssetAdapter(context, list);
		lv_asset.setAdapter(adapter);

	}

	private void registerChangeReceiver() {
		// A view made again before onDestroy replaces the receiver of the last one.
		unregisterChangeReceiver();
		changeReceiver = new ChangeReceiver();
		IntentFilter orderFilter = new IntentFilter();
		// Listens for asset and community changes, which refetch the assets, and for the end of an
		// update check, which refreshes the new-version icon.
		orderFilter.addAction("ACTION_ASSETS_CHANGED");
		orderFilter.addAction(AboutActivity.CHECK_UPDATE_OVER);
		orderFilter.addAction("UPDATE_COMMUNITY");
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(changeReceiver, orderFilter);
	}

	private void unregisterChangeReceiver() {
		// Errors from unregistering are ignored, and the field is cleared, so a second call does
		// nothing.
		if (changeReceiver != null) {
			try {
				LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(changeReceiver);
			} catch (Exception e) {

			}
			changeReceiver = null;
		}
	}

	public class ChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				final String action = intent.getAction();
				// Both asset and community changes reload the whole asset list through
				// getMyAssetsExt.
				if ("ACTION_ASSETS_CHANGED".equals(action) || "UPDATE_COMMUNITY".equals(action)) {
					getMyAssetsExt();
				} else if (AboutActivity.CHECK_UPDATE_OVER.equals(action)) {
					// Rereads the version flag and sets the icon the same way initUI does, on the
					// fragment's root view.
					if (ConfigDao.getInstance().isHasNewVersion()) {
						setIconNewVisible(contextView, View.VISIBLE);
					} else {
						setIconNewVisible(contextView, View.INVISIBLE);
					}
				}
			}
		}
	}

}
