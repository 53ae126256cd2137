/*
 * Posts and cancels status bar notifications for chat messages and notices through the system
 * NotificationManager. It uses one fixed id per kind, so each new post replaces the previous one
 * of that kind. Each notification auto-cancels on tap, plays the default sound and opens an
 * activity. The intent's extras identify the sender or notice and mark the launch as coming from a
 * notification. A single instance, created under a lock on the first getInstance call, holds the
 * application context and the manager.
 */
package com.brimero.yoyo.controller.custom;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.brimero.yoyo.MainApplication;
import com.brimero.yoyo.R;
import com.brimero.yoyo.view.activity.MsgActivity;
import com.brimero.yoyo.view.activity.NewsDetailActivity;

public class StatusBarController extends BaseController {

    /**
     * Extra key set to true on every intent these notifications launch.
     */
    public final static String EXTRA_FROM_NOTIFICATION = "extra_from_notification";

    private Context mContext;
    private NotificationManager mNotificationManager;

    private static StatusBarController mStatusBarManager;

    private final static int NOTICE_ID_CHAT = 0;
    private final static int NOTICE_ID_NOTICE = 1;
    private final static int NOTICE_ID_REPAIR = 2;

    public static synchronized StatusBarController getInstance() {
        if (mStatusBarManager == null) {
            mStatusBarManager = new StatusBarController();
        }
        return mStatusBarManager;
    }

    private StatusBarController() {
        mContext = MainApplication.getContext();
        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Cancels only the chat notification id; a posted notice stays.
     */
    public void cancelAllNotifications() {
        if (mNotificationManager != null) {
            mNotificationManager.cancel(NOTICE_ID_CHAT);
        }
    }


    public void updateMsgNotification(String msg, long fromUsrId, String name, String avatar, boolean isRequestOpen) {
        // No notification is posted when the sender equals MsgActivity.mToUserId.
        if (fromUsrId == MsgActivity.mToUserId) {
            return;
        }
        final Notification notification = new Notification();
        notification.when = System.currentTimeMillis();
        notification.icon = R.drawable.icon_common;
        // 在通知栏上点击此通知后自动清除此通知
        notification.flags |= Notification.FLAG_AUTO_CANCEL;


        notification.defaults |= Notification.DEFAULT_SOUND;

        String title = msg;

        // A door-open request appends a fixed suffix and is never shortened; otherwise text longer
        // than 41 characters is cut to its first 40, e.g. 50 characters give 40, while exactly 41
        // are kept whole.
        if (isRequestOpen) {
            title += "请帮我开一下门^_^";
        } else if (msg.length() > 41) {
            title = msg.substring(0, 40);
        }

        notification.tickerText = title;

        Intent intent = new Intent(mContext, MsgActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("extra_user_id", fromUsrId);
        intent.putExtra("extra_user_name", name);
        intent.putExtra("extra_user_avatar", avatar);

        intent.putExtra(EXTRA_FROM_NOTIFICATION, true);
        // Request code 0 with FLAG_UPDATE_CURRENT makes a later chat notification overwrite the
        // extras of the earlier pending intent, so a tap opens the latest sender.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        notification.contentIntent = pendingIntent;
        notification.setLatestEventInfo(mContext, mContext.getString(R.string.app_name), title, pendingIntent);
        mNotificationManager.notify(NOTICE_ID_CHAT, notification);
    }

    public void cancelMsgNotification() {
        if (mNotificationManager != null) {
            mNotificationManager.cancel(NOTICE_ID_CHAT);
        }
    }

    /**
     * Opens NewsDetailActivity with the title and notice id as extras.
     */
    public void updateNoticeNotification(String title, long noticeId) {
        final Notification notification = new Notification();
        notification.when = System.currentTimeMillis();
        notification.icon = R.drawable.icon_common;
        // 在通知栏上点击此通知后自动清除此通知
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults |= Notification.DEFAULT_SOUND;


        notification.tickerText = title;

        Intent intent = new Intent(mContext, NewsDetailActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("title", title);
        intent.putExtra("id", noticeId);
        intent.putExtra("type", 2);
        intent.putExtra(EXTRA_FROM_NOTIFICATION, true);
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        notification.contentIntent = pendingIntent;
        notification.setLatestEventInfo(mContext, mContext.getString(R.string.app_name), title, pendingIntent);
        // Uses its own id, so a notice never replaces a chat notification and a chat notification
        // never replaces a notice.
        mNotificationManager.notify(NOTICE_ID_NOTICE, notification);
    }

    public void cancelNoticeNotification() {
        if (mNotificationManager != null) {
            mNotificationManager.cancel(NOTICE_ID_NOTICE);
        }
    }

}
