/*
 * Exercises the convenience-notice screens of community 2 under Robolectric. Setup stores a new
 * resident with a room in the static SERVER tables and in ConfigDao. Each test then seeds notices,
 * comments or classifies and either starts a screen directly or follows the intent another screen
 * fired. The tests cover the notice list with paging and pull-to-refresh, the detail with comments
 * and photos, the comment screen with album and camera photos served by MediaRows, and the guide
 * screen with its ad rotation. Results are checked through adapter counts, visible texts, started
 * intents, toasts and the rows the app wrote back to SERVER.
 */
package com.brimero.yoyo.notices;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brimero.yoyo.AppTestBase;
import com.brimero.yoyo.R;
import com.brimero.yoyo.addforlu.CommentActivity;
import com.brimero.yoyo.addforlu.DoStGuideActivity;
import com.brimero.yoyo.addforlu.GridItemActivity;
import com.brimero.yoyo.addforlu.TypeDetailActivity;
import com.brimero.yoyo.circle.MediaRows;
import com.brimero.yoyo.controller.utils.album.AlbumHelper;
import com.brimero.yoyo.model.dao.ConfigDao;
import com.brimero.yoyo.view.activity.ChoosePhotosActivity;
import com.brimero.yoyo.view.activity.ImageFolderActivity;
import com.brimero.yoyo.view.activity.ImagePagerActivity;
import com.brimero.yoyo.view.activity.LocalImagePagerActivity;
import com.brimero.yoyo.view.activity.MainTabActivity;
import com.brimero.yoyo.view.activity.SplashScreenActivity;
import com.brimero.yoyo.view.fragment.main.BianminFragment;
import com.google.gson.JsonObject;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Convenience notices for a resident of 翠湖小区, whose notices are the ones added here.
 */
@Config(qualifiers = "h1000dp")
public class NoticesTest extends AppTestBase {

    /**
     * Static, so each test's resident differs; the "1390001" prefix keeps these mobiles apart from
     * the doors tests' "1390000" ones.
     */
    private static int residents;
    private static int classify = 1;

    private long uid;

    @Before
    public void aResidentOfCommunity2() throws Exception {
        newTabPages();
        String mobile = "1390001" + String.format("%04d", ++residents);
        uid = SERVER.addRow("users", "uid", obj("mobile", mobile, "nick_name", "翠湖住户" + residents, "sex", 0,
                "signature", "", "img", "", "cid", 2, "created", 1714000000)).get("uid").getAsLong();
        // The room number comes from the counter, so the first resident gets 301 and the second
        // 302.
        long room = SERVER.addRow("assets", "id", obj("cid", 2, "type", 1, "level", "numeric", "pid", 211, "name", "30" + residents))
                .get("id").getAsLong();
        SERVER.addRow("asset_users", "id", obj("asset_id", room, "uid", uid, "type", 1, "householder_name", "住户",
                "householder_mobile", mobile, "created", 1714000000));
        ConfigDao.getInstance().setFirstStartGuide(false);
        // The resident is stored in community 2 as user type 1; one test overrides the type and
        // two override the community.
        ConfigDao.getInstance().setUID(uid);
        ConfigDao.getInstance().setCID(2);
        ConfigDao.getInstance().setTEL(mobile);
        ConfigDao.getInstance().setUserType(1);
    }

