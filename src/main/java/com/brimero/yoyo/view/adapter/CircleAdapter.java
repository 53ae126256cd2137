/*
 * Binds the items of a CircleEntity to list rows. Each row shows the author, the time, a message
 * that folds at three lines, up to nine photos, up to four liker avatars, and like, comment and
 * delete actions. getView recycles rows through a ViewHolder kept in the view's tag. Each action
 * either opens another activity with the item id as "tid" or calls the shared CircleController
 * behind a loading dialog. Callbacks change the item or the list in place and then call
 * notifyDataSetChanged, so the next getView pass redraws the rows from the changed data instead of
 * editing views directly.
 */
package com.brimero.yoyo.view.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import com.brimero.yoyo.model.entity.CircleEntity;
import com.brimero.yoyo.model.entity.CircleItemEntity;
import com.brimero.yoyo.model.entity.CirclePicEntity;
import com.brimero.yoyo.model.entity.ResultEntity;
import com.brimero.yoyo.model.entity.UserEntity;
import com.brimero.yoyo.view.activity.BaseActivity;
import com.brimero.yoyo.view.activity.CircleDetailActivity;
import com.brimero.yoyo.view.activity.CircleLoveTimeLineActivity;
import com.brimero.yoyo.view.activity.ImagePagerActivity;
import com.brimero.yoyo.view.customview.CustomDialog;

import java.util.ArrayList;

public class CircleAdapter extends BaseAdapter {
    private Context context;
    /**
     * One controller per adapter, used by the like, delete and block calls. clearController
     * replaces it with null, so none of those calls may run after that.
     */
    private CircleController controller = new CircleController();
    /**
     * Shared row source that setData replaces. It may be null, in which case getCount reports no
     * rows and getView is never asked for one.
     */
    private CircleEntity entity;
    private LayoutInflater inflater;

