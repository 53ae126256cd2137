package com.brimero.yoyo.chat;

import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.brimero.yoyo.AppTestBase;
import com.brimero.yoyo.R;
import com.brimero.yoyo.controller.custom.MsgController;
import com.brimero.yoyo.model.dao.ConfigDao;
import com.brimero.yoyo.model.dao.DBHelper;
import com.brimero.yoyo.model.dao.UserConfigDao;
import com.brimero.yoyo.view.activity.MainTabActivity;
import com.brimero.yoyo.view.activity.MsgActivity;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * Chat tests: users 1 张业主 (13800000001) and 2 李邻居 (13800000002) of the seed. The app's singletons
 * (chat database, settings) outlive a test, so each test starts on a device without chats whose users
 * have already pulled every message the server held (a first pull only stores, it notifies nothing).
 * The activities a test opens are closed after it (the tab fragments are single instances).
 */
public abstract class ChatTestBase extends AppTestBase {

    static final String ME = "13800000001";
    static final String PARTNER = "13800000002";

    @Before
    public void freshChats() throws Exception {
        newMsgController();
        DBHelper db = DBHelper.getInstance();
        List<String> tables = new ArrayList<>();
        Cursor c = db.query("SELECT name FROM sqlite_master WHERE type='table' AND name LIKE 'MSG_%'");
        while (c.moveToNext()) {
            tables.add(c.getString(0));
        }
        c.close();
        for (String t : tables) {
            db.dropTable(t);
        }
        db.delete("t_chats", null, null);
        for (long uid = 1; uid <= 2; uid++) {
            if (lastMid(uid) == 0) {
                SERVER.sendMessage(3, uid, "欢迎入住"); // something to have pulled
            }
            // UserConfigDao keeps the last user's settings object: a switch of user makes it open this test's
            ConfigDao.getInstance().setUID(0);
            UserConfigDao.getInstance();
            ConfigDao.getInstance().setUID(uid);
            UserConfigDao.getInstance().setLastMsgId(lastMid(uid));
            UserConfigDao.getInstance().setChatNew(false);
        }
        ConfigDao.getInstance().setUID(0);
    }

    /**
     * Robolectric empties the message queues between tests, which stops MsgController's poll loop and may
     * drop its pending notification: a test gets a new controller, as a new app process would.
     */
    public static void newMsgController() throws Exception {
        Field single = MsgController.class.getDeclaredField("sConller");
        single.setAccessible(true);
        if (single.get(null) != null) {
            Field poll = MsgController.class.getDeclaredField("msgHandler");
            poll.setAccessible(true);
            ((Handler) poll.get(single.get(null))).getLooper().quit();
            single.set(null, null);
        }
    }

    /** The newest message id the server holds for a user: a device that has pulled before starts after it. */
    public static long lastMid(long uid) {
        long mid = 0;
        for (JsonObject m : SERVER.rows("chat_messages")) {
            if (m.get("uid").getAsLong() == uid || m.get("fuid").getAsLong() == uid) {
                mid = Math.max(mid, m.get("mid").getAsLong());
            }
        }
        return mid;
    }

    /** The hour and minute of a message the server holds, as the chat shows times of today. */
    static String timeOf(long mid) {
        for (JsonObject m : SERVER.rows("chat_messages")) {
            if (m.get("mid").getAsLong() == mid) {
                return new SimpleDateFormat("HH:mm").format(new Date(m.get("timestamp").getAsLong() * 1000));
            }
        }
        return null;
    }

    /** Closes every open screen (as quitting the app does) and logs in on the login screen. */
    @Override
    protected MainTabActivity login(String mobile) {
        closeScreens();
        ConfigDao.getInstance().setUID(0);
        return super.login(mobile);
    }

    /** Shows the chat tab and returns its list. */
    static ListView chatTab(MainTabActivity main) {
        ((ViewGroup) main.findViewById(R.id.ll_main_tabs)).getChildAt(5).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main.findViewById(R.id.lv_chat);
    }

    /** The row views of a list (headers included), after a layout pass. */
    static List<View> rows(ListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    static String texts(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (View row : rows(list)) {
            sb.append(visibleTexts(row).replace('\n', ' ')).append('\n');
        }
        return sb.toString();
    }

    /** Opens the chat list's row that shows the name. */
    MsgActivity openChat(MainTabActivity main, String name) {
        ListView list = chatTab(main);
        waitFor(() -> texts(list).contains(name));
        List<View> rows = rows(list);
        for (int i = 0; i < rows.size(); i++) {
            if (visibleTexts(rows.get(i)).contains(name)) {
                list.performItemClick(rows.get(i), i, i);
                return follow(main, MsgActivity.class);
            }
        }
        throw new AssertionError("no row for " + name);
    }

    /** Clicks a view of the dialog shown last. */
    static void clickInDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean tableExists(String name) {
        Cursor c = DBHelper.getInstance().query("SELECT name FROM sqlite_master WHERE type='table' AND name='" + name + "'");
        try {
            return c.moveToNext();
        } finally {
            c.close();
        }
    }
}
