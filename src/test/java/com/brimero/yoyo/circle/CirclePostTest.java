/*
 * Tests post a status through CircleUpdateStatusActivity with photos from a MediaRows provider and
 * the camera. The album path runs status, then ImageFolderActivity (buckets), then
 * ChoosePhotosActivity; each screen is started by hand from the intent the previous one asked for,
 * and results are passed back with receiveResult in reverse order. The chosen photos are read back
 * through SendImageUtil, and a status holds at most nine. The @Before method resets the static
 * MediaRows lists and AlbumHelper's kept instance so each test sees only its own photos.
 */
package com.brimero.yoyo.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.brimero.yoyo.R;
import com.brimero.yoyo.controller.utils.album.AlbumHelper;
import com.brimero.yoyo.controller.utils.album.SendImageUtil;
import com.brimero.yoyo.view.activity.ChoosePhotosActivity;
import com.brimero.yoyo.view.activity.CircleUpdateStatusActivity;
import com.brimero.yoyo.view.activity.ImageFolderActivity;
import com.brimero.yoyo.view.activity.LocalImagePagerActivity;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

/** J2 and J9: a status with photos from the albums (or the camera) posted from the circle tab. */
public class CirclePostTest extends CircleTestBase {

    /**
     * The folder seeded photos go in, under the app's cache directory.
     */
    private File camera;

    @Before
    public void album() throws Exception {
        // Both lists are static and outlive a test, so they are emptied first.
        MediaRows.ROWS.clear();
        MediaRows.SCANNED.clear();
        // Registering MediaRows under MediaStore's authority makes album queries read its rows.
        Robolectric.setupContentProvider(MediaRows.class, MediaStore.AUTHORITY);
        // AlbumHelper keeps the first context of the process; each test here has a new application.
        Field helper = AlbumHelper.class.getDeclaredField("instance");
        helper.setAccessible(true);
        // A null instance makes the helper be built again with this test's application.
        helper.set(null, null);
        camera = new File(RuntimeEnvironment.getApplication().getCacheDir(), "DCIM/Camera");
    }

