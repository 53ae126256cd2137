/*
 * Walks a user from region pickers to a community and through householder registration, and binds
 * an existing account to one of its communities. Results are checked on the screens, in
 * ConfigDao's stored values and in the fake server's rows. touchLetter presses the side letter
 * strip at the centre of a letter's band to jump a list to a section. Regional and community lists
 * are expected to group by initial letter, with a header on each section's first row. One test
 * points MainConfig.newBaseUrl at an unreachable address and restores it in finally.
 */
package com.brimero.yoyo.account;

import static com.brimero.yoyo.account.ProfileTest.edit;
import static com.brimero.yoyo.account.ProfileTest.serverUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.brimero.yoyo.R;
import com.brimero.yoyo.MainConfig;
import com.brimero.yoyo.model.dao.ConfigDao;
import com.brimero.yoyo.view.activity.AddHInfoActivity;
import com.brimero.yoyo.view.activity.AssetTypeListActivity;
import com.brimero.yoyo.view.activity.CityListActivity;
import com.brimero.yoyo.view.activity.HouseHolderCheckActivity;
import com.brimero.yoyo.view.activity.MainTabActivity;
import com.brimero.yoyo.view.activity.MyCommunityListActivity;
import com.brimero.yoyo.view.activity.ProvinceListActivity;
import com.brimero.yoyo.view.activity.SelectCommunityListActivity;
import com.brimero.yoyo.view.activity.SetPersonalInfoActivity;
import com.brimero.yoyo.view.customview.SideBar;
import com.google.gson.JsonObject;

import org.junit.Test;

/** Finding a community by region and registering in it; binding to one of my communities. */
public class CommunityTest extends AccountTestBase {

    /** Touches the letter strip at the letter. */
    private static void touchLetter(SideBar bar, String letter) {
        // y is the centre of the letter's band: (index + 0.5) * height / count. For a letter at
        // index 2 of 27 on a 540-pixel strip, y = 2.5 * 540 / 27 = 50. A letter missing from
        // LETTERS gives index -1, a point above the strip.
        float y = (java.util.Arrays.asList(SideBar.LETTERS).indexOf(letter) + 0.5f) * bar.getHeight() / SideBar.LETTERS.length;
        // Only an ACTION_DOWN at x = 5 with zero down and event times is sent; no ACTION_UP
        // follows.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
    }

    @Test
    public void newUserFindsACommunityByRegionRegistersAndThenPicksItInMyCommunities() {
        SetPersonalInfoActivity setup = newUserAtProfileSetup();
        // The uid is read now so the test can show registration keeps the same account.
        long uid = ConfigDao.getInstance().getUID();
        edit(setup, R.id.ll_name, "赵新");
        setup.findViewById(R.id.ll_gender).performClick();
        // Item 0 of the gender chooser ends up as sex 1 on the server, as asserted at the end of
        // the test.
        chooseItem(0);
        setup.findViewById(R.id.btn_next).performClick();
        MyCommunityListActivity mine = follow(setup, MyCommunityListActivity.class);
        View tips = mine.findViewById(R.id.ll_tips);
        // The tips view turns visible only after the empty list comes back, hence the wait.
        waitFor(() -> tips.getVisibility() == View.VISIBLE);
        assertTrue(visibleTexts(tips).contains("暂无社区"));

        // Provinces by pinyin, the letter shown on the first row of each section; 重 counts as C.
        mine.findViewById(R.id.btn_other).performClick();
        ProvinceListActivity provinces = follow(mine, ProvinceListActivity.class);
        ListView provinceList = (ListView) provinces.findViewById(R.id.lv_province);
        waitForRows(provinceList);
        // Section letters sit on the first row of each section, so 重庆市 appears under C, not Z.
        assertEquals("B\n北京市\nC\n重庆市\nG\n广东省\nL\n辽宁省", visibleTexts(provinceList));
        touchLetter((SideBar) provinces.findViewById(R.id.sidebar), "L");
        // Touching L selects list position 3, the fourth row, 辽宁省; header letters are part of the
        // rows, not rows of their own.
        assertEquals(3, provinceList.getSelectedItemPosition());

        tapText(provinceList, "辽宁省");
        CityListActivity cities = follow(provinces, CityListActivity.class);
        tapText((ListView) cities.findViewById(R.id.lv_city), "沈阳市");
        // CityListActivity opens itself again for the district level, titled 选择区县.
        CityListActivity districts = follow(cities, CityListActivity.class);
        assertTrue(visibleTexts(districts).contains("选择区县"));
        tapText((ListView) districts.findViewById(R.id.lv_city), "和平区");
        SelectCommunityListActivity communities = follow(districts, SelectCommunityListActivity.class);
        ListView communityList = (ListView) communities.findViewById(R.id.lv_community);
        waitForRows(communityList);
        assertEquals("C\n翠湖小区\nY\n阳光花园", visibleTexts(communityList));

        // The community picked is stored, and the householder check goes on to register by room.
        tapText(communityList, "阳光花园");
        // The community id is stored as soon as the row is tapped, before any asset is registered.
        assertEquals(1, ConfigDao.getInstance().getCID());
        AssetTypeListActivity types = follow(communities, AssetTypeListActivity.class);
        tapText((ListView) types.findViewById(R.id.lv_asset_type), "住宅");
        AddHInfoActivity buildings = follow(types, AddHInfoActivity.class);
        tapText((ListView) buildings.findViewById(R.id.lv_list), "2号楼");
        AddHInfoActivity units = follow(buildings, AddHInfoActivity.class);
        tapText((ListView) units.findViewById(R.id.lv_list), "1单元");
        AddHInfoActivity rooms = follow(units, AddHInfoActivity.class);
        tapText((ListView) rooms.findViewById(R.id.lv_list), "101");
        HouseHolderCheckActivity check = follow(rooms, HouseHolderCheckActivity.class);
        ((EditText) check.findViewById(R.id.txt_householder_name)).setText("赵新");
        ((EditText) check.findViewById(R.id.txt_card_no)).setText("13700001201");
        check.findViewById(R.id.btn_submit).performClick();
        // Submitting the check leads on to MainTabActivity, and the stored uid must still be the
        // one from setup.
        assertEquals(MainTabActivity.class.getName(), nextStarted(check).getComponent().getClassName());
        assertEquals(uid, ConfigDao.getInstance().getUID());
        // findFirst().get() throws if the server holds no binding for this uid, which fails the
        // test.
        JsonObject binding = SERVER.rows("asset_users").stream()
                .filter(b -> b.get("uid").getAsLong() == uid).findFirst().get();
        // Room 101 of 2号楼1单元 is asset 1201 on the fake server.
        assertEquals(1201, binding.get("asset_id").getAsLong());
        assertEquals("赵新", binding.get("householder_name").getAsString());
        JsonObject user = serverUser();
        assertEquals(1, user.get("cid").getAsLong());
        assertEquals(1, user.get("sex").getAsLong());
    }

