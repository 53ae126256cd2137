package com.brimero.yoyo.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.brimero.yoyo.R;
import com.brimero.yoyo.model.dao.ConfigDao;
import com.brimero.yoyo.model.dao.UserConfigDao;
import com.brimero.yoyo.view.activity.MainTabActivity;
import com.brimero.yoyo.view.activity.MsgActivity;
import com.brimero.yoyo.view.activity.NewsDetailActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/** Push, receiving on a push or by the poll and the new-message notification. */
public class ChatPushTest extends ChatTestBase {

    @Test
    public void theMainTabsBindPushAndTellTheServerTheIds() {
        login(ME);
        waitFor(() -> bindOf(1) != null && bindOf(1).get("client_id").getAsString().equals(ConfigDao.getInstance().getPushUserId()));
        JsonObject bind = bindOf(1);
        assertEquals(ConfigDao.getInstance().getPushChannelId(), bind.get("channel_id").getAsString());
        assertEquals("3", bind.get("device_type").getAsString());
        assertEquals(1, bind.get("cid").getAsLong());
    }

    @Test
    public void aPushedChatMessagePullsAtOnceAndAPushedNoticeIsNotified() throws Exception {
        ListView list = chatTab(login(ME));
        waitFor(() -> texts(list).isEmpty() && repliesLanded()); // the pull made at login has been answered
        SERVER.sendMessage(2, 1, "推送来了");
        // A push for another account pulls nothing: the notice pushed after it is handled after it, and once
        // that is shown and every reply has landed, the message is still not listed.
        push("{\"method\":\"msg.chat\",\"uid\":2}");
        push("{\"method\":\"msg.news\",\"title\":\"停电通知\",\"nid\":7,\"type\":2}");
        waitFor(() -> notifications().getNotification(1) != null && repliesLanded());
        assertFalse(texts(list).contains("推送来了"));
        push("{\"method\":\"msg.chat\",\"uid\":1}");
        waitAtMost(4000, () -> texts(list).contains("推送来了"));

        Notification notice = notifications().getNotification(1);
        assertEquals("停电通知", notice.tickerText.toString());
        Intent open = shadowOf(notice.contentIntent).getSavedIntent();
        assertEquals(NewsDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(7, open.getLongExtra("id", 0));
    }

    @Test
    public void aNewMessageIsNotifiedAndTheTapOpensThatConversation() throws Exception {
        ConfigDao.getInstance().setUID(1);
        UserConfigDao.getInstance().setLastMsgId(0);
        SERVER.sendMessage(2, 1, "早上好");
        MainTabActivity main = login(ME);
        ListView list = chatTab(main);
        // once that first pull is stored: a pull still made from id 0 would store the next message as read
        waitFor(() -> texts(list).contains("早上好") && UserConfigDao.getInstance().getLastMsgId() == lastMid(1));
        assertFalse(texts(list).contains("1 李邻居"));
        assertNull(notifications().getNotification(0));

        SERVER.sendMessage(2, 1, "晚上好");
        push("{\"method\":\"msg.chat\",\"uid\":1}");
        waitFor(() -> notifications().getNotification(0) != null);
        Notification n = notifications().getNotification(0);
        assertEquals("李邻居：晚上好", n.tickerText.toString());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(2, tap.getLongExtra("extra_user_id", 0));
        MsgActivity chat = start(MsgActivity.class, tap);
        assertFalse(chat.isFinishing());
        // The partner's name comes with the profile the pull asks for.
        waitFor(() -> "李邻居".equals(text(chat, R.id.sub_title_bar_tv_title)));
        ListView messages = chat.findViewById(R.id.list_msg);
        waitFor(() -> ConversationTest.messages(messages).contains("晚上好 收"));
        assertNull(notifications().getNotification(0));

        SERVER.sendMessage(2, 1, "还在吗");
        waitFor(() -> ConversationTest.messages(messages).contains("还在吗 收"));
        assertNull(notifications().getNotification(0));
        close(chat);

        Thread.sleep(1100);
        String text = "通知：本周六上午九点至十一点小区南门进行管道检修，请各位业主提前做好准备，给您带来不便敬请谅解";
        long notice = SERVER.sendMessage(3, 1, text);
        push("{\"method\":\"msg.chat\",\"uid\":1}");
        waitFor(() -> notifications().getNotification(0) != null);
        assertEquals(("物业客服：" + text).substring(0, 40), notifications().getNotification(0).tickerText.toString());
        // once that pull is stored (a pull still holding it would notify nothing: a batch notifies only its first
        // message to me), a message within the same second: its notification waits for the second's end
        waitFor(() -> UserConfigDao.getInstance().getLastMsgId() == notice);
        SERVER.sendMessage(2, 1, "我到楼下了");
        push("{\"method\":\"msg.chat\",\"uid\":1}");
        waitFor(() -> notifications().getNotification(0).tickerText.toString().equals("李邻居：我到楼下了"));
    }

    static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    static JsonObject bindOf(long uid) {
        for (JsonObject b : SERVER.rows("push_binds")) {
            if (b.get("uid").getAsLong() == uid) {
                return b;
            }
        }
        return null;
    }
}
