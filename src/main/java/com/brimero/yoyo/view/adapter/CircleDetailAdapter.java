/*
 * Renders a post's reply thread as a list where each row is one styled, clickable line of text.
 * Rows come first from the post's server comment list and then from a separate local list of extra
 * replies, both reached through one position range. setReplyEntity builds each line with spans for
 * the author, the replied-to user and the message, and wires tap and long-press menus. Choosing
 * delete runs delReply, which calls the controller and, in its callback, removes the row from
 * whichever list holds it, lowers the comment count and refreshes.
 */
package com.brimero.yoyo.view.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brimero.yoyo.R;
import com.brimero.yoyo.controller.custom.CircleController;
import com.brimero.yoyo.controller.utils.SimpleCallback;
import com.brimero.yoyo.controller.utils.StringUtil;
import com.brimero.yoyo.controller.utils.ToastUtil;
import com.brimero.yoyo.model.dao.ConfigDao;
import com.brimero.yoyo.model.entity.CircleItemEntity;
import com.brimero.yoyo.model.entity.CircleReplyEntity;
import com.brimero.yoyo.model.entity.CircleReplyListEntity;
import com.brimero.yoyo.model.entity.ResultEntity;
import com.brimero.yoyo.view.activity.BaseActivity;
import com.brimero.yoyo.view.customview.CustomDialog;
import com.brimero.yoyo.view.customview.LinkMovementClickMethod;
import com.brimero.yoyo.view.customview.SendMessageView;

import java.util.ArrayList;

