/*
 * Wires the three panels once in onCreate and then opens the list; every later screen change goes
 * through showPanel, which records the current panel for Back and for the asset picker's result.
 * Each panel's data is fetched through RepairController on entry, with the shared rl_loading
 * spinner or loadingDialog covering the wait. The detail panel keeps the open repair's id in tid,
 * which the reply bar and the reload after a reply both rely on. The new-repair panel is reached
 * only through the asset picker, whose result sets assetId for sendRepair.
 */
package com.brimero.yoyo.view.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brimero.yoyo.R;
import com.brimero.yoyo.controller.custom.AccountController;
import com.brimero.yoyo.controller.custom.RepairController;
import com.brimero.yoyo.controller.utils.DateUtil;
import com.brimero.yoyo.controller.utils.SimpleCallback;
import com.brimero.yoyo.controller.utils.StringUtil;
import com.brimero.yoyo.controller.utils.ToastUtil;
import com.brimero.yoyo.controller.volley.toolbox.NetworkImageView;
import com.brimero.yoyo.model.entity.RepairDetailEntity;
import com.brimero.yoyo.model.entity.RepairListEntity;
import com.brimero.yoyo.model.entity.RepairReplyEntity;
import com.brimero.yoyo.model.entity.ResultEntity;
import com.brimero.yoyo.view.adapter.DataListAdapter;
import com.brimero.yoyo.view.customview.CustomDialog;
import com.brimero.yoyo.view.customview.SendMessageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的报修, in three panels of one screen: my repairs; one repair with its replies (Guarantee/view)
 * and a reply bar (SendMessageView in TYPE_REPAIR_REPLY mode); a new repair for an asset picked in
 * MyAssetsActivity. Back or the title bar's left area returns from a repair to the list.
 */
public class RepairListActivity extends BaseActivity {

	/**
	 * Request code that lets onActivityResult accept only results of the MyAssetsActivity started
	 * by pickAsset.
	 */
	private static final int REQUEST_ASSET = 1;

	/**
	 * The three values of panel; showPanel makes the matching panel visible and hides the other
	 * two.
	 */
	private static final int PANEL_LIST = 0;
	private static final int PANEL_DETAIL = 1;
	private static final int PANEL_NEW = 2;

	private Context context;
	private RepairController controller;
	private Dialog loadingDialog;
	/**
	 * The panel now shown; onBackPressed and onActivityResult branch on it.
	 */
	private int panel;

	private View ll_repair_list;
	private View ll_repair_detail;
	private View ll_repair_new;
	private View rl_loading;

	private ListView lv_repair;
	/**
	 * Starts empty so the adapter built in onCreate has a list before the first load; showList
	 * replaces it with each loaded list.
	 */
	private List<RepairListEntity> repairs = new ArrayList<RepairListEntity>();
	private RepairAdapter repairAdapter;

	/**
	 * The repair shown in the detail panel; loadDetail reads it, so a reload after a reply
	 * refreshes the same repair.
	 */
	private long tid;
	private TextView tv_repair_detail_asset;
	private TextView tv_repair_detail_message;
	private TextView tv_repair_detail_time;
	private TextView tv_repair_detail_status;
	/**
	 * Also starts empty for the adapter; loadDetail replaces it with the loaded replies.
	 */
	private List<RepairReplyEntity> replies = new ArrayList<RepairReplyEntity>();
	private ReplyAdapter replyAdapter;
	private SendMessageView send_message_view;

