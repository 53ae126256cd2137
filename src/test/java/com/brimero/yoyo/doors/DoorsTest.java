/*
 * Drives the doors tab end to end under Robolectric. The @Before method seeds the shared SERVER
 * tables with a new resident, a building, unit and room bound to them, and the resident's config.
 * Each test adds doors to that unit, opens the app from the splash screen and taps tiles, dialog
 * rows and favourites. It then checks what reached the server (lift_calls and open_door_click
 * events filtered by this uid), the Wi-Fi door device, toasts and dialog texts. The unit and page
 * fields are shared state, so doors must be added after setup and the tab opened before any tile
 * helper runs. The Wi-Fi device and its system property must be set before openDoorsTab.
 */
package com.brimero.yoyo.doors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.brimero.yoyo.AppTestBase;
import com.brimero.yoyo.R;
import com.brimero.yoyo.controller.core.CoreEngine;
import com.brimero.yoyo.model.dao.ConfigDao;
import com.brimero.yoyo.stubs.door.DoorDevice;
import com.brimero.yoyo.view.activity.MainTabActivity;
import com.brimero.yoyo.view.activity.MyCommunityListActivity;
import com.brimero.yoyo.view.activity.SplashScreenActivity;
import com.brimero.yoyo.view.fragment.main.MainFragment;
import com.brimero.yoyo.view.fragment.main.MeFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The doors tab from the launcher, for a resident of a building of their own in 阳光花园:
 * the community's doors (南门 on Wi-Fi, 北门 and the car park on the network) plus the doors of the
 * resident's unit added here.
 */
@Config(qualifiers = "h1000dp")
public class DoorsTest extends AppTestBase {

    /**
     * End time far in the future, so a door never expires during a run. 2000000000 is below
     * Integer.MAX_VALUE (2147483647), so the (int) casts in the expected hex lose nothing.
     */
    private static final long FAR = 2000000000L;
    /**
     * Static, so it keeps counting across test instances and each test gets its own resident. The
     * "%04d" suffix makes the first mobile end in 0001 and the second in 0002.
     */
    private static int residents;

    /**
     * Set only by the test that starts a DoorDevice. JUnit builds a fresh instance per test, so it
     * is null elsewhere and closeAll skips it.
     */
    private DoorDevice device;
    private long uid;
    private long unit;
    /**
     * The doors tab's root view, set by openDoorsTab; tapTile, favourites and the id lookups all
     * need it.
     */
    private View page;

    @Before
    public void aResidentWithAUnit() throws Exception {
        newTabPages();
        String mobile = "1390000" + String.format("%04d", ++residents);
        // addRow returns the stored row with its generated "uid", which liftCalls and events later
        // filter on.
        uid = SERVER.addRow("users", "uid", obj("mobile", mobile, "nick_name", "住户" + residents, "sex", 0, "signature", "",
                "img", "", "cid", 1, "created", 1714000000)).get("uid").getAsLong();
        // The asset chain is building, then unit under it, then room 901 under the unit. The unit
        // id is kept because door() attaches every door to it.
        long building = asset(1, "building", 0, "9号楼");
        unit = asset(1, "unit", building, "1单元");
        // Binding the room to the resident is what makes the unit's doors theirs.
        bind(asset(1, "numeric", unit, "901"));
        ConfigDao.getInstance().setFirstStartGuide(false);
        // The config is written before any screen starts, so the splash screen opens the tabs as
        // this resident of community 1.
        ConfigDao.getInstance().setUID(uid);
        ConfigDao.getInstance().setCID(1);
        ConfigDao.getInstance().setTEL(mobile);
        ConfigDao.getInstance().setUserType(1);
    }

    @After
    public void closeAll() {
        closeScreens(); // first: a reply in flight lands while the door device is still there
        if (device != null) {
            device.close();
            // Clearing the property keeps later tests from aiming the app at a device that is
            // already closed.
            System.clearProperty("yoyo.door");
        }
    }