    @Test
    public void aConvenienceTileListsItsNoticesPageByPageAndATapOpensTheDetail() {
        // Eleven notices is one more than a first page holds: the adapter count 12 is the pull
        // header, ten rows and the footer.
        for (int i = 1; i <= 11; i++) {
            notice(1, "闲置" + i, 0, "13900000000", "");
        }
        Activity tabs = openTabs();
        AdapterView<?> tiles = (AdapterView<?>) BianminFragment.newInstance().getView().findViewById(R.id.userGridView);
        // childWith matches on prefix because a tile's visible text may carry more than its name.
        int tile = childWith(tiles, "二手宝贝");
        tiles.performItemClick(tiles.getChildAt(tile), tile, tile);
        Intent toList = shadowOf(tabs).getNextStartedActivity();
        assertEquals("二手宝贝", toList.getStringExtra("type"));
        GridItemActivity list = start(GridItemActivity.class, toList);
        ListView rows = (ListView) list.findViewById(R.id.grid_item_listview);
        waitFor(() -> rows.getAdapter().getCount() == 12);
        assertEquals("二手宝贝", title(list));
        // Position 0 is the pull header, so row 1 is the newest notice, 闲置11.
        assertEquals("闲置11\n闲置11的内容\n出售", visibleTexts(rows.getChildAt(1)));

        // A full page: 查看更多 loads the next one, which is short, so there is no more to load.
        View footer = footer(rows);
        assertEquals("查看更多", visibleTexts(footer));
        footer.performClick();
        // The second page holds a single notice, 闲置1, which takes the count to 13.
        waitFor(() -> rows.getAdapter().getCount() == 13);
        assertEquals("闲置1", text(lastRow(rows), R.id.tv_new_title));
        // A page shorter than ten means nothing more to load, so the footer content collapses to
        // zero height.
        assertEquals(0, footerContent(rows).getHeight());

        // Pulling down reloads the first page.
        long newest = notice(1, "闲置12", 0, "13900000000", "");
        pull(rows);
        // The reload replaces both pages with the first, bringing the count back to 12 with 闲置12
        // on top.
        waitFor(() -> rows.getAdapter().getCount() == 12);
        assertEquals("闲置12", text(row(rows, 1), R.id.tv_new_title));

        rows.performItemClick(row(rows, 1), 1, 1);
        Intent toDetail = shadowOf(list).getNextStartedActivity();
        assertEquals(TypeDetailActivity.class.getName(), toDetail.getComponent().getClassName());
        assertEquals(newest, toDetail.getIntExtra("noticeId", 0));
        assertEquals("闲置12", toDetail.getStringExtra("title"));
        // Opening the detail raises the notice's click count on the server, and the update lands
        // asynchronously.
        waitFor(() -> clicks(newest) == 1);
    }

