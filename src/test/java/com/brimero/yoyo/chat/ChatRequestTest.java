/*
 * Plays two accounts against one test server by logging in as each in turn. In the first test the
 * partner picks a user through the asset type, building, unit and room lists and sends a first
 * request. The owner then sees and answers it, and the partner sees both messages in order. The
 * second test adds a door row if it is missing and starts a door device whose address goes into a
 * system property. It fakes Wi-Fi scans to decide which doors are in range and follows three door
 * requests until a grant makes the device record an opening. choose, listIn and scan are helpers
 * shared by these flows.
 */
package com.brimero.yoyo.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.support.v4.content.LocalBroadcastManager;

import com.brimero.yoyo.R;
import com.brimero.yoyo.model.dao.ConfigDao;
import com.brimero.yoyo.model.dao.UserConfigDao;
import com.brimero.yoyo.stubs.door.DoorDevice;
import com.brimero.yoyo.view.activity.AddHInfoActivity;
import com.brimero.yoyo.view.activity.AssetTypeListActivity;
import com.brimero.yoyo.view.activity.ChatRequestActivity;
import com.brimero.yoyo.view.activity.MainTabActivity;
import com.brimero.yoyo.view.activity.MsgActivity;
import com.brimero.yoyo.view.activity.UserListActivity;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Two users through the app: a first chat request and its answer, a door request. */
public class ChatRequestTest extends ChatTestBase {

    @Test
    public void aFirstRequestPickedFromTheRoomsReachesItsUserAndTheReplyComesBack() throws Exception {
        MainTabActivity partner = login(PARTNER);
        // The chat page sits two levels above its list, and its title-bar right button starts the
        // new-request flow.
        View chatPage = (View) chatTab(partner).getParent().getParent();
        chatPage.findViewById(R.id.sub_title_bar_ll_right).performClick();
        Activity types = follow(partner, AssetTypeListActivity.class);
        Activity buildings = choose(types, R.id.lv_asset_type, "住宅", AddHInfoActivity.class);
        Activity units = choose(buildings, R.id.lv_list, "1号楼", AddHInfoActivity.class);
        Activity rooms = choose(units, R.id.lv_list, "1单元", AddHInfoActivity.class);
        Activity users = choose(rooms, R.id.lv_list, "101", UserListActivity.class);
        ChatRequestActivity request = choose(users, R.id.lv_list, "张业主", ChatRequestActivity.class);

        request.findViewById(R.id.btn_send).performClick();
        // An empty message is refused with a toast before anything is sent.
        assertEquals("消息不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) request.findViewById(R.id.et_content)).setText("你好，我是102的小李");
        request.findViewById(R.id.btn_send).performClick();
        waitFor(() -> "请求已发送".equals(ShadowToast.getTextOfLatestToast()));
        Intent back = shadowOf(request).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), back.getComponent().getClassName());
        // The return to the main tabs carries exactly FLAG_ACTIVITY_CLEAR_TOP and no other flag,
        // so the request screens above the tabs are dropped.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags());
        // The newest server message from user 2 must be addressed to user 1 and carry the typed
        // text as its description.
        JsonObject sent = ConversationTest.lastMessageFrom(2);
        assertEquals(1, sent.get("fuid").getAsLong());
        assertEquals("你好，我是102的小李", sent.get("description").getAsString());

        MainTabActivity me = login(ME);
        ListView mine = chatTab(me);
        waitFor(() -> texts(mine).contains("1 李邻居 "));
        assertTrue(texts(mine), texts(mine).endsWith(" 你好，我是102的小李\n"));
        MsgActivity chat = openChat(me, "李邻居");
        Thread.sleep(1100); // the server stamps seconds: a reply within the same second could be listed first
        ((EditText) chat.findViewById(R.id.et_reply)).setText("欢迎欢迎");
        chat.findViewById(R.id.btn_send).performClick();
        ListView messages = chat.findViewById(R.id.list_msg);
        // Rows read as text plus a received or sent marker, so the reply must come after the
        // request.
        waitFor(() -> ConversationTest.messages(messages).toString().equals("[你好，我是102的小李 收, 欢迎欢迎 已发]"));