    @Test
    public void theCarParkTileOpensItsOnlyDoorAndCountsTheOpen() {
        openDoorsTab();
        tapTile("停车场");
        waitFor(() -> liftCalls().size() == 1);
        JsonObject call = liftCalls().get(0);
        // 6 is the number of the car-park door already on the server. The data is six 32-bit
        // values, each rendered by hex as 8 digits.
        assertEquals(6, call.get("num").getAsLong());
        assertEquals(hex(17, 42, 99, 7, (int) FAR, 1), call.get("data").getAsString());
        waitFor(() -> "指令已发送".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> !events("4").isEmpty());
        // Event kind "4" belongs to this tile's open; its seat value is checked as the string "1".
        assertEquals("1", events("4").get(0).get("seat").getAsString());
    }

    @Test
    public void aCarParkReplyAfterLeavingLandsQuietly() {
        openDoorsTab();
        // Startup replies land first, so the only request held back by the stopped queue is the
        // car park's.
        waitFor(AppTestBase::repliesLanded);
        RequestQueue queue = CoreEngine.getInstance().getRequestQueue();
        // With the queue stopped, the open request cannot go out before the screen closes; it is
        // sent only once start() runs.
        queue.stop();
        try {
            tapTile("停车场");
            close((MainTabActivity) page.getContext());
        } finally {
            // Restarted in finally so later tests get a running queue even if tapTile or close
            // throws.
            queue.start();
        }
        // The call still reaches the server after the screen is gone, and its reply must land
        // without error.
        waitFor(() -> liftCalls().size() == 1 && repliesLanded());
    }

    @Test
    public void severalDoorsOfferAChoiceTheWifiDoorOpensOnlyInRangeAndAnExpiredDoorIsRefused() {
        // 西门 has status 0, and the 大门 list below offers only 南门 and 北门, so a door with status 0 is
        // left out of the list.
        door("cell", 1, "西门", 0, FAR, 2, null);
        door("unit", 2, "9号楼1单元", 1, FAR, 2, null);
        // Its end time is a minute in the past, so this door counts as expired.
        door("unit", 2, "9号楼地库门", 1, now() - 60, 2, null);
        device = DoorDevice.start();
        // The device address goes into the property before the tab opens, because openDoorsTab
        // starts the app.
        System.setProperty("yoyo.door", device.address());
        openDoorsTab();

        // Out of range: the scan results lack the door's ssid.
        scan("OTHER-NET");
        tapRow(pick("大门", "选择要开的门", "南门", "北门"), 0);
        waitFor(() -> "不在门禁信号范围内".equals(ShadowToast.getTextOfLatestToast()));
        // The Wi-Fi door gave a toast and nothing reached the device.
        assertTrue(device.opened().isEmpty());

        scan("OTHER-NET", "YOYO-DOOR-S1");
        tapRow(pick("大门", "选择要开的门", "南门", "北门"), 0);
        waitFor(() -> device.opened().size() == 1);
        DoorDevice.Opened opened = device.opened().get(0);
        assertEquals("YOYO-DOOR-S1", opened.ssid);
        // The device received the same five access values that a network open sends (17, 42, 99, 7
        // and FAR) for the door's ssid.
        assertEquals(17 + "/" + 42 + "/" + 99 + "/" + 7 + "/" + FAR,
                opened.a + "/" + opened.b + "/" + opened.c + "/" + opened.d + "/" + opened.endTime);

        // Row 1 is the expired 地库门; it must be refused with a dialog, and no call may reach the
        // server.
        tapRow(pick("单元门", "选择要开的门", "9号楼1单元", "9号楼地库门"), 1);
        waitFor(() -> showing().contains("您的开门权限已过期"));
        assertTrue(liftCalls().isEmpty());
    }

    @Test
    public void aLiftIsPickedThenCalledToTheChosenFloor() {
        long a = door("elevator", 3, "9号楼电梯A", 1, FAR, 2, floors("1层", "2层"));
        door("elevator", 3, "9号楼电梯B", 1, FAR, 2, floors("1层"));
        // Status 0, so the picker below lists only the two lifts with status 1.
        door("elevator", 3, "9号楼货梯", 0, FAR, 2, floors("1层"));
        openDoorsTab();

        tapTile("电梯");
        Dialog picker = ShadowDialog.getLatestDialog();
        // texts joins the dialog's visible strings with newlines, title first.
        assertEquals("选择电梯\n9号楼电梯A\n9号楼电梯B", texts(picker));
        tapRow(listIn(picker), 0);
        ListView floorList = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.mylist);
        // The floor list fills in after the lift is chosen, so the test waits for its two rows.
        waitFor(() -> floorList.getChildCount() == 2);
        assertEquals("选择要到的楼层\n将电梯叫到1层楼\n将电梯叫到2层楼", texts(ShadowDialog.getLatestDialog()));
        // Row 1 is 2层, whose floor_num is 2 because floors() numbers floors from 1.
        tapRow(floorList, 1);

