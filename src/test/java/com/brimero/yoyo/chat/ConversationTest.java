/*
 * Robolectric tests of one conversation screen, with user 1 talking to user 2, run against the
 * test server. Messages are seeded through SERVER, the user logs in, and the chat is opened from
 * the chat tab. Each check reads the list back through messages(), which turns every message row
 * into "text state". Sends are checked on screen, in the server's chat_messages rows through
 * lastMessageFrom, and in the local chat list and message tables. The picture tests feed files
 * through the MediaRows content provider and through the activity results that the camera and
 * album screens would return.
 */
package com.brimero.yoyo.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.brimero.yoyo.MainConfig;
import com.brimero.yoyo.R;
import com.brimero.yoyo.controller.custom.ChatController;
import com.brimero.yoyo.controller.custom.MsgController;
import com.brimero.yoyo.controller.utils.album.AlbumHelper;
import com.brimero.yoyo.controller.utils.album.ImageItem;
import com.brimero.yoyo.controller.utils.album.SendImageUtil;
import com.brimero.yoyo.model.dao.UserConfigDao;
import com.brimero.yoyo.view.activity.ChoosePhotosActivity;
import com.brimero.yoyo.view.activity.ImageFolderActivity;
import com.brimero.yoyo.view.activity.MainTabActivity;
import com.brimero.yoyo.view.activity.MsgActivity;
import com.brimero.yoyo.view.activity.MsgImagePagerActivity;
import com.google.gson.JsonObject;

import com.brimero.yoyo.circle.MediaRows;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** One conversation (MsgActivity) with 李邻居. */
public class ConversationTest extends ChatTestBase {

    @Test
    public void openingShowsTheLastTwentyUnderATimeBarAndPullingTheHeaderLoadsOlder() {
        // Collects the HH:mm of each of the 25 messages sent by user 2 to user 1. The time bar is
        // only checked to match one of them, because the minute of the first message shown depends
        // on when the seeding ran.
        List<String> times = new ArrayList<>();
        for (int i = 1; i <= 25; i++) {
            times.add(timeOf(SERVER.sendMessage(2, 1, "第" + i + "条")));
        }
        MainTabActivity main = login(ME);
        // The pull stores all 25 before the chat opens; one stored later would be shown below the twenty.
        waitFor(() -> UserConfigDao.getInstance().getLastMsgId() == lastMid(1));
        MsgActivity chat = openChat(main, "李邻居");
        ListView list = chat.findViewById(R.id.list_msg);
        // Only twenty of the 25 are listed on opening.
        waitFor(() -> messages(list).size() == 20);
        assertEquals("李邻居", ((TextView) chat.findViewById(R.id.sub_title_bar_tv_title)).getText().toString());
        // rows() counts the header too, so index 1 is the first message row below the load-more
        // header at index 0.
        TextView bar = rows(list).get(1).findViewById(R.id.tv_date);
        assertTrue(bar.getText().toString(), times.contains(bar.getText().toString()));

        // A DOWN and an UP at the same time and point near the top of the list, with no move
        // between them, is the pull on the header that loads older messages.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
        // All 25 are compared as a set because the test only checks which messages are listed,
        // each shown as received, not their order.
        waitFor(() -> messages(list).size() == 25);
        TreeSet<String> all = new TreeSet<>();
        for (int i = 1; i <= 25; i++) {
            all.add("第" + i + "条 收");
        }
        assertEquals(all, new TreeSet<>(messages(list)));
        // The header hides once nothing older is left to load.
        assertEquals(View.GONE, chat.findViewById(R.id.header_load_more).getVisibility());
        close(chat);

        // Opens a conversation with the logged-in user's own id (1). It is refused with a toast,
        // and the activity finishes itself.
        Intent self = new Intent(RuntimeEnvironment.getApplication(), MsgActivity.class)
                .putExtra("extra_user_id", 1L).putExtra("extra_user_name", "张业主");
        MsgActivity me = start(MsgActivity.class, self);
        assertEquals("您不能和自己聊天", ShadowToast.getTextOfLatestToast());
        assertTrue(me.isFinishing());
    }

