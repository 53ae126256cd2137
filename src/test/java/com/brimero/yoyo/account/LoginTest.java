/*
 * Covers login by SMS code: the splash and welcome entry points, the phone number rules that
 * enable the code button, the countdown, and refused or failed code requests. It also checks that
 * a wrong code stores no account and that a new number lands on profile setup. Each test reads the
 * stored session through ConfigDao and the fake server's rows. loginHits counts login usage
 * reports so a successful login can be shown to add one.
 */
package com.brimero.yoyo.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brimero.yoyo.MainConfig;
import com.brimero.yoyo.R;
import com.brimero.yoyo.model.dao.ConfigDao;
import com.brimero.yoyo.usage.ReportEntity;
import com.brimero.yoyo.usage.UsageReportDao;
import com.brimero.yoyo.view.activity.LoginActivity;
import com.brimero.yoyo.view.activity.MainActivity;
import com.brimero.yoyo.view.activity.MainTabActivity;
import com.brimero.yoyo.view.activity.SetPersonalInfoActivity;
import com.brimero.yoyo.view.activity.SplashScreenActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** A login code, logging in or signing up by it, the welcome screen. */
public class LoginTest extends AccountTestBase {

    /**
     * Counts the entries among those peekHit(1000) returns whose content starts with "1001|"; the
     * tests compare counts taken before and after, not absolute numbers.
     */
    private static long loginHits() {
        return new UsageReportDao().peekHit(1000).stream().map((ReportEntity r) -> r.reportContent)
                .filter(c -> c.startsWith("1001|")).count();
    }

    @Test
    public void knownNumberLogsInFromTheSplashAndOpensTheMainTabs() {
        // A stored login with zeros and an empty phone leaves the splash offering the login
        // button.
        storeLogin(0, 0, "");
        SplashScreenActivity splash = start(SplashScreenActivity.class, null);
        View loginButton = splash.findViewById(R.id.btn_login);
        waitFor(() -> loginButton.getVisibility() == View.VISIBLE);
        loginButton.performClick();
        LoginActivity login = follow(splash, LoginActivity.class);
        assertTrue(visibleTexts(login).startsWith("返回\n登录"));

        TextView getCode = (TextView) login.findViewById(R.id.tv_getcode);
        EditText tel = (EditText) login.findViewById(R.id.et_tel);
        // The returned code must match the last one the fake server issued for this number.
        String code = getCode(login, "13800000001");
        assertEquals(SERVER.lastCode("13800000001"), code);
        // The countdown locks the phone for 60 s.
        assertFalse(getCode.isEnabled());
        assertFalse(tel.isEnabled());
        // Either 59 or 60 is accepted because a tick may already have passed when the text is
        // read.
        assertTrue(getCode.getText().toString().matches("\\((59|60)\\)"));
        // Idling 62 seconds on the main looper runs the 60-second countdown to its end with a
        // margin.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(62));
        assertEquals("获取验证码", getCode.getText().toString());
        assertTrue(getCode.isEnabled() && tel.isEnabled());

        // The count is taken just before the click, so exactly one new login report is expected.
        long hits = loginHits();
        View next = login.findViewById(R.id.btn_next);
        assertTrue(next.isEnabled());
        next.performClick();
        follow(login, MainTabActivity.class);
        ConfigDao dao = ConfigDao.getInstance();
        assertEquals(1, dao.getUID());
        assertEquals(1, dao.getCID());
        assertEquals("13800000001", dao.getTEL());
        assertEquals("张业主", dao.getUSERNAME());
        assertEquals(1, dao.getGENDER());
        assertEquals("热爱生活", dao.getINTRO());
        assertEquals(1, dao.getUserType());
        assertTrue(dao.getAVATAR().endsWith("avatar1.png"));
        assertEquals(hits + 1, loginHits());
    }

