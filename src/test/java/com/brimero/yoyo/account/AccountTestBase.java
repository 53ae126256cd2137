package com.brimero.yoyo.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brimero.yoyo.AppTestBase;
import com.brimero.yoyo.R;
import com.brimero.yoyo.controller.custom.AccountController;
import com.brimero.yoyo.model.dao.ConfigDao;
import com.brimero.yoyo.view.activity.LoginActivity;
import com.brimero.yoyo.view.activity.SetPersonalInfoActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Shared steps of the account tests: the stored login, screens started and followed, lists, dialogs, toasts. */
public abstract class AccountTestBase extends AppTestBase {

    private static final List<ActivityController<? extends Activity>> OPENED = new ArrayList<>();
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

    static <T extends Activity> T open(Class<T> cls) {
        return open(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    /** Starts a screen; it is closed after the test. */
    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
        OPENED.add(controller);
        return controller.setup().get();
    }

    /** The main tabs' pages are process-wide singletons: the next main tabs get them once their host is destroyed. */
    @After
    public void closeScreens() {
        for (int i = OPENED.size() - 1; i >= 0; i--) {
            OPENED.get(i).get().finish();
            OPENED.get(i).pause().stop().destroy();
        }
        OPENED.clear();
    }

    /** Waits for the screen to start another one and returns its intent. */
    static Intent nextStarted(Activity activity) {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The next screen started for a result (also taken off the list of started screens). */
    static IntentForResult nextForResult(Activity activity) {
        IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).getNextStartedActivity();
        return next;
    }

    /** Starts the next screen the activity opened, checking its class. */
    static <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent intent = nextStarted(from);
        if (!cls.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + cls.getSimpleName() + " but got " + intent);
        }
        return open(cls, intent);
    }

    /** Types the phone on the login screen, asks for a code and waits until the reply fills the code box. */
    static String getCode(LoginActivity login, String tel) {
        ((EditText) login.findViewById(R.id.et_tel)).setText(tel);
        login.findViewById(R.id.tv_getcode).performClick();
        EditText code = (EditText) login.findViewById(R.id.et_code);
        waitFor(() -> code.length() > 0);
        return code.getText().toString();
    }

    /** A new number logged in on the login screen: the profile setup it opens. */
    static SetPersonalInfoActivity newUserAtProfileSetup() {
        storeLogin(0, 0, "");
        LoginActivity login = open(LoginActivity.class);
        getCode(login, freshMobile());
        login.findViewById(R.id.btn_next).performClick();
        return follow(login, SetPersonalInfoActivity.class);
    }

    /** A view of a main tab's page once shown (the Me tab's header and footer come with its list). */
    static View tabView(Activity main, int id) {
        waitFor(() -> main.findViewById(id) != null);
        return main.findViewById(id);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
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

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static void waitForToast(String text) {
        waitFor(() -> text.equals(toast()));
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
