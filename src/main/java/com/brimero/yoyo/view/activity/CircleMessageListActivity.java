/*
 * Shows circle messages in a pull-to-refresh list with paging, and lets the user open one, delete
 * one or clear them all. getData is the single loader: a start index of 0 replaces the held
 * CircleMessageListEntity, and any other index appends the next page to it. setUI, setTipsView and
 * onLoad then bring the adapter, the empty tip and the refresh animation in line with the data.
 * Deleting and clearing go through CircleController and change the same entity.list in place, so
 * entity must be loaded before either dialog acts.
 */
package com.brimero.yoyo.view.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.brimero.yoyo.R;
import com.brimero.yoyo.controller.custom.CircleController;
import com.brimero.yoyo.controller.utils.Log;
import com.brimero.yoyo.controller.utils.SimpleCallback;
import com.brimero.yoyo.controller.utils.StringUtil;
import com.brimero.yoyo.controller.utils.ToastUtil;
import com.brimero.yoyo.model.dao.UserConfigDao;
import com.brimero.yoyo.model.entity.CircleMessageEntity;
import com.brimero.yoyo.model.entity.CircleMessageListEntity;
import com.brimero.yoyo.model.entity.ResultEntity;
import com.brimero.yoyo.view.adapter.CircleMessageAdapter;
import com.brimero.yoyo.view.customview.CustomDialog;
import com.brimero.yoyo.view.customview.pulltorefresh.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 社区消息列表
 */

public class CircleMessageListActivity extends BaseActivity {

	private XListView list_view;
	private RelativeLayout rl_loading;
	private CircleController controller;
	/**
	 * Holds the loaded pages; null until the first successful load and replaced on every load from
	 * index 0.
	 */
	private CircleMessageListEntity entity;
	/**
	 * Row id from the last long press, read later by deleteMessage.
	 */
	private int index;