public class CircleDetailAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private SendMessageView send_view;
	private CircleItemEntity itemEntity;


	private CircleController controller = new CircleController();
	private Context context;
	private SimpleCallback delCallback;
	/**
	 * Extra replies shown after the server comments; getCount and the row lookup read it without a
	 * null check, so it has to be non-null once comments exist.
	 */
	private ArrayList<CircleReplyEntity> tempList;

	public CircleDetailAdapter(Context context , CircleItemEntity itemEntity , SendMessageView send_view , ArrayList<CircleReplyEntity> tempList , SimpleCallback delCallback) {
		this.tempList = tempList;
		this.delCallback = delCallback;
		this.context = context;
		this.itemEntity = itemEntity;
		this.send_view = send_view;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Replaces the post whose comments are shown, but tempList is kept, so its rows still follow
	 * the new comment list.
	 */
	public void setData(CircleItemEntity itemEntity){
		this.itemEntity =  itemEntity;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Zero until the post, its comments and their list all exist; otherwise server comments
		// plus local extras, e.g. 3 + 2 = 5 rows.
		return (itemEntity != null && itemEntity.comments != null && itemEntity.comments.list != null) ?  itemEntity.comments.list.size() + tempList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_circle_detail, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		setReplyEntity(position, holder.tv_reply);
		return convertView;
	}

	private void setReplyEntity(final int position , TextView tvReply) {
		int listSize =  itemEntity.comments.list.size();
		// Positions below the server list size map into that list and the rest into tempList: with
		// 3 server comments, position 4 reads tempList.get(1).
		final CircleReplyEntity entity = position < listSize ? itemEntity.comments.list.get(position) : tempList.get(position - listSize);
		tvReply.setVisibility(View.VISIBLE);
		String str = entity.name;
		int startName = 0, endName = 0;

		int startToName = 0 , endToName = 0;


		startName = 0;
		// Offsets match the text assembled below: with name "Ann", toName "Bo" and message "hi"
		// the text is Ann回复Bo:hi, giving name 0–3, replied-to name 5–7 after the two-character
		// connector, and message 8–10.
		endName = startName + entity.name.length();
		// Without a replied-to name the message starts after the name and colon, e.g. "Ann:hi"
		// gives message 4–6.
		int startMessage = endName + 1;
		if (!StringUtil.isEmpty(entity.toName)) {
			startToName = endName + 2;
			endToName = startToName + entity.toName.length();
			startMessage = endToName + 1;
			str = str + "回复" + entity.toName;
		}
		str = str + ":" + entity.message;
		int endMessage = str.length();
		SpannableStringBuilder ssb = new SpannableStringBuilder(str);
		ssb.setSpan(new Clickable(onClickListener, entity.user_id), startName,
				endName, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//用户名点击

		// startToName stays 0 when there is no replied-to name, because a real start is always at
		// least 2.
		if (startToName > 0){
			ssb.setSpan(new Clickable(onClickListener, entity.to_uid), startToName,
					endToName, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//被回复用户名点击
		}
		// Tap handler for the message span: the current user's own reply gets a copy/delete menu,
		// while anyone else's opens the send view to answer that reply's author.
		View.OnClickListener  l = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (entity.user_id == ConfigDao.getInstance().getUID()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setItems(new CharSequence[] { "复制", "删除" },
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									// Item 0 copies the message text; item 1 deletes the reply at
									// this row's position.
									if (which == 0)	{
										BaseActivity.setClipboard(entity.message);
										ToastUtil.showShortToast("已复制");
									}else if (which == 1) {
										delReply(entity.pid,itemEntity.comments, position);
									}
								}
							});
					builder.show();
				}else{
					send_view.onCircleReplyItemClick(entity.user_id, entity.name, entity.pid);
				}
			}
		};
		// Long-press on the whole line offers copy and delete for the current user's own reply and
		// copy alone otherwise; returning true consumes the press so it is not also handled as a
		// click.
		tvReply.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {

				if (entity.user_id == ConfigDao.getInstance().getUID()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setItems(new CharSequence[] { "复制", "删除" },
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
													int which) {
									dialog.dismiss();
									if (which == 0) {
										BaseActivity.setClipboard(entity.message);
										ToastUtil.showShortToast("已复制");
									}else if (which == 1) {
										delReply(entity.pid,itemEntity.comments, position);
									}
								}
							});
					builder.show();
				}else{
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setItems(new CharSequence[]{"复制"},
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
													int which) {
									dialog.dismiss();
									BaseActivity.setClipboard(entity.message);
									ToastUtil.showShortToast("已复制");

								}
							});
					builder.show();
				}
				return true;
			}
		});
		// The message part is drawn in a fixed gray and routed to listener l when tapped.
		ForegroundColorSpan fcs = new ForegroundColorSpan(Color.rgb(97, 97, 97));
		ssb.setSpan(new Clickable(l, entity.to_uid), startMessage,
				endMessage, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ssb.setSpan(fcs, startMessage, endMessage,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tvReply.setText(ssb);
		// Clickable spans only receive taps when a movement method passes touch events to them, so
		// it is set on every bind.
		tvReply.setMovementMethod(LinkMovementClickMethod.getInstance());
	}

	/**
	 * 删除评论
	 * @param pid
	 * @param replyListEntity
	 * @param index
	 */
	private void delReply(long pid,final CircleReplyListEntity replyListEntity, final int index){
		// A loading dialog stays up until the controller answers; the reply id is sent as a
		// string.
		final Dialog  loadingDialog = CustomDialog.createCustomLoadingDialog(context);
		loadingDialog.show();
		controller.delReply(pid + "", new SimpleCallback() {
			@Override
			public void onCallback(Object o) {
				loadingDialog.dismiss();
				// Any ResultEntity counts as a completed delete and its message is shown; any
				// other result leaves both lists unchanged and shows a network or server error.
				if(o instanceof ResultEntity){
					ResultEntity entity = (ResultEntity) o;
					ToastUtil.showShortToast(entity.getMessage());
					// The server list size is read again here because it may have changed since
					// the row was bound; index then picks the server list or tempList the same way
					// setReplyEntity does.
					int listSize =  itemEntity.comments.list.size();
					if(index < listSize){
						replyListEntity.list.remove(index);
					}else{
						tempList.remove(index - listSize);
					}
					// count is lowered separately from the list so the stored total follows the
					// removal; delCallback then lets the owner react and always receives null.
					replyListEntity.count --;
					notifyDataSetChanged();
					if(delCallback!=null){
						delCallback.onCallback(null);
					}
				}else{
					ToastUtil.showShortToast(R.string.network_or_server_error);
				}
			}
		});
	}

	/**
	 * Caches the row's views so recycled rows skip repeated findViewById lookups.
	 */
	static class ViewHolder {
		TextView tv_reply;
		ImageView iv_line_reply;

		public ViewHolder(View view) {
			tv_reply = (TextView) view.findViewById(R.id.tv_reply);
			iv_line_reply = (ImageView) view.findViewById(R.id.iv_line_reply);
		}
	}

	/**
	 * Span that, on tap, stores its user id as the widget's tag before delegating, so the wrapped
	 * listener can read which user was tapped through getTag.
	 */
	class Clickable extends ClickableSpan implements View.OnClickListener {

		private long uid;
		private final View.OnClickListener mListener;

		public Clickable(View.OnClickListener l, long uid) {
			this.uid = uid;
			mListener = l;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			// Drawn in the text's link color without the default underline.
			ds.setColor(ds.linkColor);
			ds.setUnderlineText(false);
		}

		@Override
		public void onClick(View v) {
			v.setTag(this.uid);
			mListener.onClick(v);
		}

	}

	/**
	 * Listener for the name spans; it reads the user id that Clickable stored in the tag.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			long uid = (Long) v.getTag();
		}
	};

	public void clearController(){
		controller = null;
	}

}