    @Test
    public void theDetailShowsTheNoticeAndItsCommentsWithPhotosAndOffersCallAndComment() {
        // Praise 3 and two image urls, which the detail header shows as " 3" and two children of
        // view_group.
        long id = notice(2, "钟点工", 3, "02400000000", "http://img/a.png,http://img/b.png");
        for (int i = 1; i <= 11; i++) {
            // Only the newest comment, 评论11, carries photos, and it is the one shown first.
            comment(id, 2, "评论" + i, i == 11 ? new String[] {"http://img/c1.png", "http://img/c2.png"} : new String[0]);
        }
        TypeDetailActivity detail = openDetail(2, "钟点工");
        assertEquals("钟点工", title(detail));
        ListView comments = (ListView) detail.findViewById(R.id.type_detail_list);
        // Rows: the pull header, the notice header, ten comments, the footer. The notice's own
        // details come in a reply of their own, which may land after the comments.
        waitFor(() -> comments.getAdapter().getCount() == 13
                && !text(detail, R.id.type_detail_tv_title).isEmpty());
        assertEquals("钟点工", text(detail, R.id.type_detail_tv_title));
        assertEquals("暂无", text(detail, R.id.type_detail_tv_fenlei));
        assertEquals("暂无地址", text(detail, R.id.type_detail_store_address));
        assertEquals("钟点工的内容", text(detail, R.id.type_detail_store_introduce));
        assertEquals(" 3", text(detail, R.id.type_detail_im_dianzan_num));
        assertEquals(" 0", text(detail, R.id.type_detail_im_cai_num));
        assertEquals(2, ((ViewGroup) detail.findViewById(R.id.view_group)).getChildCount());

        // Row 2 is the first comment, after the pull header and the notice header.
        View first = row(comments, 2);
        assertEquals("李邻居", text(first, R.id.type_detail_tv_username));
        assertEquals("评论11", text(first, R.id.type_detail_tv_usersaying));
        assertTrue(text(first, R.id.type_detail_tv_daytime).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d.*"));
        // Two photos show the first two image views and hide the third.
        assertEquals(View.VISIBLE, first.findViewById(R.id.iv_photo_2).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.iv_photo_3).getVisibility());
        first.findViewById(R.id.iv_photo_2).performClick();
        Intent toPhoto = shadowOf(detail).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), toPhoto.getComponent().getClassName());
        assertArrayEquals(new String[] {"http://img/c1.png", "http://img/c2.png"}, toPhoto.getStringArrayExtra("image_urls"));
        // The second photo was tapped, so the pager opens at index 1 with both urls.
        assertEquals(1, toPhoto.getIntExtra("image_index", -1));

        footer(comments).performClick();
        // The second page holds the one remaining comment, 评论1.
        waitFor(() -> comments.getAdapter().getCount() == 14);
        assertEquals("评论1", text(lastRow(comments), R.id.type_detail_tv_usersaying));

        detail.findViewById(R.id.type_detail_tv_store_tel_call).performClick();
        Intent call = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:02400000000", call.getDataString());

        detail.findViewById(R.id.type_detail_tv_iwanttosay).performClick();
        Intent toComment = shadowOf(detail).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), toComment.getComponent().getClassName());
        assertEquals(id, toComment.getIntExtra("noticeId", 0));
    }

    @Test
    public void withoutAPhoneTheCallIsRefusedAndVisitorsMayNotComment() {
        notice(3, "修车", 0, "", "");
        // User type 3 is refused the comment screen, as the toast below shows.
        ConfigDao.getInstance().setUserType(3);
        TypeDetailActivity detail = openDetail(3, "修车");
        waitFor(() -> text(detail, R.id.type_detail_store_introduce).equals("修车的内容"));
        detail.findViewById(R.id.type_detail_tv_store_tel_call).performClick();
        assertEquals("提示\n抱歉，商家暂没有提供电话\n确定", visibleTexts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()));
        // An empty tel gives only the alert dialog and starts no call.
        assertEquals(null, shadowOf(detail).getNextStartedActivity());
        detail.findViewById(R.id.type_detail_tv_iwanttosay).performClick();
        assertEquals("此功能仅对业主开放", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void aCommentNeedsAVerdictAndTextAndIsSentWithItsPhotos() throws Exception {
        // ROWS is static and may hold photos from earlier tests, so it is emptied before this
        // test's two are added.
        MediaRows.ROWS.clear();
        // Registering under MediaStore.AUTHORITY sends the app's MediaStore queries and calls to
        // MediaRows.
        Robolectric.setupContentProvider(MediaRows.class, MediaStore.AUTHORITY);
        Field helper = AlbumHelper.class.getDeclaredField("instance");
        helper.setAccessible(true);
        // AlbumHelper's static instance field is reset through reflection, so nothing left in it
        // by an earlier test carries into this one.
        helper.set(null, null);
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "DCIM/Camera");
        MediaRows.addPhoto(dir, "Camera", 1);
        // Photo 2 is added last, so it sits at ROWS index 0 as the newest.
        MediaRows.addPhoto(dir, "Camera", 2);
        long id = notice(4, "家电维修", 0, "02411112222", "");
        TypeDetailActivity detail = openDetail(4, "家电维修");
        ListView comments = (ListView) detail.findViewById(R.id.type_detail_list);
        waitFor(() -> text(detail, R.id.type_detail_store_introduce).equals("家电维修的内容"));
        detail.findViewById(R.id.type_detail_tv_iwanttosay).performClick();
        CommentActivity comment = follow(detail, CommentActivity.class);
        EditText say = (EditText) comment.findViewById(R.id.comment_say);
        TextView counter = (TextView) comment.findViewById(R.id.num_limit);
        View send = comment.findViewById(R.id.comment_commit);

        // Sending is refused first for a missing verdict and then for missing text, each with its
        // own toast.
        send.performClick();
        assertEquals("您没点赞或踩，不能提交评论", ShadowToast.getTextOfLatestToast());
        comment.findViewById(R.id.type_detail_im_dianzan).performClick();
        send.performClick();
        assertEquals("您没有发表任何评论", ShadowToast.getTextOfLatestToast());
        say.setText(repeat(481));
        assertEquals("(481/500)", counter.getText().toString());
        // 481 characters turns the counter red and 480 turns it black, so red begins above 480.
        assertEquals(Color.RED, counter.getCurrentTextColor());
        say.setText(repeat(480));
        assertEquals(Color.BLACK, counter.getCurrentTextColor());
        say.setText(repeat(600));
        // Input is capped at 500 characters, so 600 are cut to 500.
        assertEquals(500, say.getText().length());

        // Two photos from the album, one from the camera; one of them is removed again.
        AdapterView<?> photos = (AdapterView<?>) comment.findViewById(R.id.gv_photos);
        IntentForResult toFolder = addPhoto(comment, photos, 1);
        ImageFolderActivity folder = start(ImageFolderActivity.class, toFolder.intent);
        ListView buckets = (ListView) folder.findViewById(R.id.lv_image_folder);
        // Bucket 0 is the Camera album holding both photos.
        buckets.performItemClick(buckets.getChildAt(0), 0, 0);
        IntentForResult toChoose = shadowOf(folder).getNextStartedActivityForResult();
        ChoosePhotosActivity choose = start(ChoosePhotosActivity.class, toChoose.intent);
        AdapterView<?> album = (AdapterView<?>) choose.findViewById(R.id.showallphoto_myGrid);
        album.getChildAt(0).findViewById(R.id.tb_album_toggle).performClick();
        album.getChildAt(1).findViewById(R.id.tb_album_toggle).performClick();
        choose.findViewById(R.id.sub_title_bar_ll_right).performClick();
        // Results are passed back by hand, innermost screen first: the chooser's to the folder
        // screen, then the folder's to the comment screen.
        shadowOf(folder).receiveResult(toChoose.intent, shadowOf(choose).getResultCode(), null);
        shadowOf(comment).receiveResult(toFolder.intent, shadowOf(folder).getResultCode(), null);
        // Three cells: the two chosen photos plus the add cell.
        assertEquals(3, photos.getAdapter().getCount());

        IntentForResult shot = addPhoto(comment, photos, 0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        String shotPath = ((android.net.Uri) shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
        new File(shotPath).getParentFile().mkdirs();
        // The camera result is faked by copying the newest album photo's file to the path the
        // capture intent asked for.
        Files.copy(Paths.get((String) MediaRows.ROWS.get(0).get(MediaStore.Images.Media.DATA)), Paths.get(shotPath),
                StandardCopyOption.REPLACE_EXISTING);
        shadowOf(comment).receiveResult(shot.intent, Activity.RESULT_OK, null);
        assertEquals(4, photos.getAdapter().getCount());

        photos.performItemClick(photos.getChildAt(0), 0, 0);
        Intent toPager = shadowOf(comment).getNextStartedActivity();
        assertEquals(0, toPager.getIntExtra("image_index", -1));
        LocalImagePagerActivity pager = start(LocalImagePagerActivity.class, toPager);
        pager.findViewById(R.id.sub_title_bar_ll_right).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_left).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Removing the first photo from the local pager leaves two photos and the add cell.
        assertEquals(3, photos.getAdapter().getCount());

        say.setText("师傅很专业");
        send.performClick();
        waitFor(() -> comment.isFinishing());
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        JsonObject sent = SERVER.rows("notice_comments").get(SERVER.rows("notice_comments").size() - 1);
        assertEquals(id, sent.get("noticeId").getAsLong());
        assertEquals(uid, sent.get("userid").getAsLong());
        assertEquals("师傅很专业", sent.get("content").getAsString());
        // The praise tapped earlier is sent as ispraise 1.
        assertEquals(1, sent.get("ispraise").getAsInt());
        long pics = SERVER.rows("notice_comment_images").stream()
                .filter(p -> p.get("comment_id").getAsLong() == sent.get("id").getAsLong()).count();
        // Two image rows are linked to the new comment, one for each photo left in the grid.
        assertEquals(2, pics);

        // NEW_COMMENT reloads the detail: the new comment on top, one more praise.
        waitFor(() -> comments.getAdapter().getCount() == 4 && text(detail, R.id.type_detail_im_dianzan_num).equals(" 1"));
        assertEquals("师傅很专业", text(row(comments, 2), R.id.type_detail_tv_usersaying));
        assertEquals(View.VISIBLE, row(comments, 2).findViewById(R.id.iv_photo_2).getVisibility());
    }

    @Test
    public void theGuideShowsAdsClassifiesAndTheTwoNewestNotices() {
        // The classifies table is topped up to eight rows; if it already holds eight or more, the
        // loop adds nothing.
        for (int i = SERVER.rows("classifies").size() + 1; i <= 8; i++) {
            SERVER.addRow("classifies", "id", obj("name", "分类" + i, "imageurl", "", "sortid", i, "isdelete", 0));
        }
        notice(5, "今日推荐甲", 9, "", "a.png");
        // Classify 5 gives sort 9 and type 出售 (see notice), and the later notice is listed first
        // as the newest.
        long newest = notice(5, "今日推荐乙", 9, "", "b.png");
        ConfigDao.getInstance().setCID(1);
        DoStGuideActivity guide = start(DoStGuideActivity.class, null);
        AdapterView<?> icons = (AdapterView<?>) guide.findViewById(R.id.gview);
        ListView notices = (ListView) guide.findViewById(R.id.new_view_listview);
        waitFor(() -> icons.getAdapter() != null && notices.getAdapter() != null
                && ((ViewGroup) guide.findViewById(R.id.view_group)).getChildCount() > 0);
        assertEquals("二手宝贝", title(guide));
        assertEquals(View.GONE, guide.findViewById(R.id.rl_loading).getVisibility());
        assertEquals(View.GONE, guide.findViewById(R.id.img_def).getVisibility());
        assertEquals(2, ((ViewGroup) guide.findViewById(R.id.view_group)).getChildCount());
        // Both classify 5 notices carry an image, and the babys adapter has two items.
        assertEquals(2, ((AdapterView<?>) guide.findViewById(R.id.babys)).getAdapter().getCount());
        assertEquals(8, icons.getAdapter().getCount());
        assertEquals("二手宝贝", visibleTexts(icons.getChildAt(0)));
        assertEquals("搬家", visibleTexts(icons.getChildAt(5)));

        assertEquals(2, notices.getAdapter().getCount());
        assertEquals("今日推荐乙\n今日推荐乙的内容\n出售", visibleTexts(notices.getChildAt(0)));
        assertEquals("今日推荐甲", text(notices.getChildAt(1), R.id.tv_new_title));
        notices.performItemClick(notices.getChildAt(0), 0, 0);
        Intent toDetail = shadowOf(guide).getNextStartedActivity();
        assertEquals(TypeDetailActivity.class.getName(), toDetail.getComponent().getClassName());
        assertEquals(newest, toDetail.getIntExtra("noticeId", 0));

        icons.performItemClick(icons.getChildAt(1), 1, 1);
        Intent toList = shadowOf(guide).getNextStartedActivity();
        assertEquals(GridItemActivity.class.getName(), toList.getComponent().getClassName());
        assertEquals("家政", toList.getStringExtra("type"));
        // Tapping icon 1 opens the list of classify 2, named 家政.
        assertEquals(2, toList.getIntExtra("classifyID", 0));
        icons.performItemClick(icons.getChildAt(7), 7, 7);
        // Icon 7 opens nothing and shows a toast instead.
        assertEquals("功能尚未开放，敬请期待", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(guide).getNextStartedActivity());
    }

    @Test
    public void theGuidesAdsRotateAgainAfterTheUserLeavesAndComesBack() {
        ConfigDao.getInstance().setCID(1);
        DoStGuideActivity guide = start(DoStGuideActivity.class, null);
        ViewPager ads = (ViewPager) guide.findViewById(R.id.new_view_viewpager);
        waitFor(() -> ((ViewGroup) guide.findViewById(R.id.view_group)).getChildCount() == 2);
        screen(guide).pause().stop();
        // Away until the rotation has stopped (it looks once per DELAY), then back.
        waitFor(() -> Thread.getAllStackTraces().values().stream()
                .noneMatch(stack -> Arrays.toString(stack).contains(DoStGuideActivity.class.getName())));
        screen(guide).restart().resume();
        // The move to page 1 shows the rotation started again on resume.
        waitFor(() -> ads.getCurrentItem() == 1);
    }

    @Test
    public void aPhotoTakenWhileTheCommentScreenWasRecreatedIsAdded() throws Exception {
        Robolectric.setupContentProvider(MediaRows.class, MediaStore.AUTHORITY);
        // Started directly with noticeId 1; only the photo grid is used here.
        CommentActivity comment = start(CommentActivity.class, new Intent().putExtra("noticeId", 1));
        AdapterView<?> photos = (AdapterView<?>) comment.findViewById(R.id.gv_photos);
        int cells = photos.getAdapter().getCount();
        IntentForResult shot = addPhoto(comment, photos, 0);
        File photo = new File(((android.net.Uri) shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        photo.getParentFile().mkdirs();
        // Writes a real image at the capture intent's output path, as a camera would.
        MediaRows.writeJpeg(photo, 1);
        // The system recreates the screen while the camera is open, then hands it the result.
        Activity again = screen(comment).recreate().get();
        // The result is delivered with the original requestCode to the recreated instance, not the
        // one that launched the camera.
        shadowOf(again).callOnActivityResult(shot.requestCode, Activity.RESULT_OK, null);
        assertEquals(cells + 1, ((AdapterView<?>) again.findViewById(R.id.gv_photos)).getAdapter().getCount());
    }

    // ---- the app ----

    private Activity openTabs() {
        SplashScreenActivity splash = start(SplashScreenActivity.class, null);
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return follow(splash, MainTabActivity.class);
    }

    /** The notices list of a classify, as a convenience tile opens it, and its first row tapped. */
    private TypeDetailActivity openDetail(int classifyId, String title) {
        // The tile is skipped: the list is started with the intent extras a tile would send.
        GridItemActivity list = start(GridItemActivity.class, new Intent()
                .putExtra("type", "分类").putExtra("classifyID", classifyId));
        ListView rows = (ListView) list.findViewById(R.id.grid_item_listview);
        // More than two means at least one notice beyond the pull header and footer.
        waitFor(() -> rows.getAdapter().getCount() > 2);
        assertEquals(title, text(row(rows, 1), R.id.tv_new_title));
        rows.performItemClick(row(rows, 1), 1, 1);
        return follow(list, TypeDetailActivity.class);
    }

        /** Taps the add cell of the photo grid and picks 拍照 (0) or 从相册中选择 (1). */
    private static IntentForResult addPhoto(Activity comment, AdapterView<?> photos, int choice) {
        // The add cell is the last adapter position.
        int add = photos.getAdapter().getCount() - 1;
        // Idling lays out the grid after the last data change, so getChildAt finds the add cell.
        shadowOf(Looper.getMainLooper()).idle();
        photos.performItemClick(photos.getChildAt(add), add, add);
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertArrayEquals(new CharSequence[] {"拍照", "从相册中选择"}, dialog.getItems());
        dialog.clickOnItem(choice);
        // Returns the intent the picked item started for a result: the camera for 0 and the folder
        // screen for 1.
        return shadowOf(comment).getNextStartedActivityForResult();
    }

    private static void pull(ListView list) {
        // Scrolling to the top first, so the downward drag reaches the pull header.
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        // Eight moves from y 60 to 410 in 50-pixel steps, 400 pixels down from the 10 where the
        // press began.
        for (int y = 60; y <= 410; y += 50) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 50, 410, 0));
    }

    /** The list row at an adapter position (the header is position 0), laid out on screen. */
    private static View row(ListView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        // Adapter positions become child indexes by subtracting the first visible position: with 3
        // visible first, position 5 is child 2. A row off screen gives null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static View lastRow(ListView list) {
        // count - 2 skips the footer at count - 1.
        return row(list, list.getAdapter().getCount() - 2);
    }

    private static View footer(ListView list) {
        // Scrolling to the last position brings the footer on screen as the last child.
        list.setSelection(list.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(list.getChildCount() - 1);
    }

    private static View footerContent(ListView list) {
        return footer(list).findViewById(R.id.xlistview_footer_content);
    }

    private static int childWith(AdapterView<?> grid, String text) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (visibleTexts(grid.getChildAt(i)).startsWith(text)) {
                return i;
            }
        }
        throw new AssertionError("no " + text);
    }

    private static String title(Activity activity) {
        return text(activity, R.id.sub_title_bar_tv_title);
    }

    private static String repeat(int n) {
        // A char array starts as n '\0' characters, which are all replaced, so repeat(3) is "好好好".
        return new String(new char[n]).replace('\0', '好');
    }

    // ---- the stand-in server ----

    /** A live notice of community 2 (sort orders the newest-notices list). */
    private static long notice(int classifyId, String title, int praise, String tel, String image) {
        // Classify 5 is treated as the guide's classify: it gets sort 9, other classifies get 0.
        // Only classifies 1 and 5 are typed 出售.
        boolean guide = classifyId == 5;
        // The content is the title plus "的内容", which the list and detail assertions expect.
        // community_id is stored as the string "2".
        return SERVER.addRow("notices", "id", obj("userid", 2, "classifyid", classifyId, "community_id", "2",
                "title", title, "content", title + "的内容", "address", "", "tel", tel, "money", 0, "praise", praise,
                "bad", 0, "addtime", "2024-05-01 10:00", "imageurl", "", "isdelete", 0, "status", 1, "click", 0,
                "view", 0, "sort", guide ? 9 : 0, "type", classifyId == 1 || guide ? "出售" : "", "url", "", "company", "",
                "image", image)).get("id").getAsLong();
    }

    private static void comment(long notice, long user, String text, String[] images) {
        // Each comment is stored with ispraise 1 and a fixed addtime, followed by one image row
        // per url in order.
        long id = SERVER.addRow("notice_comments", "id", obj("noticeId", notice, "userid", user, "content", text,
                "ispraise", 1, "isdelete", 0, "isrelease", 1, "addtime", "2024-05-02 09:00:00")).get("id").getAsLong();
        for (String image : images) {
            SERVER.addRow("notice_comment_images", "id", obj("comment_id", id, "user_id", user, "image", image));
        }
    }

    private static long clicks(long notice) {
        for (JsonObject n : SERVER.rows("notices")) {
            if (n.get("id").getAsLong() == notice) {
                return n.get("click").getAsLong();
            }
        }
        // -1 marks a notice id that is not on the server.
        return -1;
    }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            // Only Number and String values are handled; any other type fails the String cast.
            if (kv[i + 1] instanceof Number) {
                o.addProperty((String) kv[i], (Number) kv[i + 1]);
            } else {
                o.addProperty((String) kv[i], (String) kv[i + 1]);
            }
        }
        return o;
    }
}
