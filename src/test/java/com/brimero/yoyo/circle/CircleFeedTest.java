/*
 * Robolectric tests drive the circle tab against a test server, following one path: fixtures are
 * posted straight to the server with post or api, a user logs in and opens the tab, and assertions
 * read freshly bound rows from the feed's wrapped adapter and then the server's tables. Messages
 * that must be found by exact text carry a System.nanoTime suffix, so they don't match posts left
 * by seed data or earlier tests. Network failure is produced by pointing the static
 * MainConfig.newBaseUrl at UNREACHABLE_API, and a finally block puts the live URL back so later
 * steps and tests reach the server again.
 */
package com.brimero.yoyo.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.brimero.yoyo.AppTestBase;
import com.brimero.yoyo.MainConfig;
import com.brimero.yoyo.R;
import com.brimero.yoyo.controller.core.CoreEngine;
import com.brimero.yoyo.view.activity.CircleDetailActivity;
import com.brimero.yoyo.view.activity.CircleLoveTimeLineActivity;
import com.brimero.yoyo.view.activity.MainTabActivity;
import com.brimero.yoyo.view.fragment.main.CircleFragment;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J1 the feed (rows, folding, paging by offset, the cached first page), J3 likes, J5 deleting from the feed, J8 who liked, refusals to visitors; the tab's page made again, and a reply after leaving. */
public class CircleFeedTest extends CircleTestBase {

    @Test
    public void feedFoldsLongTextPagesByOffsetAndFallsBackToTheCachedFirstPage() {
        // Eleven short posts plus the long one make twelve new posts, more than the ten-row first
        // page, so a second page must be fetched through the footer.
        for (int i = 1; i <= 11; i++) {
            post(NEIGHBOUR, "分页动态" + i);
        }
        // Five lines exceed the three-line fold, so the row must offer the see-more toggle.
        String longText = "第一行\n第二行\n第三行\n第四行\n第五行 " + System.nanoTime();
        post(NEIGHBOUR, longText);
        openCircle(OWNER_TEL);
        ListView list = feed();
        // The first page is ten rows, and a footer that still has a click listener means another
        // page can be asked for.
        assertEquals(10, rows(list).getCount());
        assertTrue(footer(list).hasOnClickListeners());
        // Polls because the toggle may not be set yet when the row is first bound.
        waitFor(() -> "全文".equals(text(row(list, 0), R.id.tv_see_more)) && row(list, 0).findViewById(R.id.tv_see_more).getVisibility() == View.VISIBLE);
        View row = row(list, 0);
        assertEquals(longText, text(row, R.id.tv_message));
        assertEquals(3, ((TextView) row.findViewById(R.id.tv_message)).getMaxLines());
        assertEquals("李邻居", text(row, R.id.tv_name));
        // The post belongs to the neighbour, not the logged-in owner, so no delete control is
        // offered.
        assertEquals(View.GONE, row.findViewById(R.id.tv_del).getVisibility());
        row.findViewById(R.id.tv_see_more).performClick();
        // row() binds a new view on each call, so reading it again proves the expanded state is
        // kept by the adapter and not only by the clicked view.
        row = row(list, 0);
        assertEquals("收起", text(row, R.id.tv_see_more));
        // 1000 lines serves as no limit once the text is expanded.
        assertEquals(1000, ((TextView) row.findViewById(R.id.tv_message)).getMaxLines());

        // The long press opens a list dialog whose first item copies, and the clipboard must hold
        // the whole text, not the folded one.
        row.findViewById(R.id.tv_message).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("已复制", toast());
        ClipboardManager clip = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(longText, clip.getPrimaryClip().getItemAt(0).getText().toString());

        // Newest first: the long post is row 0 and posts 11 down to 3 fill rows 1 to 9, so post 3
        // ends the first page and post 2 is missing from it.
        assertEquals(9, postRow(list, "分页动态3"));
        assertEquals(-1, postRow(list, "分页动态2"));
        footer(list).performClick();
        waitFor(() -> count(list) > 10);
        // The next page starts at offset ten, so post 2 lands at row 10 and post 1 at row 11.
        assertEquals(10, postRow(list, "分页动态2"));
        assertEquals(11, postRow(list, "分页动态1"));
        // With the last page loaded the footer no longer takes clicks.
        assertFalse(footer(list).hasOnClickListeners());

        String live = MainConfig.newBaseUrl;
        MainConfig.newBaseUrl = UNREACHABLE_API;
        try {
            // The refresh fails, and the feed falls back to its cached first page of ten rows with
            // the long post on top again, without showing the network error text.
            pullDown(list);
            waitFor(() -> count(list) == 10);
        } finally {
            MainConfig.newBaseUrl = live;
        }
        assertEquals(0, postRow(list, longText));
        assertFalse(visibleTexts(circle()).contains(RuntimeEnvironment.getApplication().getString(R.string.network_or_server_error)));
    }

