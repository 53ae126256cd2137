/*
 * Drives the Me tab's account info screen end to end against the test server. A new user logs in,
 * the main screen opens account info, and the test changes the name and gender, sets an avatar
 * from the album, watches a refused upload, then logs out. Each change is checked on screen, in
 * the server's user record (serverUser) and in ConfigDao. Logout is checked by all screens
 * finishing, the stored login being cleared and the splash offering login again.
 */
package com.brimero.yoyo.account;

import static com.brimero.yoyo.account.ProfileTest.avatarUploaded;
import static com.brimero.yoyo.account.ProfileTest.cropAsked;
import static com.brimero.yoyo.account.ProfileTest.deviceMediaApps;
import static com.brimero.yoyo.account.ProfileTest.edit;
import static com.brimero.yoyo.account.ProfileTest.picture;
import static com.brimero.yoyo.account.ProfileTest.serverUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.brimero.yoyo.R;
import com.brimero.yoyo.controller.utils.FileUtil;
import com.brimero.yoyo.controller.utils.album.ImageItem;
import com.brimero.yoyo.controller.utils.album.SendImageUtil;
import com.brimero.yoyo.model.dao.ConfigDao;
import com.brimero.yoyo.view.activity.ImageFolderActivity;
import com.brimero.yoyo.view.activity.MainTabActivity;
import com.brimero.yoyo.view.activity.MyPersonalInfoActivity;
import com.brimero.yoyo.view.activity.SplashScreenActivity;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Account info from the Me tab: name, gender, avatar from the album; log out. */
public class AccountInfoTest extends AccountTestBase {

    @Test
    public void accountInfoSavesNameGenderAndAlbumAvatarThenLogsOut() throws Exception {
        deviceMediaApps();
        // The setup screen it returns is not used; the test goes on to the main screen.
        newUserAtProfileSetup();
        // Set before MainTabActivity starts, so the main screen reads it on creation.
        ConfigDao.getInstance().setCID(1);
        MainTabActivity main = start(MainTabActivity.class, null);
        // tabView waits until the Me page has built the view, because the page appears only after
        // the main screen starts.
        tabView(main, R.id.line_user_info).performClick();
        MyPersonalInfoActivity info = follow(main, MyPersonalInfoActivity.class);
        assertTrue(visibleTexts(info).contains("账号信息"));
        // A new account shows 女; picking entry 0 later must turn this into 男 and store sex 1 on
        // the server and in ConfigDao.
        assertEquals("女", text(info, R.id.tv_gender));

        edit(info, R.id.ll_name, "小王");
        // The label changes only once the server's reply is handled, hence the wait before the
        // server and ConfigDao checks.
        waitFor(() -> "小王".equals(text(info, R.id.tv_name)));
        assertEquals("小王", serverUser().get("nick_name").getAsString());
        assertEquals("小王", ConfigDao.getInstance().getUSERNAME());

        info.findViewById(R.id.ll_gender).performClick();
        chooseItem(0);
        waitFor(() -> "男".equals(text(info, R.id.tv_gender)));
        assertEquals(1, serverUser().get("sex").getAsInt());
        assertEquals(1, ConfigDao.getInstance().getGENDER());

        // The avatar from the album: the album leaves its pick, which is cropped and uploaded.
        info.findViewById(R.id.ll_avatar).performClick();
        // Entry 1 of the avatar dialog opens the album for a result. nextForResult also removes it
        // from the started list, so a later nextStarted does not pick it up.
        chooseItem(1);
        IntentForResult album = nextForResult(info);
        assertEquals(ImageFolderActivity.class.getName(), album.intent.getComponent().getClassName());
        File photo = picture(new File(FileUtil.getCommonFileDir(), "album.png"));
        // The result below is delivered with null data, so the pick is placed in SendImageUtil
        // before it.
        SendImageUtil.addItem(new ImageItem("1", photo.getPath(), null, 0));
        // Replays the album returning RESULT_OK to the info screen, as if ImageFolderActivity had
        // finished.
        shadowOf(info).receiveResult(album.intent, Activity.RESULT_OK, null);
        cropAsked(info);
        avatarUploaded();

        // An upload the server refuses (the account is gone there) keeps the avatar and says why.
        String avatar = ConfigDao.getInstance().getAVATAR();
        long uid = ConfigDao.getInstance().getUID();
        // With a uid the server has no user for, the same steps end in the refusal toast instead
        // of an upload.
        ConfigDao.getInstance().setUID(999999);
        info.findViewById(R.id.ll_avatar).performClick();
        chooseItem(1);
        album = nextForResult(info);
        // The same photo is added again for the second pick.
        SendImageUtil.addItem(new ImageItem("1", photo.getPath(), null, 0));
        shadowOf(info).receiveResult(album.intent, Activity.RESULT_OK, null);
        cropAsked(info);
        waitForToast("用户不存在");
        assertEquals(avatar, ConfigDao.getInstance().getAVATAR());
        // Restores the real uid, so the logout below acts on the account that was created.
        ConfigDao.getInstance().setUID(uid);

        // Log out: every open screen closes, the login is forgotten, the splash offers login again.
        info.findViewById(R.id.btn_next).performClick();
        // confirm fails unless the last dialog asks exactly this question, then presses its left
        // button.
        confirm("您确定退出登录状态?");
        // Both screens must finish, not just the one where logout was pressed.
        waitFor(() -> info.isFinishing() && main.isFinishing());
        assertEquals(0, ConfigDao.getInstance().getUID());
        assertEquals("", ConfigDao.getInstance().getUSERNAME());
        assertEquals("", ConfigDao.getInstance().getAVATAR());
        // The relogin intent is read from the application's started activities rather than from
        // either screen.
        Intent relogin = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SplashScreenActivity.ACTION_RE_LOGIN, relogin.getAction());
        SplashScreenActivity splash = start(SplashScreenActivity.class, relogin);
        View login = splash.findViewById(R.id.btn_login);
        waitFor(() -> login.getVisibility() == View.VISIBLE);
    }
}
