/*
 * Backs a chat list with a list of TMsg entries, where entries whose msgType is
 * MsgController.T_TITLE are time-bar rows and the rest are incoming or outgoing bubbles, told
 * apart by isSend(). Callers replace the list with setListData, put an older page in front with
 * addListData, and append with addMessage, which lets MsgController handle the time bar before the
 * message is added. updateMsgStatus and onRetryMsgSucc find entries by msgId and then hand the
 * list to MsgController.checkData. getView picks one of three layouts per row, and bindView sets
 * progress, failure and content views from the message's status and type. It also wires clicks to
 * resend, to open an image pager, or to show the door-opening dialogs, which pass along the gid
 * given at construction.
 */
package com.brimero.yoyo.view.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brimero.yoyo.MainApplication;
import com.brimero.yoyo.R;
import com.brimero.yoyo.controller.custom.AccountController;
import com.brimero.yoyo.controller.custom.MainController;
import com.brimero.yoyo.controller.custom.MsgController;
import com.brimero.yoyo.controller.utils.StringUtil;
import com.brimero.yoyo.controller.utils.ToastUtil;
import com.brimero.yoyo.controller.volley.toolbox.ImageLoader;
import com.brimero.yoyo.controller.volley.toolbox.NetworkImageView;
import com.brimero.yoyo.model.dao.ConfigDao;
import com.brimero.yoyo.model.entity.DoorEntity;
import com.brimero.yoyo.model.entity.TMsg;
import com.brimero.yoyo.view.activity.MsgActivity;
import com.brimero.yoyo.view.activity.MsgImagePagerActivity;
import com.brimero.yoyo.view.customview.CustomDialog;
import com.brimero.yoyo.view.customview.ValuesPickerDialog;

import java.util.ArrayList;
import java.util.List;

public class MsgAdapter extends BaseAdapter {
	/**
	 * 获取列表数据
	 */
	private List<TMsg> mListData;

	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * removeCurrMsg acts on this message and then resets it to null.
	 */
	private TMsg mCurrMsg;
	private long gid;

	/**
	 * getViewTypeCount returns 3, so these values must stay within 0..2 for ListView's per-type
	 * view recycling to work.
	 */
	private static final int TYPE_HEADER = 0;
	public final static int TYPE_BODY_INCOMING = 1;
	public final static int TYPE_BODY_OUTGOING = 2;

	private String copyContent;
	/**
	 * Avatar address used for incoming bubbles; set through setAvatar.
	 */
	private String mAvatar;