        waitFor(() -> liftCalls().size() == 1);
        assertEquals(a, liftCalls().get(0).get("num").getAsLong());
        // The last value is 2 here, where the second floor was chosen; the car-park call in the
        // first test ends in 1.
        assertEquals(hex(17, 42, 99, 7, (int) FAR, 2), liftCalls().get(0).get("data").getAsString());
        waitFor(() -> !events("3").isEmpty());
    }

    @Test
    public void checkedDoorsAndFloorsBecomeFavouritesThatOpenAndCanBeMovedAndDeleted() {
        long lift = door("elevator", 3, "9号楼电梯", 1, FAR, 2, floors("1层", "2层", "3层", "4层", "5层", "6层", "7层"));
        door("elevator", 3, "9号楼电梯B", 1, FAR, 2, floors("1层"));
        door("unit", 2, "9号楼1单元", 1, FAR, 2, null);
        door("unit", 2, "9号楼地库门", 1, now() - 60, 2, null);
        openDoorsTab();
        View small = page.findViewById(R.id.smallGridView);

        ListView doors = pick("单元门", "选择要开的门", "9号楼1单元", "9号楼地库门");
        checkRow(doors, 1);
        // An expired door can still be checked as a favourite; it is refused only when it is
        // opened.
        assertEquals("9号楼地库门", favourites());
        ShadowDialog.getLatestDialog().dismiss();

        tapTile("电梯");
        tapRow(listIn(ShadowDialog.getLatestDialog()), 0);
        ListView floors = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.mylist);
        // Seven floors plus the door make eight favourites.
        waitFor(() -> floors.getChildCount() == 7);
        for (int i = 0; i < 7; i++) {
            checkRow(floors, i);
        }
        assertEquals("9号楼地库门,1层楼,2层楼,3层楼,4层楼,5层楼,6层楼,7层楼", favourites());
        // An eighth favourite is the most: a ninth check is undone.
        checkRow(floors, 6);
        assertEquals("9号楼地库门,1层楼,2层楼,3层楼,4层楼,5层楼,6层楼", favourites());
        // Checked again, 7层 returns, so the list is full at eight before the door list is tried.
        checkRow(floors, 6);
        ShadowDialog.getLatestDialog().dismiss();
        doors = pick("单元门", "选择要开的门", "9号楼1单元", "9号楼地库门");
        assertTrue(((CheckBox) doors.getChildAt(1).findViewById(R.id.mycheck)).isChecked());
        checkRow(doors, 0);
        // 9号楼1单元 would be the ninth favourite, so the app refuses it with a toast and its box
        // stays unchecked.
        assertEquals("最多收藏8个", ShadowToast.getTextOfLatestToast());
        assertFalse(((CheckBox) doors.getChildAt(0).findViewById(R.id.mycheck)).isChecked());
        assertEquals("9号楼地库门,1层楼,2层楼,3层楼,4层楼,5层楼,6层楼,7层楼", favourites());
        ShadowDialog.getLatestDialog().dismiss();

        // A favourite floor calls its lift there; an expired favourite door is refused.
        tapFavourite(small, 2);
        waitFor(() -> liftCalls().size() == 1);
        assertEquals(lift, liftCalls().get(0).get("num").getAsLong());
        assertEquals(hex(17, 42, 99, 7, (int) FAR, 2), liftCalls().get(0).get("data").getAsString());
        // Position 0 is the expired door; the dialog appears and the lift-call count stays at 1.
        tapFavourite(small, 0);
        waitFor(() -> showing().contains("您的开门权限已过期"));
        assertEquals(1, liftCalls().size());

        // Edit mode: two drags, then a delete, which reloads the grid from the database.
        page.findViewById(R.id.ll_guanli).performClick();
        drag(small, 0, 2);
        // Dragging position 0 onto 2 moves 9号楼地库门 behind 2层楼, and the floors in between shift
        // forward one place.
        assertEquals("1层楼,2层楼,9号楼地库门,3层楼,4层楼,5层楼,6层楼,7层楼", favourites());
        drag(small, 1, 0);
        assertEquals("2层楼,1层楼,9号楼地库门,3层楼,4层楼,5层楼,6层楼,7层楼", favourites());
        // Position 7 is 7层楼, the last of eight; its delete icon shows only in edit mode.
        View delete = ((AdapterView<?>) small).getChildAt(7).findViewById(R.id.delete_icon);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        waitFor(() -> favourites().equals("2层楼,1层楼,9号楼地库门,3层楼,4层楼,5层楼,6层楼"));
    }

    @Test
    public void theListAndFavouritesReloadOnACommunitySwitchAndTheListIsRecheckedEvery30Seconds() throws Exception {
        // Community 2 gets the same building, unit and room names, bound to this resident, so the
        // community list offers two entries to switch between.
        long building = asset(2, "building", 0, "9号楼");
        long unit2 = asset(2, "unit", building, "1单元");
        bind(asset(2, "numeric", unit2, "901"));
        openDoorsTab();
        MainTabActivity tabs = (MainTabActivity) page.getContext();

        // After a network door's open, offline shows the banner and back online hides it.
        tapTile("停车场");
        waitFor(() -> "指令已发送".equals(ShadowToast.getTextOfLatestToast()));
        View banner = page.findViewById(R.id.ll_network_error);
        // The broadcasts go through the tabs activity so its connectivity receiver sees the
        // no-connectivity flag both ways.
        tabs.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        waitFor(() -> banner.getVisibility() == View.VISIBLE);
        tabs.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false));
        waitFor(() -> banner.getVisibility() == View.GONE);
        ListView doors = pick("大门", "选择要开的门", "南门", "北门");
        checkRow(doors, 1);
        assertEquals("北门", favourites());
        ShadowDialog.getLatestDialog().dismiss();

        // 我的 → 我的社区 → 翠湖小区, then back on the tabs: the doors are those of the new
        // community, and 阳光花园's favourite is gone.
        unit = unit2;
        // The unit door in community 2 is valid for only 15 more seconds.
        long end = now() + 15;
        door(2, "unit", 2, "9号楼1单元", 1, end, 2, null);
        MeFragment.newInstance().getView().findViewById(R.id.btn_mana_asset).performClick();
        // The tabs are paused while the community screen is in front and resumed afterwards; the
        // reload is checked after that resume.
        screen(tabs).pause();
        MyCommunityListActivity communities = follow(tabs, MyCommunityListActivity.class);
        ListView lv = (ListView) communities.findViewById(R.id.lv_list);
        waitFor(() -> lv.getChildCount() == 2);
        lv.performItemClick(lv.getChildAt(1), 1, 1);
        // The switch is done once CID is 2 and the cached door list holds community 2's 正门.
        waitFor(() -> ConfigDao.getInstance().getCID() == 2 && ConfigDao.getInstance().getDoorListJson().contains("正门"));
        screen(tabs).resume();
        assertEquals("", favourites());
        tapTile("停车场");
        // Community 2 has no car-park door for this resident, so the tile gives a toast and makes
        // no call.
        assertEquals("抱歉，您暂无停车场的权限", ShadowToast.getTextOfLatestToast());
        tapTile("大门");
        waitFor(() -> liftCalls().size() == 2);
        // Door 7 with values 3, 5, 8 and 13 is community 2's gate; it is the second of this
        // resident's lift calls.
        assertEquals(7, liftCalls().get(1).get("num").getAsLong());
        assertEquals(hex(3, 5, 8, 13, (int) FAR, 1), liftCalls().get(1).get("data").getAsString());

        // The unit door's permission runs out; the next 30-second check marks it expired.
        assertTrue(now() < end);
        tapTile("单元门");
        waitFor(() -> liftCalls().size() == 3);
        // now() reads wall-clock time, which looper idling does not move, so a real sleep is
        // needed to pass end. For example, if 3 s have passed since end was set, the sleep lasts
        // (15 + 1 - 3) × 1000 = 13000 ms.
        Thread.sleep((end + 1 - now()) * 1000);
        // Looper time is then moved on 30 s so the periodic recheck of the door list runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        tapTile("单元门");
        waitFor(() -> showing().contains("您的开门权限已过期"));
        // The expired door made no fourth call.
        assertEquals(3, liftCalls().size());
    }

    // ---- the app ----

    private void openDoorsTab() {
        SplashScreenActivity splash = start(SplashScreenActivity.class, null);
        // The splash screen starts the next activity asynchronously, so the test waits for the
        // intent before following it.
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        follow(splash, MainTabActivity.class);
        page = MainFragment.newInstance().getView();
        // The tab is ready once the cached door list contains community 1's 南门; tile taps before
        // that would find no doors.
        waitFor(() -> ConfigDao.getInstance().getDoorListJson().contains("南门"));
    }

        private void tapTile(String name) {
        AdapterView<?> tiles = (AdapterView<?>) page.findViewById(R.id.userGridView);
        for (int i = 0; i < tiles.getChildCount(); i++) {
            // The match is exact on the tile's whole visible text.
            if (visibleTexts(tiles.getChildAt(i)).equals(name)) {
                tiles.performItemClick(tiles.getChildAt(i), i, i);
                // Idling runs the click's posted work, such as a dialog or request, before the
                // caller checks the result.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Thrown when no tile carries that text.
        throw new AssertionError("no tile " + name);
    }

    /** Taps a tile and checks the door list it offers; returns that list. */
    private ListView pick(String tile, String... titleAndRows) {
        tapTile(tile);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = listIn(dialog);
        // The first string is the title and the rest are rows, so the list must hold length - 1
        // children before the texts are compared.
        waitFor(() -> list.getChildCount() == titleAndRows.length - 1);
        assertEquals(String.join("\n", titleAndRows), texts(dialog));
        return list;
    }

    private static ListView listIn(Dialog dialog) {
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        View root = dialog.getWindow().getDecorView();
        List<ListView> found = new ArrayList<>();
        collectLists(root, found);
        // Depth-first, so this is the first ListView in the window's view tree; it throws if the
        // dialog holds none.
        return found.get(0);
    }

    private static void collectLists(View v, List<ListView> out) {
        // Search stops at a ListView, so lists nested inside one are not collected.
        if (v instanceof ListView) {
            out.add((ListView) v);
        } else if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                collectLists(((android.view.ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** The texts of the dialogs on screen. */
    private static String showing() {
        // Each showing dialog's text is followed by a newline, and callers test it with contains.
        StringBuilder out = new StringBuilder();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            out.append(texts(d)).append('\n');
        }
        return out.toString();
    }

    private static String texts(Dialog dialog) {
        // Returns "" for a missing or hidden dialog, so callers compare strings instead of
        // checking for null.
        return dialog == null || !dialog.isShowing() ? "" : visibleTexts(dialog.getWindow().getDecorView());
    }

    private static void tapRow(ListView list, int row) {
        list.performItemClick(list.getChildAt(row), row, row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void checkRow(ListView list, int row) {
        list.getChildAt(row).findViewById(R.id.mycheck).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String favourites() {
        // Idling first lets a pending reload or drop reach the adapter.
        shadowOf(Looper.getMainLooper()).idle();
        AdapterView<?> small = (AdapterView<?>) page.findViewById(R.id.smallGridView);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < small.getAdapter().getCount(); i++) {
            // Views are built from the adapter rather than read from on-screen children, so every
            // favourite is listed even if it is not laid out. An empty grid gives "".
            names.add(visibleTexts(small.getAdapter().getView(i, null, small)));
        }
        return String.join(",", names);
    }

    private void tapFavourite(View small, int position) {
        AdapterView<?> grid = (AdapterView<?>) small;
        grid.performItemClick(grid.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A long press on one favourite, then a drag to another and a release there. */
    private static void drag(View small, int from, int to) {
        AdapterView<?> grid = (AdapterView<?>) small;
        // A frame passes, so the grid is laid out after the last data change.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View a = grid.getChildAt(from);
        View b = grid.getChildAt(to);
        long t = SystemClock.uptimeMillis();
        // Touch points are the centres of the two cells, in the grid's coordinates.
        float ax = a.getLeft() + a.getWidth() / 2f, ay = a.getTop() + a.getHeight() / 2f;
        float bx = b.getLeft() + b.getWidth() / 2f, by = b.getTop() + b.getHeight() / 2f;
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, ax, ay, 0));
        // One second held at the start point counts as a long press, which starts the drag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_MOVE, bx, by, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_UP, bx, by, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void scan(String... ssids) {
        List<ScanResult> results = new ArrayList<>();
        for (String ssid : ssids) {
            // Only SSID is filled in; the app is expected to read nothing else from the results.
            ScanResult r = new ScanResult();
            r.SSID = ssid;
            results.add(r);
        }
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(results);
    }

    // ---- the stand-in server ----

    private long asset(long cid, String level, long pid, String name) {
        // Every asset gets type 1; the generated id is returned so children can name it as pid.
        return SERVER.addRow("assets", "id", obj("cid", cid, "type", 1, "level", level, "pid", pid, "name", name))
                .get("id").getAsLong();
    }

    private void bind(long asset) {
        SERVER.addRow("asset_users", "id", obj("asset_id", asset, "uid", uid, "type", 1, "householder_name", "住户",
                "householder_mobile", "", "created", 1714000000));
    }

    private long door(String kind, int type, String name, int status, long endTime, int joinType, JsonArray floors) {
        // Defaults to community 1, where most tests' doors live.
        return door(1, kind, type, name, status, endTime, joinType, floors);
    }

    private long door(long cid, String kind, int type, String name, int status, long endTime, int joinType, JsonArray floors) {
        // The door hangs off the current unit field and is stored with an empty ssid. Floors are
        // added only for lifts.
        JsonObject d = obj("cid", cid, "asset", unit, "kind", kind, "type", type, "name", name, "ssid", "", "status", status,
                "join_type", joinType, "end_time", endTime);
        if (floors != null) {
            d.add("floors", floors);
        }
        return SERVER.addRow("doors", "id", d).get("id").getAsLong();
    }

    private static JsonArray floors(String... names) {
        JsonArray out = new JsonArray();
        for (int i = 0; i < names.length; i++) {
            // floor_num counts from 1 in the order given, so floors("1层", "2层") gives 1 and 2.
            out.add(obj("floor_num", i + 1, "floor_name", names[i]));
        }
        return out;
    }

    private List<JsonObject> liftCalls() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : SERVER.rows("lift_calls")) {
            // SERVER rows pile up across tests, so only this resident's calls are counted.
            if (c.get("uid").getAsLong() == uid) {
                out.add(c);
            }
        }
        return out;
    }

    private List<JsonObject> events(String fun) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject e : SERVER.rows("events")) {
            // Matches open_door_click events of this resident with the given fun code, compared as
            // a string.
            if (e.get("kind").getAsString().equals("open_door_click") && e.get("uid").getAsLong() == uid
                    && fun.equals(e.get("fun").getAsString())) {
                out.add(e);
            }
        }
        return out;
    }

    private static String hex(int... ints) {
        StringBuilder sb = new StringBuilder();
        for (int i : ints) {
            // Eight lowercase hex digits per int, two's complement for negatives; hex(17, 1) is
            // "00000011" + "00000001".
            sb.append(String.format("%08x", i));
        }
        return sb.toString();
    }

    private static long now() {
        // Whole seconds, the unit of the doors' end_time.
        return System.currentTimeMillis() / 1000;
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        // Arguments alternate key and value. Numbers and JsonObjects are added as such and
        // anything else is cast to String, so a value of another type throws ClassCastException
        // and an odd count runs past the array.
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof Number) {
                o.addProperty((String) kv[i], (Number) v);
            } else if (v instanceof JsonObject) {
                o.add((String) kv[i], (JsonObject) v);
            } else {
                o.addProperty((String) kv[i], (String) v);
            }
        }
        return o;
    }
}
