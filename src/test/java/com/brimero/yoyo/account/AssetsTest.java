/*
 * Drives the asset screens under a stored login and checks what their lists show. The tests cover
 * listing and adding a garage through the type, garage, area and number pickers and the
 * householder check, then deleting it after a confirm. They also cover showing the last loaded
 * list when every connection fails, and handing a picked asset back to the caller. assetRows and
 * listed read the list of an open AssetsListActivity; they are polled through waitFor because the
 * list fills and refreshes asynchronously.
 */
package com.brimero.yoyo.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.brimero.yoyo.R;
import com.brimero.yoyo.view.activity.AddCInfoActivity;
import com.brimero.yoyo.view.activity.AssetTypeListActivity;
import com.brimero.yoyo.view.activity.AssetsListActivity;
import com.brimero.yoyo.view.activity.HouseHolderCheckActivity;
import com.brimero.yoyo.view.activity.MainTabActivity;
import com.brimero.yoyo.view.activity.MyAssetsActivity;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/** My assets from the Me tab, adding one (the garage path), deleting it; picking one. */
public class AssetsTest extends AccountTestBase {

    /**
     * The list is looked up afresh on each call, so it reflects whatever adapter the screen holds
     * at that moment.
     */
    private static ListView assetRows(AssetsListActivity assets) {
        return (ListView) assets.findViewById(R.id.gv_functions);
    }

    /**
     * The && short-circuits, so visibleTexts is not reached while the adapter is unset; polling
     * before the first load just gives false.
     */
    private static boolean listed(AssetsListActivity assets, String text) {
        return assetRows(assets).getAdapter() != null && visibleTexts(assetRows(assets)).contains(text);
    }

    @Test
    public void meTabAssetAreaListsMyAssetsAddsAGarageAndDeletesIt() {
        storeLogin(4, 1, "13800000004");
        MainTabActivity main = start(MainTabActivity.class, null);
        tabView(main, R.id.ll_family).performClick();
        AssetsListActivity assets = follow(main, AssetsListActivity.class);
        waitForRows(assetRows(assets));
        // The first row shows the address, then the asset type on its own line.
        assertTrue(visibleTexts(assetRows(assets)).startsWith("1号楼1单元201\n住宅"));
        assets.findViewById(R.id.sub_title_bar_ll_right).performClick();
        // The right-hand title button only answers with the not-supported toast.
        assertEquals("暂不支持", toast());

        // Add: types 8 and 9 take the garage screens.
        assets.findViewById(R.id.btn_add_assets).performClick();
        AssetTypeListActivity types = follow(assets, AssetTypeListActivity.class);
        assertTrue(visibleTexts(types).contains("选择资产类型"));
        tapText((ListView) types.findViewById(R.id.lv_asset_type), "车库");
        AddCInfoActivity garages = follow(types, AddCInfoActivity.class);
        assertTrue(visibleTexts(garages).contains("添加车库编号"));
        tapText((ListView) garages.findViewById(R.id.lv_list), "地下车库");
        // AddCInfoActivity starts another AddCInfoActivity for each level (garage, then area, then
        // number), and each follow takes the screen started from the one before.
        AddCInfoActivity places = follow(garages, AddCInfoActivity.class);
        tapText((ListView) places.findViewById(R.id.lv_list), "A区");
        AddCInfoActivity numbers = follow(places, AddCInfoActivity.class);
        assertTrue(visibleTexts(numbers).contains("添加车号"));
        tapText((ListView) numbers.findViewById(R.id.lv_list), "A-002");
        HouseHolderCheckActivity check = follow(numbers, HouseHolderCheckActivity.class);
        EditText name = (EditText) check.findViewById(R.id.txt_householder_name);
        EditText tel = (EditText) check.findViewById(R.id.txt_card_no);
        // With both fields empty the name is reported first; the phone is checked only once a name
        // is set, and a lone space counts as empty.
        check.findViewById(R.id.btn_submit).performClick();
        assertEquals("户主姓名不能为空", toast());
        name.setText("周两居");
        tel.setText(" ");
        check.findViewById(R.id.btn_submit).performClick();
        assertEquals("手机号码不能为空", toast());
        tel.setText("13800000004");
        check.findViewById(R.id.btn_submit).performClick();
        // On success the check screen starts AssetsListActivity with FLAG_ACTIVITY_CLEAR_TOP, so
        // the list already open is returned to rather than a second one stacked.
        Intent back = nextStarted(check);
        assertEquals("添加成功", toast());
        assertEquals(AssetsListActivity.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // The open list hears of the change and shows the new garage.
        waitFor(() -> listed(assets, "地下车库A区A-002"));

        // Delete, after a confirm.
        ListView list = assetRows(assets);
        // Scans rows from 0 until one begins with the new garage's text; getView builds a fresh
        // row view for that index, and the delete click is made on a row built again the same way.
        int row = 0;
        while (!visibleTexts(list.getAdapter().getView(row, null, list)).startsWith("地下车库A区A-002")) {
            row++;
        }
        list.getAdapter().getView(row, null, list).findViewById(R.id.txt_delete).performClick();
        confirm("确定要删除该资产吗？");
        waitForToast("删除成功");
        // The deleted garage must disappear while the asset that was there before stays listed.
        waitFor(() -> !listed(assets, "地下车库A区A-002"));
        assertTrue(listed(assets, "1号楼1单元201"));
    }

    @Test
    public void withoutNetworkMyAssetsShowsTheListLoadedLast() {
        storeLogin(4, 1, "13800000004");
        AssetsListActivity online = start(AssetsListActivity.class, null);
        waitForRows(assetRows(online));
        // The real selector is kept so the finally block can restore it; otherwise later tests in
        // the same JVM would lose their connection to the server.
        ProxySelector network = ProxySelector.getDefault();
        // Every connection goes through a proxy that isn't there.
        ProxySelector.setDefault(new ProxySelector() {
            @Override public List<Proxy> select(URI uri) {
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
            }
            // connectFailed does nothing, so each failure just surfaces to the request that made
            // it.
            @Override public void connectFailed(URI uri, SocketAddress sa, IOException e) { }
        });
        try {
            // A second screen is started after the first has loaded online, so the only source for
            // its rows is what that earlier load stored.
            AssetsListActivity offline = start(AssetsListActivity.class, null);
            waitFor(() -> listed(offline, "1号楼1单元201"));
            // The stored list is the answer: no error follows it.
            assertNull(toast());
        } finally {
            ProxySelector.setDefault(network);
        }
    }

    @Test
    public void pickingOneOfMyAssetsReturnsItsIdAndName() {
        storeLogin(4, 1, "13800000004");
        // Tapping a row must finish the picker with RESULT_OK and extras assetid (a long) and
        // name.
        MyAssetsActivity pick = start(MyAssetsActivity.class, null);
        tapText((ListView) pick.findViewById(R.id.lv_list), "1号楼1单元201");
        assertTrue(pick.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        Intent result = shadowOf(pick).getResultIntent();
        // The default of 0 makes a missing extra fail the comparison rather than pass by accident.
        assertEquals(1103, result.getLongExtra("assetid", 0));
        assertEquals("1号楼1单元201", result.getStringExtra("name"));
    }
}