    @Test
    public void textIsShownAtOnceAsSendingThenSentAndStored() throws Exception {
        MsgActivity chat = chatWithPartner();
        ListView list = chat.findViewById(R.id.list_msg);
        EditText input = chat.findViewById(R.id.et_reply);
        // Input made only of spaces and a newline counts as empty and is refused with a toast.
        input.setText(" \n ");
        chat.findViewById(R.id.btn_send).performClick();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());

        input.setText("晚上一起吃饭");
        chat.findViewById(R.id.btn_send).performClick();
        assertEquals("", input.getText().toString());
        // Stops at the first change, so the 发送中 state is seen before the server's reply is handled
        // and turns it into 已发.
        runUntilChanged(list);
        assertEquals("[在吗 收, 晚上一起吃饭 发送中]", messages(list).toString());

        waitFor(() -> messages(list).toString().equals("[在吗 收, 晚上一起吃饭 已发]"));
        // In the server's row, uid is the sender and fuid is the receiver.
        JsonObject sent = lastMessageFrom(1);
        assertEquals("晚上一起吃饭", sent.get("description").getAsString());
        assertEquals(2, sent.get("fuid").getAsLong());
        // The chat list entry for user 2 now previews the sent text.
        assertEquals("晚上一起吃饭", ChatController.getInstance().getTChat(2).latestMsg);
        close(chat);
        // Logging in again closes every screen and opens the chat anew, so the message and its
        // sent state must come back from what the app stored.
        chat = openChat(login(ME), "李邻居");
        ListView again = chat.findViewById(R.id.list_msg);
        waitFor(() -> messages(again).toString().equals("[在吗 收, 晚上一起吃饭 已发]"));
    }

    @Test
    public void aSendThatFailsIsMarkedAndResentFromItsMark() throws Exception {
        MsgActivity chat = chatWithPartner();
        ListView list = chat.findViewById(R.id.list_msg);
        // Points the API at UNREACHABLE_API so the send fails. The finally block restores the
        // address even if waitFor throws, so later steps and tests reach the server.
        String server = MainConfig.newBaseUrl;
        MainConfig.newBaseUrl = UNREACHABLE_API;
        try {
            ((EditText) chat.findViewById(R.id.et_reply)).setText("收到请回复");
            chat.findViewById(R.id.btn_send).performClick();
            waitFor(() -> messages(list).toString().equals("[在吗 收, 收到请回复 失败]"));
        } finally {
            MainConfig.newBaseUrl = server;
        }
        // The mid of user 1's newest message on the server, or 0 if there is none. The resend must
        // add a row with a larger mid.
        long before = lastMessageFrom(1) == null ? 0 : lastMessageFrom(1).get("mid").getAsLong();

        // The failed message is the last row. A tap on its failure mark resends the same text.
        View last = rows(list).get(rows(list).size() - 1);
        last.findViewById(R.id.iv_send_failed).performClick();
        runUntilChanged(list);
        assertEquals("[在吗 收, 收到请回复 发送中]", messages(list).toString());
        waitFor(() -> messages(list).toString().equals("[在吗 收, 收到请回复 已发]"));
        assertTrue(lastMessageFrom(1).get("mid").getAsLong() > before);
        assertEquals("收到请回复", lastMessageFrom(1).get("description").getAsString());
    }

    @Test
    public void aCameraPictureIsCompressedUploadedAndKeepsTheServerUrl() throws Exception {
        MsgActivity chat = chatWithPartner();
        ListView list = chat.findViewById(R.id.list_msg);
        // btn_other shows the ll_other panel, and choosing the camera hides it again.
        chat.findViewById(R.id.btn_other).performClick();
        assertEquals(View.VISIBLE, chat.findViewById(R.id.ll_other).getVisibility());
        chat.findViewById(R.id.btn_camera).performClick();
        assertEquals(View.GONE, chat.findViewById(R.id.ll_other).getVisibility());
        Intent camera = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Writes a 3000x2000 JPEG at the file that MediaRows.SCANNED maps the capture's output Uri
        // to. The chat is then handed RESULT_OK with no data, as the camera app returns it.
        ImageIO.write(new BufferedImage(3000, 2000, BufferedImage.TYPE_INT_RGB), "jpg",
                new File(MediaRows.SCANNED.get((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))));
        shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);

        waitFor(() -> messages(list).toString().equals("[在吗 收, [图片] 已发]"));
        JsonObject sent = lastMessageFrom(1);
        assertEquals(1, sent.get("type").getAsInt());
        String url = sent.get("url").getAsString();
        // inJustDecodeBounds reads only the size of the uploaded image from its URL, without
        // decoding its pixels.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = new URL(url).openStream()) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        // 3000x2000 is expected to arrive as 750x500: each side is a quarter, and the 3:2 ratio is
        // kept.
        assertEquals("750x500", bounds.outWidth + "x" + bounds.outHeight);
        // The local copy of the message, looked up by msgid in table MSG_2_TABLE_1, holds the same
        // server URL.
        assertEquals(url, MsgController.getInstance().getTMsg(sent.get("msgid").getAsLong(), "MSG_2_TABLE_1").url);
        // For a picture the chat list shows the text "[ 图片 ]" instead of the message text.
        assertEquals("[ 图片 ]", ChatController.getInstance().getTChat(2).latestMsg);
    }

    @Test
    public void anAlbumPictureOpensFullScreenWhereItCanBeSavedAndAGoneOneIsRefused() throws Exception {
        MsgActivity chat = chatWithPartner();
        ListView list = chat.findViewById(R.id.list_msg);
        // Photos go into DCIM/Camera under the app's cache directory. addPhoto registers each one
        // in MediaRows and returns its path.
        File photos = new File(RuntimeEnvironment.getApplication().getCacheDir(), "DCIM/Camera");
        pickFromAlbum(chat, MediaRows.addPhoto(photos, "Camera", 1));
        waitFor(() -> messages(list).toString().equals("[在吗 收, [图片] 已发]"));

        // A tap on the body of the picture row opens it full screen. The save button is waited for
        // because it is not visible at once.
        rows(list).get(rows(list).size() - 1).findViewById(R.id.ll_msg_body).performClick();
        MsgImagePagerActivity pager = follow(chat, MsgImagePagerActivity.class);
        View save = pager.findViewById(R.id.sub_title_bar_ll_right);
        waitFor(() -> save.getVisibility() == View.VISIBLE);
        save.performClick();
        waitFor(() -> "图片已保存".equals(ShadowToast.getTextOfLatestToast()));
        // Saving writes exactly one file into the "yoyo" directory of external storage, and it
        // must decode as a bitmap.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "yoyo").listFiles();
        assertEquals(1, saved.length);
        assertTrue(BitmapFactory.decodeFile(saved[0].getPath()) != null);
        close(pager);

        // This photo is listed in the album, but its file is deleted before it is picked. Sending
        // it is refused with a toast, and no row is added.
        String gone = MediaRows.addPhoto(photos, "Camera", 2);
        new File(gone).delete();
        pickFromAlbum(chat, gone);
        assertEquals("图片不存在了", ShadowToast.getTextOfLatestToast());
        assertEquals("[在吗 收, [图片] 已发]", messages(list).toString());
    }

    /** 更多 → 相册 → the Camera album → a tap on the photo (single pick), the results handed back as Android does. */
    void pickFromAlbum(MsgActivity chat, String photo) {
        // The chat starts the folder screen for a result. The test starts it itself from the
        // recorded intent, because Robolectric does not launch it.
        chat.findViewById(R.id.btn_other).performClick();
        chat.findViewById(R.id.btn_photo).performClick();
        IntentForResult toFolder = shadowOf(chat).getNextStartedActivityForResult();
        ImageFolderActivity folder = start(ImageFolderActivity.class, toFolder.intent);
        ListView buckets = folder.findViewById(R.id.lv_image_folder);
        buckets.performItemClick(rows(buckets).get(0), 0, 0);
        IntentForResult toChoose = shadowOf(folder).getNextStartedActivityForResult();
        ChoosePhotosActivity choose = start(ChoosePhotosActivity.class, toChoose.intent);
        GridView grid = choose.findViewById(R.id.showallphoto_myGrid);
        // getView builds the first grid cell directly, so the toggle can be tapped without laying
        // out the grid. In single pick, that tap finishes the choose screen.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.tb_album_toggle).performClick();
        assertTrue(choose.isFinishing());
        // The choose screen's result code is passed to the folder screen with no data, and the
        // folder screen finishes on it.
        shadowOf(folder).receiveResult(toChoose.intent, shadowOf(choose).getResultCode(), null);
        assertTrue(folder.isFinishing());
        close(choose);
        close(folder);
        // The picked photo travels through SendImageUtil's static item list, not through the
        // result intent. This check confirms the list holds the right path before the chat gets
        // RESULT_OK.
        assertEquals(photo, ((ImageItem) SendImageUtil.getItems().get(0)).imagePath);
        shadowOf(chat).receiveResult(toFolder.intent, Activity.RESULT_OK, null);
    }

    /** Logs in and opens the conversation with 李邻居, who has just asked "在吗". */
    MsgActivity chatWithPartner() throws Exception {
        // Clears the media rows and registers MediaRows as the MediaStore provider, so the album
        // screens list only this test's photos.
        MediaRows.ROWS.clear();
        MediaRows.SCANNED.clear();
        Robolectric.setupContentProvider(MediaRows.class, MediaStore.AUTHORITY);
        // AlbumHelper keeps the first test's context
        Field albums = AlbumHelper.class.getDeclaredField("instance");
        albums.setAccessible(true);
        albums.set(null, null);
        SERVER.sendMessage(2, 1, "在吗");
        Thread.sleep(1100); // the server stamps seconds: what is sent next is listed after it
        return openChat(login(ME), "李邻居");
    }

    /** The conversation's messages, top to bottom, as "text state" (收 = received; 发送中, 已发, 失败). */
    static List<String> messages(ListView list) {
        // Rows without tv_msg, such as the header, are skipped.
        List<String> out = new ArrayList<>();
        for (View row : rows(list)) {
            TextView text = row.findViewById(R.id.tv_msg);
            if (text == null) {
                continue;
            }
            // Hidden text means the row is an open-door request if rl_open is visible, and a
            // picture otherwise.
            String body = text.getVisibility() == View.VISIBLE ? text.getText().toString()
                    : row.findViewById(R.id.rl_open).getVisibility() == View.VISIBLE ? "[开门请求]" : "[图片]";
            String state;
            // The failure mark is checked first, so a failed send reads 失败 whatever else the row
            // shows. An incoming avatar marks a received row. Otherwise the text or picture
            // spinner means the message is still sending.
            if (row.findViewById(R.id.iv_send_failed).getVisibility() == View.VISIBLE) {
                state = "失败";
            } else if (row.findViewById(R.id.iv_avatar_in) != null) {
                state = "收";
            } else if (row.findViewById(R.id.progress_circular).getVisibility() == View.VISIBLE
                    || row.findViewById(R.id.pb_msg_img).getVisibility() == View.VISIBLE) {
                state = "发送中";
            } else {
                state = "已发";
            }
            out.add(body + " " + state);
        }
        return out;
    }

    /**
     * Runs the main looper's tasks one by one until the conversation changes: the app shows a message before it
     * sends it, so the reply (posted later) has not been handled yet.
     */
    static void runUntilChanged(ListView list) {
        List<String> before = messages(list);
        // At most 50 tasks are run, so a change that never comes cannot loop forever. The
        // assertion that follows then fails instead.
        for (int i = 0; i < 50 && messages(list).equals(before); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    /** The newest message the server holds from the user. */
    static JsonObject lastMessageFrom(long uid) {
        // Keeps the last matching row in the order SERVER.rows lists them, or null if the user has
        // sent nothing.
        JsonObject last = null;
        for (JsonObject m : SERVER.rows("chat_messages")) {
            if (m.get("uid").getAsLong() == uid) {
                last = m;
            }
        }
        return last;
    }
}