    @Test
    public void phoneRulesAndARefusedCodeRequest() {
        LoginActivity login = start(LoginActivity.class, null);
        EditText tel = (EditText) login.findViewById(R.id.et_tel);
        TextView getCode = (TextView) login.findViewById(R.id.tv_getcode);
        getCode.performClick();
        assertEquals("请输入手机号码", toast());
        // Rejected: ten digits, prefix 16 and prefix 2. Accepted: eleven digits starting 13, 14,
        // 15, 17 or 18. The button's enabled state follows each edit.
        for (String bad : new String[] {"1380000000", "16800000001", "23800000001"}) {
            tel.setText(bad);
            assertFalse(bad, getCode.isEnabled());
        }
        for (String good : new String[] {"13800000001", "14800000001", "15800000001", "17800000001", "18800000001"}) {
            tel.setText(good);
            assertTrue(good, getCode.isEnabled());
        }
        // A refusal (here of a number the screen itself would not send) shows the server's message and stops the countdown.
        tel.setText("23800000001");
        getCode.performClick();
        waitForToast("手机号格式不正确");
        assertEquals("获取验证码", getCode.getText().toString());
        assertTrue(tel.isEnabled());

        // With no network the request fails: its loading closes and the screen says so.
        String server = MainConfig.newBaseUrl;
        MainConfig.newBaseUrl = UNREACHABLE_API;
        try {
            tel.setText("13800000001");
            getCode.performClick();
            // The loading dialog is captured right after the click, before the failure arrives, so
            // its closing can be checked.
            Dialog loading = ShadowDialog.getLatestDialog();
            waitForToast("网络或服务器异常，请稍后再试");
            assertFalse(loading.isShowing());
        } finally {
            MainConfig.newBaseUrl = server;
        }
    }

    @Test
    public void wrongCodeIsRefusedAndANewNumberGoesToProfileSetup() {
        // 张业主 has logged out: his community is still stored.
        storeLogin(0, 1, "13800000001");
        LoginActivity login = start(LoginActivity.class, null);
        EditText codeBox = (EditText) login.findViewById(R.id.et_code);
        View next = login.findViewById(R.id.btn_next);
        // A number not yet known to the server, so a correct code signs up a new account.
        String tel = freshMobile();
        String code = getCode(login, tel);

        codeBox.setText("");
        next.performClick();
        assertEquals("请输入验证码", toast());
        // Picks 1111 when the real code is 0000 and 0000 otherwise, so the typed code always
        // differs.
        codeBox.setText(code.equals("0000") ? "1111" : "0000");
        next.performClick();
        waitForToast("验证码错误");
        // A refused code leaves no uid stored.
        assertEquals(0, ConfigDao.getInstance().getUID());

        codeBox.setText(code);
        next.performClick();
        follow(login, SetPersonalInfoActivity.class);
        // The new account's uid comes from the server, and the community stored from the earlier
        // login is cleared to 0.
        assertEquals(SERVER.userId(tel), ConfigDao.getInstance().getUID());
        assertEquals(0, ConfigDao.getInstance().getCID());
    }

    @Test
    public void welcomeScreenOpensLoginOrRegisterAndRefusesAnonymous() {
        MainActivity welcome = start(MainActivity.class, null);
        welcome.findViewById(R.id.btn_anonymous).performClick();
        assertEquals("此功能暂不可用", toast());
        welcome.findViewById(R.id.btn_login).performClick();
        // The login button starts its screen with type 1; the register path's code is recorded on
        // the server with type 0.
        assertEquals(1, nextStarted(welcome).getIntExtra("type", -1));

        welcome.findViewById(R.id.btn_register).performClick();
        LoginActivity register = follow(welcome, LoginActivity.class);
        assertTrue(visibleTexts(register).startsWith("返回\n注册"));
        getCode(register, "13800000002");
        // findFirst().get() throws if no code row exists for the number, which fails the test.
        assertEquals(0, SERVER.rows("codes").stream()
                .filter(c -> c.get("mobile").getAsString().equals("13800000002")).findFirst().get().get("type").getAsLong());
    }
}
