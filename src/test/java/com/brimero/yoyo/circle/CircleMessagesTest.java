/*
 * A single test follows new circle messages from the server to the screen. A like and a comment by
 * the neighbour on the owner's new post create messages on the server, and the owner's feed then
 * shows a banner counting those newer than the last message id stored in UserConfigDao. Opening
 * the list stores the newest id, and each delete is answered on both the list and the server.
 */
package com.brimero.yoyo.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.brimero.yoyo.R;
import com.brimero.yoyo.model.dao.UserConfigDao;
import com.brimero.yoyo.view.activity.CircleDetailActivity;
import com.brimero.yoyo.view.activity.CircleMessageListActivity;

import org.junit.Test;

/** J1's banner of new messages (with the server's avatar) and J7 the message list: open, delete one, clear. */
public class CircleMessagesTest extends CircleTestBase {

    @Test
    public void bannerCountsTheNewMessagesAndOpensTheListToDeleteOneAndClearAll() {
        long tid = post(OWNER, "小区停车位的建议 " + System.nanoTime());
        api("Circle/love", "uid", "" + NEIGHBOUR, "tid", "" + tid);
        api("Circle/comment", "uid", "" + NEIGHBOUR, "tid", "" + tid, "message", "赞同");
        // The avatar only the push path stores: the banner must keep the one the server sends.
        UserConfigDao.getInstance().setCircleMessageNewAvatar("");
        long last = UserConfigDao.getInstance().getLastCircleMessageId();
        // The owner's messages above the stored id are what the banner must count.
        long fresh = SERVER.rows("circle_messages").stream()
                .filter(m -> m.get("uid").getAsLong() == OWNER && m.get("mid").getAsLong() > last).count();

        Activity main = openCircle(OWNER_TEL);
        // Header 0 is XListView's pull header, so the banner is header 1.
        View banner = header(feed(), 1);
        assertEquals(View.VISIBLE, banner.findViewById(R.id.ll_message).getVisibility());
        assertEquals(fresh + "条新消息", text(banner, R.id.tv_message));
        ImageView avatar = (ImageView) banner.findViewById(R.id.iv_my_avatar);
        // The avatar counts as loaded once the drawable is no longer the default icon_avatar.
        waitFor(() -> shadowOf(avatar.getDrawable()).getCreatedFromResId() != R.drawable.icon_avatar);

        banner.findViewById(R.id.ll_message).performClick();
        // The banner hides as soon as it is tapped.
        assertEquals(View.GONE, banner.findViewById(R.id.ll_message).getVisibility());
        CircleMessageListActivity messages = follow(main, CircleMessageListActivity.class);
        assertEquals("动态消息", text(messages.getWindow().getDecorView(), R.id.sub_title_bar_tv_title));
        ListView list = (ListView) messages.findViewById(R.id.list_view);
        waitFor(() -> count(list) > 0);
        // Newest first: the comment, made after the like, is row 0 and the like row 1.
        assertEquals("李邻居 评论了你的动态", text(row(list, 0), R.id.tv_circle_message_subject));
        assertEquals("赞同", text(row(list, 0), R.id.tv_circle_message_message));
        assertEquals("李邻居 赞了你的动态", text(row(list, 1), R.id.tv_circle_message_subject));
        long newest = SERVER.rows("circle_messages").stream().filter(m -> m.get("uid").getAsLong() == OWNER)
                .mapToLong(m -> m.get("mid").getAsLong()).max().getAsLong();
        // Opening the list records the newest id, so the next banner counts only later messages.
        assertEquals(newest, UserConfigDao.getInstance().getLastCircleMessageId());

        // Item positions include header rows, so adapter row 0 sits at position
        // getHeaderViewsCount().
        int first = list.getHeaderViewsCount();
        list.performItemClick(row(list, 0), first, rows(list).getItemId(0));
        assertEquals(tid, follow(messages, CircleDetailActivity.class).getIntent().getLongExtra("tid", 0));

        int before = rows(list).getCount();
        // Long-pressing the like message asks before deleting it.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 1), first + 1, rows(list).getItemId(1));
        assertTrue(dialogText().contains("确定要删除这条消息吗？"));
        confirm();
        waitForToast("删除成功");
        assertEquals(before - 1, rows(list).getCount());
        // With the like removed, the comment stays on top.
        assertEquals("李邻居 评论了你的动态", text(row(list, 0), R.id.tv_circle_message_subject));
        assertTrue(SERVER.rows("circle_messages").stream()
                .noneMatch(m -> m.get("tid").getAsLong() == tid && m.get("subject").getAsString().endsWith("赞了你的动态")));

        messages.findViewById(R.id.sub_title_bar_ll_right).performClick();
        assertTrue(dialogText().contains("确定要清空所有消息吗？"));
        confirm();
        waitForToast("已清空");
        waitFor(() -> visibleTexts(messages).contains("暂无新消息"));
        // With nothing left, the clear button is hidden.
        assertEquals(View.INVISIBLE, messages.findViewById(R.id.sub_title_bar_ll_right).getVisibility());
        assertTrue(SERVER.rows("circle_messages").stream().noneMatch(m -> m.get("uid").getAsLong() == OWNER));
    }
}
