/*
 * Covers settings and about (with the version check and new-version dialog), feedback with its
 * length counter, the community intro opened from the property tab's title area, and the web page
 * screen's loading and back handling. Results are read from the screens, the fake server's rows
 * and Robolectric's WebView shadow. repeat builds text of a given length for the counter.
 */
package com.brimero.yoyo.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.brimero.yoyo.R;
import com.brimero.yoyo.model.dao.ConfigDao;
import com.brimero.yoyo.view.activity.AboutActivity;
import com.brimero.yoyo.view.activity.CommunityIntroActivity;
import com.brimero.yoyo.view.activity.MainTabActivity;
import com.brimero.yoyo.view.activity.SettingActivity;
import com.brimero.yoyo.view.activity.UserFeedbackActivity;
import com.brimero.yoyo.view.activity.WebViewActivity;
import com.brimero.yoyo.view.fragment.main.NewsFragment;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/** Settings and about with the update check, feedback, community intro, web page. */
public class SettingsTest extends AccountTestBase {

    private static String repeat(int n) {
        // new char[n] holds n '\0' characters, each replaced by 好; repeat(3) is "好好好".
        return new String(new char[n]).replace('\0', '好');
    }

    @Test
    public void aboutShowsTheVersionAndTheUpdateCheckFindsTheNewOne() {
        storeLogin(1, 1, "13800000001");
        // Clearing the flag first makes the settings dot start hidden whatever earlier tests
        // stored.
        ConfigDao.getInstance().setHasNewVersion(false);
        MainTabActivity main = start(MainTabActivity.class, null);
        tabView(main, R.id.ll_setting).performClick();
        SettingActivity settings = follow(main, SettingActivity.class);
        View settingsNew = settings.findViewById(R.id.iv_about_new);
        assertEquals(View.GONE, settingsNew.getVisibility());
        settings.findViewById(R.id.ll_about).performClick();
        AboutActivity about = follow(settings, AboutActivity.class);
        assertEquals("v1.0", text(about, R.id.tv_version));
        assertEquals("已是最新版本", text(about, R.id.tv_update_type));

        // The server has version code 2; this build is 1.
        about.findViewById(R.id.ll_check_update).performClick();
        // After the check, the dot on the settings screen beneath also shows, so both screens
        // follow the stored flag.
        waitFor(() -> "有新版可以更新".equals(text(about, R.id.tv_update_type)));
        assertEquals(View.VISIBLE, about.findViewById(R.id.iv_check_new).getVisibility());
        assertEquals(View.VISIBLE, settingsNew.getVisibility());
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("新版本：修复若干问题，优化开门速度", ((TextView) offer.findViewById(R.id.tv_title)).getText().toString());
        // The right button dismisses the offer.
        offer.findViewById(R.id.btn_right).performClick();
        assertFalse(offer.isShowing());
    }

    @Test
    public void feedbackIsCheckedCountedAndSent() {
        storeLogin(1, 1, "13800000001");
        MainTabActivity main = start(MainTabActivity.class, null);
        tabView(main, R.id.user_feedback).performClick();
        UserFeedbackActivity feedback = follow(main, UserFeedbackActivity.class);
        EditText say = (EditText) feedback.findViewById(R.id.comment_say);
        TextView counter = (TextView) feedback.findViewById(R.id.num_limit);
        View send = feedback.findViewById(R.id.comment_commit);
        send.performClick();
        assertEquals("您没有发表任何评论", toast());

        // Above 480 characters the counter turns red: 481 is red, 480 black. Input beyond 500 is
        // held to 500, so 510 shows (500/500).
        say.setText(repeat(481));
        assertEquals("(481/500)", counter.getText().toString());
        assertEquals(Color.RED, counter.getCurrentTextColor());
        say.setText(repeat(480));
        assertEquals(Color.BLACK, counter.getCurrentTextColor());
        say.setText(repeat(510));
        assertEquals("(500/500)", counter.getText().toString());

        say.setText("电梯按钮不灵了");
        send.performClick();
        waitForToast("您的反馈我们已经收到，感谢您的支持！");
        assertTrue(feedback.isFinishing());
        // The newest feedback row is the last one in the list.
        JsonObject row = SERVER.rows("feedback").get(SERVER.rows("feedback").size() - 1);
        assertEquals("电梯按钮不灵了", row.get("content").getAsString());
        assertEquals(1, row.get("uid").getAsLong());
    }

    @Test
    public void theTitleAreaOfThePropertyTabOpensTheCommunityIntro() {
        storeLogin(1, 1, "13800000001");
        MainTabActivity main = start(MainTabActivity.class, null);
        View page = null;
        // The last NewsFragment found wins; if none is found, page stays null and the lookup below
        // throws.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof NewsFragment) {
                page = f.getView();
            }
        }
        TextView title = (TextView) page.findViewById(R.id.tv_tel);
        // The title is filled once the community loads.
        waitFor(() -> title.getText().toString().contains("阳光花园"));
        page.findViewById(R.id.title_layout).performClick();
        CommunityIntroActivity intro = follow(main, CommunityIntroActivity.class);
        assertEquals("阳光花园", text(intro, R.id.tv_name));
        assertEquals("阳光花园物业服务中心", text(intro, R.id.tv_intro));
        assertEquals("024-23456789", text(intro, R.id.tv_tel));
        assertEquals("阳光花园3号楼底商", text(intro, R.id.tv_address));
        assertEquals("08:30-17:30", text(intro, R.id.tv_time));

        // With no intro it says so.
        Intent none = new Intent(main, CommunityIntroActivity.class).putExtra("name", "翠湖小区");
        assertEquals("无", text(start(CommunityIntroActivity.class, none), R.id.tv_intro));
    }

    @Test
    public void webPageScreenLoadsTheGivenAddress() {
        // Any file the fake server serves works as the address.
        String url = SERVER.origin() + "/files/splash.png";
        Intent intent = new Intent().putExtra("title", "帮助").putExtra("url", url);
        WebViewActivity web = start(WebViewActivity.class, intent);
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertEquals(View.GONE, web.findViewById(R.id.rl_loading).getVisibility());
        assertEquals(View.VISIBLE, web.findViewById(R.id.iv_close).getVisibility());

        // Back passes over a page without a title; as on a phone, going back lands only later.
        ShadowWebView pages = shadowOf((WebView) web.findViewById(R.id.web_view));
        // Three history entries with an empty one between, and canGoBack forced on. One press
        // gives two goBack calls while the activity stays open.
        pages.pushEntryToHistory(url);
        pages.pushEntryToHistory("");
        pages.pushEntryToHistory(SERVER.origin() + "/files/b.html");
        pages.setCanGoBack(true);
        web.onBackPressed();
        assertEquals(2, pages.getGoBackInvocations());
        assertFalse(web.isFinishing());
    }
}
