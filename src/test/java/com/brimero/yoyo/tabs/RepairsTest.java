/*
 * Tests the repairs screen, reached through openRepairs after the owner's login. The first test
 * lists his one repair and opens its detail and replies inside the same activity. It then replies,
 * goes back and picks an asset through MyAssetsActivity. Last, it files a repair, which SERVER
 * then holds. The second test loads the list first, then points MainConfig.newBaseUrl at an
 * unreachable address. It checks that a failed detail load, reply or filing each ends its loading
 * view or dialog and toasts the network error.
 */
package com.brimero.yoyo.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.brimero.yoyo.MainConfig;
import com.brimero.yoyo.R;
import com.brimero.yoyo.view.activity.MainTabActivity;
import com.brimero.yoyo.view.activity.MyAssetsActivity;
import com.brimero.yoyo.view.activity.RepairListActivity;
import com.brimero.yoyo.view.fragment.main.NewsFragment;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My repairs, one repair with its replies, a reply, and a new repair for a picked asset. */
public class RepairsTest extends TabsTestBase {

    /** 报修 on the property tab after 张业主's login: his repairs, once listed. */
    private RepairListActivity openRepairs() {
        MainTabActivity main = login(OWNER);
        clickTile(NewsFragment.newInstance().getView(), "报修");
        RepairListActivity repairs = follow(main, RepairListActivity.class);
        ListView list = (ListView) repairs.findViewById(R.id.lv_repair);
        // A first child means the list request has come back before any test touches the list.
        waitFor(() -> list.getChildCount() > 0);
        return repairs;
    }

    @Test
    public void repairsListReadReplyAndFileANewOne() {
        RepairListActivity repairs = openRepairs();
        ListView list = (ListView) repairs.findViewById(R.id.lv_repair);
        // The owner has exactly one repair, with its message first and its status last in the
        // row's texts.
        assertEquals(1, list.getChildCount());
        assertTrue(visibleTexts(list).startsWith("厨房水管漏水\n"));
        assertTrue(visibleTexts(list).endsWith("\n已处理"));

        // The detail shows in this activity, so the replies list and the detail fields are looked
        // up on repairs itself.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        ListView replies = (ListView) repairs.findViewById(R.id.lv_repair_reply);
        waitFor(() -> replies.getChildCount() == 1);
        assertEquals("1号楼1单元101", text(repairs, R.id.tv_repair_detail_asset));
        assertEquals("厨房水管漏水", text(repairs, R.id.tv_repair_detail_message));
        assertEquals("已处理", text(repairs, R.id.tv_repair_detail_status));
        assertTrue(visibleTexts(replies).startsWith("物业客服\n"));
        assertTrue(visibleTexts(replies).endsWith("\n师傅下午两点上门维修"));

        ((EditText) repairs.findViewById(R.id.et_reply)).setText("谢谢师傅");
        repairs.findViewById(R.id.btn_send).performClick();
        // The sent reply is appended, so the replies go from 1 to 2 with it last.
        waitFor(() -> replies.getChildCount() == 2);
        assertTrue(visibleTexts(replies).endsWith("\n谢谢师傅"));

        // Back from the detail shows the list part again instead of closing the activity.
        repairs.onBackPressed();
        assertEquals(View.VISIBLE, repairs.findViewById(R.id.ll_repair_list).getVisibility());
        repairs.findViewById(R.id.sub_title_bar_ll_right).performClick();
        // Peeked before follow takes the started activity, because receiveResult later needs this
        // same request intent.
        Intent pick = shadowOf(repairs).peekNextStartedActivityForResult().intent;
        MyAssetsActivity assets = follow(repairs, MyAssetsActivity.class);
        ListView owned = (ListView) assets.findViewById(R.id.lv_list);
        waitFor(() -> owned.getChildCount() == 2);
        owned.performItemClick(owned.getChildAt(0), 0, owned.getItemIdAtPosition(0));
        assertTrue(assets.isFinishing());
        // Robolectric does not hand a finished activity's result back by itself, so the result
        // code and intent MyAssetsActivity set are passed in here.
        shadowOf(repairs).receiveResult(pick, shadowOf(assets).getResultCode(), shadowOf(assets).getResultIntent());
        assertEquals("1号楼1单元101", text(repairs, R.id.tv_repair_asset));

        repairs.findViewById(R.id.btn_repair_submit).performClick();
        // Empty content is refused with a toast before anything is sent.
        assertEquals("请输入内容", toast());
        ((EditText) repairs.findViewById(R.id.et_repair_content)).setText("卫生间灯不亮");
        repairs.findViewById(R.id.btn_repair_submit).performClick();
        waitFor(() -> "报修已提交".equals(toast()));
        // After filing, the list reloads from 1 to 2 rows, with the new repair first.
        waitFor(() -> list.getChildCount() == 2);
        assertTrue(visibleTexts(list).startsWith("卫生间灯不亮\n"));
        JsonObject filed = SERVER.rows("repairs").get(SERVER.rows("repairs").size() - 1);
        assertEquals("卫生间灯不亮", filed.get("message").getAsString());
        // Picking the first asset row, 1号楼1单元101, files the repair under assets_id 1101.
        assertEquals(1101, filed.get("assets_id").getAsLong());
    }

    @Test
    public void aRepairThatFailsToLoadOrToTakeAReplyOrToBeFiledEndsItsLoadingAndSaysSo() {
        RepairListActivity repairs = openRepairs();
        ListView list = (ListView) repairs.findViewById(R.id.lv_repair);
        String server = MainConfig.newBaseUrl;
        // The swap comes only after openRepairs, so the list itself loads. The finally block puts
        // the real address back even when an assertion fails, so later tests still reach SERVER.
        MainConfig.newBaseUrl = UNREACHABLE_API;
        try {
            list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
            View loading = repairs.findViewById(R.id.rl_loading);
            waitFor(() -> loading.getVisibility() == View.GONE);
            assertEquals("网络或服务器异常，请稍后再试", toast());
            // Clearing toasts makes the next toast() read the next failure's message rather than
            // this one.
            ShadowToast.reset();

            ((EditText) repairs.findViewById(R.id.et_reply)).setText("谢谢师傅");
            repairs.findViewById(R.id.btn_send).performClick();
            // Taken right after the click, the latest dialog is the one the reply send opened.
            Dialog dialog = ShadowDialog.getLatestDialog();
            waitFor(() -> !dialog.isShowing());
            assertEquals("网络或服务器异常，请稍后再试", toast());
            ShadowToast.reset();

            repairs.onBackPressed();
            // Back leaves the detail, and the right title-bar button opens the new-repair form.
            // The submit here goes out with content only and no asset picked.
            repairs.findViewById(R.id.sub_title_bar_ll_right).performClick();
            ((EditText) repairs.findViewById(R.id.et_repair_content)).setText("卫生间灯不亮");
            repairs.findViewById(R.id.btn_repair_submit).performClick();
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
            assertEquals("网络或服务器异常，请稍后再试", toast());
        } finally {
            MainConfig.newBaseUrl = server;
        }
    }
}
