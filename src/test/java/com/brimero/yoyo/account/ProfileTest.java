/*
 * Covers profile setup after a first login: editing name, intro and tag through the shared editor,
 * choosing a gender, and taking a camera avatar that is cropped and uploaded. Several helpers are
 * package-level statics shared with other tests. serverUser finds the fake server's row for the
 * stored uid. edit plays an editor round trip, and deviceMediaApps must run before an avatar flow
 * so the media provider and a crop activity exist. takeAvatarPhoto, cropAsked and picture stand in
 * for the camera and crop apps, and avatarUploaded waits for the outcome on server, config and
 * disk.
 */
package com.brimero.yoyo.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import com.brimero.yoyo.R;
import com.brimero.yoyo.circle.MediaRows;
import com.brimero.yoyo.controller.utils.FileUtil;
import com.brimero.yoyo.controller.utils.StringUtil;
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
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Completing the profile after a first login. */
public class ProfileTest extends AccountTestBase {

    /**
     * Matches on the uid currently stored, so it follows any change of that uid; findFirst().get()
     * throws when the server has no such user.
     */
    static JsonObject serverUser() {
        long uid = ConfigDao.getInstance().getUID();
        return SERVER.rows("users").stream().filter(u -> u.get("uid").getAsLong() == uid).findFirst().get();
    }

    /** Opens the editor from a row of the screen, types the text, saves, and hands the result back. */
    static EditPersonalInfoActivity edit(Activity screen, int row, String text) {
        // The request is taken from the screen's startActivityForResult and its intent starts the
        // editor, so the editor sees the same extras (field and title) the screen sent.
        screen.findViewById(row).performClick();
        IntentForResult request = nextForResult(screen);
        EditPersonalInfoActivity editor = start(EditPersonalInfoActivity.class, request.intent);
        ((EditText) editor.findViewById(R.id.et_text)).setText(text);
        editor.findViewById(R.id.btn_save).performClick();
        assertTrue(editor.isFinishing());
        // The editor's result is delivered back to the screen by hand. The editor is returned so
        // the caller can read its title.
        shadowOf(screen).receiveResult(request.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        return editor;
    }

    @Test
    public void profileSetupSavesNameAndIntroKeepsTheTagAndGoesOnToTheCommunities() {
        SetPersonalInfoActivity setup = newUserAtProfileSetup();
        assertTrue(visibleTexts(setup).contains("完善个人资料"));
        setup.findViewById(R.id.btn_next).performClick();
        assertEquals("昵称不能为空", toast());

        // The editor's title and length follow the field: 12 for the name, 20 for intro and tag.
        String name = "一二三四五六七八九十一二";
        // Twelve characters plus one more are typed, and the saved name is the first 12.
        assertTrue(visibleTexts(edit(setup, R.id.ll_name, name + "三")).contains("编辑昵称"));
        waitFor(() -> name.equals(serverUser().get("nick_name").getAsString()));
        assertEquals(name, text(setup, R.id.tv_name));
        // A toast only comes after the server answers, so it is polled.
        waitFor(() -> "修改成功".equals(toast()));
        String intro = "每天都是新的一天每天都是新的一天每天都是";
        // Twenty characters plus two are typed, and the intro saved on the server is cut to 20.
        assertTrue(visibleTexts(edit(setup, R.id.ll_intro, intro + "新的")).contains("编辑个性签名"));
        waitFor(() -> intro.equals(serverUser().get("signature").getAsString()));
        assertTrue(visibleTexts(edit(setup, R.id.ll_tag, "吃货")).contains("编辑自己的标签"));
        assertEquals("吃货", text(setup, R.id.tv_tag));
        // Saving an empty name leaves the shown name unchanged.
        edit(setup, R.id.ll_name, "");
        assertEquals(name, text(setup, R.id.tv_name));

        setup.findViewById(R.id.btn_next).performClick();
        assertEquals("性别不能为空", toast());
        setup.findViewById(R.id.ll_gender).performClick();
        // Item 1 shows 女 and is stored as gender 0.
        chooseItem(1);
        assertEquals("女", text(setup, R.id.tv_gender));
        setup.findViewById(R.id.btn_next).performClick();
        follow(setup, MyCommunityListActivity.class);
        assertEquals(name, ConfigDao.getInstance().getUSERNAME());
        assertEquals(0, ConfigDao.getInstance().getGENDER());
        assertEquals(intro, ConfigDao.getInstance().getINTRO());
    }

    /** The device's media scanner (circle.MediaRows) and crop screen, which the avatar flows call on. */
    static void deviceMediaApps() throws Exception {
        // SCANNED is emptied first so the lookup in takeAvatarPhoto sees only entries from this
        // run.
        MediaRows.SCANNED.clear();
        Robolectric.setupContentProvider(MediaRows.class, MediaStore.AUTHORITY);
        ComponentName crop = new ComponentName("com.android.gallery3d", "com.android.gallery3d.Crop");
        IntentFilter filter = new IntentFilter("com.android.camera.action.CROP");
        filter.addCategory("android.intent.category.DEFAULT");
        filter.addDataType("image/*");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(crop);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(crop, filter);
    }

    /** Plays the crop screen the screen opened, keeping the whole picture. */
    static void cropAsked(Activity screen) throws Exception {
        IntentForResult crop = nextForResult(screen);
        // The crop must come with request code 1006 and an output width of 500.
        assertEquals(1006, crop.requestCode);
        assertEquals(500, crop.intent.getIntExtra("outputX", 0));
        Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Copying the source file unchanged to the output is the crop that keeps the whole
        // picture; the null result data means the screen must read the output file.
        Files.copy(new File(crop.intent.getData().getPath()).toPath(), new File(out.getPath()).toPath());
        shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK, null);
    }

