package com.brimero.yoyo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.android.pushservice.PushConstants;
import com.brimero.yoyo.controller.core.CoreEngine;
import com.brimero.yoyo.model.dao.ConfigDao;
import com.brimero.yoyo.stubs.server.StubServer;
import com.brimero.yoyo.view.activity.LoginActivity;
import com.brimero.yoyo.view.activity.MainTabActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app under Robolectric against the stand-in server (stubs/server), started once per JVM;
 * the yoyo.server setting points the app at it before MainConfig is loaded.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static final StubServer SERVER = StubServer.start();

    /** An API address where nothing answers: set as MainConfig.newBaseUrl, the app's requests fail as offline. */
    protected static final String UNREACHABLE_API = "http://127.0.0.1:1/community_door/index.php/Api";

    static {
        System.setProperty("yoyo.server", SERVER.origin());
    }

    /**
     * Runs before the first test's Application (whose onCreate already loads MainConfig), so the
     * static block above has set yoyo.server by then. Each test class starts from the seed.
     */
    @BeforeClass
    public static void serverBeforeApp() {
        SERVER.reset();
    }

    /** Lets the main looper run (Volley and AsyncTask deliver there) until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        waitAtMost(20000, condition);
    }

    /** As waitFor, but fails after the given milliseconds. */
    public static void waitAtMost(long millis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("not within " + millis + " ms");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The number of the app's last request before this test: earlier tests' replies are no concern of its. */
    private static int requestsBefore;

    @Before
    public void countRequests() {
        requestsBefore = CoreEngine.getInstance().getRequestQueue().getSequenceNumber();
    }

    /** Whether every request the app has sent in this test has had its reply handed to its listener. */
    public static boolean repliesLanded() {
        int[] inFlight = {0};
        CoreEngine.getInstance().getRequestQueue().cancelAll(request -> {
            if (request.getSequence() > requestsBefore) {
                inFlight[0]++;
            }
            return false;
        });
        return inFlight[0] == 0;
    }

    // ---- screens: started here, followed, closed after each test ----

    private static final List<ActivityController<? extends Activity>> STARTED = new ArrayList<>();

    /** Starts a screen (created, started, resumed); it is closed after the test. */
    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        STARTED.add(controller);
        return controller.get();
    }

    /** The intent of the next screen the activity starts, once it has started one. */
    public static Intent nextStarted(Activity from) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    /** Starts the next screen the activity starts, which must be of the class. */
    public static <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent next = nextStarted(from);
        if (!cls.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + cls.getSimpleName() + " but got " + next);
        }
        return start(cls, next);
    }

    /** The controller of a screen started here, to pause and resume it as another comes and goes. */
    public static ActivityController<? extends Activity> screen(Activity activity) {
        for (ActivityController<? extends Activity> controller : STARTED) {
            if (controller.get() == activity) {
                return controller;
            }
        }
        throw new AssertionError("not started here: " + activity);
    }

    /** Finishes and destroys a screen started here, as Back does. */
    public static void close(Activity activity) {
        ActivityController<? extends Activity> controller = screen(activity);
        if (!activity.isDestroyed()) {
            activity.finish();
            controller.pause().stop().destroy();
        }
        STARTED.remove(controller);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Closes the screens started here, newest first: those that finished themselves at once, as Android
     * would, the others once the replies in flight have landed while they are alive. A finishing screen
     * keeps no view state, and the main tabs' pages (single instances) are free for the next main screen
     * once their host is destroyed.
     */
    @After
    public void closeScreens() {
        closeStarted(true);
        waitFor(AppTestBase::repliesLanded);
        closeStarted(false);
        STARTED.clear();
        ShadowToast.reset();
    }

    private static void closeStarted(boolean finishedOnly) {
        for (int i = STARTED.size() - 1; i >= 0; i--) {
            Activity activity = STARTED.get(i).get();
            if (!activity.isDestroyed() && (activity.isFinishing() || !finishedOnly)) {
                activity.finish();
                STARTED.get(i).pause().stop().destroy();
            }
        }
    }

    /** Leaves the app logged out for the tests that run next in this process. */
    @After
    public void logOut() {
        ConfigDao.getInstance().setUID(0);
    }

    /** Logs in with a code from the stand-in server and returns the main screen the login opens. */
    protected MainTabActivity login(String mobile) {
        LoginActivity login = start(LoginActivity.class, null);
        getCode(login, mobile);
        login.findViewById(R.id.btn_next).performClick();
        return follow(login, MainTabActivity.class);
    }

    /** Types the phone on the login screen, asks for a code and waits until the reply fills the code box. */
    public static String getCode(LoginActivity login, String tel) {
        ((EditText) login.findViewById(R.id.et_tel)).setText(tel);
        login.findViewById(R.id.tv_getcode).performClick();
        EditText code = (EditText) login.findViewById(R.id.et_code);
        waitFor(() -> code.length() > 0);
        return code.getText().toString();
    }

    /** Drops the main tabs' single page instances, so that the next main screen makes new ones. */
    public static void newTabPages() throws Exception {
        for (String tab : new String[] {"News", "Circle", "Main", "Bianmin", "Me", "Chat", "Lingli"}) {
            Field f = Class.forName("com.brimero.yoyo.view.fragment.main." + tab + "Fragment").getDeclaredField("sFragment");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /** Delivers a push message the way the push stand-in does: a broadcast to the app. */
    public static void push(String json) {
        Context app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(PushConstants.ACTION_MESSAGE).setPackage(app.getPackageName())
                .putExtra(PushConstants.EXTRA_PUSH_MESSAGE_STRING, json));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of a TextView on a screen or under a view. */
    public static String text(Object parent, int id) {
        View view = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    /** The texts of the dialog shown last. */
    public static String dialogText() {
        return visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static void waitForToast(String text) {
        waitFor(() -> text.equals(toast()));
    }

    /** The texts of the visible TextViews (buttons included) under a view, in layout order. */
    public static String visibleTexts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString().trim();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    public static String visibleTexts(Activity activity) {
        return visibleTexts(activity.getWindow().getDecorView());
    }
}
