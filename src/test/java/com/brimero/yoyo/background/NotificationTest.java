/*
 * Checks the status-bar notifications posted for a pushed notice and for chat messages, what their
 * content intents open, and when they are cancelled. Each test logs in and sends a raw JSON push.
 * It waits until the notification manager shadow holds the entry, then starts the activity saved
 * in that entry's pending intent. In these checks the notice uses notification id 1 and chat
 * messages use id 0, so opening the matching list or chat must remove that id.
 */
package com.brimero.yoyo.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.brimero.yoyo.MainApplication;
import com.brimero.yoyo.R;
import com.brimero.yoyo.chat.ChatTestBase;
import com.brimero.yoyo.model.dao.ConfigDao;
import com.brimero.yoyo.model.dao.DBHelper;
import com.brimero.yoyo.model.dao.UserConfigDao;
import com.brimero.yoyo.tabs.TabsTestBase;
import com.brimero.yoyo.view.activity.MainTabActivity;
import com.brimero.yoyo.view.activity.MsgActivity;
import com.brimero.yoyo.view.activity.NewsDetailActivity;
import com.brimero.yoyo.view.activity.NewsListActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowNotificationManager;

/** Status-bar notifications for a notice and a chat message, their taps and their cancelling. */
public class NotificationTest extends TabsTestBase {

    /**
     * Fetches the notification manager's shadow on every call, so it can be used inside wait
     * conditions that poll repeatedly.
     */
    private static ShadowNotificationManager bar() {
        return shadowOf((NotificationManager) MainApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void aNoticePushIsNotifiedOpensItsDetailAndIsCancelledByTheList() {
        MainTabActivity main = login(OWNER);
        long me = SERVER.userId(OWNER);
        push("{\"method\":\"msg.news\",\"uid\":" + me + ",\"title\":\"停水通知\",\"nid\":1,\"type\":2}");
        // The push is handled asynchronously, so the notification is polled for rather than read
        // at once.
        waitFor(() -> bar().getNotification(1) != null);
        Notification notice = bar().getNotification(1);
        assertEquals("停水通知", notice.tickerText.toString());
        Intent tap = shadowOf(notice.contentIntent).getSavedIntent();
        assertEquals(NewsDetailActivity.class.getName(), tap.getComponent().getClassName());
        NewsDetailActivity detail = start(NewsDetailActivity.class, tap);
        waitFor(() -> "停水通知".equals(text(detail, R.id.tv_title)));

        // Opening the notice list with type 2, the type the push carried, must cancel the notice's
        // notification.
        start(NewsListActivity.class, new Intent().putExtra("type", 2).putExtra("title", "社区公告"));
        assertNull(bar().getNotification(1));
    }

    @Test
    public void aChatMessageIsNotifiedUnlessItsChatIsOpenAndOpeningTheChatCancelsIt() throws Exception {
        ChatTestBase.newMsgController();
        long me = SERVER.userId(OWNER);
        SERVER.sendMessage(3, me, "欢迎入住");
        // Emptying the local chats table makes the login pull start from no conversations.
        DBHelper.getInstance().delete("t_chats", null, null);
        // The device has pulled all but what comes next, before the pull that the login makes.
        ConfigDao.getInstance().setUID(me);
        // Setting the last message id to the newest server message marks the welcome message as
        // already pulled, which is why the tab dot below stays hidden.
        UserConfigDao.getInstance().setLastMsgId(ChatTestBase.lastMid(me));
        MainTabActivity main = login(OWNER);
        assertEquals(View.GONE, dot(main, 5).getVisibility());

        SERVER.sendMessage(2, me, "今晚一起吃饭吗");
        push("{\"method\":\"msg.chat\",\"uid\":" + me + "}");
        waitFor(() -> bar().getNotification(0) != null);
        Notification chat = bar().getNotification(0);
        assertEquals("李邻居：今晚一起吃饭吗", chat.tickerText.toString());
        Intent tap = shadowOf(chat.contentIntent).getSavedIntent();
        assertEquals(MsgActivity.class.getName(), tap.getComponent().getClassName());
        // The tap intent carries the sender's user id, 2, so MsgActivity opens that conversation.
        assertEquals(2, tap.getLongExtra("extra_user_id", 0));
        waitFor(() -> dot(main, 5).getVisibility() == View.VISIBLE);

        MsgActivity open = start(MsgActivity.class, tap);
        // Opening the chat cancels its notification, and a message arriving while it stays open
        // posts no new one.
        assertNull(bar().getNotification(0));
        SERVER.sendMessage(2, me, "在吗");
        push("{\"method\":\"msg.chat\",\"uid\":" + me + "}");
        waitFor(() -> visibleTexts(open).contains("在吗"));
        assertNull(bar().getNotification(0));
    }
}
