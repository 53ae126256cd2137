/*
 * Checks the chat tab's conversation list against messages sent through the test server. It covers
 * the order of conversations, each row's text, the unread badge, the tab's new-message dot, and
 * deleting a conversation after a confirmation. Rows are read as text, one line per row. A row's
 * leading 1 is its unread badge, which disappears once that chat has been opened and closed.
 */
package com.brimero.yoyo.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.brimero.yoyo.R;
import com.brimero.yoyo.controller.custom.ChatController;
import com.brimero.yoyo.view.activity.MainTabActivity;
import com.google.gson.JsonObject;


import org.junit.Test;

/** The chat tab's list of conversations. */
public class ChatListTest extends ChatTestBase {

    @Test
    public void conversationsNewestFirstWithNameLastMessageTimeAndUnreadBadge() throws Exception {
        MainTabActivity main = login(ME);
        ListView list = chatTab(main);
        // The sixth tab's new-message dot, found by its position in the tab bar.
        View dot = ((ViewGroup) main.findViewById(R.id.ll_main_tabs)).getChildAt(5).findViewById(R.id.iv_tab_new);
        waitFor(() -> visibleTexts(main).contains("暂无联系人"));
        assertEquals(View.GONE, dot.getVisibility());

        String first = timeOf(SERVER.sendMessage(2, 1, "下午好"));
        // The server stamps seconds, so waiting more than one second gives the second message a
        // later time and puts its conversation first.
        Thread.sleep(1100);
        String second = timeOf(SERVER.sendMessage(3, 1, "明天停水"));
        push("{\"method\":\"msg.chat\",\"uid\":1}");
        waitFor(() -> texts(list).contains("物业客服") && texts(list).contains("李邻居"));
        // Each row reads badge, name, time and last message; the newer conversation comes first.
        assertEquals("1 物业客服 " + second + " 明天停水\n1 李邻居 " + first + " 下午好\n", texts(list));
        assertFalse(visibleTexts(main).contains("暂无联系人"));
        assertEquals(View.VISIBLE, dot.getVisibility());
        // The stored conversation's avatar must be the server's img for user 2.
        assertEquals(avatarOf(2), ChatController.getInstance().getTChat(2).avatar);

        close(openChat(main, "李邻居"));
        waitFor(() -> texts(list).contains("\n李邻居"));
        assertEquals("1 物业客服 " + second + " 明天停水\n李邻居 " + first + " 下午好\n", texts(list));
        // The dot stays visible because the other conversation is still unread.
        assertEquals(View.VISIBLE, dot.getVisibility());
    }

    @Test
    public void deletingAConversationAsksFirstThenDropsItsRowAndMessages() {
        SERVER.sendMessage(2, 1, "在吗");
        MainTabActivity main = login(ME);
        ListView list = chatTab(main);
        waitFor(() -> texts(list).contains("李邻居"));

        // Long-pressing the first row asks before deleting; btn_right declines, leaving both the
        // row and its MSG_2_TABLE_1 message table.
        list.getOnItemLongClickListener().onItemLongClick(list, rows(list).get(0), 0, 0);
        assertTrue(dialogText(), dialogText().contains("是否删除与 李邻居 的对话?"));
        clickInDialog(R.id.btn_right);
        assertTrue(texts(list).contains("李邻居"));
        assertTrue(tableExists("MSG_2_TABLE_1"));

        list.getOnItemLongClickListener().onItemLongClick(list, rows(list).get(0), 0, 0);
        // btn_left confirms, so the row goes, the empty-list text shows and the conversation's
        // message table is dropped.
        clickInDialog(R.id.btn_left);
        waitFor(() -> visibleTexts(main).contains("暂时没人"));
        assertEquals("", texts(list));
        assertFalse(tableExists("MSG_2_TABLE_1"));
    }

    /**
     * Scans the server's users table for the uid and returns its img, or null when no row has that
     * uid.
     */
    static String avatarOf(long uid) {
        for (JsonObject u : SERVER.rows("users")) {
            if (u.get("uid").getAsLong() == uid) {
                return u.get("img").getAsString();
            }
        }
        return null;
    }
}