    public CircleAdapter(Context context, CircleEntity entity) {
        this.entity = entity;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the whole entity without merging it with the old one, then redraws every row. Any
     * seeMore or lineCount state held on old items is lost.
     */
    public void setData(CircleEntity entity) {
        this.entity = entity;
        notifyDataSetChanged();
    }

    /**
     * A null entity and a null list both count as zero rows.
     */
    public int getCount() {
        if (this.entity == null || this.entity.list == null) {
            return 0;
        }
        return this.entity.list.size();
    }

    public Object getItem(int position) {
        return null;
    }

    /**
     * The position doubles as the id, so ids shift for every row after one that delPost removes.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Every view in the row is reset on each bind because the row may be a recycled view still
     * showing another item's visibility, text and listeners.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.item_class_circle, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The position indexes entity.list directly, so it must stay below getCount until the next
        // redraw.
        final CircleItemEntity itemEntity = this.entity.list.get(position);
        setMessage(holder, position);
        holder.tv_name.setText(itemEntity.name);
        // The author's uid goes on the name view as a Long tag for the shared onClickListener.
        holder.tv_name.setTag(Long.valueOf(itemEntity.uid));
        holder.tv_name.setOnClickListener(this.onClickListener);
        // dateline is in seconds and formatTime takes milliseconds; the long literal makes the
        // product long. Example: 1,000 seconds becomes 1,000,000 ms.
        holder.tv_time.setText(DateUtil.formatTime(itemEntity.dateline * 1000L));
        // Only the viewer's own posts get a delete button. The else branch hides it again on
        // recycled rows that last held one of the viewer's posts.
        if (itemEntity.uid == ConfigDao.getInstance().getUID()) {
            holder.tv_del.setText("删除");
            holder.tv_del.setVisibility(View.VISIBLE);
            holder.tv_del.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    CustomDialog.createCustomDialogCommon(CircleAdapter.this.context, "删除这条动态?", "删除", "取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // LEFT_BUTTON_CLICK is the confirm button of the common dialog
                            if (which == CustomDialog.LEFT_BUTTON_CLICK) {
                                // The position is captured at bind time, and delPost removes the
                                // list entry at that index once the server confirms.
                                CircleAdapter.this.delPost(itemEntity.id + "", position);
                            }
                        }
                    }).show();
                }
            });
        } else {
            holder.tv_del.setVisibility(View.GONE);
        }
        // A blocked item hides both its like and comment actions.
        if (itemEntity.isBlock()) {
            holder.tv_like.setVisibility(View.GONE);
            holder.tv_reply.setVisibility(View.GONE);
        } else {
            holder.tv_like.setVisibility(View.VISIBLE);
            holder.tv_reply.setVisibility(View.VISIBLE);
        }
        // The label and icon come from loved. setBounds is required because setCompoundDrawables
        // draws with the drawable's current bounds.
        if (itemEntity.loved) {
            holder.tv_like.setText("已赞" + itemEntity.like);
            Drawable drawable = this.context.getResources().getDrawable(R.drawable.icon_zan_press);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.tv_like.setCompoundDrawables(drawable, null, null, null);
        } else {
            holder.tv_like.setText("赞" + itemEntity.like);
            Drawable drawable = this.context.getResources().getDrawable(R.drawable.icon_zan_nor);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.tv_like.setCompoundDrawables(drawable, null, null, null);
        }
        holder.tv_like.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Visitors are stopped before any icon change or network call.
                if (UserEntity.isVisitor()) {
                    ToastUtil.showShortToast("此功能仅对业主开放");
                    return;
                }
                // The pressed icon is shown before the server answers. Every callback branch calls
                // notifyDataSetChanged, so the row is redrawn from loved and the icon reverts if
                // the like failed.
                Drawable drawable = CircleAdapter.this.context.getResources().getDrawable(R.drawable.icon_zan_press);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                holder.tv_like.setCompoundDrawables(drawable, null, null, null);
                final Dialog dialog = CustomDialog.createCustomLoadingDialog(CircleAdapter.this.context);
                dialog.show();
                CircleAdapter.this.controller.loveClassCircle(itemEntity.id, new SimpleCallback() {
                    public void onCallback(Object result) {
                        if (result instanceof ResultEntity) {
                            ResultEntity entity = (ResultEntity) result;
                            ToastUtil.showShortToast(entity.getMessage());
                            // On success the local item is updated instead of being fetched again.
                            // The viewer's record is appended to loves, loved is set, and like
                            // goes up by one. Example: like 4 becomes 5, the label reads "已赞5",
                            // and the count line shows 5.
                            if (entity.isResult()) {
                                BrowseRecordEntity recordEntity = new BrowseRecordEntity();
                                recordEntity.uid = ConfigDao.getInstance().getUID();
                                recordEntity.avatar = ConfigDao.getInstance().getAVATAR();
                                itemEntity.loves.add(recordEntity);
                                itemEntity.loved = true;
                                itemEntity.like++;
                                CircleAdapter.this.notifyDataSetChanged();
                            } else {
                                // Redraws the row from loved, dropping the pressed icon.
                                CircleAdapter.this.notifyDataSetChanged();
                            }
                        } else {
                            // Any result that is not a ResultEntity is treated as a network or
                            // server failure.
                            ToastUtil.showShortToast(R.string.network_or_server_error);
                            CircleAdapter.this.notifyDataSetChanged();
                        }
                        dialog.dismiss();
                    }
                });
            }
        });
        // Once an item is loved, its like button is disabled, so this row cannot send a second
        // like.
        holder.tv_like.setEnabled(!itemEntity.loved);
        holder.tv_reply.setText("评论" + itemEntity.comments.count);
        holder.tv_reply.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(CircleAdapter.this.context, CircleDetailActivity.class);
                intent.putExtra("tid", itemEntity.id);
                CircleAdapter.this.context.startActivity(intent);
            }
        });
        setPhotos(holder, itemEntity.pics);
        // The likes strip shows only when loves is non-empty. loves must not be null here, because
        // size is called on it directly.
        if (itemEntity.loves.size() > 0) {
            setAvatars(holder, itemEntity.loves);
            holder.rl_likes.setVisibility(View.VISIBLE);
            holder.ll_likes.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent likeListIntent = new Intent(CircleAdapter.this.context, CircleLoveTimeLineActivity.class);
                    likeListIntent.putExtra("tid", itemEntity.id);
                    CircleAdapter.this.context.startActivity(likeListIntent);
                }
            });
        } else {
            holder.rl_likes.setVisibility(View.GONE);
        }
        // The count comes from like, not from loves.size(), so it can exceed the four avatars
        // shown.
        holder.tv_like_count.setText("等" + itemEntity.like + "人喜欢");
        AccountController.setAvatar(holder.iv_avatar, itemEntity.avatar);
        return convertView;
    }

    /**
     * Folding works in two passes. On the first bind lineCount is 0, so the message shows in full
     * and its real line count is measured after layout. Example with 7 lines: the first pass falls
     * into the lineCount <= 3 branch with 1000 max lines and no toggle; the posted runnable stores
     * 7 and redraws; the second pass folds the message to 3 lines and shows "全文".
     */
    private void setMessage(final ViewHolder holder, final int i) {
        // An empty message hides both the text and the toggle and sets up no listeners.
        if (StringUtil.isEmpty(this.entity.list.get(i).message)) {
            holder.tv_message.setVisibility(View.GONE);
            holder.tv_see_more.setVisibility(View.GONE);
            return;
        }
        holder.tv_message.setVisibility(View.VISIBLE);
        holder.tv_message.setText(this.entity.list.get(i).message);
        // The row bound now: by the time the runnable runs, the list may hold other items.
        final CircleItemEntity item = this.entity.list.get(i);
        // Line count is only known after layout; cache it once and refresh if folding is needed
        holder.tv_message.post(new Runnable() {
            public void run() {
                int line = holder.tv_message.getLineCount();
                // A lineCount of 0 means not yet measured, so each item is measured once. Only
                // results above 3 need a redraw, because shorter messages are already laid out
                // correctly.
                if (item.lineCount == 0) {
                    item.lineCount = line;
                    if (line > 3) {
                        CircleAdapter.this.notifyDataSetChanged();
                    }
                }
            }
        });
        holder.tv_message.setMovementMethod(null);
        holder.tv_message.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(CircleAdapter.this.context);
                dialogBuilder.setItems(new CharSequence[]{"复制"}, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The message is read from the list by position i when the menu item is
                        // clicked, not when the row was bound.
                        BaseActivity.setClipboard(CircleAdapter.this.entity.list.get(i).message);
                        ToastUtil.showShortToast("已复制");
                    }
                });
                dialogBuilder.show();
                return true;
            }
        });
        holder.tv_see_more.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // seeMore lives on the item rather than the view, so the expanded state survives
                // recycling and redraws.
                CircleAdapter.this.entity.list.get(i).seeMore = !CircleAdapter.this.entity.list.get(i).seeMore;
                CircleAdapter.this.notifyDataSetChanged();
            }
        });
        // The label is reset on every bind because a recycled row may still show "收起".
        holder.tv_see_more.setText("全文");
        if (this.entity.list.get(i).seeMore) {
            holder.tv_message.setMaxLines(1000);
            holder.tv_see_more.setVisibility(View.VISIBLE);
            holder.tv_see_more.setText("收起");
        } else if (this.entity.list.get(i).lineCount > 3) {
            holder.tv_message.setMaxLines(3);
            holder.tv_see_more.setVisibility(View.VISIBLE);
        } else if (this.entity.list.get(i).lineCount <= 3) {
            holder.tv_message.setMaxLines(1000);
            holder.tv_see_more.setVisibility(View.GONE);
        } else {
            holder.tv_see_more.setVisibility(View.GONE);
        }
    }

    /**
     * The loading dialog closes before the result is checked, so it closes on every callback. Only
     * a successful ResultEntity removes the item; any other result leaves the list unchanged and
     * shows nothing.
     */
    private void delPost(String tid, final int index) {
        final Dialog dialog = CustomDialog.createCustomLoadingDialog(this.context);
        dialog.show();
        this.controller.delPost(tid, new SimpleCallback() {
            public void onCallback(Object result) {
                dialog.dismiss();
                if (result instanceof ResultEntity) {
                    ResultEntity entity = (ResultEntity) result;
                    if (entity.isResult()) {
                        CircleAdapter.this.entity.list.remove(index);
                        CircleAdapter.this.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * Works like delPost, except that on success the item stays in the list and blockEntity
     * receives the server's message before the redraw.
     */
    private void blockPost(String tid, final int index) {
        final Dialog dialog = CustomDialog.createCustomLoadingDialog(this.context);
        dialog.show();
        this.controller.blockPost(tid, new SimpleCallback() {
            public void onCallback(Object result) {
                dialog.dismiss();
                if (result instanceof ResultEntity) {
                    ResultEntity entity = (ResultEntity) result;
                    if (entity.isResult()) {
                        CircleAdapter.this.entity.list.get(index).blockEntity(entity.getMessage());
                        CircleAdapter.this.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * There are always 9 photo slots. Slots past the picture count are hidden, and a
     * null list hides all of them. Example: 5 pictures show slots 0 to 4 and hide 5 to 8.
     */
    private void setPhotos(ViewHolder holder, ArrayList<CirclePicEntity> pics) {
        // Builds the full array of large-picture URLs once, for the image pager.
        String[] photos = null;
        int photoLength = 0;
        if (pics != null) {
            photoLength = pics.size();
            photos = new String[photoLength];
            for (int k = 0; k < photoLength; k++) {
                photos[k] = pics.get(k).getBigPic();
            }
        }
        for (int i = 0; i < 9; i++) {
            if (i < photoLength) {
                final int index = i;
                // The whole URL array and the tapped slot's index are passed, so the pager opens
                // on the tapped picture and can move to the others.
                final String[] photoUrls = photos;
                holder.iv_photos[i].setVisibility(View.VISIBLE);
                holder.iv_photos[i].setDefaultImageResId(R.drawable.img_loading);
                holder.iv_photos[i].setErrorImageResId(R.drawable.img_load_error);
                holder.iv_photos[i].setImageUrl(pics.get(i).getBigPic(), MainApplication.getImageLoader(), new NetworkImageView.NetworkImageViewLoaded() {
                    public void onBitmapLoaded(Bitmap bmp) {
                    }

                    public void onBitmapLoadError(VolleyError error) {
                    }
                });
                holder.iv_photos[i].setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent intent = new Intent(CircleAdapter.this.context, ImagePagerActivity.class);
                        intent.putExtra("image_urls", photoUrls);
                        intent.putExtra("image_index", index);
                        CircleAdapter.this.context.startActivity(intent);
                    }
                });
            } else {
                holder.iv_photos[i].setVisibility(View.GONE);
            }
        }
    }

    /**
     * At most four avatars are shown, taken from the front of the list. Example: 6 records fill
     * slots 0 to 3, and the rest appear only in the count text.
     */
    private void setAvatars(ViewHolder holder, ArrayList<BrowseRecordEntity> avatars) {
        int avatarLength = 0;
        if (avatars != null) {
            avatarLength = avatars.size();
        }
        for (int i = 0; i < 4; i++) {
            if (i < avatarLength) {
                holder.iv_avatars[i].setVisibility(View.VISIBLE);
                AccountController.setAvatar(holder.iv_avatars[i], avatars.get(i).avatar);
            } else {
                holder.iv_avatars[i].setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shared listener set on every row's name view.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        public void onClick(View v) {
        }
    };

    /**
     * Drops the controller. Any later like, delete or block would call through the null field, so
     * this belongs at the end of the adapter's use.
     */
    public void clearController() {
        this.controller = null;
    }

    /**
     * Holds each row's views so recycled rows skip findViewById. The array sizes 9 and 4 match the
     * loop bounds in setPhotos and setAvatars, and the layout must provide every id looked up
     * here.
     */
    static class ViewHolder {
        NetworkImageView[] iv_photos = new NetworkImageView[9];
        NetworkImageView[] iv_avatars = new NetworkImageView[4];
        TextView tv_message;
        TextView tv_name;
        TextView tv_time;
        TextView tv_see_more;
        TextView tv_like;
        TextView tv_reply;
        TextView tv_like_count;
        TextView tv_del;
        RelativeLayout rl_likes;
        LinearLayout ll_likes;
        NetworkImageView iv_avatar;

        public ViewHolder(View view) {
            this.tv_message = (TextView) view.findViewById(R.id.tv_message);
            this.tv_name = (TextView) view.findViewById(R.id.tv_name);
            this.tv_time = (TextView) view.findViewById(R.id.tv_time);
            this.tv_see_more = (TextView) view.findViewById(R.id.tv_see_more);
            this.tv_like = (TextView) view.findViewById(R.id.tv_like);
            this.tv_reply = (TextView) view.findViewById(R.id.tv_reply);
            this.tv_like_count = (TextView) view.findViewById(R.id.tv_like_count);
            this.tv_del = (TextView) view.findViewById(R.id.tv_del);
            this.rl_likes = (RelativeLayout) view.findViewById(R.id.rl_likes);
            this.ll_likes = (LinearLayout) view.findViewById(R.id.ll_likes);
            this.iv_avatar = (NetworkImageView) view.findViewById(R.id.iv_avatar);
            this.iv_photos[0] = (NetworkImageView) view.findViewById(R.id.iv_photo_1);
            this.iv_photos[1] = (NetworkImageView) view.findViewById(R.id.iv_photo_2);
            this.iv_photos[2] = (NetworkImageView) view.findViewById(R.id.iv_photo_3);
            this.iv_photos[3] = (NetworkImageView) view.findViewById(R.id.iv_photo_4);
            this.iv_photos[4] = (NetworkImageView) view.findViewById(R.id.iv_photo_5);
            this.iv_photos[5] = (NetworkImageView) view.findViewById(R.id.iv_photo_6);
            this.iv_photos[6] = (NetworkImageView) view.findViewById(R.id.iv_photo_7);
            this.iv_photos[7] = (NetworkImageView) view.findViewById(R.id.iv_photo_8);
            this.iv_photos[8] = (NetworkImageView) view.findViewById(R.id.iv_photo_9);
            this.iv_avatars[0] = (NetworkImageView) view.findViewById(R.id.iv_avatar_1);
            this.iv_avatars[1] = (NetworkImageView) view.findViewById(R.id.iv_avatar_2);
            this.iv_avatars[2] = (NetworkImageView) view.findViewById(R.id.iv_avatar_3);
            this.iv_avatars[3] = (NetworkImageView) view.findViewById(R.id.iv_avatar_4);
        }
    }
}
