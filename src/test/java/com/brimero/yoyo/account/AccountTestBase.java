package com.brimero.yoyo.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brimero.yoyo.AppTestBase;
import com.brimero.yoyo.R;
import com.brimero.yoyo.controller.custom.AccountController;
import com.brimero.yoyo.model.dao.ConfigDao;
import com.brimero.yoyo.view.activity.LoginActivity;
import com.brimero.yoyo.view.activity.SetPersonalInfoActivity;

import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Shared steps of the account tests: the stored login, a new user, lists, dialogs. */
public abstract class AccountTestBase extends AppTestBase {

    private static int mobiles = (int) (System.nanoTime() % 5000);

    /**
     * The stored login (uid 0: logged out) over a cleared profile, as a logout leaves it: the
     * settings outlive each test (ConfigDao is a process-wide singleton).
     */
    static void storeLogin(long uid, long cid, String tel) {
        AccountController.quitLogin();
        ConfigDao dao = ConfigDao.getInstance();
        dao.setFirstStartGuide(false);
        dao.setUID(uid);
        dao.setCID(cid);
        dao.setTEL(tel);
    }

    /** A mobile the server has no user for. */
    static String freshMobile() {
        String tel;
        do {
            tel = "1370000" + (1000 + mobiles++ % 9000);
        } while (SERVER.userId(tel) != 0);
        return tel;
    }

    /** The next screen started for a result (also taken off the list of started screens). */
    static IntentForResult nextForResult(Activity activity) {
        IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).getNextStartedActivity();
        return next;
    }

    /** A new number logged in on the login screen: the profile setup it opens. */
    static SetPersonalInfoActivity newUserAtProfileSetup() {
        storeLogin(0, 0, "");
        LoginActivity login = start(LoginActivity.class, null);
        getCode(login, freshMobile());
        login.findViewById(R.id.btn_next).performClick();
        return follow(login, SetPersonalInfoActivity.class);
    }

    /** A view of a main tab's page once shown (the Me tab's header and footer come with its list). */
    static View tabView(Activity main, int id) {
        waitFor(() -> main.findViewById(id) != null);
        return main.findViewById(id);
    }

    /** Picks an entry of the list dialog shown last. */
    static void chooseItem(int which) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
    }

    /** Presses the confirm (left) button of the app's dialog shown last, which must ask the question. */
    static void confirm(String question) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        String shown = ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString();
        if (!question.equals(shown)) {
            throw new AssertionError("dialog asks " + shown);
        }
        dialog.findViewById(R.id.btn_left).performClick();
    }

    static void waitForRows(ListView list) {
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
    }

    /** Taps the row showing the text (its last line). */
    static void tapText(ListView list, String text) {
        waitForRows(list);
        StringBuilder seen = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            String row = visibleTexts(list.getAdapter().getView(i, null, list));
            if (row.equals(text) || row.endsWith("\n" + text)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
                return;
            }
            seen.append('[').append(row).append(']');
        }
        throw new AssertionError("no row " + text + " in " + seen);
    }
}
