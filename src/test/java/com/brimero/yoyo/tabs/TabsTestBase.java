package com.brimero.yoyo.tabs;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.brimero.yoyo.AppTestBase;
import com.brimero.yoyo.MainApplication;
import com.brimero.yoyo.R;
import com.brimero.yoyo.model.dao.ConfigDao;
import com.brimero.yoyo.view.activity.LoginActivity;
import com.brimero.yoyo.view.activity.MainTabActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Logs in through LoginActivity and follows the screens the app starts. Every screen started here
 * is destroyed after the test, so the tab fragments (single instances) are free for the next one. The
 * screen is tall enough for every tile of the tabs' grids.
 */
@Config(qualifiers = "w400dp-h900dp")
public abstract class TabsTestBase extends AppTestBase {

    /** 张业主 of the seed: owner of room 1101 and garage A-001 in 阳光花园. */
    public static final String OWNER = "13800000001";

    private final List<ActivityController<? extends Activity>> started = new ArrayList<>();

    /** Logs in with a code from the stand-in server and returns the main screen the login opens. */
    protected MainTabActivity login(String mobile) {
        LoginActivity login = start(LoginActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.et_tel)).setText(mobile);
        login.findViewById(R.id.tv_getcode).performClick();
        EditText code = (EditText) login.findViewById(R.id.et_code);
        waitFor(() -> code.getText().length() > 0);
        login.findViewById(R.id.btn_next).performClick();
        return (MainTabActivity) follow(login);
    }

    protected <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /** The controller of a screen started here, to pause and resume it as another comes and goes. */
    protected ActivityController<? extends Activity> screen(Activity activity) {
        for (ActivityController<? extends Activity> controller : started) {
            if (controller.get() == activity) {
                return controller;
            }
        }
        throw new AssertionError("not started here: " + activity);
    }

    /** Waits for the next screen the activity starts, then starts it. */
    protected Activity follow(Activity from) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        try {
            return start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The intent of the next screen the activity starts, without starting it. */
    protected Intent nextStarted(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", next);
        return next;
    }

    /** Taps the tile of a tab's grid that shows the name. */
    protected static void clickTile(View page, String name) {
        GridView grid = (GridView) page.findViewById(R.id.userGridView);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View tile = grid.getChildAt(i);
            if (name.equals(((TextView) tile.findViewById(R.id.text_item)).getText().toString())) {
                int position = grid.getFirstVisiblePosition() + i;
                grid.performItemClick(tile, position, grid.getItemIdAtPosition(position));
                return;
            }
        }
        throw new AssertionError("no tile " + name + " in " + visibleTexts(grid));
    }

    /** The new-things dot of a tab of the main screen (0 物业 ... 4 动态, 5 聊天, 6 我的). */
    protected static View dot(MainTabActivity main, int tab) {
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.ll_main_tabs);
        return tabs.getChildAt(tab).findViewById(R.id.iv_tab_new);
    }

    /** A state row for the stand-in server (SERVER.addRow): keys and values in turn. */
    protected static JsonObject row(Object... keysAndValues) {
        JsonObject row = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            row.add((String) keysAndValues[i], new Gson().toJsonTree(keysAndValues[i + 1]));
        }
        return row;
    }

    /** A push message, as the push service hands it to the app. */
    protected static void push(String json) {
        MainApplication.getContext().sendBroadcast(new Intent("com.baidu.android.pushservice.action.MESSAGE")
                .setPackage(MainApplication.getContext().getPackageName()).putExtra("message_string", json));
    }

    /** The text of a TextView under a view or on a screen. */
    protected static String text(Object parent, int id) {
        View view = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @After
    public void closeScreens() {
        for (int i = started.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = started.get(i);
            if (!controller.get().isDestroyed()) {
                // Leaving for good: a finishing screen keeps no view state for the next one.
                controller.get().finish();
                controller.pause().stop().destroy();
            }
        }
        ShadowToast.reset();
    }

    /** Leaves the app logged out for the tests that run next in this process. */
    @After
    public void logOut() {
        ConfigDao.getInstance().setUID(0);
    }
}
