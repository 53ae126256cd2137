/*
 * Tests the tab tile grids. The first test drags tiles in all four grids and checks that their new
 * order survives a restart from the splash screen, and that a moved tile still acts by its name.
 * The others check each property tile's action and a visitor's refusal. They also check the
 * convenience tiles' newest-notice lines and the classify each one opens. names reads only the
 * tiles laid out on screen. drag idles the main looper around its touches so the long press and
 * the reorder settle.
 */
package com.brimero.yoyo.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brimero.yoyo.MainApplication;
import com.brimero.yoyo.R;
import com.brimero.yoyo.addforlu.GridItemActivity;
import com.brimero.yoyo.model.dao.ConfigDao;
import com.brimero.yoyo.view.activity.MainTabActivity;
import com.brimero.yoyo.view.activity.NewsListActivity;
import com.brimero.yoyo.view.activity.RepairListActivity;
import com.brimero.yoyo.view.activity.SplashScreenActivity;
import com.brimero.yoyo.view.fragment.main.BianminFragment;
import com.brimero.yoyo.view.fragment.main.LingliFragment;
import com.brimero.yoyo.view.fragment.main.MainFragment;
import com.brimero.yoyo.view.fragment.main.MeFragment;
import com.brimero.yoyo.view.fragment.main.NewsFragment;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The tabs' tile grids, the property tiles and the convenience tiles. */
public class TileGridTest extends TabsTestBase {

    @After
    public void forgetTileOrders() {
        // Runs after every test and empties these four preference files. Orders saved by drags
        // here then cannot change the starting grids of other tests.
        for (String prefs : new String[] {"newsorder", "mainorder", "bianminorder", "linlisorder"}) {
            MainApplication.getContext().getSharedPreferences(prefs, Context.MODE_PRIVATE).edit().clear().commit();
        }
    }