        MainTabActivity again = login(PARTNER);
        ListView theirs = chatTab(again);
        // both messages stored before the chat opens: one stored later would be shown below the other
        waitFor(() -> texts(theirs).contains("1 张业主 ") && texts(theirs).contains(" 欢迎欢迎")
                && UserConfigDao.getInstance().getLastMsgId() == lastMid(2));
        ListView conversation = openChat(again, "张业主").findViewById(R.id.list_msg);
        // From the partner's side the same two messages appear with their markers swapped.
        waitFor(() -> ConversationTest.messages(conversation).toString().equals("[你好，我是102的小李 已发, 欢迎欢迎 收]"));
    }

    @Test
    public void aDoorRequestGrantedByThePartnerOpensThatDoorForTheRequester() throws Exception {
        // The door row is added only when no row has this ssid yet, so a repeated run does not add
        // a second one.
        if (SERVER.rows("doors").stream().noneMatch(d -> "YOYO-DOOR-1102".equals(d.get("ssid").getAsString()))) {
            JsonObject door = new JsonObject();
            door.addProperty("cid", 1);
            door.addProperty("asset", 1102);
            door.addProperty("kind", "unit");
            door.addProperty("type", 2);
            door.addProperty("name", "102入户门");
            door.addProperty("ssid", "YOYO-DOOR-1102");
            door.addProperty("status", 1);
            door.addProperty("join_type", 1);
            door.addProperty("end_time", 2000000000);
            SERVER.addRow("doors", "id", door);
        }
        // The app reads the door device's address from the yoyo.door property; finally closes the
        // device and clears the property even if an assertion fails.
        DoorDevice device = DoorDevice.start();
        System.setProperty("yoyo.door", device.address());
        try {
            SERVER.sendMessage(2, 1, "有事叫我");
            // A second's gap places the seed message before the requests in the server's order.
            Thread.sleep(1100);
            MsgActivity chat = openChat(login(ME), "李邻居");
            ListView list = chat.findViewById(R.id.list_msg);
            // Three requests, each made under a different scan: only a non-door network, both
            // doors, then the S1 door alone.
            for (String[] inRange : new String[][] {{"HOME-NET"}, {"YOYO-DOOR-S1", "YOYO-DOOR-1102"}, {"YOYO-DOOR-S1"}}) {
                scan(inRange);
                chat.findViewById(R.id.btn_other).performClick();
                chat.findViewById(R.id.btn_request).performClick();
                Thread.sleep(1100); // the server stamps seconds: then the partner lists the requests in this order
            }
            waitFor(() -> ConversationTest.messages(list).toString()
                    .equals("[有事叫我 收, [开门请求] 已发, [开门请求] 已发, [开门请求] 已发]"));
            // The newest message from user 1 is of type 3 and names the S1 door, the only one in
            // range for the last request.
            JsonObject asked = ConversationTest.lastMessageFrom(1);
            assertEquals(3, asked.get("type").getAsInt());
            assertTrue(asked.get("description").getAsString().contains("YOYO-DOOR-S1"));

            scan("HOME-NET");
            MainTabActivity partner = login(PARTNER);
            waitFor(() -> ConfigDao.getInstance().getDoorListJson().contains("YOYO-DOOR-1102")
                    && UserConfigDao.getInstance().getLastMsgId() == lastMid(2)); // the four stored in their order
            ListView requests = openChat(partner, "张业主").findViewById(R.id.list_msg);
            waitFor(() -> ConversationTest.messages(requests).size() == 4);
            List<View> rows = rows(requests);
            // The oldest request was made with no door in range, so tapping open only shows a
            // toast.
            rows.get(rows.size() - 3).findViewById(R.id.rl_open).performClick();
            assertEquals("附近无可开门禁", ShadowToast.getTextOfLatestToast());
            // The middle request was made with both doors in range, so a chooser lists both.
            rows.get(rows.size() - 2).findViewById(R.id.rl_open).performClick();
            ListView doors = listIn(ShadowDialog.getLatestDialog().getWindow().getDecorView());
            assertEquals("选择要开的门", dialogText());
            assertEquals("南门\n102入户门\n", texts(doors));
            doors.performItemClick(rows(doors).get(1), 1, 1);
            assertTrue(dialogText(), dialogText().startsWith("是否授权开门？"));
            // btn_right declines this grant; only the last request, granted with btn_left, leads
            // to the type 4 reply naming S1.
            clickInDialog(R.id.btn_right);
            rows.get(rows.size() - 1).findViewById(R.id.rl_open).performClick();
            assertTrue(dialogText(), dialogText().startsWith("是否授权开门？"));
            clickInDialog(R.id.btn_left);
            waitFor(() -> ConversationTest.lastMessageFrom(2).get("type").getAsInt() == 4);
            assertTrue(ConversationTest.lastMessageFrom(2).get("description").getAsString().contains("YOYO-DOOR-S1"));

            scan("YOYO-DOOR-S1");
            List<Intent> results = new ArrayList<>();
            // The receiver is registered before the owner logs in, so the open result broadcast
            // during that login is caught.
            LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    results.add(intent);
                }
            }, new IntentFilter("ACTION_OPEN_DOOR_SUCCESS"));
            login(ME);
            waitFor(() -> results.size() == 1);
            DoorDevice.Opened opened = device.opened().get(0);
            // The device's recorded fields are joined into one string, so a mismatch shows all of
            // them at once; the end time equals the door row's end_time.
            assertEquals("YOYO-DOOR-S1 17/42/99/7 2000000000",
                    opened.ssid + " " + opened.a + "/" + opened.b + "/" + opened.c + "/" + opened.d + " " + opened.endTime);
        } finally {
            device.close();
            System.clearProperty("yoyo.door");
        }
    }

    /** Waits for the screen's list to show a row with the text, taps it and follows the screen it opens. */
    <T extends Activity> T choose(Activity screen, int listId, String text, Class<T> next) {
        // The wait covers lists that fill in after the screen opens.
        ListView list = screen.findViewById(listId);
        waitFor(() -> texts(list).contains(text));
        List<View> rows = rows(list);
        for (int i = 0; i < rows.size(); i++) {
            // A row matches only on its whole visible text, so a row that merely contains the text
            // is skipped.
            if (visibleTexts(rows.get(i)).equals(text)) {
                // The row index is passed as both position and id.
                list.performItemClick(rows.get(i), i, i);
                return follow(screen, next);
            }
        }
        // With no exact match the helper fails with the list's current text.
        throw new AssertionError(text + " not in " + texts(list));
    }

    /**
     * Depth-first search that returns the first ListView at or under the view; a view that is not
     * a group ends the loop at once, and null means none was found.
     */
    static ListView listIn(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = listIn(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The networks the phone sees. */
    static void scan(String... ssids) {
        // Each result carries only an SSID, and the other ScanResult fields keep their defaults.
        List<ScanResult> results = new ArrayList<>();
        for (String ssid : ssids) {
            ScanResult r = new ScanResult();
            r.SSID = ssid;
            results.add(r);
        }
        // The list replaces the Wi-Fi manager shadow's scan results, so a call with no names
        // leaves the scan empty.
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setScanResults(results);
    }
}
