package com.brimero.yoyo;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.brimero.yoyo.model.dao.ConfigDao;
import com.brimero.yoyo.view.activity.SplashScreenActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The app's start: MainApplication, then the launcher SplashScreenActivity against the stand-in
 * server. The README's start command runs this class and prints the screen reached.
 */
public class AppStartTest extends AppTestBase {

    @Test
    public void loggedOutStartShowsTheSplashThenTheLoginButton() {
        ConfigDao.getInstance().setFirstStartGuide(false);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        View login = splash.findViewById(R.id.btn_login);
        waitFor(() -> login.getVisibility() == View.VISIBLE);
        System.out.println("Screen reached: " + splash.getClass().getSimpleName());
        System.out.println(visibleTexts(splash));
        assertEquals(View.VISIBLE, login.getVisibility());
    }
}
