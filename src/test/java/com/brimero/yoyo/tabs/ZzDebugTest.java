package com.brimero.yoyo.tabs;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.brimero.yoyo.R;
import com.brimero.yoyo.view.activity.MainTabActivity;
import com.brimero.yoyo.view.fragment.main.BianminFragment;
import com.brimero.yoyo.view.fragment.main.NewsFragment;

import java.time.Duration;

import org.junit.Test;

public class ZzDebugTest extends TabsTestBase {
    @Test
    public void debug() {
        MainTabActivity main = login(MainTabTest.OWNER);
        View news = NewsFragment.newInstance().getView();
        GridView grid = (GridView) news.findViewById(R.id.userGridView);
        System.out.println("GRID " + grid.getWidth() + "x" + grid.getHeight() + " children " + grid.getChildCount() + " longclickable " + grid.isLongClickable() + " attached " + grid.isAttachedToWindow() + " shown " + grid.isShown());
        for (int i = 0; i < grid.getChildCount(); i++) { View c = grid.getChildAt(i); System.out.println(" child " + i + " " + c.getLeft() + "," + c.getTop() + " " + c.getWidth() + "x" + c.getHeight()); }
        TileGridTest.drag(news, 0, 2);
        System.out.println("after normal drag " + TileGridTest.names(news) + " a vis " + grid.getChildAt(0).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        news.findViewById(R.id.ll_guanli).performClick();
        waitFor(() -> true);
        View a = grid.getChildAt(0);
        long t = SystemClock.uptimeMillis();
        boolean r = grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, a.getLeft() + a.getWidth() / 2f, a.getTop() + a.getHeight() / 2f, 0));
        System.out.println("down " + r);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        System.out.println("a visibility after long " + a.getVisibility());
        View b = grid.getChildAt(2);
        r = grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_MOVE, b.getLeft() + 5, b.getTop() + 5, 0));
        System.out.println("move " + r);
        r = grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_UP, b.getLeft() + 5, b.getTop() + 5, 0));
        System.out.println("up " + r + " " + TileGridTest.names(news));
        com.brimero.yoyo.addforlu.ChannelDragAdapter ad = (com.brimero.yoyo.addforlu.ChannelDragAdapter) grid.getAdapter();
        StringBuilder sb = new StringBuilder(); for (com.brimero.yoyo.addforlu.ChannelItem it : ad.channelList) sb.append(it.getName()).append(',');
        System.out.println("ADAPTER " + sb + " edit " + ad.isEditMode() + " ptp " + grid.pointToPosition(b.getLeft() + 5, b.getTop() + 5) + " prefs " + main.getSharedPreferences("newsorder", 0).getAll());
        System.out.println("layoutRequested " + grid.isLayoutRequested() + " root " + grid.getRootView().isLayoutRequested());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        System.out.println("after idle " + TileGridTest.names(news) + " layoutRequested " + grid.isLayoutRequested());
        waitFor(() -> true);
        grid.getRootView().requestLayout();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        System.out.println("after req " + TileGridTest.names(news) + " layoutRequested " + grid.isLayoutRequested());
        View bianmin = BianminFragment.newInstance().getView();
        for (int k = 0; k < 50; k++) { waitFor(() -> true); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); }
        System.out.println("BIANMIN [" + visibleTexts(bianmin.findViewById(R.id.userGridView)) + "]");
    }
}