	/**
	 * Set from the picker's "assetid" extra, 0 when that extra is missing, and sent by sendRepair;
	 * it keeps its last value across panels.
	 */
	private long assetId;
	private TextView tv_repair_asset;
	private EditText et_repair_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_repair_list);
		controller = new RepairController();
		loadingDialog = CustomDialog.createCustomLoadingDialog(this);

		ll_repair_list = findViewById(R.id.ll_repair_list);
		ll_repair_detail = findViewById(R.id.ll_repair_detail);
		ll_repair_new = findViewById(R.id.ll_repair_new);
		rl_loading = findViewById(R.id.rl_loading);

		lv_repair = (ListView) findViewById(R.id.lv_repair);
		repairAdapter = new RepairAdapter();
		lv_repair.setAdapter(repairAdapter);
		lv_repair.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions match repairs because the adapter was given this same list through
				// setData.
				showDetail(repairs.get(position).tid);
			}
		});

		tv_repair_detail_asset = (TextView) findViewById(R.id.tv_repair_detail_asset);
		tv_repair_detail_message = (TextView) findViewById(R.id.tv_repair_detail_message);
		tv_repair_detail_time = (TextView) findViewById(R.id.tv_repair_detail_time);
		tv_repair_detail_status = (TextView) findViewById(R.id.tv_repair_detail_status);
		ListView lv_repair_reply = (ListView) findViewById(R.id.lv_repair_reply);
		replyAdapter = new ReplyAdapter();
		lv_repair_reply.setAdapter(replyAdapter);
		send_message_view = (SendMessageView) findViewById(R.id.send_message_view);
		// The reply bar is handed the same loadingDialog that replyCallback dismisses.
		send_message_view.initView(this, loadingDialog, SendMessageView.TYPE_REPAIR_REPLY);
		send_message_view.setCallBack(replyCallback);

		tv_repair_asset = (TextView) findViewById(R.id.tv_repair_asset);
		tv_repair_asset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickAsset();
			}
		});
		et_repair_content = (EditText) findViewById(R.id.et_repair_content);
		findViewById(R.id.btn_repair_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendRepair();
			}
		});

		// The list panel comes first, and its load starts at once.
		showList();
	}

	private void showPanel(int panel) {
		this.panel = panel;
		ll_repair_list.setVisibility(panel == PANEL_LIST ? View.VISIBLE : View.GONE);
		ll_repair_detail.setVisibility(panel == PANEL_DETAIL ? View.VISIBLE : View.GONE);
		ll_repair_new.setVisibility(panel == PANEL_NEW ? View.VISIBLE : View.GONE);
		// From the detail or new panel, the title bar's left area goes back to the list and
		// reloads it, as Back does.
		if (panel != PANEL_LIST) {
			findViewById(R.id.sub_title_bar_ll_left).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showList();
				}
			});
		}
	}

	/** My repairs, reloaded each time the list is shown. */
	private void showList() {
		hideSoftKeyBoard(this);
		// The 报修 action opens the asset picker, whose result leads to the new-repair panel.
		updateSubTitleTextBar("我的报修", "报修", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickAsset();
			}
		});
		showPanel(PANEL_LIST);
		// Clears a tip from an earlier load before this one decides whether to show its own.
		hideTipsView();
		// The spinner stays up until the callback hides it, which it does on every outcome.
		rl_loading.setVisibility(View.VISIBLE);
		controller.getRepairList(new SimpleCallback() {
			@Override
			public void onCallback(Object data) {
				rl_loading.setVisibility(View.GONE);
				// The callback gets a list on success or a ResultEntity carrying the server's
				// message; anything else is shown as a network or server error.
				if (data instanceof List<?>) {
					repairs = (List<RepairListEntity>) data;
					repairAdapter.setData(repairs);
					repairAdapter.notifyDataSetChanged();
					// An empty list leaves the adapter empty and shows the 暂无报修 tip instead.
					if (repairs.isEmpty()) {
						showTipsView(false, true, "暂无报修");
					}
				} else if (data instanceof ResultEntity) {
					ToastUtil.showShortToast(((ResultEntity) data).getMessage());
				} else {
					ToastUtil.showShortToast(R.string.network_or_server_error);
				}
			}
		});
	}

	private void showDetail(long tid) {
		this.tid = tid;
		// The reply bar is given the repair id, so the replies it sends go to this repair.
		send_message_view.setRepairid(tid);
		updateSubTitleBar("报修详情", -1, null);
		showPanel(PANEL_DETAIL);
		// Blanking the fields first keeps the previous repair's data from showing while this one
		// loads.
		tv_repair_detail_asset.setText("");
		tv_repair_detail_message.setText("");
		tv_repair_detail_time.setText("");
		tv_repair_detail_status.setText("");
		// replies is the adapter's own list, so clearing it empties the shown replies.
		replies.clear();
		replyAdapter.notifyDataSetChanged();
		loadDetail();
	}

	private void loadDetail() {
		rl_loading.setVisibility(View.VISIBLE);
		controller.getRepairDetail(tid, new SimpleCallback() {
			@Override
			public void onCallback(Object data) {
				rl_loading.setVisibility(View.GONE);
				if (data instanceof RepairDetailEntity) {
					RepairDetailEntity entity = (RepairDetailEntity) data;
					// Without info the fields stay blank while the replies are still shown.
					if (entity.info != null) {
						tv_repair_detail_asset.setText(entity.info.assets_name);
						tv_repair_detail_message.setText(entity.info.message);
						tv_repair_detail_time.setText(formatDateline(entity.info.dateline));
						tv_repair_detail_status.setText(statusText(entity.info.processed));
					}
					// A missing comments list becomes an empty one, so the adapter never holds
					// null.
					replies = entity.comments != null ? entity.comments : new ArrayList<RepairReplyEntity>();
					replyAdapter.setData(replies);
					replyAdapter.notifyDataSetChanged();
				} else if (data instanceof ResultEntity) {
					ToastUtil.showShortToast(((ResultEntity) data).getMessage());
				} else {
					ToastUtil.showShortToast(R.string.network_or_server_error);
				}
			}
		});
	}

	/** The reply bar's answer: a ResultEntity, or null when the request failed. */
	private SimpleCallback replyCallback = new SimpleCallback() {
		@Override
		public void onCallback(Object data) {
			loadingDialog.dismiss();
			if (data instanceof ResultEntity) {
				ResultEntity result = (ResultEntity) data;
				// On success the detail is reloaded so the new reply appears; on refusal the
				// server's message is shown instead.
				if (result.isResult()) {
					loadDetail();
				} else {
					ToastUtil.showShortToast(result.getMessage());
				}
			} else {
				ToastUtil.showShortToast(R.string.network_or_server_error);
			}
		}
	};

	private void pickAsset() {
		Intent intent = new Intent(context, MyAssetsActivity.class);
		startActivityForResult(intent, REQUEST_ASSET);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, or a result without data, leaves the current panel and asset as they
		// are.
		if (requestCode == REQUEST_ASSET && resultCode == RESULT_OK && data != null) {
			assetId = data.getLongExtra("assetid", 0);
			tv_repair_asset.setText(data.getStringExtra("name"));
			// On the new-repair panel, a second pick only changes the asset and keeps the typed
			// text; from any other panel the text is cleared and the panel opened.
			if (panel != PANEL_NEW) {
				et_repair_content.setText("");
				updateSubTitleBar("我要报修", -1, null);
				showPanel(PANEL_NEW);
			}
		}
	}

	private void sendRepair() {
		// Trimmed, so text of only spaces counts as empty and nothing is sent.
		final String content = et_repair_content.getText().toString().trim();
		if (StringUtil.isEmpty(content)) {
			ToastUtil.showShortToast("请输入内容");
			return;
		}
		hideSoftKeyBoard(this);
		loadingDialog.show();
		controller.sendRepair(assetId, content, new SimpleCallback() {
			@Override
			public void onCallback(Object data) {
				loadingDialog.dismiss();
				if (data instanceof ResultEntity) {
					ResultEntity result = (ResultEntity) data;
					ToastUtil.showShortToast(result.getMessage());
					// The server's message is shown either way; only success returns to the list,
					// whose reload then shows the new repair, while failure keeps the text for
					// another try.
					if (result.isResult()) {
						showList();
					}
				} else {
					ToastUtil.showShortToast(R.string.network_or_server_error);
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Back from the detail or new panel returns to the list and reloads it instead of leaving
		// the screen.
		if (panel != PANEL_LIST) {
			showList();
		} else {
			super.onBackPressed();
		}
	}

	/** dateline is in Unix seconds; a value that is no number is shown as it is. */
	private static String formatDateline(String dateline) {
		try {
			// For example "60" becomes 60000 ms for DateUtil.formatTime; Long.parseLong also
			// throws NumberFormatException on null, so null ends up as "".
			return DateUtil.formatTime(Long.parseLong(dateline) * 1000);
		} catch (NumberFormatException e) {
			return dateline == null ? "" : dateline;
		}
	}

	private static String statusText(int processed) {
		// Any nonzero processed value counts as handled and zero as not handled.
		return processed != 0 ? "已处理" : "未处理";
	}

	private class RepairAdapter extends DataListAdapter<RepairListEntity> {

		/**
		 * Built on the initial empty repairs; showList's setData swaps in each loaded list.
		 */
		RepairAdapter() {
			super(context, repairs);
		}

		@Override
		public long getItemId(int position) {
			// The item id is the repair's tid rather than its position.
			return dataList.get(position).tid;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows are inflated against the parent without being attached to it, and a given
				// convertView is reused as is.
				convertView = mInflater.inflate(R.layout.item_repair, parent, false);
			}
			RepairListEntity entity = dataList.get(position);
			((TextView) convertView.findViewById(R.id.tv_repair_message)).setText(entity.message);
			((TextView) convertView.findViewById(R.id.tv_repair_time)).setText(DateUtil.formatTime(entity.dateline * 1000));
			((TextView) convertView.findViewById(R.id.tv_repair_status)).setText(statusText(entity.processed));
			return convertView;
		}
	}

	private class ReplyAdapter extends DataListAdapter<RepairReplyEntity> {

		/**
		 * Like RepairAdapter, it starts on the empty replies and gets each loaded list through
		 * setData.
		 */
		ReplyAdapter() {
			super(context, replies);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_repair_reply, parent, false);
			}
			RepairReplyEntity entity = dataList.get(position);
			((TextView) convertView.findViewById(R.id.tv_reply_name)).setText(entity.nick_name);
			((TextView) convertView.findViewById(R.id.tv_reply_time)).setText(formatDateline(entity.dateline));
			((TextView) convertView.findViewById(R.id.tv_reply_message)).setText(entity.message);
			// The avatar is loaded from the reply's img through AccountController.
			AccountController.setAvatar((NetworkImageView) convertView.findViewById(R.id.iv_reply_avatar), entity.img);
			return convertView;
		}
	}
}
