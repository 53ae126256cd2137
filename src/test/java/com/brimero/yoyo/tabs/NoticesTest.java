/*
 * Checks the community notices list against SERVER. It seeds ten old type-2 rows, logs in as the
 * owner and opens the list from the 社区公告 tile. It then pages with the footer, refreshes with a
 * pull-down that brings in a new row, and opens a tapped row's detail. Row counts and titles go
 * through the unwrapped adapter, so they cover notice rows only. Taps use the list's own
 * positions, where the pull header holds position 0.
 */
package com.brimero.yoyo.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.brimero.yoyo.R;
import com.brimero.yoyo.controller.utils.DateUtil;
import com.brimero.yoyo.view.activity.MainTabActivity;
import com.brimero.yoyo.view.activity.NewsDetailActivity;
import com.brimero.yoyo.view.activity.NewsListActivity;
import com.brimero.yoyo.view.customview.pulltorefresh.XListView;
import com.brimero.yoyo.view.fragment.main.NewsFragment;

import org.junit.Test;

/** The community notices, from the property tab's 社区公告 tile. */
public class NoticesTest extends TabsTestBase {

    static void addNotice(long cid, String title, long createTime) {
        // create_time is in seconds. Every 1600000000-based seed is older than the notices the
        // page shows first.
        SERVER.addRow("news", "id", row("cid", cid, "type", 2, "title", title, "pic", "", "create_time", createTime,
                "message", "<p>" + title + "</p>"));
    }

    private static ListAdapter rows(XListView list) {
        // Strips header and footer, so getCount and row indexes count notices alone.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static String title(XListView list, int row) {
        return text(rows(list).getView(row, null, list), R.id.tv_news_list_title);
    }

    /** A finger pulling the top of the list down and letting go. */
    private static void pullDown(XListView list) {
        // A press at y = 20, then twelve moves (y = 60, 100 … 500, each timed y ms later), then a
        // release at t + 600: a 480-pixel pull.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
        for (int y = 60; y <= 500; y += 40) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 100, 500, 0));
    }

    @Test
    public void noticesPageRefreshAndOpenTheirDetail() {
        for (int i = 1; i <= 10; i++) {
            addNotice(1, "往期通知" + i, 1600000000L + i);
        }
        MainTabActivity main = login(OWNER);
        clickTile(NewsFragment.newInstance().getView(), "社区公告");
        NewsListActivity notices = follow(main, NewsListActivity.class);
        XListView list = (XListView) notices.findViewById(R.id.lv_school_news);
        waitFor(() -> list.getAdapter() != null && rows(list).getCount() == 10);
        assertEquals("停水通知", title(list, 0));
        assertEquals("往期通知3", title(list, 9));

        ListAdapter all = list.getAdapter();
        // The outer adapter's last position is the footer, and clicking it loads the next page.
        // That page brings the count from 10 to 12, ending with the oldest row, 往期通知1.
        all.getView(all.getCount() - 1, null, list).performClick();
        waitFor(() -> rows(list).getCount() == 12);
        assertEquals("往期通知1", title(list, 11));
        View more = all.getView(all.getCount() - 1, null, list).findViewById(R.id.xlistview_footer_content);
        // After this page the footer content has height 0, so no load-more prompt is left.
        assertEquals(0, more.getLayoutParams().height);

        // 1714150000 is newer than every 往期 row but older than 停水通知 (1714200000). After the
        // refresh it lands at row 1, and the list is back to one page of 10.
        addNotice(1, "垃圾分类通知", 1714150000L);
        pullDown(list);
        waitFor(() -> rows(list).getCount() == 10 && "垃圾分类通知".equals(title(list, 1)));

        // List position 1 is notice row 0, 停水通知, because the header takes position 0.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        NewsDetailActivity detail = follow(notices, NewsDetailActivity.class);
        waitFor(() -> "停水通知".equals(text(detail, R.id.tv_title)));
        assertEquals(DateUtil.formatTime(1714200000L * 1000), text(detail, R.id.tv_time));
        // The body reaches the WebView through loadDataWithBaseURL, so the shadow's last call
        // holds the page HTML.
        String page = shadowOf((WebView) detail.findViewById(R.id.tv_content)).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("<p>因管道检修，5月2日9:00至15:00小区停水，请提前储水。</p>"));
        assertTrue(visibleTexts(detail).startsWith("返回\n社区公告\n停水通知"));
    }
}