    /** A 600x400 picture in the file. */
    static File picture(File file) throws Exception {
        Bitmap b = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        // The parent directory may not exist yet; try-with-resources closes the stream before the
        // file is used.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Waits for the upload: the server's new avatar is stored, and the picture kept under its name. */
    static void avatarUploaded() {
        // The upload is done in three observable steps: the server's img is set, the stored avatar
        // equals it, and a copy named by the MD5 of that value plus ".et" exists in the common
        // file directory.
        waitFor(() -> !serverUser().get("img").getAsString().isEmpty());
        String avatar = serverUser().get("img").getAsString();
        waitFor(() -> avatar.equals(ConfigDao.getInstance().getAVATAR()));
        waitFor(() -> new File(FileUtil.getCommonFileDir(), StringUtil.getMD5Str(avatar) + ".et").exists());
    }

    @Test
    public void cameraAvatarIsCroppedAndUploaded() throws Exception {
        deviceMediaApps();
        SetPersonalInfoActivity setup = newUserAtProfileSetup();
        takeAvatarPhoto(setup);
        avatarUploaded();

        // An upload the server refuses (the account is gone there) keeps the avatar and says why.
        String avatar = ConfigDao.getInstance().getAVATAR();
        // No server user has uid 999999, so the upload is refused with 用户不存在.
        ConfigDao.getInstance().setUID(999999);
        takeAvatarPhoto(setup);
        waitForToast("用户不存在");
        assertEquals(avatar, ConfigDao.getInstance().getAVATAR());
    }

    private static void takeAvatarPhoto(SetPersonalInfoActivity setup) throws Exception {
        // Item 0 of the chooser is the camera.
        setup.findViewById(R.id.iv_head).performClick();
        chooseItem(0);
        IntentForResult camera = nextForResult(setup);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera saves its photo where it was asked to.
        picture(new File(MediaRows.SCANNED.get(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))));
        // The photo is written to the path SCANNED maps the output Uri to before the camera result
        // is delivered.
        shadowOf(setup).receiveResult(camera.intent, Activity.RESULT_OK, null);
        cropAsked(setup);
    }
}
