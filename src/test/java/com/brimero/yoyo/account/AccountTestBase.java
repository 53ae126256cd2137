package com.brimero.yoyo.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.brimero.yoyo.AppTestBase;
import com.brimero.yoyo.R;
import com.brimero.yoyo.model.dao.ConfigDao;
import com.brimero.yoyo.view.activity.LoginActivity;
import com.brimero.yoyo.view.activity.SetPersonalInfoActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Shared steps of the account tests: the stored login, the next screen, list rows and toasts. */
public abstract class AccountTestBase extends AppTestBase {

    /** The state a login leaves (LoginActivity stores these), or a logged-out one with uid 0. */
    static void storeLogin(long uid, long cid, String tel) {
        ConfigDao dao = ConfigDao.getInstance();
        dao.setFirstStartGuide(false);
        dao.setUID(uid);
        dao.setCID(cid);
        dao.setTEL(tel);
        dao.setMyAssetsJson("");
    }

    /** Waits for the screen to start another one and returns its intent. */
    static Intent nextStarted(Activity activity) {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Starts the next screen the activity opened, checking its class. */
    static <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent intent = nextStarted(from);
        if (!cls.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + cls.getSimpleName() + " but got " + intent);
        }
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Types the phone on the login screen, asks for a code and waits until the reply fills the code box. */
    static String getCode(LoginActivity login, String tel) {
        ((EditText) login.findViewById(R.id.et_tel)).setText(tel);
        login.findViewById(R.id.tv_getcode).performClick();
        EditText code = (EditText) login.findViewById(R.id.et_code);
        waitFor(() -> code.length() > 0);
        return code.getText().toString();
    }

    /** A number the server has not seen, logged in on the login screen: the profile setup it opens. */
    static SetPersonalInfoActivity newUserAtProfileSetup() {
        storeLogin(0, 0, "");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        getCode(login, "1370000" + (1000 + (System.nanoTime() / 1000) % 9000));
        login.findViewById(R.id.btn_next).performClick();
        return follow(login, SetPersonalInfoActivity.class);
    }

    /** Picks an entry of the list dialog shown last. */
    static void chooseItem(int which) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
    }

    /** Presses the left (confirm) button of the app's dialog shown last, after checking its text. */
    static void confirm(String title) {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        if (!title.equals(((android.widget.TextView) dialog.findViewById(R.id.tv_title)).getText().toString())) {
            throw new AssertionError("dialog " + visibleTexts(dialog.getWindow().getDecorView()));
        }
        dialog.findViewById(R.id.btn_left).performClick();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits until the toast shown last is the given text. */
    static void waitForToast(String text) {
        waitFor(() -> text.equals(toast()));
    }

    static void waitForRows(ListView list) {
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
    }

    /** Taps a row of a list as the user would. */
    static void tapRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
    }
}