	/**
	 * 构造
	 * 
	 * @param context
	 */
	public MsgAdapter(Context context, long gid) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		this.gid = gid;
		initMsgHelper();
	}

	/**
	 * 设置自己头像
	 * 
	 * @param iv
	 */
	private void setMyAvatar(NetworkImageView iv) {
		long loginUid = ConfigDao.getInstance().getUID();
		// When no positive UID is stored, the avatar view is not touched.
		if (loginUid > 0) {
			AccountController.setAvatar(iv, ConfigDao.getInstance().getAVATAR());
		}
	}

	private void initMsgHelper() {
	}

	public void setAvatar(String avatar) {
		this.mAvatar = avatar;
	}

	/**
	 * 设置message列表数据
	 * 
	 * @param msg
	 * @return void
	 */
	public synchronized void setListData(List<TMsg> msg) {
		// 如果msg为空，保留原来的数据
		if (msg != null) {
			mListData = msg;
		}
		notifyDataSetChanged();
	}

	/**
	 * 加载更多的数据
	 * 
	 * @param msg
	 */
	public synchronized void addListData(List<TMsg> msg) {
		if (msg != null) {
			if (mListData != null) {
				// The older page is placed first and the current entries follow it, e.g. current
				// [c, d] plus page [a, b] gives [a, b, c, d]; the passed list is changed and kept.
				msg.addAll(mListData);
			}
			mListData = msg;
		}
		notifyDataSetChanged();
	}

	public boolean hasMsg(TMsg msg) {
		// Linear search by msgId; false when there is no list or msg is null.
		boolean hasMsg = false;
		if (mListData != null && msg != null) {
			for (TMsg tMsg : mListData) {
				if (tMsg.msgId == msg.msgId) {
					hasMsg = true;
					break;
				}
			}
		}
		return hasMsg;
	}

	public synchronized void addMessage(TMsg msg) {
		if (mListData == null) {
			mListData = new ArrayList<TMsg>();
		}
		// The newest bar is looked up before the message is appended, and the list is handed over,
		// so the controller can act on it ahead of the add.
		TMsg latestMsg = getLatestMsgTimeBar();
		MsgController.getInstance().checkAndAddTimeBar(msg, latestMsg, mListData);
		mListData.add(msg);
		notifyDataSetChanged();
	}

	private TMsg getLatestMsgTimeBar() {
		if (mListData != null) {
			// Scans from the end so the most recent T_TITLE entry is returned; null when there is
			// none.
			for (int i = mListData.size() - 1; i >= 0; i--) {
				TMsg msg = mListData.get(i);
				// msgType -1 为时间条
				if (msg.msgType == MsgController.T_TITLE) {
					return msg;
				}
			}
		}
		return null;
	}

	/**
	 * 返回消息前面的时间条，仅当该消息后面没有同一时间段的其他消息时
	 */
	private TMsg getNextMsgTimeBar(TMsg currMsg) {
		if (mListData != null && currMsg != null) {
			for (int i = mListData.size() - 1; i >= 0; i--) {
				TMsg msg = mListData.get(i);
				if (msg.msgId == currMsg.msgId) {
					if (i - 1 >= 0) {
						TMsg prevMsg = mListData.get(i - 1);
						if (prevMsg.msgType == MsgController.T_TITLE) {
							if (i + 1 >= mListData.size()) {
								return prevMsg;
							} else {
								TMsg nextMsg = mListData.get(i + 1);
								if (nextMsg.msgType == MsgController.T_TITLE) {
									return prevMsg;
								} else {
									return null;
								}
							}
						}
					}
					return null;
				}
			}
		}
		return null;
	}

	public synchronized void updateMsgStatus(TMsg msg) {
		if (mListData != null && msg != null) {
			TMsg m;
			// Only the first entry with a matching msgId is replaced; the list returned by
			// checkData then becomes the adapter's list.
			for (int i = 0; i < mListData.size(); i++) {
				m = mListData.get(i);
				if (m.msgId == msg.msgId) {
					mListData.set(i, msg);
					break;
				}
			}
			mListData = MsgController.getInstance().checkData(mListData);
			notifyDataSetChanged();
		}
	}

	/**
	 * 点击重试
	 * 
	 * @param msg
	 */
	public synchronized void onRetryMsgSucc(TMsg msg) {
		if (mListData != null && msg != null) {
			// The old copy is removed and the new one goes through addMessage, so it moves to the
			// end with a fitting time bar; the break is needed because the list was changed inside
			// the for-each loop, which fail-fast iterators such as ArrayList's reject.
			for (TMsg m : mListData) {
				if (m.msgId == msg.msgId) {
					remove(m);
					addMessage(msg);
					break;
				}
			}
			mListData = MsgController.getInstance().checkData(mListData);
		}

	}

	public synchronized void remove(TMsg msg) {
		if (mListData != null && !mListData.isEmpty() && msg != null) {
			// The bar is found before removal because getNextMsgTimeBar needs msg's place in the
			// list; remove itself does not notify the list view.
			TMsg title = getNextMsgTimeBar(msg);
			mListData.remove(msg);
			if (title != null) {
				mListData.remove(title);
			}
		}
	}

	public synchronized TMsg getLatestMsg() {
		if (mListData != null && !mListData.isEmpty()) {
			// The last entry may be a time bar rather than a message.
			return mListData.get(mListData.size() - 1);
		}
		return null;
	}

	@Override
	public int getCount() {
		return mListData != null ? mListData.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		if (mListData != null && position >= 0 && position < mListData.size()) {
			return mListData.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		int type = -1;
		if (position < mListData.size()) {
			TMsg msg = mListData.get(position);
			// Time bars map to TYPE_HEADER; other entries map to incoming or outgoing by isSend().
			type = msg.msgType == MsgController.T_TITLE ? TYPE_HEADER : msg.isSend() == false ? TYPE_BODY_INCOMING : TYPE_BODY_OUTGOING;
		}
		return type;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		final TMsg msg = (TMsg) getItem(position);
		final int itemType = getItemViewType(position);
		// ListView hands back a convertView of the same view type, so each case can cast the tag
		// to its own holder.
		switch (itemType) {
		case TYPE_HEADER:
			final TitleHolder titleHolder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.layout_message_item_title, null);
				titleHolder = new TitleHolder(convertView);
				convertView.setTag(titleHolder);
			} else {
				titleHolder = (TitleHolder) convertView.getTag();
			}
			// The bar's text is the precomputed formateTime of the entry.
			titleHolder.tvDate.setText(msg.formateTime);
			break;
		case TYPE_BODY_INCOMING:
			final BodyHolder inHolder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.layout_message_item_body_incoming, null);
				inHolder = new BodyHolder(convertView);
				convertView.setTag(inHolder);
			} else {
				inHolder = (BodyHolder) convertView.getTag();
			}
			bindView(inHolder, msg, position);
			break;
		case TYPE_BODY_OUTGOING:
			final BodyHolder outHolder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.layout_message_item_body_outgoing, null);
				outHolder = new BodyHolder(convertView);
				convertView.setTag(outHolder);
			} else {
				outHolder = (BodyHolder) convertView.getTag();
			}
			bindView(outHolder, msg, position);
			break;
		}
		return convertView;
	}

	/**
	 * Works in two passes: the status switch sets spinners, masks, the failure icon and the bubble
	 * background, and the type switch then picks which content views show. Visibilities are set in
	 * the branches because rows are reused and would keep the state of an earlier message.
	 */
	private void bindView(final BodyHolder holder, final TMsg msg, final int position) {

		if (msg.isSend()) {
			setMyAvatar(holder.ivAvatar);
			// Any click handler left on this view from an earlier binding is removed.
			holder.ivAvatar.setOnClickListener(null);
		} else {
			AccountController.setAvatar(holder.ivAvatarIn, mAvatar, msg.fromUserId);
		}

		int defaultR = R.drawable.bg_msg_receive;
		switch (msg.status) {
		case MsgController.S_UNREAD:
		case MsgController.S_READED:
			holder.pbText.setVisibility(View.INVISIBLE);
			holder.pbImage.setVisibility(View.GONE);
			holder.ivImageMasking.setVisibility(View.GONE);
			holder.ivFailed.setVisibility(View.GONE);
			holder.llText.setBackgroundResource(msg.isSend() ? R.drawable.bg_msg_send : defaultR);
			break;
		case MsgController.S_SENDING:
		case MsgController.S_RETRY:
			// While a message is sending or retrying, the controller is asked to check its status
			// each time the row is bound.
			MsgController.getInstance().checkMsgStatus(msg);
			if (msg.msgType == MsgController.T_IMAGE) {
				holder.pbImage.setVisibility(View.VISIBLE);
				holder.pbText.setVisibility(View.INVISIBLE);
				holder.ivImageMasking.setVisibility(View.VISIBLE);
			} else {
				holder.pbImage.setVisibility(View.GONE);
				holder.pbText.setVisibility(View.VISIBLE);
				holder.ivImageMasking.setVisibility(View.GONE);
			}
			holder.ivFailed.setVisibility(View.GONE);
			holder.llText.setBackgroundResource(msg.isSend() ? R.drawable.bg_msg_send : defaultR);
			break;
		case MsgController.S_FAILED:
			// 发送失败
			if (msg.msgType == MsgController.T_TEXT || msg.msgType == MsgController.T_REQUEST) {
				holder.ivImageMasking.setVisibility(View.GONE);
			} else if (msg.msgType == MsgController.T_IMAGE) {
				holder.ivImageMasking.setVisibility(View.VISIBLE);
			}
			holder.pbText.setVisibility(View.INVISIBLE);
			holder.pbImage.setVisibility(View.GONE);
			holder.ivFailed.setVisibility(View.VISIBLE);
			// The failure background is used whatever the direction.
			holder.llText.setBackgroundResource(R.drawable.bg_msg_send_fail);
			break;
		case MsgController.S_SUCCESS:
			holder.pbText.setVisibility(View.INVISIBLE);
			holder.pbImage.setVisibility(View.GONE);
			holder.ivImageMasking.setVisibility(View.GONE);
			holder.ivFailed.setVisibility(View.GONE);
			holder.llText.setBackgroundResource(msg.isSend() ? R.drawable.bg_msg_send : defaultR);
			break;
		}

		switch (msg.msgType) {
		case MsgController.T_TEXT:
			holder.tvMsgBody.setText(msg.content);
			if (msg.isSend()) {
				holder.tvMsgBody.setTextColor(mContext.getResources().getColor(R.color.white_6_ffffff));
			} else {
				holder.tvMsgBody.setTextColor(mContext.getResources().getColor(R.color.black));
			}
			holder.llText.setVisibility(View.VISIBLE);
			holder.tvMsgBody.setVisibility(View.VISIBLE);
			holder.ivMsgBody.setVisibility(View.GONE);
			holder.ivShapeMask.setVisibility(View.GONE);
			holder.tvMsgBodyEvent.setVisibility(View.GONE);
			holder.ivMsgBodyEvent.setVisibility(View.GONE);
			holder.rl_open.setVisibility(View.GONE);
			break;
		case MsgController.T_IMAGE: {
			holder.ivMsgBody.setVisibility(View.VISIBLE);
			holder.ivShapeMask.setVisibility(View.VISIBLE);
			holder.llText.setVisibility(View.GONE);
			holder.tvMsgBody.setVisibility(View.GONE);
			// Sent images load through the main loader and received ones through the small-image
			// loader.
			ImageLoader imageLoader = null;
			if (msg.isSend()) {
				imageLoader = MainApplication.getImageLoader();
			} else {
				imageLoader = MainApplication.getSmallImageLoader();
			}
			if (StringUtil.isEmpty(msg.url)) {
				// 没有网络地址，使用本地地址
				msg.url = msg.attPath;
				imageLoader = MainApplication.getLocalImageLoader();
			}
			holder.ivMsgBody.setNeedHoldWith(true);
			holder.ivMsgBody.setDefaultImageResId(R.drawable.img_loading);
			holder.ivMsgBody.setErrorImageResId(R.drawable.img_load_error);
			holder.ivMsgBody.setImageUrl(msg.url, imageLoader, null);
			holder.tvMsgBodyEvent.setVisibility(View.GONE);
			holder.ivMsgBodyEvent.setVisibility(View.GONE);
			holder.rl_open.setVisibility(View.GONE);
			break;
		}
		case MsgController.T_AMR: {
			holder.ivMsgBody.setVisibility(View.GONE);
			holder.ivShapeMask.setVisibility(View.GONE);
			holder.llText.setVisibility(View.GONE);
			holder.tvMsgBody.setVisibility(View.GONE);
			holder.rl_open.setVisibility(View.GONE);
			break;
		}
		case MsgController.T_REQUEST:
			holder.llText.setVisibility(View.GONE);
			holder.tvMsgBody.setVisibility(View.GONE);
			holder.ivMsgBody.setVisibility(View.GONE);
			holder.ivShapeMask.setVisibility(View.GONE);
			holder.tvMsgBodyEvent.setVisibility(View.GONE);
			holder.ivMsgBodyEvent.setVisibility(View.GONE);
			holder.rl_open.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
		// Listeners are set on every bind so a reused row acts on its current message.
		holder.ivFailed.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				retry(msg);
			}
		});

		holder.layouMsgBody.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (msg.msgType) {
				case MsgController.T_IMAGE:
					gotoImageView(msg);
					break;
				default:
					break;
				}
			}
		});

		holder.rl_open.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only a received request can start the opening flow.
				if (!msg.isSend()) {
					handleOpenRequest(msg.content);
				}
			}
		});
	}

	private void handleOpenRequest(String content) {
		// Zero doors shows a toast, one door goes straight to the confirm dialog, and more first
		// show a picker whose choice leads to the same confirm dialog.
		ArrayList<DoorEntity> doors = MainController.getInstance().getDoorList(content);
		int doorCount = doors.size();
		if (doorCount == 0) {
			ToastUtil.showShortToast("附近无可开门禁");
		} else if (doorCount == 1) {
			showOpenDialog(doors.get(0));
		} else {
			showDoorDialog(doors);
		}
	}

	/**
	 * 显示开门dialog
	 * 
	 * @param doorEntity
	 */
	private void showOpenDialog(final DoorEntity doorEntity) {
		Dialog dialog = CustomDialog.createCustomDialogCommon(mContext, "是否授权开门？", "确定", "取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Only the button reported as LEFT_BUTTON_CLICK grants opening; any other choice just closes
				// the dialog.
				if (which == CustomDialog.LEFT_BUTTON_CLICK) {
					// The grant uses this adapter's gid together with the recipient's name and
					// avatar held statically on MsgActivity.
					MsgController.getInstance().enableOpen(doorEntity, MsgController.S_SENDING, gid, MsgActivity.mToName, MsgActivity.mUserAvatar);
				}
			}
		});
		dialog.show();
	}

	/**
	 * 选择门的dialog
	 * 
	 * @param doors
	 */
	private void showDoorDialog(ArrayList<DoorEntity> doors) {
		// Lists the doors; picking one leads to the confirm dialog in showOpenDialog.
		ValuesPickerDialog doorDialog = new ValuesPickerDialog(mContext);
		doorDialog.setTitleText("选择要开的门");
		doorDialog.setShowValues(doors);
		doorDialog.setOnValuesPickerListener(new ValuesPickerDialog.OnValuesPickerListener() {
			@Override
			public void onPickerValues(DoorEntity doorEntity) {
				showOpenDialog(doorEntity);
			}
		});
		doorDialog.show();
	}

	public void realease() {
	}

	/**
	 * Caches the date view of a time-bar row.
	 */
	static final class TitleHolder {
		TextView tvDate;

		public TitleHolder(View convertView) {
			tvDate = (TextView) convertView.findViewById(R.id.tv_date);
		}
	}

	/**
	 * One holder type serves both incoming and outgoing layouts, caching their views once per
	 * inflated row.
	 */
	static final class BodyHolder {
		View view;
		FrameLayout flAvatar;
		NetworkImageView ivAvatar;
		NetworkImageView ivAvatarIn;
		NetworkImageView ivMsgBody;// 图片
		ImageView ivFailed;// 发送失败
		ImageView ivSuccess;
		/**
		 * 所有消息内容
		 */
		LinearLayout layouMsgBody;

		ProgressBar pbText;
		ProgressBar pbImage;
		ImageView ivImageMasking, ivShapeMask;// 遮盖图片

		LinearLayout llText;
		TextView tvMsgBody;// 文本信息
		ImageView ivMsgBodyEvent;// 门禁事件
		TextView tvMsgBodyEvent;
		RelativeLayout rl_open;

		public BodyHolder(View convertView) {
			view = convertView;
			layouMsgBody = (LinearLayout) convertView.findViewById(R.id.ll_msg_body);
			llText = (LinearLayout) convertView.findViewById(R.id.ll_text);
			tvMsgBody = (TextView) convertView.findViewById(R.id.tv_msg);
			tvMsgBodyEvent = (TextView) convertView.findViewById(R.id.tv_msg_event);
			ivMsgBodyEvent = (ImageView) convertView.findViewById(R.id.iv_msg_event);
			ivMsgBody = (NetworkImageView) convertView.findViewById(R.id.iv_photo);
			ivImageMasking = (ImageView) convertView.findViewById(R.id.iv_photo_masking);
			ivShapeMask = (ImageView) convertView.findViewById(R.id.iv_shape_mask);
			ivFailed = (ImageView) convertView.findViewById(R.id.iv_send_failed);
			ivSuccess = (ImageView) convertView.findViewById(R.id.iv_send_success);

			flAvatar = (FrameLayout) convertView.findViewById(R.id.fl_avatar);
			ivAvatar = (NetworkImageView) convertView.findViewById(R.id.iv_avatar);
			ivAvatarIn = (NetworkImageView) convertView.findViewById(R.id.iv_avatar_in);

			pbText = (ProgressBar) convertView.findViewById(R.id.progress_circular);
			pbImage = (ProgressBar) convertView.findViewById(R.id.pb_msg_img);

			rl_open = (RelativeLayout) convertView.findViewById(R.id.rl_open);
		}
	}

	private void removeCurrMsg() {
		// Order matters: the entry is removed from the list before getLatestMsg, so the controller
		// gets the new last entry; the peer is toUserId for sent messages and fromUserId for
		// received ones.
		if (mCurrMsg != null) {
			remove(mCurrMsg);
			notifyDataSetInvalidated();
			MsgController.getInstance().delete(mCurrMsg);
			long toUid = mCurrMsg.isSend() ? mCurrMsg.toUserId : mCurrMsg.fromUserId;
			MsgController.getInstance().onDeleteMsg(toUid, getLatestMsg());
			mCurrMsg = null;
		}
	}

	private int convertDpToPixel(float dp) {
		DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
		// Scales by densityDpi/160 and truncates, e.g. 10 dp at 480 dpi gives 10 × 3 = 30 px.
		float px = dp * (metrics.densityDpi / 160f);
		return (int) px;
	}

	/**
	 * 去图片 浏览界面
	 */
	private void gotoImageView(TMsg msg) {
		if (msg != null && !StringUtil.isEmpty(msg.url)) {
			Intent intent = new Intent(mContext, MsgImagePagerActivity.class);
			ArrayList<TMsg> imgTMsgs = new ArrayList<TMsg>();
			int index = -1;
			int imgIndex = 0;
			// Collects every image message in list order and the clicked one's index among them:
			// for [text, image A, bar, image B], clicking B gives [A, B] and index 1. The index
			// stays 0 when no msgId matches.
			for (TMsg tMsg : mListData) {
				if (tMsg.msgType == MsgController.T_IMAGE) {
					imgTMsgs.add(tMsg);
					index++;
					if (tMsg.msgId == msg.msgId) {
						imgIndex = index;
					}
				}
			}
			intent.putExtra("image_urls", imgTMsgs);
			intent.putExtra("image_index", imgIndex);
			mContext.startActivity(intent);
		}
	}

	public void retry(TMsg msg) {
		// Text and request messages go through the text resend path, image and audio through the
		// image path; other types do nothing. The recipient comes from MsgActivity.mToUserId.
		if (msg.msgType == MsgController.T_TEXT || msg.msgType == MsgController.T_REQUEST) {
			MsgController.getInstance().retrySendTxtMsg(MsgController.S_RETRY, msg.msgId, MsgActivity.mToUserId);
		} else if (msg.msgType == MsgController.T_IMAGE || msg.msgType == MsgController.T_AMR) {
			MsgController.getInstance().retrySendImageMsg(MsgController.S_RETRY, msg.msgId, MsgActivity.mToUserId);
		}
	}
}