	private CircleMessageAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initUI();
		initData();
	}

	/**
	 * 标题栏删除消息点击
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The clear dialog opens only when at least one message is loaded.
			if (haveMessages())
				clearDialog.show();
		}
	};
	
	/**
	 * 下拉刷新加载更多
	 */
	private XListView.IXListViewListener ixListViewListener = new XListView.IXListViewListener() {

		@Override
		public void onRefresh() {
			getData(0);
		}

		@Override
		public void onLoadMore() {
			// The next page starts at the count already loaded: with 20 messages held, getData(20)
			// is requested; with nothing loaded it falls back to 0.
			int startIndex = 0;
			if (entity != null && entity.list != null) {
				startIndex = entity.list.size();
			}
			getData(startIndex);
		}
	};
	
	/**
	 * 消息条目点击
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (entity != null && entity.list != null) {
				// The row id, not the position, is used as the index into entity.list, so this
				// relies on the adapter's ids matching list indices.
				int index = (int) id;
				CircleMessageEntity message = entity.list.get(index);
				Intent intent = new Intent(CircleMessageListActivity.this, CircleDetailActivity.class);
				intent.putExtra("tid", message.tid);
				startActivity(intent);
			}
		}
	};
	
	/**
	 * 消息条目长按操作
	 */
	private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			// Remembered so that the delete dialog's confirm handler knows which message to
			// delete.
			index = (int) id;
			deleteDialog.show();
			return true;
		}
	};
	
	/**
	 * 消息对话框
	 */
	private Dialog clearDialog, deleteDialog;
	
	/**
	 * 初始化UI
	 */
	private void initUI() {
		
		setContentView(R.layout.activity_circle_message_list);
		
		// 初始化消息列表
		list_view = (XListView) findViewById(R.id.list_view);
		list_view.setXListViewListener(ixListViewListener);
		list_view.setOnItemClickListener(itemClickListener);
		list_view.setOnItemLongClickListener(itemLongClickListener);
		
		// 初始化加载进度条
		rl_loading = (RelativeLayout) findViewById(R.id.rl_loading);
		rl_loading.setVisibility(View.VISIBLE);
		
		// 初始化清除消息对话框
		clearDialog = CustomDialog.createCustomDialogCommon(
				this,
				getString(R.string.clear_all_message), 
				getString(R.string.clear),
				getString(R.string.cancel), 
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						clearDialog.dismiss();
						// Only the left button (Clear) starts clearing; any other button just
						// closes the dialog.
						if (which == CustomDialog.LEFT_BUTTON_CLICK) {
							clearMessage();
						}
					}
				});
		
		// 初始化删除消息对话框
		deleteDialog = CustomDialog.createCustomDialogCommon(this, getString(R.string.tip_del_message), "删除", getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				deleteDialog.dismiss();
				if (which == CustomDialog.LEFT_BUTTON_CLICK) {
					deleteMessage();
				}
			}
		});
		
		// 控制器
		controller = new CircleController();
	}
	
	/**
	 * 清除所有消息
	 */
	private void clearMessage() {
		rl_loading.setVisibility(View.VISIBLE);
		// The clear request is sent with the mid of the first loaded message, or 0 when none are
		// loaded.
		long lastId = 0l;
		final ArrayList<CircleMessageEntity> list = entity.list;
		if (haveMessages()) {
			lastId = list.get(0).mid;
		}
		controller.clearCircleMessages(lastId, new SimpleCallback() {
			@Override
			public void onCallback(Object entity) {
				rl_loading.setVisibility(View.GONE);
				if (entity != null) {
					ResultEntity result = (ResultEntity) entity;
					// On success the local list is emptied at once and then reloaded from index 0;
					// the result's message is toasted either way.
					if (result.isResult() && list != null) {
						list.clear();
						adapter.notifyDataSetChanged();
						getData(0);
					}
					ToastUtil.showShortToast(result.getMessage());
				} else {
					ToastUtil.showShortToast(R.string.network_or_server_error);
				}
			}
		});
	}
	
	/**
	 * 初始化数据
	 */
	private void initData() {
		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		if (StringUtil.isEmpty(title)) {
			title = getString(R.string.circle_messages);
		}
		updateSubTitleBar(title, R.drawable.icon_delete_black, onClickListener);
		// The delete button in the title bar stays hidden until setTipsView finds messages to
		// show.
		setRightTitleBarBtnVisable(View.INVISIBLE);
		getData(0);
	}
	
	/**
	 * 判断是否存在消息
	 */
	private boolean haveMessages() {
		// Dereferences entity, so it may only be reached after a load has set it.
		return entity.list != null && !entity.list.isEmpty();
	}

	
	/**
	 * 设置界面
	 */
	private void setUI(int startIndex) {
		if (entity != null) {
			// A refresh replaces entity with a new object, so the adapter is rebuilt on that
			// object's list; an appended page only needs a notify.
			if (startIndex == 0 || adapter == null) {
				adapter = new CircleMessageAdapter(entity.list, this);
				list_view.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
			// Load-more is enabled only while the server reports further pages.
			list_view.setPullLoadEnable(entity.hasNext);
		}
	}
	
	/**
	 * 刷新列表，隐藏刷新动画
	 */
	private void onLoad() {
		list_view.stopRefresh();
		list_view.stopLoadMore();
		// Stamps the list header with the current time as month-day hour:minute.
		SimpleDateFormat temp = new SimpleDateFormat("MM-dd HH:mm");
		String time = temp.format(new Date());
		list_view.setRefreshTime(time);
	}
	
	/**
	 * 获取数据
	 */
	private void getData(final int startIndex) {
		// The page size comes from a string resource parsed as an integer; a non-numeric value
		// would throw a NumberFormatException here.
		int size = Integer.valueOf(getString(R.string.size));
		controller.getCircleMessages(startIndex, size, new SimpleCallback() {
			@Override
			public void onCallback(Object data) {
				if (data instanceof CircleMessageListEntity) {
					// Appends only when a list already exists; a non-zero index with no prior
					// entity is treated like a fresh load.
					if (startIndex != 0 && entity != null) {
						CircleMessageListEntity classCircleEntity = (CircleMessageListEntity) data;
						entity.list.addAll(classCircleEntity.list);
						entity.hasNext = classCircleEntity.hasNext;
					} else {
						entity = (CircleMessageListEntity) data;
						// After a fresh load that has messages, the first message's mid is saved
						// through UserConfigDao.
						if (haveMessages())
							UserConfigDao.getInstance().setLastCircleMessageId(entity.list.get(0).mid);
					}
					setUI(startIndex);
				} else if (data instanceof ResultEntity) {
					ResultEntity resultEntity = (ResultEntity) data;
					ToastUtil.showShortToast(resultEntity.getMessage());
				}
				// Runs for every callback, failures included, so the spinner and the refresh
				// animations always stop.
				rl_loading.setVisibility(View.GONE);
				setTipsView();
				onLoad();
			}
		});
	}
	
	/**
	 * 设置是否显示提示View
	 */
	private void setTipsView() {
		// Three cases: if nothing was ever loaded, the error tip shows. If no rows are shown and
		// there is no further page, the empty tip shows and the delete button is hidden. Otherwise
		// the tip is hidden and the button is shown.
		if (entity == null) {
			showTipsView(false, true, getString(R.string.network_or_server_error));
		} else if ((adapter == null || adapter.getCount() == 0) && !entity.hasNext) {
			showTipsView(false, true, "暂无新消息");
			setRightTitleBarBtnVisable(View.INVISIBLE);
		} else {
			hideTipsView();
			setRightTitleBarBtnVisable(View.VISIBLE);
		}
	}
	
	/**
	 * 删除消息
	 */
	private void deleteMessage() {
		rl_loading.setVisibility(View.VISIBLE);
		final ArrayList<CircleMessageEntity> list = entity.list;
		// index comes from the last long press.
		CircleMessageEntity messageEntity = list.get(index);
		controller.delCircleMessage(messageEntity.mid, new SimpleCallback() {
			@Override
			public void onCallback(Object entity) {
				rl_loading.setVisibility(View.GONE);
				if (entity != null) {
					ResultEntity result = (ResultEntity) entity;
					if (result.isResult()) {
						// Removes the message that was deleted, wherever it now is in the list.
						list.remove(messageEntity);
						adapter.notifyDataSetChanged();
						setTipsView();
					}
					ToastUtil.showShortToast(result.getMessage());
				} else {
					ToastUtil.showShortToast(R.string.network_or_server_error);
				}
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			if (resultCode == RESULT_OK) {
				switch (requestCode) {
				// A RESULT_OK for request code 0 reloads the list from the first page with the
				// spinner showing.
				case 0:
					rl_loading.setVisibility(View.VISIBLE);
					getData(0);
					break;
				}
			}
			super.onActivityResult(requestCode, resultCode, data);
		} catch (Exception e) {
			Log.d("Exception", e.toString());
		}
	}
	
	@Override
	protected void onDestroy() {
		controller = null;
		super.onDestroy();
	}
}