    @Test
    public void statusWithAnAlbumPhotoIsPostedAndTopsTheFeed() throws Exception {
        MediaRows.addPhoto(camera, "Camera", 1);
        MediaRows.addPhoto(camera, "Camera", 2);
        // Two photos in the Camera bucket and one in Screenshots, so the folder list shows Camera
        // with a count of two.
        MediaRows.addPhoto(new File(camera.getParentFile(), "Shots"), "Screenshots", 3);
        Activity main = openCircle(NEIGHBOUR_TEL);
        circle().findViewById(R.id.sub_title_bar_ll_right).performClick();
        CircleUpdateStatusActivity status = follow(main, CircleUpdateStatusActivity.class);
        assertEquals("发布动态", text(status.getWindow().getDecorView(), R.id.sub_title_bar_tv_title));

        // Posting with no text is refused before any photo is chosen.
        status.findViewById(R.id.sub_title_bar_ll_right).performClick();
        assertEquals("请输入动态内容", toast());

        IntentForResult toFolder = openAlbums(status);
        ImageFolderActivity folder = start(ImageFolderActivity.class, toFolder.intent);
        ListView buckets = (ListView) folder.findViewById(R.id.lv_image_folder);
        int cameraRow = rowWith(buckets, "Camera");
        assertTrue(visibleTexts(row(buckets, cameraRow)).contains("(2)"));
        assertTrue(rowWith(buckets, "Screenshots") >= 0);
        buckets.performItemClick(row(buckets, cameraRow), cameraRow, cameraRow);

        IntentForResult toChoose = shadowOf(folder).getNextStartedActivityForResult();
        ChoosePhotosActivity choose = start(ChoosePhotosActivity.class, toChoose.intent);
        // The title shows the bucket and chosen/maximum; done stays disabled until one photo is
        // checked.
        assertEquals("Camera(0/9)", text(choose.getWindow().getDecorView(), R.id.sub_title_bar_tv_title));
        assertFalse(choose.findViewById(R.id.sub_title_bar_tv_right).isEnabled());
        toggle(choose, 0);
        assertEquals("Camera(1/9)", text(choose.getWindow().getDecorView(), R.id.sub_title_bar_tv_title));
        assertTrue(choose.findViewById(R.id.sub_title_bar_tv_right).isEnabled());
        choose.findViewById(R.id.sub_title_bar_ll_right).performClick();
        assertTrue(choose.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());

        // The chooser's result goes to the folder screen, which finishes and hands its result code
        // on to the status screen.
        shadowOf(folder).receiveResult(toChoose.intent, Activity.RESULT_OK, null);
        assertTrue(folder.isFinishing());
        shadowOf(status).receiveResult(toFolder.intent, shadowOf(folder).getResultCode(), null);
        GridView photos = (GridView) status.findViewById(R.id.gv_photos);
        // Two cells: the chosen photo and the add cell that openAlbums finds last.
        assertEquals(2, photos.getAdapter().getCount());

        String message = "楼下的猫咪晒太阳 " + System.nanoTime();
        ((EditText) status.findViewById(R.id.et_status)).setText(message);
        status.findViewById(R.id.sub_title_bar_ll_right).performClick();
        waitForToast("发表成功");
        assertTrue(status.isFinishing());

        waitFor(() -> rowWith(feed(), message) == 0);
        View row = row(feed(), 0);
        assertEquals("李邻居", text(row, R.id.tv_name));
        // One photo fills only the first image slot.
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_photo_1).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.iv_photo_2).getVisibility());
        // Own posts show the delete control.
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_del).getVisibility());
        JsonObject thread = SERVER.rows("circle_threads").stream()
                .filter(t -> message.equals(t.get("message").getAsString())).findFirst().get();
        assertEquals(NEIGHBOUR, thread.get("uid").getAsLong());
        List<JsonObject> pics = SERVER.rows("circle_pics");
        // Only the pictures of this thread remain.
        pics.removeIf(p -> p.get("tid").getAsLong() != thread.get("id").getAsLong());
        assertEquals(1, pics.size());
        // The chosen 64x48 photo, compressed on the phone, is what the server keeps and serves.
        BufferedImage uploaded = ImageIO.read(new URL(pics.get(0).get("pic").getAsString()));
        assertEquals(64, uploaded.getWidth());
        assertEquals(48, uploaded.getHeight());
    }

    @Test
    public void cameraAndAlbumPhotosStopAtNineAreReviewedAndLeavingAsksFirst() throws Exception {
        // Nine album photos, more than can be chosen after a camera shot.
        for (int i = 1; i <= 9; i++) {
            MediaRows.addPhoto(camera, "Camera", i);
        }
        CircleUpdateStatusActivity status = start(CircleUpdateStatusActivity.class, new Intent().putExtra("title", "发布动态"));
        GridView photos = (GridView) status.findViewById(R.id.gv_photos);

        // With no photos, cell 0 is the add cell; dialog item 0 takes a picture and item 1 (see
        // openAlbums) opens the albums.
        photos.performItemClick(photos.getAdapter().getView(0, null, photos), 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        IntentForResult shot = shadowOf(status).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // The capture's output URI maps through MediaRows.SCANNED to a file path, where the test
        // writes the JPEG the camera would have saved.
        String shotPath = MediaRows.SCANNED.get((Uri) shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        MediaRows.writeJpeg(new File(shotPath), 99);
        shadowOf(status).receiveResult(shot.intent, Activity.RESULT_OK, null);
        // The shot plus the add cell.
        assertEquals(2, photos.getAdapter().getCount());

        IntentForResult toFolder = openAlbums(status);
        ImageFolderActivity folder = start(ImageFolderActivity.class, toFolder.intent);
        ListView buckets = (ListView) folder.findViewById(R.id.lv_image_folder);
        buckets.performItemClick(row(buckets, 0), 0, 0);
        IntentForResult toChoose = shadowOf(folder).getNextStartedActivityForResult();
        ChoosePhotosActivity choose = start(ChoosePhotosActivity.class, toChoose.intent);
        View title = choose.findViewById(R.id.sub_title_bar_tv_title);
        // The shot already counts, so the chooser starts at one of nine.
        assertEquals("Camera(1/9)", ((TextView) title).getText().toString());
        // Eight more checks: 1 + 8 = 9, the limit.
        for (int i = 0; i < 8; i++) {
            toggle(choose, i);
        }
        assertEquals("Camera(9/9)", ((TextView) title).getText().toString());
        GridView grid = (GridView) choose.findViewById(R.id.showallphoto_myGrid);
        // Checking a tenth photo is refused with a toast and leaves it unchecked.
        ToggleButton tenth = (ToggleButton) grid.getAdapter().getView(8, null, grid).findViewById(R.id.tb_album_toggle);
        tenth.performClick();
        assertEquals("已达到可选图片的最大数量", toast());
        assertFalse(tenth.isChecked());
        assertEquals("Camera(9/9)", ((TextView) title).getText().toString());
        choose.findViewById(R.id.sub_title_bar_ll_right).performClick();
        shadowOf(folder).receiveResult(toChoose.intent, Activity.RESULT_OK, null);
        shadowOf(status).receiveResult(toFolder.intent, Activity.RESULT_OK, null);
        // Nine photos fill the grid, so no add cell is left.
        assertEquals(9, photos.getAdapter().getCount());
        assertEquals(View.VISIBLE, photos.getAdapter().getView(8, null, photos).findViewById(R.id.iv_avatar_mask).getVisibility());
        // The camera shot stays first in the chosen list.
        assertEquals(shotPath, SendImageUtil.getItems().get(0).imagePath);

        photos.performItemClick(photos.getAdapter().getView(8, null, photos), 8, 0);
        LocalImagePagerActivity viewer = follow(status, LocalImagePagerActivity.class);
        TextView indicator = (TextView) viewer.findViewById(R.id.indicator);
        assertEquals("9/9", indicator.getText().toString());
        // Each delete in the viewer asks first and takes one photo out of SendImageUtil, so the
        // indicator goes from 9/9 to 8/8.
        viewer.findViewById(R.id.sub_title_bar_ll_right).performClick();
        assertTrue(dialogText().contains("确定要删除这张图片吗？"));
        confirm();
        assertEquals(8, SendImageUtil.getItemSize());
        assertEquals("8/8", indicator.getText().toString());
        // Eight more deletes empty the list, and the viewer closes.
        for (int i = 0; i < 8; i++) {
            viewer.findViewById(R.id.sub_title_bar_ll_right).performClick();
            confirm();
        }
        assertTrue(viewer.isFinishing());

        screen(status).pause().resume();
        // After a pause and resume the grid is rebuilt from the emptied list: only the add cell.
        assertEquals(1, photos.getAdapter().getCount());
        ((EditText) status.findViewById(R.id.et_status)).setText("还没写完");
        status.onBackPressed();
        // Leaving with unsent text asks first, and the screen stays open until confirmed.
        assertTrue(dialogText().contains("退出本次编辑 ？"));
        assertFalse(status.isFinishing());
        confirm();
        assertTrue(status.isFinishing());
    }

    @Test
    public void aStatusSentAsTheScreenTurnsIsPostedOnceFromTheTurnedScreen() {
        login(NEIGHBOUR_TEL);
        CircleUpdateStatusActivity status = start(CircleUpdateStatusActivity.class, new Intent().putExtra("title", "发布动态"));
        String message = "明天停水 " + System.nanoTime();
        ((EditText) status.findViewById(R.id.et_status)).setText(message);
        status.findViewById(R.id.sub_title_bar_ll_right).performClick();
        // The first tap's request is in flight while the screen is recreated; tapping send again
        // on the new screen must still leave exactly one thread on the server.
        ActivityController<? extends Activity> turning = screen(status).recreate();
        turning.get().findViewById(R.id.sub_title_bar_ll_right).performClick();
        waitForToast("发表成功");
        assertEquals(1, SERVER.rows("circle_threads").stream().filter(t -> message.equals(t.get("message").getAsString())).count());
    }

    /** Taps the add cell and picks 从相册中选择 in the dialog. */
    static IntentForResult openAlbums(Activity status) {
        GridView photos = (GridView) status.findViewById(R.id.gv_photos);
        // The add cell is always the grid's last.
        int add = photos.getAdapter().getCount() - 1;
        photos.performItemClick(photos.getAdapter().getView(add, null, photos), add, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // The caller starts the folder screen with this intent and later routes results back
        // through it.
        return shadowOf(status).getNextStartedActivityForResult();
    }

    /** Taps the check of photo i in the album grid. */
    static void toggle(Activity choose, int i) {
        GridView grid = (GridView) choose.findViewById(R.id.showallphoto_myGrid);
        // getView binds a new cell for photo i; clicking its toggle changes the adapter's
        // selection and the title count.
        grid.getAdapter().getView(i, null, grid).findViewById(R.id.tb_album_toggle).performClick();
    }
}
