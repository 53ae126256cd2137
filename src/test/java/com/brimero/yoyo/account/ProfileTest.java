package com.brimero.yoyo.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.brimero.yoyo.R;
import com.brimero.yoyo.model.dao.ConfigDao;
import com.brimero.yoyo.view.activity.EditPersonalInfoActivity;
import com.brimero.yoyo.view.activity.MyCommunityListActivity;
import com.brimero.yoyo.view.activity.SetPersonalInfoActivity;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Job 5: completing the profile after a first login. */
public class ProfileTest extends AccountTestBase {

    static JsonObject serverUser() {
        long uid = ConfigDao.getInstance().getUID();
        return SERVER.rows("users").stream().filter(u -> u.get("uid").getAsLong() == uid).findFirst().get();
    }

    /** Opens the editor from a row of the screen, types the text, saves, and hands the result back. */
    static EditPersonalInfoActivity edit(Activity screen, int row, String text) {
        screen.findViewById(row).performClick();
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        EditPersonalInfoActivity editor = Robolectric.buildActivity(EditPersonalInfoActivity.class, request.intent).setup().get();
        ((EditText) editor.findViewById(R.id.et_text)).setText(text);
        editor.findViewById(R.id.btn_save).performClick();
        assertTrue(editor.isFinishing());
        shadowOf(screen).receiveResult(request.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        return editor;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void profileSetupSavesNameAndIntroKeepsTheTagAndGoesOnToTheCommunities() {
        SetPersonalInfoActivity setup = newUserAtProfileSetup();
        assertTrue(visibleTexts(setup).contains("完善个人资料"));
        setup.findViewById(R.id.btn_next).performClick();
        assertEquals("昵称不能为空", toast());

        // The editor's title and length limit follow the field: 12 for the name, 20 for intro and tag.
        EditPersonalInfoActivity editor = edit(setup, R.id.ll_name, "一二三四五六七八九十一二三");
        assertTrue(visibleTexts(editor).contains("编辑昵称"));
        waitFor(() -> "一二三四五六七八九十一二".equals(serverUser().get("nick_name").getAsString()));
        assertEquals("一二三四五六七八九十一二", text(setup, R.id.tv_name));
        assertEquals("修改成功", toast());
        editor = edit(setup, R.id.ll_intro, "每天都是新的一天每天都是新的一天每天都是新的");
        assertTrue(visibleTexts(editor).contains("编辑个性签名"));
        waitFor(() -> "每天都是新的一天每天都是新的一天每天都是".equals(serverUser().get("signature").getAsString()));
        editor = edit(setup, R.id.ll_tag, "吃货");
        assertTrue(visibleTexts(editor).contains("编辑自己的标签"));
        assertEquals("吃货", text(setup, R.id.tv_tag));
        // An empty result changes nothing.
        edit(setup, R.id.ll_name, "");
        assertEquals("一二三四五六七八九十一二", text(setup, R.id.tv_name));

        setup.findViewById(R.id.btn_next).performClick();
        assertEquals("性别不能为空", toast());
        setup.findViewById(R.id.ll_gender).performClick();
        chooseItem(1);
        assertEquals("女", text(setup, R.id.tv_gender));
        setup.findViewById(R.id.btn_next).performClick();
        follow(setup, MyCommunityListActivity.class);
        ConfigDao dao = ConfigDao.getInstance();
        assertEquals("一二三四五六七八九十一二", dao.getUSERNAME());
        assertEquals(0, dao.getGENDER());
        assertEquals("每天都是新的一天每天都是新的一天每天都是", dao.getINTRO());
    }

    /**
     * The device's media scanner, which Android asks to turn the camera's file:// target into a
     * content Uri for apps targeting below 30 (this app targets 22); here the file keeps its file:// Uri.
     */
    public static class MediaScanner extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /** The device's media scanner and crop screen, which the avatar flows call on. */
    static void deviceMediaApps() throws Exception {
        Robolectric.buildContentProvider(MediaScanner.class).create(MediaStore.AUTHORITY);
        ComponentName crop = new ComponentName("com.android.gallery3d", "com.android.gallery3d.filtershow.crop.CropActivity");
        IntentFilter filter = new IntentFilter("com.android.camera.action.CROP");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(crop);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(crop, filter);
    }

    /** Plays the crop screen the screen opened: the picture is kept whole as the crop. */
    static void cropAsked(Activity screen) throws Exception {
        ShadowActivity.IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(1006, crop.requestCode);
        assertEquals(500, crop.intent.getIntExtra("outputX", 0));
        Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.copy(new File(crop.intent.getData().getPath()).toPath(), new File(out.getPath()).toPath());
        shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK, null);
    }

    /** A 600x400 picture, as the camera or the album has it. */
    static File picture(File file) throws Exception {
        Bitmap b = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff3366cc);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void cameraAvatarIsCroppedAndUploaded() throws Exception {
        deviceMediaApps();
        SetPersonalInfoActivity setup = newUserAtProfileSetup();
        setup.findViewById(R.id.iv_head).performClick();
        chooseItem(0);
        ShadowActivity.IntentForResult camera = shadowOf(setup).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera saves its photo where it was asked to.
        picture(new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(setup).receiveResult(camera.intent, Activity.RESULT_OK, null);
        cropAsked(setup);

        waitFor(() -> !serverUser().get("img").getAsString().isEmpty());
        String avatar = serverUser().get("img").getAsString();
        waitFor(() -> avatar.equals(ConfigDao.getInstance().getAVATAR()));
        assertEquals("头像已保存", toast());
    }
}
