/*
 * One test runs the full-screen picture viewers: a post's photo opens ImagePagerActivity from the
 * post's detail, its title-bar button saves the picture into DCIM on external storage, and the
 * main screen's picture opens ShowPicActivity. Saving depends on the storage state set through
 * ShadowEnvironment and on the file already saved, which the test changes between taps.
 */
package com.brimero.yoyo.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brimero.yoyo.R;
import com.brimero.yoyo.controller.utils.FileUtil;
import com.brimero.yoyo.view.activity.CircleDetailActivity;
import com.brimero.yoyo.view.activity.ImagePagerActivity;
import com.brimero.yoyo.view.activity.ShowPicActivity;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

/** J10 pictures full screen (a post's photos, the home ad picture) and J11 saving one. */
public class CirclePictureTest extends CircleTestBase {

    @Test
    public void aPostPhotoOpensFullScreenAndIsSavedToDcimAskingBeforeOverwriting() {
        Activity main = openCircle(OWNER_TEL);
        // The seed's first post (李邻居's flowers) has a photo; 评论 in the feed opens its detail with its tid.
        CircleDetailActivity detail = start(CircleDetailActivity.class, new Intent().putExtra("tid", 1L));
        ListView list = (ListView) detail.findViewById(R.id.list_view);
        waitFor(() -> detail.findViewById(R.id.rl_loading).getVisibility() == View.GONE);
        // Header 1 of the detail list is the post itself, and its first photo opens the pager at
        // index 0.
        header(list, 1).findViewById(R.id.iv_photo_1).performClick();
        ImagePagerActivity pager = follow(detail, ImagePagerActivity.class);
        assertEquals(0, pager.getIntent().getIntExtra("image_index", -1));
        String url = pager.getIntent().getStringArrayExtra("image_urls")[0];
        assertTrue(url, url.startsWith(SERVER.origin()));
        assertEquals("1/1", ((TextView) pager.findViewById(R.id.indicator)).getText().toString());
        View save = pager.findViewById(R.id.sub_title_bar_ll_right);
        // The save button shows only after the picture has loaded, and it must also be laid out
        // with a size.
        waitFor(() -> save.getVisibility() == View.VISIBLE);
        assertTrue(save.getWidth() > 0 && save.getHeight() > 0);
        assertEquals("保存", visibleTexts(save));
        save.performClick();
        assertTrue(dialogText().contains("是否要保存图片？"));
        confirm();
        // Until storage is marked mounted the save is refused with this toast.
        assertEquals("SD卡不存在或SD卡已满", toast());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        save.performClick();
        confirm();
        String dcim = FileUtil.getSDPath() + File.separator + "DCIM";
        assertEquals("图片已保存到" + dcim, toast());
        File[] saved = new File(dcim).listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);
        // A third save finds a picture with the same name and asks before overwriting; deleting
        // the file first lets the length check prove it was written again.
        save.performClick();
        confirm();
        assertTrue(dialogText().contains("有同名图片,是否要覆盖原图片?"));
        saved[0].delete();
        confirm();
        assertEquals("图片已保存到" + saved[0].getPath(), toast());
        assertTrue(saved[0].length() > 0);

        ImagePagerActivity missing = start(ImagePagerActivity.class, new Intent()
                .putExtra("image_urls", new String[] {SERVER.origin() + "/files/missing.png"}));
        // A picture the server lacks shows a load-failure dialog, and confirming it closes the
        // pager.
        waitFor(() -> dialogText().contains("图片载入失败"));
        confirm();
        assertTrue(missing.isFinishing());

        main.findViewById(R.id.img).performClick();
        ShowPicActivity ad = follow(main, ShowPicActivity.class);
        assertTrue(ad.getIntent().getStringExtra("imgPath").startsWith(SERVER.origin()));
        // Tapping the picture closes its screen.
        ad.findViewById(R.id.showImg).performClick();
        assertTrue(ad.isFinishing());
    }
}
