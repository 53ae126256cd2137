/*
 * Drives the splash activity through Robolectric and checks where it sends a stored login, what it
 * caches and reports, how back presses quit, and how the first-start guide behaves. Each test
 * first stores a login state and starts the splash. It then follows or inspects the next started
 * activity, or reads views and preferences. The server's event and splash tables are read to check
 * what the app reported and fetched. The guide test sends raw touch events to swipe a page and
 * reads the drawable resource ids behind the page dots.
 */
package com.brimero.yoyo.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.brimero.yoyo.R;
import com.brimero.yoyo.model.dao.ConfigDao;
import com.brimero.yoyo.view.activity.LoginActivity;
import com.brimero.yoyo.view.activity.MainTabActivity;
import com.brimero.yoyo.view.activity.SetPersonalInfoActivity;
import com.brimero.yoyo.view.activity.SplashScreenActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The launcher's routes for logged-in users, back twice to quit, the first-start guide. */
public class StartRouteTest extends AccountTestBase {

    /**
     * Counts the server's app-open events for one user, so a test can compare against a count
     * taken before the splash starts and ignore opens left by earlier tests.
     */
    private static long appOpens(long uid) {
        return SERVER.rows("events").stream()
                .filter(e -> "app_open".equals(e.get("kind").getAsString()) && e.get("uid").getAsLong() == uid).count();
    }

    @Test
    public void loggedInStartLoadsTheSplashImageCountsTheOpenAndRoutesByCommunity() {
        // Logged in, no community yet: profile setup, the splash stays below it.
        storeLogin(2, 0, "13800000002");
        // Taken before the start, so the wait below checks for exactly one new open rather than
        // for a total.
        long opens = appOpens(2);
        SplashScreenActivity splash = start(SplashScreenActivity.class, null);
        follow(splash, SetPersonalInfoActivity.class);
        // On this route the splash must stay alive under the profile screen, while the community
        // route below finishes it.
        assertFalse(splash.isFinishing());
        waitFor(() -> appOpens(2) == opens + 1);
        // The first splash row is the image the app is expected to cache under the SplashImage
        // preference key; the empty default makes a missing entry fail the comparison.
        String image = SERVER.rows("splash").get(0).get("image").getAsString();
        assertEquals(image, splash.getSharedPreferences("SplashImage", Context.MODE_PRIVATE).getString("SplashImage", ""));

        // Logged in with a community: the main tabs, and the splash closes.
        storeLogin(1, 1, "13800000001");
        SplashScreenActivity again = start(SplashScreenActivity.class, null);
        follow(again, MainTabActivity.class);
        assertTrue(again.isFinishing());
    }

    @Test
    public void reLoginStartRoutesOnceBehindTheCachedImage() {
        storeLogin(2, 0, "13800000002");
        String image = SERVER.rows("splash").get(0).get("image").getAsString();
        // commit() writes synchronously, so the cached image is in place before the splash reads
        // preferences on start.
        RuntimeEnvironment.getApplication().getSharedPreferences("SplashImage", Context.MODE_PRIVATE).edit().putString("SplashImage", image).commit();
        SplashScreenActivity splash = start(SplashScreenActivity.class, new Intent(SplashScreenActivity.ACTION_RE_LOGIN));
        follow(splash, SetPersonalInfoActivity.class);
        ImageView shown = (ImageView) splash.findViewById(R.id.splash_root);
        waitFor(() -> shown.getDrawable() != null);
        // Three seconds of main-looper time let any delayed start posted there run; the null
        // result shows the profile screen followed above was the only route taken.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void backTwiceQuitsEveryScreen() {
        storeLogin(0, 0, "");
        SplashScreenActivity splash = start(SplashScreenActivity.class, null);
        LoginActivity login = start(LoginActivity.class, null);
        // The first press only shows the quit toast and leaves the activity open.
        splash.onBackPressed();
        assertEquals("再按一次退出程序", toast());
        assertFalse(splash.isFinishing());
        splash.onBackPressed();
        // Idling runs the work posted by the second press; the login screen finishing too shows
        // that the quit closes every open screen, not just the one pressed.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
        assertTrue(login.isFinishing());
    }

    @Test
    public void firstStartShowsTheGuideWhoseStartButtonOffersLogin() {
        storeLogin(1, 1, "13800000001");
        // The guide flag is forced on even though a login with a community is stored, so the guide
        // wins over routing.
        ConfigDao.getInstance().setFirstStartGuide(true);
        SplashScreenActivity splash = start(SplashScreenActivity.class, null);
        View guide = splash.findViewById(R.id.scroll_layout);
        // The guide can appear after the start returns, so its visibility is polled before the
        // login button is checked hidden.
        waitFor(() -> guide.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, splash.findViewById(R.id.btn_login).getVisibility());
        assertTrue(visibleTexts(splash).contains("欢迎使用"));

        // A swipe to the left turns to the second page and its dot.
        View pages = splash.findViewById(R.id.scr_education);
        // The swipe runs from 90% to 10% of the page width at a fixed height within 150 ms; on a
        // width of 1000 that is x=900 down to x=100, a leftward drag of 800.
        int w = pages.getWidth();
        long t = SystemClock.uptimeMillis();
        pages.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.9f, 100, 0));
        pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, w * 0.1f, 100, 0));
        pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, w * 0.1f, 100, 0));
        // After the swipe the first dot is back to its normal drawable and the second shows the
        // pressed one.
        assertEquals(R.drawable.icon_nor, dot(splash, R.id.face_iamge_button0));
        assertEquals(R.drawable.icon_press, dot(splash, R.id.face_iamge_button1));

        splash.findViewById(R.id.btn_start).performClick();
        // The start button clears the stored flag, hides the guide and reveals the login button,
        // which then starts the login screen.
        assertFalse(ConfigDao.getInstance().isFirstStartGuide());
        assertEquals(View.GONE, guide.getVisibility());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.btn_login).getVisibility());
        splash.findViewById(R.id.btn_login).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }

    /**
     * Returns the resource id the dot's background drawable was created from, via the Robolectric
     * drawable shadow, so dots are compared by resource rather than by pixels.
     */
    private static int dot(SplashScreenActivity splash, int id) {
        return shadowOf(((ImageView) splash.findViewById(id)).getBackground()).getCreatedFromResId();
    }
}
