/*
 * Tests the Me tab: the user's name and mobile, the asset list with each asset's property and
 * other fees, and the payment lists those fees open. Each list row opens a PayActivity showing
 * either the pay controls or the payment time. The tab's other entries must each start their own
 * screen. payments and openItem wrap the await-then-click steps that the fee lists share.
 */
package com.brimero.yoyo.tabs;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.brimero.yoyo.R;
import com.brimero.yoyo.view.activity.AssetsListActivity;
import com.brimero.yoyo.view.activity.MainTabActivity;
import com.brimero.yoyo.view.activity.MyCommunityListActivity;
import com.brimero.yoyo.view.activity.MyPersonalInfoActivity;
import com.brimero.yoyo.view.activity.PayActivity;
import com.brimero.yoyo.view.activity.PayListActivity;
import com.brimero.yoyo.view.activity.SettingActivity;
import com.brimero.yoyo.view.activity.UserFeedbackActivity;
import com.brimero.yoyo.view.fragment.main.MeFragment;

import org.junit.Test;

/** The Me tab, my assets with their fees, the payment lists and items, and the screens it opens. */
public class MeTabTest extends TabsTestBase {

    /**
     * Waits until the list shows exactly count rows, then returns it for clicking.
     */
    private static ListView payments(PayListActivity screen, int count) {
        ListView list = (ListView) screen.findViewById(R.id.list_view);
        waitFor(() -> list.getChildCount() == count);
        return list;
    }

    private PayActivity openItem(PayListActivity screen, ListView list, int row) {
        list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
        return follow(screen, PayActivity.class);
    }

    @Test
    public void myAssetsFeesAndPayments() {
        // An extra other fee for asset 1101, which the other-fees list below must show first, with
        // its time-out mark.
        SERVER.addRow("payments", "id", row("assets_id", 1101, "type", 2, "name", "停车管理费", "time", "2024-06-30",
                "price", 80.0, "payed", 2));

        MainTabActivity main = login(OWNER);
        View me = MeFragment.newInstance().getView();
        assertEquals("张业主", text(me, R.id.tv_user_name));
        assertEquals(OWNER, text(me, R.id.tv_user_code));
        ListView assets = (ListView) me.findViewById(R.id.lv_asset);
        waitFor(() -> assets.getChildCount() == 4);
        View home = assets.getChildAt(1);
        // Amounts are shown with a thousands separator and two decimals; an unpaid fee shows its
        // amount and 待支付.
        assertEquals("住宅:  1号楼1单元101\n物业费\n1,260.00\n待支付\n其他费用\n120.00\n待支付", visibleTexts(home));
        // A paid property fee shows only 已支付, without an amount.
        assertEquals("车库:  地下车库A区A-001\n物业费\n已支付\n其他费用\n600.00\n待支付", visibleTexts(assets.getChildAt(2)));
        assertEquals(View.GONE, me.findViewById(R.id.tv_tips).getVisibility());

        home.findViewById(R.id.line_propety).performClick();
        PayListActivity fees = follow(main, PayListActivity.class);
        ListView list = payments(fees, 2);
        // The first six characters are the back label, a newline and the list title, so the title
        // is checked apart from the rows.
        assertEquals("返回\n物业费", visibleTexts(fees).substring(0, 6));
        assertEquals("2025年物业费\n截止日期: 2025-12-31\n1,260.00", visibleTexts(list.getChildAt(0)));
        // The paid badge is INVISIBLE rather than GONE on the unpaid row, and visible on the paid
        // one.
        assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.iv_payed).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.iv_payed).getVisibility());
        PayActivity unpaid = openItem(fees, list, 0);
        assertEquals("¥1,260.00", text(unpaid, R.id.tv_price));
        assertEquals(View.VISIBLE, unpaid.findViewById(R.id.ll_pay).getVisibility());
        unpaid.findViewById(R.id.tv_ali_pay).performClick();
        // The Alipay button only shows a toast; no payment is made.
        assertEquals("敬请期待", toast());
        PayActivity paid = openItem(fees, list, 1);
        assertEquals(View.VISIBLE, paid.findViewById(R.id.ll_payed).getVisibility());
        assertEquals("支付时间: 2024-01-05 10:12", text(paid, R.id.tv_pay_time));

        // line_else opens a second PayListActivity, listing the home's other fees.
        home.findViewById(R.id.line_else).performClick();
        PayListActivity others = follow(main, PayListActivity.class);
        ListView otherList = payments(others, 2);
        assertEquals("停车管理费", text(otherList.getChildAt(0), R.id.tv_name));
        assertEquals(View.VISIBLE, otherList.getChildAt(0).findViewById(R.id.iv_time_out).getVisibility());
        assertEquals(View.INVISIBLE, otherList.getChildAt(1).findViewById(R.id.iv_time_out).getVisibility());

        // Parallel arrays: tapping entries[i] must start screens[i], so both must keep the same
        // order.
        int[] entries = {R.id.line_user_info, R.id.ll_setting, R.id.ll_family, R.id.btn_mana_asset, R.id.user_feedback};
        Class<?>[] screens = {MyPersonalInfoActivity.class, SettingActivity.class, AssetsListActivity.class,
                MyCommunityListActivity.class, UserFeedbackActivity.class};
        for (int i = 0; i < entries.length; i++) {
            me.findViewById(entries[i]).performClick();
            assertEquals(screens[i].getName(), nextStarted(main).getComponent().getClassName());
        }
    }
}
