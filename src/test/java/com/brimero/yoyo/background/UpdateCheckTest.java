/*
 * Walks from the Me tab through settings to About and triggers the update check against the test
 * server. It then checks the offer dialog, the new-version indicators on all three screens, the
 * download and the install intent. A second test raises the installed version code so the check
 * reports up to date. The stored has-new-version flag is set at the start of each test and read at
 * the end, since the dots and About's status text follow it.
 */
package com.brimero.yoyo.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.brimero.yoyo.MainApplication;
import com.brimero.yoyo.R;
import com.brimero.yoyo.model.dao.ConfigDao;
import com.brimero.yoyo.tabs.TabsTestBase;
import com.brimero.yoyo.view.activity.AboutActivity;
import com.brimero.yoyo.view.activity.MainTabActivity;
import com.brimero.yoyo.view.activity.SettingActivity;
import com.brimero.yoyo.view.fragment.main.MeFragment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** About's update check, the download it offers, and the new-version dots. */
public class UpdateCheckTest extends TabsTestBase {

    @Test
    public void aNewerVersionIsOfferedAndDownloadedForTheInstaller() throws Exception {
        // Starting with the flag off fixes the dots' hidden states before the check, INVISIBLE on
        // Me and GONE in settings.
        ConfigDao.getInstance().setHasNewVersion(false);
        MainTabActivity main = login(OWNER);
        View me = MeFragment.newInstance().getView();
        View meDot = me.findViewById(R.id.sub_title_bar_iv_new);
        assertEquals(View.INVISIBLE, meDot.getVisibility());
        me.findViewById(R.id.ll_setting).performClick();
        SettingActivity settings = follow(main, SettingActivity.class);
        View settingsDot = settings.findViewById(R.id.iv_about_new);
        assertEquals(View.GONE, settingsDot.getVisibility());
        settings.findViewById(R.id.ll_about).performClick();
        AboutActivity about = follow(settings, AboutActivity.class);

        about.findViewById(R.id.ll_check_update).performClick();
        // The check runs in the background, so the test polls until a dialog exists and is
        // showing.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("新版本：修复若干问题，优化开门速度", text(offer.findViewById(android.R.id.content), R.id.tv_title));
        // Both dots are already visible while the offer is up, before any download has started.
        assertEquals(View.VISIBLE, meDot.getVisibility());
        assertEquals(View.VISIBLE, settingsDot.getVisibility());
        assertEquals("有新版可以更新", text(about, R.id.tv_update_type));

        // The left button accepts the offer, and a progress dialog replaces the offer as the
        // latest dialog.
        offer.findViewById(R.id.btn_left).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.findViewById(R.id.progress) != null);
        // peek leaves the intent queued, so getNextStartedActivity below still returns it.
        waitFor(() -> shadowOf(about).peekNextStartedActivity() != null);
        Intent install = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Downloaded into the app's own folder, which other apps can't write to.
        assertEquals(about.getExternalFilesDir(null), new File(install.getData().getPath()).getParentFile());
        byte[] apk = Files.readAllBytes(new File(install.getData().getPath()).toPath());
        // The bytes are decoded as UTF-8 and compared whole, so a truncated or altered download
        // fails.
        assertEquals("yoyo stand-in file yoyo-1.1.apk", new String(apk, StandardCharsets.UTF_8));
        assertFalse(progress.isShowing());
        // Once the installer is started, the progress dialog is gone, About finishes and the
        // stored flag is cleared.
        assertTrue(about.isFinishing());
        assertFalse(ConfigDao.getInstance().isHasNewVersion());
    }

    @Test
    public void anUpToDateAppSaysSo() {
        String pkg = MainApplication.getContext().getPackageName();
        // Raising the installed package's versionCode to 2 through the package manager shadow
        // makes this check report the app as up to date.
        shadowOf(MainApplication.getContext().getPackageManager()).getInternalMutablePackageInfo(pkg).versionCode = 2;
        // The flag starts on, so the test proves the check both clears it and rewrites About's
        // status text.
        ConfigDao.getInstance().setHasNewVersion(true);
        AboutActivity about = start(AboutActivity.class, new Intent());
        assertEquals("有新版可以更新", text(about, R.id.tv_update_type));
        about.findViewById(R.id.ll_check_update).performClick();
        waitFor(() -> "已是最新版本".equals(toast()));
        assertEquals("已是最新版本", text(about, R.id.tv_update_type));
        assertFalse(ConfigDao.getInstance().isHasNewVersion());
        // No dialog may have been created at all, not merely dismissed.
        assertEquals(null, ShadowDialog.getLatestDialog());
    }
}