    @Test
    public void likeShowsAtOnceOpensTheLikersAndOwnPostsAreDeletedAfterAConfirm() {
        // One post of the neighbour's to like and one of the owner's own to delete.
        String theirs = "一起去晨跑 " + System.nanoTime(), mine = "旧沙发转让 " + System.nanoTime();
        long liked = post(NEIGHBOUR, theirs);
        long deleted = post(OWNER, mine);
        Activity main = openCircle(OWNER_TEL);
        ListView list = feed();
        View row = row(list, postRow(list, theirs));
        // Before any like the label shows zero and the likers strip is hidden.
        assertEquals("赞0", text(row, R.id.tv_like));
        assertEquals(View.GONE, row.findViewById(R.id.rl_likes).getVisibility());
        row.findViewById(R.id.tv_like).performClick();
        waitForToast("点赞成功");
        row = row(list, postRow(list, theirs));
        // After the success toast the re-bound row shows the like counted and the button disabled,
        // so a second like can't be sent.
        assertEquals("已赞1", text(row, R.id.tv_like));
        assertFalse(row.findViewById(R.id.tv_like).isEnabled());
        assertEquals("等1人喜欢", text(row, R.id.tv_like_count));
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_avatar_1).getVisibility());
        // Exactly one circle_loves row for this post and the owner proves the like reached the
        // server once.
        assertEquals(1, SERVER.rows("circle_loves").stream()
                .filter(l -> l.get("tid").getAsLong() == liked && l.get("uid").getAsLong() == OWNER).count());

        row.findViewById(R.id.ll_likes).performClick();
        CircleLoveTimeLineActivity likers = follow(main, CircleLoveTimeLineActivity.class);
        ListView members = (ListView) likers.findViewById(R.id.lv_members);
        // The likers list gets its adapter only when its reply arrives.
        waitFor(() -> members.getAdapter() != null);
        assertEquals(1, members.getAdapter().getCount());
        assertEquals("张业主", text(row(members, 0), R.id.tv_love_name));

        row = row(list, postRow(list, mine));
        // Own posts show the delete control, and deleting asks first; confirm presses the dialog's
        // left button.
        row.findViewById(R.id.tv_del).performClick();
        assertTrue(dialogText().contains("删除这条动态?"));
        confirm();
        waitFor(() -> postRow(list, mine) == -1);
        // The thread is gone from the server too, not only from the list.
        assertTrue(SERVER.rows("circle_threads").stream().noneMatch(t -> t.get("id").getAsLong() == deleted));
    }

    @Test
    public void aFeedMadeAgainReloadsOnceAndAPageFailingAfterLeavingLandsQuietly() {
        // A new user in community 2 sees only the eleven posts made below: one full page of ten
        // and a next page.
        long uid = SERVER.addRow("users", "uid", JsonParser.parseString(
                "{\"mobile\": \"13600000081\", \"nick_name\": \"钱新\", \"img\": \"\", \"cid\": 2}").getAsJsonObject()).get("uid").getAsLong();
        for (int i = 1; i <= 11; i++) {
            api("Circle/post", "uid", "" + uid, "cid", "2", "message", "翠湖动态" + i, "privilege", "32");
        }
        MainTabActivity main = openCircle("13600000081");
        FragmentManager fm = main.getSupportFragmentManager();
        // circle() reads the view of newInstance(), so that call yields the shown fragment;
        // detaching and attaching it rebuilds the tab's page.
        fm.beginTransaction().detach(CircleFragment.newInstance()).commit();
        fm.executePendingTransactions();
        fm.beginTransaction().attach(CircleFragment.newInstance()).commit();
        fm.executePendingTransactions();
        // Replies already in flight must land before the queue stops, so the count below only sees
        // requests made after the broadcast.
        waitFor(AppTestBase::repliesLanded);
        RequestQueue queue = CoreEngine.getInstance().getRequestQueue();
        String live = MainConfig.newBaseUrl;
        // A stopped Volley queue holds new requests; cancelAll with a filter that always returns
        // false counts them without cancelling any.
        queue.stop();
        try {
            LocalBroadcastManager.getInstance(main).sendBroadcastSync(new Intent("NEW_CIRCLE"));
            int[] reloads = {0};
            queue.cancelAll(r -> {
                reloads[0] += r.getUrl().contains("Circle/threads") ? 1 : 0;
                return false;
            });
            // The remade page must reload once on NEW_CIRCLE, not once for each time its view was
            // built.
            assertEquals(1, reloads[0]);
            // The next page is asked for offline, and the user leaves before it fails.
            MainConfig.newBaseUrl = UNREACHABLE_API;
            footer(feed()).performClick();
            close(main);
        } finally {
            MainConfig.newBaseUrl = live;
            // Restarting after the URL is restored lets the held reload run against the live
            // server, while the footer request made offline fails after its activity has closed.
            queue.start();
        }
        // The test passes only if that late failure lands without breaking anything.
        waitFor(AppTestBase::repliesLanded);
    }

    @Test
    public void visitorsCannotPostLikeOrComment() {
        String theirs = "周末跳蚤市场 " + System.nanoTime();
        long tid = post(NEIGHBOUR, theirs);
        // The staff number logs in as a visitor rather than an owner.
        Activity main = openCircle(STAFF_TEL);
        // The title bar's right button is the post button, refused for visitors.
        circle().findViewById(R.id.sub_title_bar_ll_right).performClick();
        assertEquals("此功能仅对业主开放", toast());
        ListView list = feed();
        View row = row(list, postRow(list, theirs));
        // Clearing toasts makes the next toast() read the answer to this tap only.
        ShadowToast.reset();
        row.findViewById(R.id.tv_like).performClick();
        assertEquals("此功能仅对业主开放", toast());
        ShadowToast.reset();
        row.findViewById(R.id.tv_reply).performClick();
        CircleDetailActivity detail = follow(main, CircleDetailActivity.class);
        waitFor(() -> detail.findViewById(R.id.rl_loading).getVisibility() == View.GONE);
        // The send box is hidden for visitors; the test still types and taps send to prove the
        // send handler refuses too.
        assertEquals(View.GONE, detail.findViewById(R.id.send_message_view).getVisibility());
        ((EditText) detail.findViewById(R.id.et_reply)).setText("路过");
        detail.findViewById(R.id.btn_send).performClick();
        assertEquals("此功能仅对业主开放", toast());
        // Running queued work first ensures any request that had been sent would already show on
        // the server.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SERVER.rows("circle_loves").stream().noneMatch(l -> l.get("tid").getAsLong() == tid));
        assertTrue(SERVER.rows("circle_comments").stream().noneMatch(c -> c.get("tid").getAsLong() == tid));
    }
}
