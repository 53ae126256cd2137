/*
 * Shows one circle post: its text, up to nine photos, the like avatars and a paged comment list,
 * and lets the user reply, like, copy the text or delete their own post. onCreate builds the views
 * and then reads the post id, so getData can ask CircleController for the first page. Each loaded
 * page lands in the shared entity, and setUI redraws the header and the adapter from it. Replies,
 * likes and deletion change entity in place, set hasChanged and broadcast NEW_CIRCLE. Replies
 * posted here are kept in tempList until onDestroy merges them and broadcasts the final entity to
 * other screens.
 */
package com.brimero.yoyo.view.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brimero.yoyo.MainApplication;
import com.brimero.yoyo.R;
import com.brimero.yoyo.controller.custom.AccountController;
import com.brimero.yoyo.controller.custom.CircleController;
import com.brimero.yoyo.controller.utils.DateUtil;
import com.brimero.yoyo.controller.utils.SimpleCallback;
import com.brimero.yoyo.controller.utils.StringUtil;
import com.brimero.yoyo.controller.utils.ToastUtil;
import com.android.volley.VolleyError;
import com.brimero.yoyo.controller.volley.toolbox.NetworkImageView;
import com.brimero.yoyo.model.dao.ConfigDao;
import com.brimero.yoyo.model.entity.BrowseRecordEntity;
import com.brimero.yoyo.model.entity.CircleItemEntity;
import com.brimero.yoyo.model.entity.CirclePicEntity;
import com.brimero.yoyo.model.entity.CircleReplyEntity;
import com.brimero.yoyo.model.entity.ResultEntity;
import com.brimero.yoyo.model.entity.UserEntity;
import com.brimero.yoyo.view.adapter.CircleDetailAdapter;
import com.brimero.yoyo.view.customview.CustomDialog;
import com.brimero.yoyo.view.customview.SendMessageView;
import com.brimero.yoyo.view.customview.pulltorefresh.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CircleDetailActivity extends BaseActivity
{
	/**
	 * Local broadcast action sent from onDestroy with the updated post under the "entity" extra
	 * when it changed but was not deleted.
	 */
	public static final String CIRCLE_CHANGED = "CIRCLE_CHANGED";
	/**
	 * Local broadcast action sent from onDestroy instead of CIRCLE_CHANGED once delPost has
	 * succeeded.
	 */
	public static final String REMOVE_CIRCLE = "REMOVE_CIRCLE";
	private CircleController controller;
	private TextView tv_message;
	private TextView tv_see_more;
	/**
	 * Fixed slots filled by initHeader; setPhotos shows at most these nine and hides the unused
	 * ones.
	 */
	private NetworkImageView[] iv_photos = new NetworkImageView[9];
	private CircleItemEntity entity;
	/**
	 * Four avatar slots for the like row; setAvatars hides the slots beyond the number of likers.
	 */
	private NetworkImageView[] iv_avatars = new NetworkImageView[4];
	private XListView list_view;
	private String title;
	private CircleDetailAdapter adapter;
	private SendMessageView send_view;
	/**
	 * Replies posted during this visit, shared with the adapter but kept out of
	 * entity.comments.list, so load-more offsets count only server-loaded comments.
	 */
	public ArrayList<CircleReplyEntity> tempList = new ArrayList<CircleReplyEntity>();
	private Dialog loadingDialog;
	private NetworkImageView iv_avatar;
	private TextView tv_name;
	private TextView tv_time;
	private TextView tv_like;
	private TextView tv_reply;
	private TextView tv_like_count;
	private RelativeLayout rl_likes;
	private TextView tv_del;
	private long tid;
	private RelativeLayout rl_loading;
	private LinearLayout ll_likes;
	/**
	 * Set by a reply, like, delete or block; onDestroy broadcasts only when it is true.
	 */
	private boolean hasChanged;
	private boolean deleted;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// initUI must run before initData, because initData calls send_view.setTid and getData
		// uses controller and list_view.
		super.onCreate(savedInstanceState);
		initUI();
		initData();
	}

	@Override
	protected void onDestroy()
	{
		// Replies from tempList are appended here so that receivers of the broadcast see the full
		// comment list.
		if (hasChanged)
		{
			if (entity != null && entity.comments != null && entity.comments.list != null && tempList != null)
			{
				entity.comments.list.addAll(tempList);
			}
			if (deleted)
			{
				Intent intent = new Intent(REMOVE_CIRCLE);
				intent.putExtra("entity", entity);
				LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
			}
			else
			{
				Intent intent = new Intent(CIRCLE_CHANGED);
				intent.putExtra("entity", entity);
				LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
			}
		}
		// Flags and the controller are cleared so that callbacks still in flight find no
		// controller on this screen.
		deleted = false;
		hasChanged = false;
		controller = null;
		if (adapter != null)
		{
			adapter.clearController();
		}
		super.onDestroy();
	}

	private void initUI()
	{
		setContentView(R.layout.activity_class_circle);
		loadingDialog = CustomDialog.createCustomLoadingDialog(this);
		// 底栏布局
		send_view = (SendMessageView) findViewById(R.id.send_message_view);
		send_view.setVisibility(View.VISIBLE);
		// The same loadingDialog is handed to the input bar; callback dismisses it when a reply
		// result arrives.
		send_view.initView(this, loadingDialog, SendMessageView.TYPE_CIRCLE_REPLY);
		send_view.setIconForCircle();
		send_view.setCallBack(callback);
		// 列表
		list_view = (XListView) findViewById(R.id.list_view);
		list_view.setXListViewListener(ixListViewListener);
		// The header must be added before any adapter is set on the list.
		initHeader();
		// 加载
		rl_loading = (RelativeLayout) findViewById(R.id.rl_loading);
		// The loading overlay stays visible until the first getData callback hides it.
		rl_loading.setVisibility(View.VISIBLE);

		controller = new CircleController();

	}

	private void initData()
	{
		Intent intent = getIntent();
		// A missing "tid" extra gives -1, which is still sent to the server as the post id.
		tid = intent.getLongExtra("tid", -1);
		send_view.setTid(tid);
		title = intent.getStringExtra("title");
		if (StringUtil.isEmpty(title))
		{
			title = getString(R.string.circle_details);
		}
		// The title falls back to the generic details string when the caller passes none or an
		// empty one.
		updateSubTitleBar(title, -1, null);
		getData(0);
	}

	private void initHeader()
	{
		View view = LayoutInflater.from(this).inflate(R.layout.header_circle_detail, null);
		tv_message = (TextView) view.findViewById(R.id.tv_message);
		tv_name = (TextView) view.findViewById(R.id.tv_name);
		tv_time = (TextView) view.findViewById(R.id.tv_time);
		tv_see_more = (TextView) view.findViewById(R.id.tv_see_more);
		tv_like = (TextView) view.findViewById(R.id.tv_like);
		tv_reply = (TextView) view.findViewById(R.id.tv_reply);
		tv_like_count = (TextView) view.findViewById(R.id.tv_like_count);
		tv_del = (TextView) view.findViewById(R.id.tv_del);
		rl_likes = (RelativeLayout) view.findViewById(R.id.rl_likes);
		ll_likes = (LinearLayout) view.findViewById(R.id.ll_likes);
		iv_avatar = (NetworkImageView) view.findViewById(R.id.iv_avatar);
		iv_avatar.setDefaultImageResId(R.drawable.icon_avatar);
		iv_photos[0] = (NetworkImageView) view.findViewById(R.id.iv_photo_1);
		iv_photos[1] = (NetworkImageView) view.findViewById(R.id.iv_photo_2);
		iv_photos[2] = (NetworkImageView) view.findViewById(R.id.iv_photo_3);
		iv_photos[3] = (NetworkImageView) view.findViewById(R.id.iv_photo_4);
		iv_photos[4] = (NetworkImageView) view.findViewById(R.id.iv_photo_5);
		iv_photos[5] = (NetworkImageView) view.findViewById(R.id.iv_photo_6);
		iv_photos[6] = (NetworkImageView) view.findViewById(R.id.iv_photo_7);
		iv_photos[7] = (NetworkImageView) view.findViewById(R.id.iv_photo_8);
		iv_photos[8] = (NetworkImageView) view.findViewById(R.id.iv_photo_9);
		iv_avatars[0] = (NetworkImageView) view.findViewById(R.id.iv_avatar_1);
		iv_avatars[1] = (NetworkImageView) view.findViewById(R.id.iv_avatar_2);
		iv_avatars[2] = (NetworkImageView) view.findViewById(R.id.iv_avatar_3);
		iv_avatars[3] = (NetworkImageView) view.findViewById(R.id.iv_avatar_4);
		
		list_view.addHeaderView(view);
	}

	/**
	 * Result handler for the input bar: a CircleReplyEntity means the reply was posted, a
	 * ResultEntity carries a server message, and anything else is treated as a network error.
	 */
	private SimpleCallback callback = new SimpleCallback()
	{

		@Override
		public void onCallback(Object data)
		{
			if (data instanceof CircleReplyEntity)
			{
				updateCircle();
				CircleReplyEntity circleReplyEntity = (CircleReplyEntity) data;
				tempList.add(circleReplyEntity);
				entity.comments.count++;
				hasChanged = true;
				adapter.notifyDataSetChanged();
				// Selecting the last adapter position scrolls to the reply that was just added at
				// the end.
				list_view.setSelection(adapter.getCount());
				tv_reply.setText("评论" + entity.comments.count);
			}
			else if (data instanceof ResultEntity)
			{
				ResultEntity result = (ResultEntity) data;
				ToastUtil.showShortToast(result.getMessage());
			}
			else
			{
				ToastUtil.showShortToast(R.string.network_or_server_error);
			}
			// Runs for every outcome, so the dialog shown by the input bar never stays open.
			loadingDialog.dismiss();
		}

	};

	/**
	 * With no post loaded, only the input bar is hidden and the header and list stay as they are.
	 */
	private void setUI(int startIndex)
	{
		if (entity == null)
		{
			if (send_view != null)
				send_view.setVisibility(View.GONE);
		}
		else
		{
			if (send_view != null)
			{
				if (UserEntity.isVisitor())
				{
					send_view.setVisibility(View.GONE);
				}
				else
				{
					send_view.setVisibility(View.VISIBLE);
				}
			}
			// setBlock runs inside setHeaderView after this, so a blocked post hides the input bar
			// again even for members.
			setHeaderView();
			setAdapter(startIndex);
		}
	}

	private void setAdapter(int startIndex)
	{
		if (adapter == null)
		{
			// The adapter receives entity, tempList and delCallback once; later loads reuse it.
			adapter = new CircleDetailAdapter(this, entity, send_view, tempList, delCallback);
			list_view.setAdapter(adapter);
		}
		else
		{
			// startIndex 0 means getData replaced entity with a new object, so the adapter must be
			// pointed at it; otherwise comments were appended to the list it already holds.
			if (startIndex == 0)
			{
				adapter.setData(entity);
			}
			else
			{
				adapter.notifyDataSetChanged();
			}
		}
		// Pull-to-load-more is on only while the server reports further comment pages.
		list_view.setPullLoadEnable(entity.comments.hasNext);
	}

	private void setHeaderView()
	{
		setAvatar();
		setNameAndTime();
		setMessage();
		setPhotos();
		setLove();
		setReply();
		// setBlock is last so its visibility rules win over those set earlier.
		setBlock();
	}

	private void setBlock()
	{
		// A blocked post hides the like and reply buttons and the input bar.
		if (entity.isBlock())
		{
			tv_like.setVisibility(View.GONE);
			tv_reply.setVisibility(View.GONE);
			send_view.setVisibility(View.GONE);
		}
		else
		{
			tv_like.setVisibility(View.VISIBLE);
			tv_reply.setVisibility(View.VISIBLE);
			// Visitors get no input bar (see setUI).
			send_view.setVisibility(UserEntity.isVisitor() ? View.GONE : View.VISIBLE);
		}
	}

	private void setAvatar()
	{
		AccountController.setAvatar(iv_avatar, entity.avatar);
	}

	private void setNameAndTime()
	{
		tv_name.setText(entity.name);
		// The author's uid is kept as the name's tag for the click listener.
		tv_name.setTag(Long.valueOf(entity.uid));
		tv_name.setOnClickListener(onClickListener);
		// dateline is in seconds; the 1000L factor converts it to milliseconds in long arithmetic.
		tv_time.setText(DateUtil.formatTime(entity.dateline * 1000L));
		// Only the author sees the delete button.
		if (entity.uid == ConfigDao.getInstance().getUID())
		{
			tv_del.setVisibility(View.VISIBLE);
			tv_del.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Dialog dialog = CustomDialog.createCustomDialogCommon(CircleDetailActivity.this, "删除这条动态?", "删除",
							"取消", new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int id)
								{
									dialog.dismiss();
									// 12345：确认删除按钮
									if (id == CustomDialog.LEFT_BUTTON_CLICK)
									{
										delPost(entity.id + "");
									}
								}
							});
					dialog.show();
				}
			});
		}
		else
		{
			tv_del.setVisibility(View.GONE);
		}
	}

	private void setReply()
	{
		// The reply count shown includes replies posted in this visit, since callback increments
		// comments.count.
		tv_reply.setText("评论" + entity.comments.count);
		tv_reply.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Opens the input bar with -1, an empty string and 0 as the reply target.
				send_view.onCircleReplyItemClick(-1, "", 0);
			}
		});
	}

	private void setLove()
	{
		// Once the user has liked the post the button is disabled, so it cannot be liked twice
		// from here.
		tv_like.setEnabled(!entity.loved);
		// For example, loved with like 5 shows "已赞5", while like 0 falls back to "赞0".
		if (entity.loved && entity.like > 0)
		{
			tv_like.setText("已赞" + entity.like);
		}
		else
		{
			tv_like.setText("赞" + entity.like);
		}
		tv_like.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// 游客不能点赞，给出提示
				if (UserEntity.isVisitor())
				{
					ToastUtil.showShortToast("此功能仅对业主开放");
					return;
				}
				final Dialog dialog = CustomDialog.createCustomLoadingDialog(CircleDetailActivity.this);
				dialog.show();
				controller.loveClassCircle(entity.id, new SimpleCallback()
				{
					@Override
					public void onCallback(Object data)
					{
						if (data instanceof ResultEntity)
						{
							ResultEntity result = (ResultEntity) data;
							ToastUtil.showShortToast(result.getMessage());
							if (result.isResult())
							{
								updateCircle();
								BrowseRecordEntity browseEntity = new BrowseRecordEntity();
								browseEntity.uid = ConfigDao.getInstance().getUID();
								browseEntity.avatar = ConfigDao.getInstance().getAVATAR();
								// The current user is added locally to loves, so the avatar row
								// updates without reloading.
								entity.loves.add(browseEntity);
								entity.loved = true;
								entity.like++;
								hasChanged = true;
								// Calling setLove again refreshes the text, disables the button
								// and redraws the avatars.
								setLove();
							}
						}
						else
						{
							ToastUtil.showShortToast(R.string.network_or_server_error);
						}
						// The loading dialog closes whether the request succeeded or failed.
						dialog.dismiss();
					}
				});
			}
		});
		// The like row and its link to the full liker list appear only when at least one liker is
		// known.
		if (entity.loves.size() > 0)
		{
			setAvatars(entity.loves);
			rl_likes.setVisibility(View.VISIBLE);
			ll_likes.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					final Intent likeListIntent = new Intent(CircleDetailActivity.this,
							CircleLoveTimeLineActivity.class);
					likeListIntent.putExtra("tid", tid);
					startActivity(likeListIntent);
				}
			});
		}
		else
		{
			rl_likes.setVisibility(View.GONE);
		}
		// The count text is set even when the like row is hidden.
		tv_like_count.setText("等" + entity.like + "人喜欢");
		
	}

	private void setMessage()
	{
		if (StringUtil.isEmpty(entity.message))
		{
			tv_message.setVisibility(View.GONE);
			tv_see_more.setVisibility(View.GONE);
		}
		else
		{
			tv_message.setText(entity.message);
			// 获取行数
			tv_message.post(new Runnable()
			{
				@Override
				public void run()
				{
					int count = tv_message.getLineCount();
					// lineCount 0 means not yet measured; the first value is cached on entity so
					// redraws do not measure again.
					if (entity.lineCount == 0)
					{
						entity.lineCount = count;
						if (count > 3)
						{
							// A message longer than three lines is collapsed once its length is
							// known.
							setMessageView();
						}
					}
				}
			});
			tv_message.setOnLongClickListener(new View.OnLongClickListener()
			{
				@Override
				public boolean onLongClick(View v)
				{
					AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(CircleDetailActivity.this);
					dialogBuilder.setItems(new CharSequence[]
					{ "复制" }, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int menuIndex)
						{
							dialog.dismiss();
							setClipboard(entity.message);
							ToastUtil.showShortToast("已复制");
						}
					});
					dialogBuilder.show();
					return true;
				}
			});
			tv_see_more.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					entity.seeMore = !entity.seeMore;
					setMessageView();
				}
			});
			// Before measurement lineCount is 0, so the text is shown in full and the see-more
			// link is hidden until the Runnable runs.
			setMessageView();
		}
	}

	private void setMessageView()
	{
		// The label resets to the expand text and is replaced with the collapse text only when
		// expanded.
		tv_see_more.setText("全文");
		if (entity.seeMore)
		{
			// 1000 lines serves as no practical limit on the expanded text.
			tv_message.setMaxLines(1000);
			tv_see_more.setVisibility(View.VISIBLE);
			tv_see_more.setText("收起");
		}
		else
		{
			if (entity.lineCount > 3)
			{
				// For example, a 5-line message that is not expanded shows 3 lines and the expand
				// link.
				tv_message.setMaxLines(3);
				tv_see_more.setVisibility(View.VISIBLE);
			}
			else if (entity.lineCount <= 3)
			{
				tv_message.setMaxLines(1000);
				tv_see_more.setVisibility(View.GONE);
			}
			else
			{
				tv_see_more.setVisibility(View.GONE);
			}
		}
	}

	private View.OnClickListener onClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.tv_name:
					break;
			}
		}
	};

	private XListView.IXListViewListener ixListViewListener = new XListView.IXListViewListener()
	{
		@Override
		public void onRefresh()
		{
			getData(0);
		}

		@Override
		public void onLoadMore()
		{
			// The next page starts after the comments already loaded; with 20 loaded, getData asks
			// from index 20.
			int startIndex = 0;
			if (entity != null && entity.comments != null && entity.comments.list != null)
			{
				startIndex = entity.comments.list.size();
			}
			getData(startIndex);
		}
	};

	private SimpleCallback delCallback = new SimpleCallback()
	{
		@Override
		public void onCallback(Object data)
		{
			// The adapter shares entity, so the count it holds is shown again after a comment is
			// deleted.
			tv_reply.setText("评论" + entity.comments.count);
		}
	};

	/**
	 * The parameter shadows the tid field; setNameAndTime passes the post's entity.id.
	 */
	private void delPost(String tid)
	{
		final Dialog dialog = CustomDialog.createCustomLoadingDialog(CircleDetailActivity.this);
		dialog.show();
		controller.delPost(tid, new SimpleCallback()
		{
			@Override
			public void onCallback(Object data)
			{
				dialog.dismiss();
				if (data instanceof ResultEntity)
				{
					ResultEntity entity = (ResultEntity) data;
					if (entity.isResult())
					{
						updateCircle();
						hasChanged = true;
						deleted = true;
						// finish leads to onDestroy, which sends REMOVE_CIRCLE because deleted is
						// now true.
						finish();
					}
					// The server message is shown on both success and failure; a response that is
					// not a ResultEntity only closes the dialog.
					ToastUtil.showShortToast(entity.getMessage());
				}
			}
		});
	}

	private void blockPost(String tid)
	{
		final Dialog dialog = CustomDialog.createCustomLoadingDialog(CircleDetailActivity.this);
		dialog.show();
		controller.blockPost(tid, new SimpleCallback()
		{
			@Override
			public void onCallback(Object data)
			{
				dialog.dismiss();
				if (data instanceof ResultEntity)
				{
					ResultEntity entity = (ResultEntity) data;
					if (entity.isResult())
					{
						hasChanged = true;
						// The local ResultEntity shadows the field, so the post is reached through
						// the outer instance.
						CircleDetailActivity.this.entity.blockEntity(entity.getMessage());
						setHeaderView();
						// setAdapter(0) hands the blocked entity to the adapter as if it were new
						// data.
						setAdapter(0);
					}
					else
					{
						ToastUtil.showShortToast(entity.getMessage());
					}
				}
			}
		});
	}

	private void setPhotos()
	{
		ArrayList<CirclePicEntity> pics = entity.pics;
		String urls[] = null;
		int size = 0;
		if (pics != null)
		{
			size = pics.size();
			urls = new String[size];
			for (int j = 0; j < size; j++)
			{
				// The pager gets the large-image URLs while the thumbnails load pics.get(i).pic.
				urls[j] = pics.get(j).getBigPic();
			}
		}
		// Final copies let the click listeners capture the URL array and the slot index.
		final String photos[] = urls;
		// Posts with more than nine pictures show only the first nine, but the pager still
		// receives every URL.
		for (int i = 0; i < 9; i++)
		{
			if (i < size)
			{
				final int index = i;
				iv_photos[i].setVisibility(View.VISIBLE);
				// A resource id of 0 is passed for both the default and the error image.
				iv_photos[i].setDefaultImageResId(0);
				iv_photos[i].setErrorImageResId(0);
				iv_photos[i].setImageUrl(pics.get(i).pic, MainApplication.getImageLoader(), new NetworkImageView.NetworkImageViewLoaded()
				{
					@Override
					public void onBitmapLoaded(Bitmap bitmap)
					{
					}

					@Override
					public void onBitmapLoadError(VolleyError error)
					{
					}
				});
				iv_photos[i].setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Intent intent = new Intent(CircleDetailActivity.this, ImagePagerActivity.class);
						intent.putExtra("image_urls", photos);
						intent.putExtra("image_index", index);
						startActivity(intent);
					}
				});
			}
			else
			{
				iv_photos[i].setVisibility(View.GONE);
			}
		}
	}

	private void setAvatars(ArrayList<BrowseRecordEntity> avatars)
	{
		int size = 0;
		// A null list is treated as no likers, which hides all four slots.
		if (avatars != null)
		{
			size = avatars.size();
		}
		for (int i = 0; i < 4; i++)
		{
			if (i < size)
			{
				iv_avatars[i].setVisibility(View.VISIBLE);
				AccountController.setAvatar(iv_avatars[i], avatars.get(i).avatar, avatars.get(i).uid);
			}
			else
			{
				iv_avatars[i].setVisibility(View.GONE);
			}
		}
	}

	private void onLoad()
	{
		// Both indicators are stopped, since this runs after refresh and load-more alike.
		list_view.stopRefresh();
		list_view.stopLoadMore();
		// The refresh time uses the device's default locale and time zone.
		SimpleDateFormat temp = new SimpleDateFormat("MM-dd HH:mm");
		String time = temp.format(new Date());
		list_view.setRefreshTime(time);
	}

	private void getData(final int startIndex)
	{
		// The page size comes from a string resource, and Integer.valueOf throws if it is not a
		// number.
		int size = Integer.valueOf(getString(R.string.size));
		controller.getCircleDetail(tid, startIndex, size, new SimpleCallback()
		{
			@Override
			public void onCallback(Object data)
			{
				if (data instanceof CircleItemEntity)
				{
					// Refreshes and the very first load replace the whole post; later pages only
					// append comments and copy the paging state and total count.
					if (startIndex == 0 || entity == null)
					{
						entity = (CircleItemEntity) data;
					}
					else
					{
						CircleItemEntity temp = (CircleItemEntity) data;
						entity.comments.list.addAll(temp.comments.list);
						entity.comments.hasNext = temp.comments.hasNext;
						entity.comments.count = temp.comments.count;
					}
					// Local replies are dropped on every successful load, so after that they
					// appear only if the server data contains them.
					tempList.clear();
					setUI(startIndex);
				}
				else if (data instanceof ResultEntity)
				{
					// A screen the user has already left shows no dialog.
					if (isFinishing())
					{
						return;
					}
					ResultEntity result = (ResultEntity) data;
					// A server message ends the screen: the dialog cannot be cancelled, and its
					// button finishes the activity.
					Dialog dialog = CustomDialog.createCustomDialogCommon(CircleDetailActivity.this,
							result.getMessage(), "确定", null, new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									dialog.dismiss();
									finish();
								}
							});
					dialog.setCancelable(false);
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
				}
				else
				{
					ToastUtil.showShortToast(R.string.network_or_server_error);
					// On a network error the screen is redrawn from whatever post is already
					// loaded, or the input bar is hidden when nothing is loaded.
					setUI(startIndex);
				}
				// This is skipped only by the early return for a finishing activity.
				rl_loading.setVisibility(View.GONE);
				onLoad();
			}
		});
	}

	private void updateCircle()
	{
		// Sent without extras after a reply, a like and a deletion.
		Intent intent = new Intent("NEW_CIRCLE");
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}
}
