/*
 * Tests the main screen: a FragmentStatePagerAdapter behind vp_main_tab holds seven pages, and
 * ll_main_tabs holds one tab per page in the same order. After login, the first test checks the
 * push binding on the server and exit on a second Back press. The second test checks that the tab
 * dots appear for circle messages and notice pushes and clear once the notices are opened.
 */
package com.brimero.yoyo.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.brimero.yoyo.R;
import com.brimero.yoyo.view.activity.MainTabActivity;
import com.brimero.yoyo.view.activity.NewsListActivity;
import com.brimero.yoyo.view.fragment.main.BianminFragment;
import com.brimero.yoyo.view.fragment.main.ChatFragment;
import com.brimero.yoyo.view.fragment.main.CircleFragment;
import com.brimero.yoyo.view.fragment.main.LingliFragment;
import com.brimero.yoyo.view.fragment.main.MainFragment;
import com.brimero.yoyo.view.fragment.main.MeFragment;
import com.brimero.yoyo.view.fragment.main.NewsFragment;

import org.junit.Test;

/** The main screen: the seven pages behind the tab bar, the tab dots, Back and push start. */
public class MainTabTest extends TabsTestBase {

    @Test
    public void tabsOpenTheSevenPagesStartPushAndBackTwiceQuits() {
        MainTabActivity main = login(OWNER);
        ViewPager pager = (ViewPager) main.findViewById(R.id.vp_main_tab);
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.ll_main_tabs);
        FragmentStatePagerAdapter adapter = (FragmentStatePagerAdapter) pager.getAdapter();
        assertEquals(7, adapter.getCount());
        assertEquals("物业\n门禁\n便民\n邻里\n动态\n聊天\n我的", visibleTexts(tabs));
        Class<?>[] pages = {NewsFragment.class, MainFragment.class, BianminFragment.class, LingliFragment.class,
                CircleFragment.class, ChatFragment.class, MeFragment.class};
        // Tabs are tapped from last to first, so each tap moves the pager away from the page the
        // previous tap selected.
        for (int i = pages.length - 1; i >= 0; i--) {
            tabs.getChildAt(i).performClick();
            assertEquals(pages[i], adapter.getItem(pager.getCurrentItem()).getClass());
            // The selected page must also be added to the fragment manager, not only returned by
            // the adapter.
            assertTrue(adapter.getItem(pager.getCurrentItem()).isAdded());
        }

        long uid = SERVER.userId(OWNER);
        // Login must lead to a push_binds row for this user's uid.
        waitFor(() -> SERVER.rows("push_binds").stream().anyMatch(b -> b.get("uid").getAsLong() == uid));

        // The first Back only shows the toast and keeps the activity; the second one finishes it.
        main.onBackPressed();
        assertEquals("再按一次退出程序", toast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void dotsFollowNoticePushesAndCircleMessages() {
        long uid = SERVER.addRow("users", "uid", row("mobile", "13600000072", "nick_name", "孙邻居", "img", "", "cid", 1))
                .get("uid").getAsLong();
        // dateline is in seconds, hence the division of the millisecond clock by 1000.
        SERVER.addRow("circle_messages", "mid", row("uid", uid, "actor", 2, "tid", 1, "subject", "李邻居 赞了你的动态",
                "message", "", "avatar", "", "dateline", System.currentTimeMillis() / 1000));

        MainTabActivity main = login("13600000072");
        // Index 4 is the 动态 tab in the order checked above; the pending circle message lights its
        // dot, while the notices dot stays hidden.
        waitFor(() -> dot(main, 4).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, dot(main, 0).getVisibility());

        // A msg.news push addressed to this uid lights the dot on tab 0.
        push("{\"method\":\"msg.news\",\"uid\":" + uid + ",\"title\":\"停水通知\",\"nid\":1,\"type\":2}");
        waitFor(() -> dot(main, 0).getVisibility() == View.VISIBLE);

        clickTile(NewsFragment.newInstance().getView(), "社区公告");
        follow(main, NewsListActivity.class);
        // Opening the notice list clears that dot again.
        assertEquals(View.GONE, dot(main, 0).getVisibility());
    }
}
