/*
 * Holds the chat list sorted newest first, and on each data change records whether any chat has
 * unread messages and sends a local ACTION_TAB_NEW broadcast. addOrUpdateChat replaces the entry
 * with the same userId or adds a new one, then sorts and notifies; setmList and remove notify too.
 * getView shows name, latest message, avatar, time and an unread badge per row.
 */
package com.brimero.yoyo.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brimero.yoyo.R;
import com.brimero.yoyo.controller.custom.AccountController;
import com.brimero.yoyo.controller.utils.DateUtil;
import com.brimero.yoyo.controller.volley.toolbox.NetworkImageView;
import com.brimero.yoyo.model.dao.UserConfigDao;
import com.brimero.yoyo.model.entity.TChat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 会话列表适配器
 * 
 * 
 */
public class ChatAdapter extends BaseAdapter {

	private Context mContext;
	private List<TChat> mListData;

	public ChatAdapter(Context mContext) {
		this.mContext = mContext;
		mListData = new ArrayList<TChat>();
	}

	/**
	 * Runs on every change made through this class, so the unread flag is recomputed over the
	 * whole list each time.
	 */
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		Intent intent = new Intent("ACTION_TAB_NEW");
		boolean hasNew = false;
		for (TChat tChat : mListData) {
			if (tChat.unReadCount > 0) {
				hasNew = true;
			}
		}
		// Stored before the broadcast is sent, so a receiver reading UserConfigDao already finds
		// the new value.
		UserConfigDao.getInstance().setChatNew(hasNew);
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
	}

	/**
	 * Replaces the list reference; the list is not copied.
	 */
	public void setmList(List<TChat> mList) {
		this.mListData = mList;
		notifyDataSetChanged();
	}

	/**
	 * Synchronized with addOrUpdateChat on the adapter. A null or empty list is left alone and
	 * nothing is notified.
	 */
	public synchronized void remove(TChat object) {
		if (mListData != null && !mListData.isEmpty()) {
			mListData.remove(object);
			notifyDataSetChanged();
		}
	}

	public synchronized void addOrUpdateChat(TChat item) {
		if (item != null) {
			boolean isInList = false;
			if (mListData != null) {
				for (int i = 0; i < mListData.size(); i++) {
					TChat chat = mListData.get(i);
					// With [B(user 7, time 200), A(user 5, time 100)], an item for user 5 at time
					// 300 replaces A, and the sort gives [item, B].
					if (chat.userId == item.userId) {
						mListData.set(i, item);
						isInList = true;
						break;
					}
				}
			} else {
				mListData = new ArrayList<TChat>();
			}
			if (!isInList) {
				// New chats go in at the front, but the sort below sets the final order by
				// updateTime.
				mListData.add(0, item);
			}
			sort(mListData);
			notifyDataSetChanged();
		}
	}

	@SuppressWarnings("unchecked")
	private void sort(List<TChat> list) {
		Comparator comp = new Comparator() {
			public int compare(Object object1, Object object2) {
				TChat p1 = (TChat) object1;
				TChat p2 = (TChat) object2;
				if (p1.updateTime > p2.updateTime) {
					return -1;
				} else if (p1.updateTime == p2.updateTime) {
					return 0;
				} else if (p1.updateTime < p2.updateTime) {
					return 1;
				} else {
					return 0;
				}
			}
		};
		Collections.sort(list, comp);
	}

	@Override
	public int getCount() {
		return mListData != null ? mListData.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a null or empty list.
		return mListData != null && !mListData.isEmpty() ? mListData.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_chat, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		TChat data = mListData.get(position);
		holder.sender.setText(data.name);
		holder.content.setText(data.latestMsg);
		AccountController.setAvatar(holder.avatar,data.avatar);
		if (data.unReadCount > 0) {
			holder.newMsg.setVisibility(View.VISIBLE);
			// Counts from 1 to 99 are shown as numbers; above 99, a fixed marker is shown instead.
			if (data.unReadCount > 99) {
				holder.newMsg.setText("\u00b7\u00b7\u00b7");
			} else {
				holder.newMsg.setText(String.valueOf(data.unReadCount));
			}
		} else {
			holder.newMsg.setVisibility(View.GONE);
		}
		holder.time.setText(DateUtil.formatChatTime(data.updateTime));
		return convertView;
	}

	/**
	 * Stored as the row's tag, so recycled rows reuse these lookups instead of calling
	 * findViewById again.
	 */
	static final class ViewHolder {
		public ViewHolder(View view) {
			frontWapper = (LinearLayout) view.findViewById(R.id.ll_chat_wapper);
			sender = (TextView) view.findViewById(R.id.tv_chat_name);
			time = (TextView) view.findViewById(R.id.tv_chat_time);
			content = (TextView) view.findViewById(R.id.tv_chat_content);
			newMsg=(TextView)view.findViewById(R.id.iv_chat_new);
			avatar =(NetworkImageView)view.findViewById(R.id.iv_chat_photo);
		}
		LinearLayout frontWapper;
		TextView sender;
		TextView time;
		TextView content;
		TextView newMsg;
		NetworkImageView avatar;
	}

	public void release() {
	}
}
