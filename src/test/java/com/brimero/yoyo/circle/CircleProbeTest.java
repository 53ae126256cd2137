package com.brimero.yoyo.circle;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.brimero.yoyo.AppTestBase;
import com.brimero.yoyo.R;
import com.brimero.yoyo.view.activity.LoginActivity;
import com.brimero.yoyo.view.activity.MainTabActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CircleProbeTest extends AppTestBase {

    @Test
    public void probe() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_tel)).setText("13800000001");
        login.findViewById(R.id.tv_getcode).performClick();
        EditText code = (EditText) login.findViewById(R.id.et_code);
        waitFor(() -> code.getText().length() > 0);
        login.findViewById(R.id.btn_next).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        System.out.println("NEXT " + next);
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, next).setup().get();
        View list = main.findViewById(R.id.list_view);
        System.out.println("TEXTS " + visibleTexts(main));
    }
}