    @Test
    public void theLetterStripOfACityListThatFailedToLoadDoesNothing() {
        String server = MainConfig.newBaseUrl;
        // The base URL is swapped and restored in finally so the following tests keep talking to
        // the fake server.
        MainConfig.newBaseUrl = UNREACHABLE_API;
        try {
            CityListActivity cities = start(CityListActivity.class, new Intent().putExtra("pcode", 21));
            waitForToast("网络或服务器异常，请稍后再试");
            // The strip is touched over a list that never loaded; the test passes only if the
            // screen stays open and no exception escapes dispatchTouchEvent.
            touchLetter((SideBar) cities.findViewById(R.id.sidebar), "S");
            assertFalse(cities.isFinishing());
        } finally {
            MainConfig.newBaseUrl = server;
        }
    }

    @Test
    public void myCommunitiesFromTheMeTabBindTheAccountToThePickedOne() {
        storeLogin(4, 1, "13800000004");
        MainTabActivity main = start(MainTabActivity.class, null);
        tabView(main, R.id.btn_mana_asset).performClick();
        MyCommunityListActivity mine = follow(main, MyCommunityListActivity.class);
        ListView list = (ListView) mine.findViewById(R.id.lv_list);
        waitForRows(list);
        // My communities come in the server's order with no letter headers.
        assertEquals("阳光花园\n翠湖小区", visibleTexts(list));
        tapText(list, "翠湖小区");
        Intent tabs = nextStarted(mine);
        assertEquals(MainTabActivity.class.getName(), tabs.getComponent().getClassName());
        assertTrue((tabs.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // Picking a community updates the stored community id and user type locally and the user's
        // cid on the server.
        assertEquals(2, ConfigDao.getInstance().getCID());
        assertEquals(2, ConfigDao.getInstance().getUserType());
        assertEquals(2, serverUser().get("cid").getAsLong());
    }

    @Test
    public void communitiesNamedOutsideAToZComeLastInTheServersOrder() {
        // Three extra communities are added to district 210103, two of them starting with digits.
        for (String name : new String[] {"1号院", "北苑", "2号院"}) {
            JsonObject row = new JsonObject();
            row.addProperty("full_name", name);
            row.addProperty("pcode", 210000);
            row.addProperty("ccode", 210100);
            row.addProperty("acode", 210103);
            SERVER.addRow("communities", "id", row);
        }
        SelectCommunityListActivity communities = start(SelectCommunityListActivity.class, new Intent()
                .putExtra("pcode", 210000).putExtra("ccode", 210100).putExtra("acode", 210103));
        ListView list = (ListView) communities.findViewById(R.id.lv_community);
        waitForRows(list);
        // Names starting outside A to Z go under a trailing # section after the lettered ones and
        // keep the order they were added in, 1号院 before 2号院.
        assertEquals("B\n北苑\n#\n1号院\n2号院", visibleTexts(list));
    }
}