    static String names(View page) {
        GridView grid = (GridView) page.findViewById(R.id.userGridView);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Each laid-out tile's text plus a comma. A blank tile adds an empty entry, so "缴费,,"
            // means five names and one empty tile.
            out.append(((TextView) grid.getChildAt(i).findViewById(R.id.text_item)).getText()).append(',');
        }
        return out.toString();
    }

    /** A long press on one tile, then a move onto another and the release there. */
    static void drag(View page, int from, int to) {
        GridView grid = (GridView) page.findViewById(R.id.userGridView);
        // Lets pending layout finish before tile positions are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        View a = grid.getChildAt(from);
        View b = grid.getChildAt(to);
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN,
                a.getLeft() + a.getWidth() / 2f, a.getTop() + a.getHeight() / 2f, 0));
        // A second of held press goes past the long-press delay, so the grid treats it as a long
        // press before the move.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // The target's centre is read before the drag, from where tile `to` sits at rest.
        float x = b.getLeft() + b.getWidth() / 2f;
        float y = b.getTop() + b.getHeight() / 2f;
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_MOVE, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_UP, x, y, 0));
        // Gives the reorder time to finish before the caller reads names.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    @Test
    public void draggedTilesKeepTheirPlacesAfterARestartAndStillActByName() {
        MainTabActivity main = login(OWNER);
        View news = NewsFragment.newInstance().getView();
        drag(news, 0, 2);
        // Outside edit mode the drag changes nothing; the grid keeps its starting order.
        assertEquals("社区公告,物业管家,报修,投诉,缴费,,", names(news));

        news.findViewById(R.id.ll_guanli).performClick();
        assertEquals("完成", text(news, R.id.tv_guanli));
        drag(news, 0, 2);
        // In edit mode, dragging tile 0 onto tile 2 moves 社区公告 to index 2 and shifts 物业管家 and 报修
        // up one place.
        assertEquals("物业管家,报修,社区公告,投诉,缴费,,", names(news));
        View doors = MainFragment.newInstance().getView();
        doors.findViewById(R.id.ll_guanli).performClick();
        // Each grid first enters edit mode through its own ll_guanli.
        drag(doors, 0, 3);
        View bianmin = BianminFragment.newInstance().getView();
        bianmin.findViewById(R.id.ll_guanli).performClick();
        drag(bianmin, 5, 0);
        View lingli = LingliFragment.newInstance().getView();
        lingli.findViewById(R.id.ll_guanli).performClick();
        drag(lingli, 1, 0);
        closeScreens();

        // With the first-start guide marked done, the splash goes on to MainTabActivity.
        ConfigDao.getInstance().setFirstStartGuide(false);
        MainTabActivity again = follow(start(SplashScreenActivity.class, new Intent()), MainTabActivity.class);
        news = NewsFragment.newInstance().getView();
        assertEquals("物业管家,报修,社区公告,投诉,缴费,,", names(news));
        assertEquals("大门,单元门,电梯,停车场,", names(MainFragment.newInstance().getView()));
        // 搬家 was dragged from index 5 to 0. The convenience test shows 二手宝贝 … 搬家 as the order
        // without drags.
        assertEquals("搬家,二手宝贝,家政,周边商圈,装修,优选商品,", names(BianminFragment.newInstance().getView()));
        assertEquals("召集令,业主委员会,广场舞,遛孩子,", names(LingliFragment.newInstance().getView()));
        ImageView icon = (ImageView) ((GridView) news.findViewById(R.id.userGridView)).getChildAt(2).findViewById(R.id.iv_item);
        // The moved 社区公告 at index 2 carries the icon checked here, not the one of the slot it
        // left.
        assertEquals(R.drawable.wuye1, shadowOf(icon.getDrawable()).getCreatedFromResId());
        clickTile(news, "社区公告");
        // Clicking by name at its new place still opens the notices list, so the tile's action
        // follows the tile, not the position.
        assertEquals(NewsListActivity.class.getName(), nextStarted(again).getComponent().getClassName());
    }

    @Test
    public void propertyTilesOpenNoticesAndRepairsOrSayTheyAreInDevelopment() {
        MainTabActivity main = login(OWNER);
        View news = NewsFragment.newInstance().getView();
        GridView grid = (GridView) news.findViewById(R.id.userGridView);
        TextView latest = (TextView) grid.getChildAt(0).findViewById(R.id.text_sub);
        // The first tile's sub-line fills in after load with the newest notice's title, 停水通知.
        waitFor(() -> "停水通知".equals(latest.getText().toString()) && latest.getVisibility() == View.VISIBLE);

        clickTile(news, "社区公告");
        Intent notices = nextStarted(main);
        assertEquals(NewsListActivity.class.getName(), notices.getComponent().getClassName());
        // Type 2 is the notice type seeded as type 2 in SERVER's news rows.
        assertEquals(2, notices.getIntExtra("type", 0));
        assertEquals("社区公告", notices.getStringExtra("title"));
        clickTile(news, "报修");
        assertEquals(RepairListActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        for (String name : new String[] {"物业管家", "投诉", "缴费"}) {
            // Reset per tile, so each assertion reads that tile's own toast.
            ShadowToast.reset();
            clickTile(news, name);
            assertEquals("正在开发中", toast());
        }
    }

    @Test
    public void aVisitorIsRefusedRepairsAndHasNoAssets() {
        // This number is not an owner, so 报修 stops at a toast, and no activity starts.
        MainTabActivity main = login("13800000003");
        clickTile(NewsFragment.newInstance().getView(), "报修");
        assertEquals("此功能仅对业主开放", toast());
        assertNull(shadowOf(main).getNextStartedActivity());
        View tips = MeFragment.newInstance().getView().findViewById(R.id.tv_tips);
        // waitFor allows for tv_tips turning visible only once the me tab has loaded.
        waitFor(() -> tips.getVisibility() == View.VISIBLE);
    }

    @Test
    public void convenienceTilesShowTheirClassifysNewestNoticeAndOpenIt() {
        MainTabActivity main = login(OWNER);
        View bianmin = BianminFragment.newInstance().getView();
        // Each convenience tile shows its name and then its classify's newest notice. The tiles
        // stand in the starting order 二手宝贝 … 搬家.
        waitFor(() -> visibleTexts(bianmin.findViewById(R.id.userGridView)).equals(
                "二手宝贝\n实木书桌，搬家不带走。\n家政\n两小时起，阿姨经验丰富。\n周边商圈\n开业酬宾，全场九折。\n"
                        + "装修\n专业团队，先设计后施工。\n优选商品\n十斤装，送货上门。\n搬家\n小面包车起步价150元。"));
        String[] names = {"二手宝贝", "家政", "周边商圈", "装修", "优选商品", "搬家"};
        for (int i = 0; i < names.length; i++) {
            clickTile(bianmin, names[i]);
            Intent classify = nextStarted(main);
            assertEquals(GridItemActivity.class.getName(), classify.getComponent().getClassName());
            assertEquals(names[i], classify.getStringExtra("type"));
            // classifyID is the tile's 1-based place in that order, e.g. 二手宝贝 → 1 and 搬家 → 6.
            assertEquals(i + 1, classify.getIntExtra("classifyID", 0));
        }
    }
}
