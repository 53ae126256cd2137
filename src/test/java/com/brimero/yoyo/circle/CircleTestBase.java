package com.brimero.yoyo.circle;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brimero.yoyo.AppTestBase;
import com.brimero.yoyo.R;
import com.brimero.yoyo.view.activity.LoginActivity;
import com.brimero.yoyo.view.activity.MainTabActivity;
import com.brimero.yoyo.view.fragment.main.CircleFragment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Steps the circle tests share: log in from the login screen, open the circle tab, follow screens, answer dialogs. */
public abstract class CircleTestBase extends AppTestBase {

    static final long OWNER = 1, NEIGHBOUR = 2;
    static final String OWNER_TEL = "13800000001", NEIGHBOUR_TEL = "13800000002", STAFF_TEL = "13800000003";

    private ActivityController<MainTabActivity> main;

    /**
     * The tab fragments are single instances: the tab host is finished after each test (finishing, so they keep no
     * view state) for the next test's host to hold them.
     */
    @After
    public void closeMain() {
        if (main != null) {
            main.get().finish();
            main.pause().stop().destroy();
        }
    }

    /** Logs in on the login screen with the code the server issued, then opens the circle tab of the main screen. */
    MainTabActivity openCircle(String tel) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_tel)).setText(tel);
        login.findViewById(R.id.tv_getcode).performClick();
        EditText code = (EditText) login.findViewById(R.id.et_code);
        waitFor(() -> code.getText().length() > 0);
        login.findViewById(R.id.btn_next).performClick();
        main = Robolectric.buildActivity(MainTabActivity.class, nextStarted(login, MainTabActivity.class)).setup();
        ViewGroup tabs = (ViewGroup) main.get().findViewById(R.id.ll_main_tabs);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if ("动态".contentEquals(((TextView) tabs.getChildAt(i).findViewById(R.id.tv_tab_name)).getText())) {
                tabs.getChildAt(i).performClick();
            }
        }
        waitFor(() -> circle().findViewById(R.id.rl_loading).getVisibility() == View.GONE);
        return main.get();
    }

    static View circle() {
        return CircleFragment.newInstance().getView();
    }

    static ListView feed() {
        return (ListView) circle().findViewById(R.id.list_view);
    }

    /** The adapter behind a list's header and footer rows. */
    static ListAdapter rows(ListView list) {
        ListAdapter a = list.getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /** The number of rows, 0 before the list has an adapter. */
    static int count(ListView list) {
        return list.getAdapter() == null ? 0 : rows(list).getCount();
    }

    /** Row i as the list binds it. */
    static View row(ListView list, int i) {
        return rows(list).getView(i, null, list);
    }

    /** The index of the first row whose texts contain text, or -1. */
    static int rowWith(ListView list, String text) {
        for (int i = 0; i < rows(list).getCount(); i++) {
            if (visibleTexts(row(list, i)).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    /** The index of the post whose text is message, or -1. */
    static int postRow(ListView list, String message) {
        for (int i = 0; i < rows(list).getCount(); i++) {
            if (message.equals(text(row(list, i), R.id.tv_message))) {
                return i;
            }
        }
        return -1;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The screen the activity started next, checked to be of class cls. */
    static Intent nextStarted(Activity from, Class<? extends Activity> cls) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (!cls.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + cls.getSimpleName() + " but got " + intent);
        }
        return intent;
    }

    static <T extends Activity> T follow(Activity from, Class<T> cls) {
        return Robolectric.buildActivity(cls, nextStarted(from, cls)).setup().get();
    }

    /** The header row i of a list (0 is XListView's pull header). */
    static View header(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static void waitForToast(String text) {
        waitFor(() -> text.equals(toast()));
    }

    /** Presses the confirm (left) button of the CustomDialog shown last. */
    static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_left).performClick();
    }

    static String dialogText() {
        return visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /** A call made straight to the stand-in server as another user's phone would (fixtures); returns the reply. */
    static String api(String path, String... keyValues) {
        try {
            StringBuilder form = new StringBuilder();
            for (int i = 0; i < keyValues.length; i += 2) {
                form.append(i == 0 ? "" : "&").append(keyValues[i]).append('=')
                        .append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL(SERVER.origin() + "/community_door/index.php/Api/V1/" + path).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A post by uid in community 1; returns its id. */
    static long post(long uid, String message) {
        String reply = api("Circle/post", "uid", "" + uid, "cid", "1", "message", message, "privilege", "32");
        return Long.parseLong(reply.replaceAll("(?s).*\"tid\":(\\d+).*", "$1"));
    }

    /** The last row of the list: XListView's load-more footer. */
    static View footer(ListView list) {
        return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
    }

    /** Pulls the list down from the top and lets go. */
    static void pullDown(ListView list) {
        long t = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 400, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 400, 0));
    }
}
