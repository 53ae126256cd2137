/*
 * Robolectric tests of a circle post's detail screen. Posts and comments are created straight
 * through the test server's api. The owner opens the feed and follows a post's comment button into
 * CircleDetailActivity. The tests check comment paging, liking, commenting and replying, the copy
 * and delete menus, deleting the post, and the refusal for a deleted post, both on the list rows
 * and in the server's circle tables.
 */
package com.brimero.yoyo.circle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.brimero.yoyo.AppTestBase;
import com.brimero.yoyo.R;
import com.brimero.yoyo.controller.core.CoreEngine;
import com.brimero.yoyo.view.activity.CircleDetailActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** J4 a post's detail (comments paged, comment, reply), J3 liking there, J5 deleting the post there, J6 deleting a comment. */
public class CircleDetailTest extends CircleTestBase {

    @Test
    public void commentsPageAndACommentOrAReplyToACommentIsSent() {
        String text = "新开的面包店 " + System.nanoTime();
        long tid = post(NEIGHBOUR, text);
        // Eleven comments make a first page of ten, so the footer has one more to load.
        for (int i = 1; i <= 11; i++) {
            api("Circle/comment", "uid", "" + NEIGHBOUR, "tid", "" + tid, "message", "楼主评论" + i);
        }
        Activity main = openCircle(OWNER_TEL);
        ListView feed = feed();
        View row = row(feed, postRow(feed, text));
        assertEquals("评论11", text(row, R.id.tv_reply));
        row.findViewById(R.id.tv_reply).performClick();
        CircleDetailActivity detail = follow(main, CircleDetailActivity.class);
        ListView comments = (ListView) detail.findViewById(R.id.list_view);
        waitFor(() -> count(comments) == 10);
        assertEquals(text, text(header(comments, 1), R.id.tv_message));
        assertEquals("李邻居:楼主评论1", text(row(comments, 0), R.id.tv_reply));
        // A like on the post header changes it to 已赞1 and disables it, so the same user cannot
        // like twice.
        header(comments, 1).findViewById(R.id.tv_like).performClick();
        waitForToast("点赞成功");
        assertEquals("已赞1", text(header(comments, 1), R.id.tv_like));
        assertFalse(header(comments, 1).findViewById(R.id.tv_like).isEnabled());
        footer(comments).performClick();
        waitFor(() -> count(comments) == 11);

        EditText input = (EditText) detail.findViewById(R.id.et_reply);
        input.setText(" \n ");
        detail.findViewById(R.id.btn_send).performClick();
        assertEquals("请输入内容", toast());
        input.setText("看起来很好吃");
        detail.findViewById(R.id.btn_send).performClick();
        waitFor(() -> count(comments) == 12);
        // The new comment is appended as row 11 (0-based), and the header's count rises from 评论11
        // to 评论12.
        assertEquals("张业主:看起来很好吃", text(row(comments, 11), R.id.tv_reply));
        assertEquals("评论12", text(header(comments, 1), R.id.tv_reply));

        // Tapping a neighbour's comment makes the next send a reply to that neighbour, which the
        // input's hint shows.
        tapText(row(comments, 0).findViewById(R.id.tv_reply));
        assertEquals("回复 李邻居", input.getHint().toString());
        input.setText("我也想去");
        detail.findViewById(R.id.btn_send).performClick();
        waitFor(() -> count(comments) == 13);
        assertEquals("张业主回复李邻居:我也想去", text(row(comments, 12), R.id.tv_reply));
        // A plain comment is stored with to_uid 0. A reply stores the uid of the user it answers.
        assertEquals(0, comment(tid, "看起来很好吃").get("to_uid").getAsLong());
        assertEquals(NEIGHBOUR, comment(tid, "我也想去").get("to_uid").getAsLong());
        // The feed row behind the detail screen also shows the new count.
        waitFor(() -> "评论13".equals(text(row(feed, postRow(feed, text)), R.id.tv_reply)));
    }

    @Test
    public void ownCommentAndOwnPostAreDeletedAfterAConfirmAndAGonePostIsRefused() {
        String text = "捡到一串钥匙 " + System.nanoTime();
        long tid = post(OWNER, text);
        api("Circle/comment", "uid", "" + OWNER, "tid", "" + tid, "message", "失主请联系我");
        api("Circle/comment", "uid", "" + NEIGHBOUR, "tid", "" + tid, "message", "是我的");
        Activity main = openCircle(OWNER_TEL);
        ListView feed = feed();
        row(feed, postRow(feed, text)).findViewById(R.id.tv_reply).performClick();
        CircleDetailActivity detail = follow(main, CircleDetailActivity.class);
        ListView comments = (ListView) detail.findViewById(R.id.list_view);
        waitFor(() -> count(comments) == 2);

        // A long press on the neighbour's comment offers only 复制, and item 0 puts the comment text
        // on the clipboard.
        row(comments, 1).findViewById(R.id.tv_reply).performLongClick();
        assertArrayEquals(new CharSequence[] {"复制"}, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ClipboardManager clip = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("是我的", clip.getPrimaryClip().getItemAt(0).getText().toString());

        // A tap on one's own comment also offers 删除, as item 1.
        tapText(row(comments, 0).findViewById(R.id.tv_reply));
        assertArrayEquals(new CharSequence[] {"复制", "删除"}, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitForToast("删除成功");
        assertEquals(1, rows(comments).getCount());
        assertEquals("李邻居:是我的", text(row(comments, 0), R.id.tv_reply));
        assertEquals("评论1", text(header(comments, 1), R.id.tv_reply));
        // After the delete, comment() finds no server row for it.
        assertEquals(null, comment(tid, "失主请联系我"));

        // tv_del deletes the whole post after a confirm. The detail screen closes, the server
        // drops the thread, and the feed loses its row.
        header(comments, 1).findViewById(R.id.tv_del).performClick();
        assertTrue(dialogText().contains("删除这条动态?"));
        confirm();
        waitFor(detail::isFinishing);
        assertTrue(SERVER.rows("circle_threads").stream().noneMatch(t -> t.get("id").getAsLong() == tid));
        waitFor(() -> postRow(feed, text) == -1);

        // Opening the deleted post by tid shows 动态不存在, and confirming it closes the screen.
        CircleDetailActivity gone = start(CircleDetailActivity.class, new Intent().putExtra("tid", tid));
        waitFor(() -> dialogText().contains("动态不存在"));
        confirm();
        assertTrue(gone.isFinishing());

        // Left while the request waits for the network (the queue held): no dialog on the closed screen.
        RequestQueue queue = CoreEngine.getInstance().getRequestQueue();
        // Stopping the queue keeps the request waiting while the screen is closed. Once the queue
        // restarts and the reply lands, no dialog may be showing.
        queue.stop();
        close(start(CircleDetailActivity.class, new Intent().putExtra("tid", tid)));
        queue.start();
        waitFor(AppTestBase::repliesLanded);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Taps the comment's own text (its last link), as a finger on the message would. */
    static void tapText(View reply) {
        Spanned text = (Spanned) ((TextView) reply).getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // The last ClickableSpan is the one tapped. This throws if the text carries no link.
        links[links.length - 1].onClick(reply);
    }

    static JsonObject comment(long tid, String message) {
        // Returns the first circle_comments row with this tid and this exact message, or null if
        // there is none.
        return SERVER.rows("circle_comments").stream()
                .filter(c -> c.get("tid").getAsLong() == tid && message.equals(c.get("message").getAsString()))
                .findFirst().orElse(null);
    }
}
