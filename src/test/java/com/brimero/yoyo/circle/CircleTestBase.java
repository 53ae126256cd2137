package com.brimero.yoyo.circle;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brimero.yoyo.AppTestBase;
import com.brimero.yoyo.R;
import com.brimero.yoyo.view.activity.MainTabActivity;
import com.brimero.yoyo.view.fragment.main.CircleFragment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.robolectric.shadows.ShadowDialog;

/** Steps the circle tests share: open the circle tab after a login, read the lists, answer dialogs. */
public abstract class CircleTestBase extends AppTestBase {

    static final long OWNER = 1, NEIGHBOUR = 2;
    static final String OWNER_TEL = "13800000001", NEIGHBOUR_TEL = "13800000002", STAFF_TEL = "13800000003";

    /** Logs in, then opens the circle tab of the main screen. */
    MainTabActivity openCircle(String tel) {
        MainTabActivity main = login(tel);
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.ll_main_tabs);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if ("动态".contentEquals(((TextView) tabs.getChildAt(i).findViewById(R.id.tv_tab_name)).getText())) {
                tabs.getChildAt(i).performClick();
            }
        }
        waitFor(() -> circle().findViewById(R.id.rl_loading).getVisibility() == View.GONE);
        return main;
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

    /** The header row i of a list (0 is XListView's pull header). */
    static View header(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    /** Presses the confirm (left) button of the CustomDialog shown last. */
    static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_left).performClick();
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
