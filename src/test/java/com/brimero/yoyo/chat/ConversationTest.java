package com.brimero.yoyo.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brimero.yoyo.MainConfig;
import com.brimero.yoyo.R;
import com.brimero.yoyo.controller.custom.ChatController;
import com.brimero.yoyo.view.activity.MainTabActivity;
import com.brimero.yoyo.view.activity.MsgActivity;
import com.brimero.yoyo.view.activity.MsgImagePagerActivity;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** One conversation (MsgActivity) with 李邻居: issue 11, jobs 2 to 5 and 8. */
public class ConversationTest extends ChatTestBase {

    @Test
    public void openingShowsTheLastTwentyUnderATimeBarAndPullingTheHeaderLoadsOlder() {
        for (int i = 1; i <= 25; i++) {
            SERVER.sendMessage(2, 1, "第" + i + "条");
        }
        MsgActivity chat = openChat(login(ME), "李邻居");
        ListView list = chat.findViewById(R.id.list_msg);
        waitFor(() -> messages(list).size() == 20);
        assertEquals("李邻居", ((TextView) chat.findViewById(R.id.sub_title_bar_tv_title)).getText().toString());
        TextView bar = rows(list).get(1).findViewById(R.id.tv_date);
        assertEquals(new SimpleDateFormat("HH:mm").format(new Date()), bar.getText().toString());

        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
        waitFor(() -> messages(list).size() == 25);
        TreeSet<String> all = new TreeSet<>();
        for (int i = 1; i <= 25; i++) {
            all.add("第" + i + "条 收");
        }
        assertEquals(all, new TreeSet<>(messages(list)));
        assertEquals(View.GONE, chat.findViewById(R.id.header_load_more).getVisibility());
        close(chat);

        Intent self = new Intent(RuntimeEnvironment.getApplication(), MsgActivity.class)
                .putExtra("extra_user_id", 1L).putExtra("extra_user_name", "张业主");
        MsgActivity me = open(MsgActivity.class, self);
        assertEquals("您不能和自己聊天", ShadowToast.getTextOfLatestToast());
        assertTrue(me.isFinishing());
    }

    @Test
    public void textIsShownAtOnceAsSendingThenSentAndStored() {
        SERVER.sendMessage(2, 1, "在吗");
        MsgActivity chat = openChat(login(ME), "李邻居");
        ListView list = chat.findViewById(R.id.list_msg);
        EditText input = chat.findViewById(R.id.et_reply);
        input.setText(" \n ");
        chat.findViewById(R.id.btn_send).performClick();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());

        input.setText("晚上一起吃饭");
        chat.findViewById(R.id.btn_send).performClick();
        assertEquals("", input.getText().toString());
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals("[在吗 收, 晚上一起吃饭 发送中]", messages(list).toString());

        waitFor(() -> messages(list).toString().equals("[在吗 收, 晚上一起吃饭 已发]"));
        JsonObject sent = lastMessageFrom(1);
        assertEquals("晚上一起吃饭", sent.get("description").getAsString());
        assertEquals(2, sent.get("fuid").getAsLong());
        assertEquals("晚上一起吃饭", ChatController.getInstance().getTChat(2).latestMsg);
        close(chat);
        chat = openChat(login(ME), "李邻居");
        ListView again = chat.findViewById(R.id.list_msg);
        waitFor(() -> messages(again).toString().equals("[在吗 收, 晚上一起吃饭 已发]"));
    }

    @Test
    public void aSendThatFailsIsMarkedAndResentFromItsMark() {
        SERVER.sendMessage(2, 1, "在吗");
        MsgActivity chat = openChat(login(ME), "李邻居");
        ListView list = chat.findViewById(R.id.list_msg);
        String server = MainConfig.newBaseUrl;
        MainConfig.newBaseUrl = "http://127.0.0.1:1/community_door/index.php/Api";
        try {
            ((EditText) chat.findViewById(R.id.et_reply)).setText("收到请回复");
            chat.findViewById(R.id.btn_send).performClick();
            waitFor(() -> messages(list).toString().equals("[在吗 收, 收到请回复 失败]"));
        } finally {
            MainConfig.newBaseUrl = server;
        }
        long before = lastMessageFrom(1) == null ? 0 : lastMessageFrom(1).get("mid").getAsLong();

        View last = rows(list).get(rows(list).size() - 1);
        last.findViewById(R.id.iv_send_failed).performClick();
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals("[在吗 收, 收到请回复 发送中]", messages(list).toString());
        waitFor(() -> messages(list).toString().equals("[在吗 收, 收到请回复 已发]"));
        assertTrue(lastMessageFrom(1).get("mid").getAsLong() > before);
        assertEquals("收到请回复", lastMessageFrom(1).get("description").getAsString());
    }

    @Test
    public void aCameraPictureIsCompressedUploadedAndShownFullScreenWhereItCanBeSaved() throws Exception {
        SERVER.sendMessage(2, 1, "发张照片看看");
        MsgActivity chat = openChat(login(ME), "李邻居");
        ListView list = chat.findViewById(R.id.list_msg);
        chat.findViewById(R.id.btn_other).performClick();
        assertEquals(View.VISIBLE, chat.findViewById(R.id.ll_other).getVisibility());
        chat.findViewById(R.id.btn_camera).performClick();
        Intent camera = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(3000, 2000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);

        waitFor(() -> messages(list).toString().equals("[发张照片看看 收, [图片] 已发]"));
        JsonObject sent = lastMessageFrom(1);
        assertEquals(1, sent.get("type").getAsInt());
        String url = sent.get("url").getAsString();
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = new URL(url).openStream()) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        assertEquals("750x500", bounds.outWidth + "x" + bounds.outHeight);
        assertEquals("[ 图片 ]", ChatController.getInstance().getTChat(2).latestMsg);

        View last = rows(list).get(rows(list).size() - 1);
        last.findViewById(R.id.ll_msg_body).performClick();
        MsgImagePagerActivity pager = follow(chat, MsgImagePagerActivity.class);
        View save = pager.findViewById(R.id.sub_title_bar_ll_right);
        waitFor(() -> save.getVisibility() == View.VISIBLE);
        save.performClick();
        waitFor(() -> "图片已保存".equals(ShadowToast.getTextOfLatestToast()));
        File[] saved = new File(Environment.getExternalStorageDirectory(), "yoyo").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);
    }

    /** The conversation's messages, top to bottom, as "text state" (收 = received; 发送中, 已发, 失败). */
    static List<String> messages(ListView list) {
        List<String> out = new ArrayList<>();
        for (View row : rows(list)) {
            TextView text = row.findViewById(R.id.tv_msg);
            if (text == null) {
                continue;
            }
            String body = text.getVisibility() == View.VISIBLE ? text.getText().toString()
                    : row.findViewById(R.id.rl_open).getVisibility() == View.VISIBLE ? "[开门请求]" : "[图片]";
            String state;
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

    /** The newest message the server holds from the user. */
    static JsonObject lastMessageFrom(long uid) {
        JsonObject last = null;
        for (JsonObject m : SERVER.rows("chat_messages")) {
            if (m.get("uid").getAsLong() == uid) {
                last = m;
            }
        }
        return last;
    }
}
