/*
 * Keeps this device's chat messages in step with the server and drives the chat UI from them. A
 * background HandlerThread wakes every delayedTime and asks checkGetOfflineMsgTime whether to
 * poll; each pulled batch is parsed on a single-thread executor, may raise a notification in
 * handleLastMsg, and is stored one message at a time by onReceiveMsg into a per-peer table plus a
 * TChat summary held by ChatController. Outgoing text, image, door-request and door-open messages
 * get an id from createMsgId; text, image and door-request messages are also written locally
 * through upDateDB before the network call, whose callbacks then set S_SUCCESS or S_FAILED. Every
 * change to a message row is pushed to registered listeners through onMsgChanged, and read paths
 * rebuild lists with synthetic time-bar rows.
 */
package com.brimero.yoyo.controller.custom;

import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import com.brimero.yoyo.MainApplication;
import com.brimero.yoyo.controller.core.CoreEngine;
import com.google.gson.reflect.TypeToken;
import com.brimero.yoyo.controller.utils.AppUtils;
import com.brimero.yoyo.controller.utils.DateUtil;
import com.brimero.yoyo.controller.utils.DownloadTask;
import com.brimero.yoyo.controller.utils.FileUtil;
import com.brimero.yoyo.controller.utils.JsonUtils;
import com.brimero.yoyo.controller.utils.Log;
import com.brimero.yoyo.controller.utils.SimpleCallback;
import com.brimero.yoyo.controller.utils.StringUtil;
import com.brimero.yoyo.controller.utils.UploadTask;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brimero.yoyo.model.dao.ConfigDao;
import com.brimero.yoyo.model.dao.TMsgDAO;
import com.brimero.yoyo.model.dao.UserConfigDao;
import com.brimero.yoyo.model.entity.ContactProfileEntity;
import com.brimero.yoyo.model.entity.DoorEntity;
import com.brimero.yoyo.model.entity.JMsg;
import com.brimero.yoyo.model.entity.MsgNotificationEntity;
import com.brimero.yoyo.model.entity.ResultEntity;
import com.brimero.yoyo.model.entity.TChat;
import com.brimero.yoyo.model.entity.TMsg;
import com.brimero.yoyo.view.activity.MsgActivity;

import java.io.File;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used as a process-wide singleton through getInstance; mCoreEngine and mHandler are not declared
 * here, so they come from BaseController.
 */
public class MsgController extends BaseController {

    public static final String TAG = "MsgController";
    /**
     * Lazily created single instance; creating it also starts the polling thread.
     */
    private static MsgController sConller;
    /**
     * Stays null until the first registration, which is why every reader checks it for null first.
     */
    private Vector<IMsgChangeListener> mMsgChangedListener;
    /**
     * A single worker runs offline batches one at a time, in the order they are submitted.
     */
    private ExecutorService pool = Executors.newSingleThreadExecutor();
    private TMsgDAO mMsgDAO;
    /**
     * Peer whose chat screen is open; incoming messages from this peer are stored as read, and
     * notifications from this peer are suppressed.
     */
    private long mCurrentUserId;

    /**
     * Values stored in TMsg.status and JMsg.status; an outgoing message starts as S_SENDING or
     * S_RETRY and ends as S_SUCCESS or S_FAILED.
     */
    public static final short S_DELETE_ALL = -1;
    public static final short S_UNREAD = 0;
    public static final short S_SENDING = 1;
    public static final short S_SUCCESS = 2;
    public static final short S_FAILED = 3;
    public static final short S_READED = 4;
    public static final short S_RETRY = 5;

    /**
     * Values stored in msgType or JMsg.type. T_TITLE marks the time-bar rows built by
     * createTitleMsg. handleLastMsg treats any type below T_OPEN as ordinary chat content.
     */
    public static final int T_TITLE = -1;
    public static final int T_TEXT = 0;
    public static final int T_IMAGE = 1;
    public static final int T_AMR = 2;
    public static final int T_REQUEST = 3;
    public static final int T_OPEN = 4;

    /**
     * Summary strings placed in TChat.latestMsg for T_IMAGE and T_AMR messages in place of their
     * content.
     */
    public static final String IMAGE = "[ \u56fe\u7247 ]";
    public static final String AMR = "[ \u8bed\u97f3 ]";
    /**
     * Not final, so callers can replace it; it becomes the chat summary for T_REQUEST messages.
     */
    public static String requestOpenText = "请帮我开一下门^_^";

    /**
     * Posts the first poll tick right away, so the first getInstance call starts background
     * polling.
     */
    private MsgController() {
        mMsgDAO = new TMsgDAO();
        initMsgHandler();
    }

    public static MsgController getInstance() {
        if (sConller == null) {
            sConller = new MsgController();
        }
        return sConller;
    }

    public static final String UPDATE_CHAT_LIST = "UPDATE_CHAT_LIST";

    /**
     * Vector allows duplicates, so a listener registered twice is called twice for each change.
     */
    public void registerMsgListener(IMsgChangeListener l) {
        if (mMsgChangedListener == null) {
            mMsgChangedListener = new Vector<IMsgChangeListener>();
        }
        mMsgChangedListener.addElement(l);
    }

    /**
     * Vector.remove drops only the first matching entry.
     */
    public void unregisterMsgListener(IMsgChangeListener l) {
        if (mMsgChangedListener != null) {
            mMsgChangedListener.remove(l);
        }
    }

    /**
     * 设置当前聊天对象的id，收到该用户的消息时不显示通知。
     *
     * @param userId 当前聊天对象id
     */
    public void setCurrentUserId(long userId) {
        mCurrentUserId = userId;
    }

    /**
     * Any parse failure is swallowed and yields null.
     */
    private JMsg createJMsgFromJson(JSONObject customJson) {
        JMsg jmsg = null;
        try {
            jmsg = JsonUtils.jsonToBean(customJson.toString(), JMsg.class);
        } catch (Exception e) {
        }
        return jmsg;
    }


    /**
     * 将jsonString对象转换为JMsg对象的列表
     *
     * @param customJson 需要转换的jsonString对象
     * @return 与这个jsonString对象对应的JMsg对象的列表
     */
    private List<JMsg> createJMsgListFromJson(JSONObject customJson) {
        // Always returns a list, possibly empty. The list is empty when isSuccess rejects the
        // response or when "data" is missing. The anonymous TypeToken subclass keeps the generic
        // List<JMsg> type for Gson.
        List<JMsg> res = new ArrayList<>();
        Type type = new TypeToken<List<JMsg>>() {
        }.getType();
        if (isSuccess(customJson.toString())) {
            try {
                JSONArray jsonArrays = customJson.getJSONArray("data");
                res.addAll(JsonUtils.jsonToList(jsonArrays.toString(), type));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return res;
    }

    /**
     * Times in milliseconds of the last empty (or failed) pull and of the last pull that returned
     * messages; checkGetOfflineMsgTime compares them to pick the next poll interval.
     */
    private long lastGetEmptyMsgTime;
    private long lastGetMsgTime;

    /**
     * Pulls only when a user is logged in (uid > 0), asking for messages after the stored last id.
     * A network error is recorded as an empty pull, so it feeds the backoff the same way.
     */
    public void getOfflineMsg() {
        long myUid = ConfigDao.getInstance().getUID();
        if (myUid > 0) {
            // Captured as final so the response is handled against the id that was actually
            // requested.
            final long lastId = UserConfigDao.getInstance().getLastMsgId();
            mCoreEngine.pullOfflineMsg(lastId, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(final JSONObject response) {
                    handleOfflineMessage(response, lastId);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    lastGetEmptyMsgTime = System.currentTimeMillis();
                }
            });
        }
    }

    /**
     * The Thread object is used only as a Runnable: the pool calls its run method and never starts
     * the thread itself.
     */
    private void handleOfflineMessage(final JSONObject response, final long lastId) {
        if (response != null) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    List<JMsg> res = createJMsgListFromJson(response);
                    // Must run before the loop below, because it checks whether a message is
                    // already stored; once onReceiveMsg has inserted the rows, that check would
                    // never find a new message.
                    handleLastMsg(res, lastId);
                    if (res != null && !res.isEmpty()) {
                        lastGetMsgTime = System.currentTimeMillis();
                        int size = res.size();
                        // Processes the batch in reverse list order. For [a, b, c], c is stored
                        // first and a last.
                        for (int i = size - 1; i >= 0; i--) {
                            onReceiveMsg(res.get(i), lastId);
                        }
                        // The saved last id comes from the final list element, which is the first
                        // one processed. For [a, b, c], the next pull starts after c.mid.
                        JMsg msg = res.get(size - 1);
                        if (msg != null) {
                            UserConfigDao.getInstance().setLastMsgId(msg.mid);
                        }
                    } else {
                        // Recording an empty result moves polling into the backoff branch of
                        // checkGetOfflineMsgTime.
                        lastGetEmptyMsgTime = System.currentTimeMillis();
                    }
                }
            });
            pool.execute(thread);
        }
    }

    private Handler msgHandler;

    /**
     * Runs a self-rescheduling tick on its own looper, so polling never blocks the UI thread and
     * continues for the life of the process.
     */
    private void initMsgHandler() {
        HandlerThread mHandlerThread = new HandlerThread("msgThreadIM");
        mHandlerThread.start();
        msgHandler = new Handler(mHandlerThread.getLooper()) {

            @Override
            public void dispatchMessage(Message msg) {
                // Message 0 has no handleMessage override, so the super call does nothing; the
                // real work is the check that follows.
                super.dispatchMessage(msg);
                if (checkGetOfflineMsgTime()) {
                    getOfflineMsg();
                }
                // Only this line re-arms the loop; posting another message from elsewhere would
                // start a second, parallel chain of ticks.
                msgHandler.sendEmptyMessageDelayed(0, delayedTime);
            }
        };
        msgHandler.sendEmptyMessageDelayed(0, delayedTime);
    }

    /**
     * Backoff multiplier that runs from 1 to 12; delayedTime is both the tick length and the base
     * interval in milliseconds.
     */
    private int offlineMsgState = 1;
    private long delayedTime = 5000;

    /**
     * Polls only when delayedTime has passed since the last non-empty pull. With the chat screen
     * live, or when the latest pull had messages, it polls on every tick and resets the
     * multiplier. Otherwise it waits offlineMsgState*3*delayedTime after the last empty pull: 15 s
     * at state 1, 30 s at state 2, and at most 180 s at the cap of 12. The multiplier rises each
     * time this branch triggers. At startup both times are 0, so the backoff branch fires at once.
     */
    private boolean checkGetOfflineMsgTime() {
        long time = System.currentTimeMillis();
        if (time - lastGetMsgTime >= delayedTime) {
            if (MsgActivity.MessageLive) {
                offlineMsgState = 1;
                return true;
            } else {
                if (lastGetMsgTime > lastGetEmptyMsgTime) {
                    if (time - lastGetMsgTime >= delayedTime) {
                        offlineMsgState = 1;
                        return true;
                    }
                } else {
                    long offTime = offlineMsgState * 3 * delayedTime;
                    if (time - lastGetEmptyMsgTime >= offTime) {
                        offlineMsgState++;
                        if (offlineMsgState > 12) {
                            offlineMsgState = 12;
                        }
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Joins "toUserId:msgId" pairs with commas. Two messages to user 7 with ids 100 and 101 give
     * "7:100,7:101"; a null or empty list gives "".
     */
    private String getReceivers(ArrayList<TMsg> newMsgList) {
        String receivers;
        if (newMsgList == null) {
            receivers = "";
        } else {
            receivers = "";
            int size = newMsgList.size();
            for (int i = 0; i < size; i++) {
                TMsg msg = newMsgList.get(i);
                receivers += msg.toUserId + ":" + msg.msgId;
                if (i != size - 1) {
                    receivers += ",";
                }
            }
        }
        return receivers;
    }

    /**
     * A time of 0 keeps each local createTime. Each row is saved to its peer's table before
     * listeners hear of it.
     */
    private void sendOK(ArrayList<TMsg> newMsgList, long time) {
        for (TMsg newMsg : newMsgList) {
            if (time != 0) {
                newMsg.createTime = time;
            }
            newMsg.status = S_SUCCESS;
            String tableName = getMsgTableName(newMsg.toUserId);
            update(newMsg, tableName);
            onMsgChanged(newMsg);
        }
    }

    /**
     * Marks every message failed, saves it to its peer table and notifies listeners.
     */
    private void sendError(ArrayList<TMsg> newMsgList) {
        for (TMsg newMsg : newMsgList) {
            String tableName = getMsgTableName(newMsg.toUserId);
            newMsg.status = S_FAILED;
            update(newMsg, tableName);
            onMsgChanged(newMsg);
        }
    }

    /**
     * Each message is stored with lastId 0, which onReceiveMsg treats as history. New rows are
     * marked read, or success when sent by me. A T_OPEN row is stored instead of opening the door.
     * The callback gets the parsed list, or null on a network error.
     */
    public void fetchMsgList(SimpleCallback callback) {
        mCoreEngine.fetchMsgList(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    List<JMsg> res = createJMsgListFromJson(response);
                    for (JMsg jmsg : res) {
                        onReceiveMsg(jmsg, 0);
                    }
                    Log.d(TAG, "[ MSG   get msglist  success ]" + response.toString());
                    onCallback(callback, res);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onCallback(callback, null);
            }
        });
    }

    /**
     * The payload content is not used; any non-null push only triggers a pull.
     */
    public void onReceiveMsg(JSONObject customJson) {
        if (customJson != null) {
            getOfflineMsg();
        }
    }

    /**
     * Raises at most one notification per batch: for the first message where fuid is mine and the
     * type is below T_OPEN, if that message is not yet stored. A lastID of 0 means no earlier
     * pull, so nothing is notified.
     */
    private void handleLastMsg(List<JMsg> res, long lastID) {
        if (res == null || lastID == 0) {
            return;
        }
        long myUid = ConfigDao.getInstance().getUID();
        JMsg jmsg = null;
        int size = res.size();
        for (int i = 0; i < size; i++) {
            if (myUid == res.get(i).fuid && res.get(i).type < T_OPEN) {
                jmsg = res.get(i);
                break;
            }
        }
        if (jmsg != null && (myUid == jmsg.fuid || myUid == jmsg.uid)) {
            // The other party is the id that is not mine; the table and chat lookups below use it.
            long friendId = 0;
            if (myUid == jmsg.fuid) {
                friendId = jmsg.uid;
            } else {
                if (myUid == jmsg.uid) {
                    friendId = jmsg.fuid;
                }
            }
            if (friendId != 0) {
                // A message already in the local table was seen before, so it gets no
                // notification.
                TMsg msg = mMsgDAO.getTMsg(jmsg.msgid, getMsgTableName(friendId));
                if (msg == null) {
                    boolean isRequestOpen = false;
                    if (jmsg.type == T_REQUEST) {
                        isRequestOpen = true;
                    }
                    // Here fuid is mine, so jmsg.uid is the same peer as friendId.
                    TChat tChat = ChatController.getInstance().getTChat(jmsg.uid);
                    if (tChat != null) {
                        MsgNotificationEntity entity = new MsgNotificationEntity();
                        entity.msg = jmsg.title;
                        entity.fromUsrId = jmsg.uid;
                        entity.avatar = tChat.avatar;
                        entity.name = tChat.name;
                        notifyUsrNewMsg(entity, isRequestOpen);
                    } else {
                        // Without a cached chat, name and avatar must be fetched first; the
                        // notification is shown from the profile callback.
                        getUserProfile(jmsg.uid, jmsg.status, jmsg.title, true, isRequestOpen);
                    }
                }
            }
        }
    }

    /**
     * 收到Msg通知
     *
     * @param jmsg   收到的消息
     * @param lastId 上次拉取的最后消息id
     */
    public void onReceiveMsg(JMsg jmsg, long lastId) {
        // Messages that involve neither side as the current user are dropped.
        if (jmsg == null) {
            return;
        }
        long myUid = ConfigDao.getInstance().getUID();
        if (myUid != jmsg.fuid && myUid != jmsg.uid) {
            return;
        }
        long friendId = 0;
        if (myUid == jmsg.fuid) {
            friendId = jmsg.uid;
        } else if (myUid == jmsg.uid) {
            friendId = jmsg.fuid;
        }
        if (friendId != 0) {
            // A T_OPEN received from a pull (lastId != 0) is an action rather than content. It
            // opens the door only when fuid is mine and is never stored. With lastId 0 it is
            // stored like any other message.
            if (jmsg.type == T_OPEN && lastId != 0) {
                if (myUid == jmsg.fuid) {
                    MainController.getInstance().openDoor(jmsg.description);
                }
            } else {
                String tableName = getMsgTableName(friendId);
                TMsg msg = mMsgDAO.getTMsg(jmsg.msgid, getMsgTableName(friendId));
                // For an existing row the local status is kept and the other fields are
                // overwritten from the server, so a repeated pull cannot undo a read mark.
                if (msg != null) {
                    jmsg.status = msg.status;
                    mMsgDAO.update(new TMsg(jmsg), tableName);
                } else {
                    // Later assignments win. New rows start unread, history (lastId 0) becomes
                    // read, my own messages become success, and messages from the peer whose
                    // screen is on top become read. For example, a history message sent by me ends
                    // as S_SUCCESS.
                    jmsg.status = S_UNREAD;
                    if (lastId == 0) {
                        jmsg.status = S_READED;
                    }
                    if (myUid == jmsg.uid) {
                        jmsg.status = S_SUCCESS;
                    } else {
                        if (isMsgActivityOnTop()) {
                            if (mCurrentUserId == friendId) {
                                jmsg.status = S_READED;
                            }
                        }
                    }
                    TChat tChat = ChatController.getInstance().getTChat(friendId);

                    // T_OPEN, and any other type not listed, leaves the summary empty.
                    String latestMsg = "";
                    if (jmsg.type == T_TEXT) {
                        latestMsg = jmsg.description;
                    } else if (jmsg.type == T_IMAGE) {
                        latestMsg = IMAGE;
                    } else if (jmsg.type == T_AMR) {
                        latestMsg = AMR;
                    } else if (jmsg.type == T_REQUEST) {
                        latestMsg = requestOpenText;
                    }
                    // The server sends seconds; 42 becomes 42000 ms.
                    long currTime = jmsg.timestamp * 1000L;
                    boolean newChat = tChat == null;
                    if (newChat) { //新CHAT
                        // A new chat starts with null name and avatar; getUserProfile fills them
                        // in later.
                        tChat = new TChat(friendId, String.valueOf(myUid), tableName, jmsg.type, latestMsg, 0, currTime, null, null, currTime, myUid);
                        if (jmsg.status == MsgController.S_UNREAD) {
                            tChat.unReadCount++;
                        }
                        ChatController.getInstance().insert(tChat);
                    } else if (tChat.updateTime < currTime) {
                        // The count is read from the table before this row is inserted, which is
                        // why an unread message adds 1. Three stored unread rows plus this one
                        // give 4.
                        int num = ChatController.getInstance().getUnReadCount(tableName);
                        if (jmsg.status == MsgController.S_UNREAD) {
                            num++;
                        }
                        tChat.latestMsgType = jmsg.type;
                        tChat.latestMsg = latestMsg;
                        tChat.updateTime = currTime;
                        tChat.unReadCount = num;
                        ChatController.getInstance().update(tChat);
                    }
                    // The row is inserted after the chat summary is settled. Message listeners are
                    // then told, and the chat list is updated after them.
                    TMsg tMsg = new TMsg(jmsg);
                    insert(tMsg, tableName);
                    onMsgChanged(tMsg);
                    ChatController.getInstance().onChatChanged(jmsg.status, tChat);
                    // Asked once the new row is posted, so the named row that the reply posts comes after it.
                    if (newChat) {
                        getUserProfile(friendId, jmsg.status, jmsg.title, false);
                    }
                }
            }
        }
    }

    /**
     * Time in milliseconds when the last status-bar notification was shown; used for the
     * one-second throttle.
     */
    private long msgNotifyTime = 0;

    /**
     * True only when the app is in the foreground and MsgActivity is the top task activity.
     */
    public boolean isMsgActivityOnTop() {
        String pkgName = MainApplication.getContext().getPackageName();
        return AppUtils.isAppOnForeground(pkgName) && AppUtils.isTaskOnTop(MsgActivity.class.getName());
    }

    public void getUserProfile(long fromUserId, short status, String title, boolean showNotify) {
        getUserProfile(fromUserId, status, title, showNotify, false);
    }

    /**
     * Does nothing when the profile cannot be fetched. Otherwise it stores the name and avatar on
     * an existing chat, refreshes the chat list and broadcasts UPDATE_NAME with "name" and
     * "avatar" extras for the open chat screen. It shows a notification only when showNotify is
     * set, even if no chat exists.
     */
    public void getUserProfile(final long fromUserId, final short status, final String title, final boolean showNotify, final boolean isRequestOpen) {
        // The id is narrowed to int for this request, so only its low 32 bits are sent.
        requestViewProfile((int) fromUserId, new SimpleCallback() {
            @Override
            public void onCallback(Object data) {
                ContactProfileEntity c = (ContactProfileEntity) data;
                if (c != null) {
                    TChat tChat = ChatController.getInstance().getTChat(fromUserId);
                    if (tChat != null) {
                        tChat.name = c.getName();
                        tChat.avatar = c.getAvatar();
                        ChatController.getInstance().update(tChat);
                        //更新聊天列表界面
                        ChatController.getInstance().onChatChanged(status, tChat);
                        //更新聊天界面
                        Intent intent = new Intent("UPDATE_NAME");
                        intent.putExtra("name", c.getName());
                        intent.putExtra("avatar", c.getAvatar());
                        LocalBroadcastManager.getInstance(MainApplication.getContext()).sendBroadcast(intent);
                    }
                    if (showNotify) {
                        MsgNotificationEntity entity = new MsgNotificationEntity();
                        entity.msg = title;
                        entity.fromUsrId = fromUserId;
                        entity.avatar = c.getAvatar();
                        entity.name = c.getName();
                        notifyUsrNewMsg(entity, isRequestOpen);
                    }
                }
            }
        });
    }

    /**
     * getJsonData extracts the payload string before parsing. The callback receives the profile,
     * or null on a null response or a network error.
     */
    private void requestViewProfile(int uid, final SimpleCallback callback) {
        CoreEngine.getInstance().requestViewProfile(uid, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                ContactProfileEntity cp = null;
                if (response != null) {
                    String json = getJsonData(response.toString());
                    cp = JsonUtils.jsonToBean(json, ContactProfileEntity.class);
                }
                onCallback(callback, cp);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onCallback(callback, null);
            }
        });
    }

    /**
     * Holds a pending notification while one is throttled; a non-null value means a delayed post
     * is already queued.
     */
    private MsgNotificationEntity entity;

    /**
     * Shows at most one notification per second and never for the open chat's peer. If a post is
     * pending, the newer entity replaces it and the queued run shows the latest. If the last one
     * was shown 300 ms ago, this one is queued for 700 ms. The queued call uses the isRequestOpen
     * flag of the call that queued it.
     */
    private void notifyUsrNewMsg(final MsgNotificationEntity entity, final boolean isRequestOpen) {
        if (mCurrentUserId != entity.fromUsrId) {
            long time = System.currentTimeMillis() - msgNotifyTime;
            if (this.entity != null) {
                this.entity = entity;
            } else {
                if (time < 1000) {
                    this.entity = entity;
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MsgNotificationEntity latest = MsgController.this.entity;
                            // Clearing the field before the call lets the retried call reach the
                            // time check instead of being stored again.
                            MsgController.this.entity = null;
                            notifyUsrNewMsg(latest, isRequestOpen);
                        }
                    }, 1000 - time);
                } else {
                    StatusBarController.getInstance().updateMsgNotification(entity.msg, entity.fromUsrId, entity.name, entity.avatar, isRequestOpen);
                    msgNotifyTime = System.currentTimeMillis();
                }
            }
        }
    }

    public void cancelUrsNewMsg() {
        StatusBarController.getInstance().cancelMsgNotification();
    }

    public void downloadMsgImage(String url, String savePath, final DownloadTask.DownloadCallback callback) {
        mCoreEngine.downloadImageMsg(url, savePath, callback);
    }

    /**
     * Reports the message as read; the response is only logged and errors are ignored.
     */
    public void sendReceipt(long msgId) {
        mCoreEngine.sendReceipt("Message", "read", msgId, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d(TAG, "[ send receip success ]" + response.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }

    /**
     * 发送新的消息
     *
     * @param msgStatus     消息的属性
     * @param body          消息的内容
     * @param toUserId      接收者ID
     * @param userAvatar    接收者头像
     */
    public void sendTxtMsg(short msgStatus, String body, long toUserId, String name, String userAvatar) {
        // The id is built from the recipient id and the current time in milliseconds.
        long msgId = createMsgId(toUserId, System.currentTimeMillis());
        sendTxtMsg(msgStatus, msgId, body, toUserId, name, userAvatar);
    }

    /**
     * 发送新的消息
     *
     * @param msgStatus     消息的属性
     * @param body          消息的内容
     * @param toUserId      接收者ID
     * @param userAvatar    接收者头像
     */
    public void sendTxtMsg(short msgStatus, long msgId, String body, long toUserId, String name, String userAvatar) {
        long currTime = System.currentTimeMillis();
        long fromUserId = ConfigDao.getInstance().getUID();
        // The fourth argument is the message type, 0 here, which equals T_TEXT.
        TMsg tMsg = new TMsg(msgId, fromUserId, toUserId, 0, msgStatus, body, "", "", currTime);
        String tableName = getMsgTableName(toUserId);
        // The row and chat summary are written before the request, so the message is visible in
        // its initial status while it is in flight.
        upDateDB(tMsg, name, userAvatar);
        doSendTxtMsg(tMsg, tableName);
    }

    /**
     * Creates or refreshes the peer's TChat summary. For a new chat it also creates the peer
     * message table, which must exist before insertOrUpdateMsg looks the row up. An existing chat
     * takes the given name and avatar. tMsg.id receives insertOrUpdateMsg's return value.
     */
    private void upDateDB(TMsg tMsg, String name, String userAvatar) {
        TChat tChat = ChatController.getInstance().getTChat(tMsg.toUserId);
        long currTime = System.currentTimeMillis();
        long myUserId = ConfigDao.getInstance().getUID();
        String tableName = getMsgTableName(tMsg.toUserId);
        String att = "";
        if (tMsg.msgType == T_TEXT) {
            att = tMsg.content;
        } else if (tMsg.msgType == T_IMAGE) {
            att = IMAGE;
        } else if (tMsg.msgType == T_AMR) {
            att = AMR;
        } else if (tMsg.msgType == T_REQUEST) {
            att = requestOpenText;
        }
        if (tChat == null) {
            tChat = new TChat(tMsg.toUserId, String.valueOf(myUserId), tableName, tMsg.msgType, att, 0, currTime, name, userAvatar, currTime, myUserId);
            ChatController.getInstance().insert(tChat);
            mMsgDAO.createMsgTable(tableName);
        } else {
            tChat.latestMsgType = tMsg.msgType;
            if (tMsg.msgType == T_TEXT) {
                tChat.latestMsg = tMsg.content;
            } else if (tMsg.msgType == T_IMAGE) {
                tChat.latestMsg = IMAGE;
            } else if (tMsg.msgType == T_AMR) {
                tChat.latestMsg = AMR;
            } else if (tMsg.msgType == T_REQUEST) {
                tChat.latestMsg = requestOpenText;
            }
            tChat.updateTime = currTime;
            tChat.name = name;
            tChat.avatar = userAvatar;
            ChatController.getInstance().update(tChat);
        }
        tMsg.id = insertOrUpdateMsg(tMsg, tableName);
        onMsgChanged(tMsg);
        ChatController.getInstance().onChatChanged(tMsg.status, tChat);
    }

    /**
     * The stored row must exist; getTMsg returns null when it or its table is missing, and the
     * status assignment would then throw.
     */
    public void retrySendTxtMsg(short msgStatus, long msgId, long toUserId) {
        String tableName = getMsgTableName(toUserId);
        TMsg tMsg = getTMsg(msgId, tableName);
        tMsg.status = msgStatus;
        insertOrUpdateMsg(tMsg, tableName);
        onMsgChanged(tMsg);
        doSendTxtMsg(tMsg, tableName);
    }

    /**
     * On success the server timestamp replaces createTime when present. Either outcome saves the
     * row and notifies listeners.
     */
    public void doSendTxtMsg(final TMsg tMsg, final String tableName) {
        mCoreEngine.sendTxtMsg(tMsg.fromUserId, tMsg.toUserId, tMsg.msgType, tMsg.msgId, tMsg.content, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                long time = getTime(response.toString());
                if (time != 0) {
                    tMsg.createTime = time;
                }
                tMsg.status = S_SUCCESS;
                update(tMsg, tableName);
                onMsgChanged(tMsg);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                tMsg.status = S_FAILED;
                update(tMsg, tableName);
                onMsgChanged(tMsg);
            }
        });
    }

    /**
     * Leaves the database untouched. The callback receives the parsed ResultEntity, or null on a
     * null response or a network error.
     */
    public void sendChatRequest(TMsg tMsg, final SimpleCallback callback) {
        mCoreEngine.sendChatRequest(tMsg.fromUserId, tMsg.toUserId, tMsg.msgType, tMsg.msgId, tMsg.content, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    ResultEntity entity = JsonUtils.jsonToBean(response.toString(), ResultEntity.class);
                    onCallback(callback, entity);
                } else {
                    onCallback(callback, null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onCallback(callback, null);
            }
        });
    }

    /**
     * 发送新的消息
     *
     * @param msgStatus  消息的属性
     * @param type       消息的类型
     * @param toUserId   接收者ID
     * @param filePath   附件的path
     * @param userAvatar 接收者头像
     */
    public void sendAttMsg(short msgStatus, long toUserId, int type, String filePath, String name, String userAvatar) {
        // The id is built from the recipient id and the current time in milliseconds.
        long msgId = createMsgId(toUserId, System.currentTimeMillis());
        sendAttMsg(msgStatus, type, msgId, toUserId, filePath, name, userAvatar);
    }

    /**
     * 发送新的消息
     *
     * @param msgStatus  消息的属性
     * @param type       消息的类型
     * @param toUserId   接收者ID
     * @param filePath   附件的path
     * @param userAvatar 接收者头像
     */
    public void sendAttMsg(short msgStatus, int type, long msgId, long toUserId, String filePath, String name, String userAvatar) {
        long currTime = System.currentTimeMillis();
        long myUserId = ConfigDao.getInstance().getUID();
        // The third constructor argument is left 0 and toUserId is set afterward. filePath becomes
        // attPath, the local file used until upload.
        final TMsg tMsg = new TMsg(msgId, myUserId, 0, type, msgStatus, "", filePath, "", currTime);
        tMsg.toUserId = toUserId;
        upDateDB(tMsg, name, userAvatar);
        final String tableName = getMsgTableName(toUserId);
        BitmapController.getInstance().handleMessageBitmaps(tMsg.attPath, new SimpleCallback() {
            @Override
            public void onCallback(Object data) {
                String picPath = (String) data;
                tMsg.url = "http://" + tMsg.msgId;
                handlePath(picPath, tMsg.url);
                MainApplication.moveImageCache(tMsg.attPath, FileUtil.getPathFromUrl(tMsg.url));
                // attPath is cleared because the file now lives at the url-derived path, which
                // doSendImageMsg reads.
                tMsg.attPath = null;
                doSendImageMsg(tMsg, tableName);
            }
        });
    }

    /**
     * Reuses the stored url from the earlier attempt to locate the file to upload.
     */
    public void retrySendImageMsg(short msgStatus, long msgId, long toUserId) {
        String tableName = getMsgTableName(toUserId);
        TMsg tMsg = getTMsg(msgId, tableName);
        tMsg.status = msgStatus;
        insertOrUpdateMsg(tMsg, tableName);
        onMsgChanged(tMsg);
        doSendImageMsg(tMsg, tableName);
    }

    /**
     * Uploads the file at the path derived from the current url. On success the server url
     * replaces the placeholder, and the file and image cache are moved to the new url's path so
     * later lookups by url find the local copy. An empty url from the server keeps the old one.
     */
    private void doSendImageMsg(final TMsg tMsg, final String tableName) {
        final String path = FileUtil.getPathFromUrl(tMsg.url);
        mCoreEngine.sendImageMsg(tMsg.fromUserId, tMsg.toUserId, tMsg.msgType, tMsg.msgId, path, new UploadTask.UploadCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onProgress(Integer... values) {

            }

            @Override
            public void onFinished(String data) {
                if (isSuccess(data)) {
                    long time = getTime(data);
                    if (time != 0) {
                        tMsg.createTime = time;
                    }
                    tMsg.status = S_SUCCESS;
                    String url = getUrl(data);
                    if (!StringUtil.isEmpty(url)) {
                        tMsg.url = url;
                    }
                    handlePath(path, url);
                    MainApplication.moveImageCache(path, url);
                    update(tMsg, tableName);
                    onMsgChanged(tMsg);
                    Log.d(TAG, "[ send image success " + tMsg.id + " ]");
                } else {
                    tMsg.status = S_FAILED;
                    tMsg.attPath = null;
                    update(tMsg, tableName);
                    onMsgChanged(tMsg);
                    Log.d(TAG, "[ send image failed " + tMsg.id + " ]");
                }
            }

            @Override
            public void onCancelled() {

            }
        });
    }

    /**
     * Moves a file to the path derived from url. If rename fails it falls back to a copy, which
     * leaves the source in place. Empty arguments do nothing.
     */
    private void handlePath(String path, String url) {
        if (!StringUtil.isEmpty(path) && !StringUtil.isEmpty(url)) {
            String newPath = FileUtil.getPathFromUrl(url);
            boolean ok = FileUtil.rename(path, newPath);
            if (!ok) {
                FileUtil.copyFile(new File(path), new File(newPath));
            }
        }
    }

    /**
     * Reads message.timestamp in seconds and returns milliseconds; 42 becomes 42000. Returns 0
     * when the field is missing or parsing fails, and callers treat 0 as keeping the local time.
     */
    private long getTime(String result) {
        long time = 0;
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONObject message = jsonObject.getJSONObject("message");
            if (message != null && message.has("timestamp")) {
                time = message.getLong("timestamp") * 1000L;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * Returns "" when message.url is missing or the result cannot be parsed.
     */
    private String getUrl(String result) {
        String url = "";
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONObject message = jsonObject.getJSONObject("message");
            if (message != null && message.has("url")) {
                url = message.getString("url");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    /*************************************************************************************************************************************/
    /*DB operation*/

    public boolean isTableExist(String tableName) {
        return mMsgDAO.isTableExist(tableName);
    }

    public long insert(TMsg tmsg, String tableName) {
        return mMsgDAO.insert(tmsg, tableName);
    }

    public boolean insert(List<TMsg> tMsgs, String tableName) {
        return mMsgDAO.insert(tMsgs, tableName);
    }


    public int update(TMsg tMsg, String tableName) {
        return mMsgDAO.update(tMsg, tableName);
    }

    /**
     * The row's table belongs to the other party: the recipient for sent messages and the sender
     * for received ones.
     */
    public void delete(TMsg m) {
        if (m != null) {
            String tableName = getMsgTableName(m.isSend() ? m.toUserId : m.fromUserId);
            mMsgDAO.delete(m, tableName);
        }
    }

    /**
     * Resets the chat summary to the given message, which is expected to be the new latest one, or
     * to "" when none is left. Types other than image, audio and request show the message content.
     */
    public void onDeleteMsg(long userId, TMsg m) {
        TChat t = ChatController.getInstance().getTChat(userId);
        if (t != null) {
            if (m != null) {
                if (m.msgType == T_IMAGE) {
                    t.latestMsg = IMAGE;
                } else if (m.msgType == T_AMR) {
                    t.latestMsg = AMR;
                } else if (m.msgType == T_REQUEST) {
                    t.latestMsg = requestOpenText;
                } else {
                    t.latestMsg = m.content;
                }
            } else {
                t.latestMsg = "";
            }
            ChatController.getInstance().update(t);
            ChatController.getInstance().onChatChanged(MsgController.S_READED, t);
        }
    }


    /*****DB operation************************************************************************************************************************************/

    public TMsg getTMsg(long msgId, String tableName) {
        // Checking for the table first makes this return null instead of querying a table that
        // does not exist.
        if (!isTableExist(tableName)) {
            return null;
        }
        return mMsgDAO.getTMsg(msgId, tableName);
    }

    public String getMsgTableName(long fromUserId) {
        return mMsgDAO.getMsgTableName(fromUserId);
    }

    /**
     * A peer with no table has no messages, so the count is 0.
     */
    public int getUnreadMsgNum(long userId) {
        String msgTableName = getMsgTableName(userId);
        if (!isTableExist(msgTableName)) {
            return 0;
        }
        return mMsgDAO.getMsgNumByStatus(msgTableName, MsgController.S_UNREAD);
    }

    /**
     * Marks all unread rows read in one batch update. The chat's unread counter is reset, and the
     * chat list notified, only when the counter was nonzero.
     */
    public void markeAllMsgReaded(long userId) {
        String msgTableName = getMsgTableName(userId);
        if (!isTableExist(msgTableName)) {
            return;
        }
        List<TMsg> tmsgs = mMsgDAO.getMsgsByStatus(msgTableName, MsgController.S_UNREAD);
        if (tmsgs != null && !tmsgs.isEmpty()) {
            for (TMsg tms : tmsgs) {
                tms.status = MsgController.S_READED;
            }
            mMsgDAO.update(tmsgs, msgTableName);
        }
        TChat chat = ChatController.getInstance().getTChat(userId);
        if (chat != null) {
            if (chat.unReadCount != 0) {
                chat.unReadCount = 0;
                ChatController.getInstance().update(chat);
                ChatController.getInstance().onChatChanged(S_READED, chat);
            }
        }
    }

    /**
     * Looks the row up by msgId. It inserts when the row is missing and otherwise updates,
     * returning the DAO's result for either case.
     */
    public long insertOrUpdateMsg(TMsg msg, String tableName) {
        TMsg tmsg = getTMsg(msg.msgId, tableName);
        if (tmsg == null) {
            return insert(msg, tableName);
        }
        return update(msg, tableName);
    }

    /**
     * Returns null, not an empty list, when the peer has no table.
     */
    public List<TMsg> getAll(long toUserId) {
        String tableName = getMsgTableName(toUserId);
        if (!isTableExist(tableName)) {
            return null;
        }
        List<TMsg> all = mMsgDAO.getAll(tableName);
        return getListWithTimeBar(all);
    }

    public List<TMsg> getPart(long toUserId, long start, int size) {
        String tableName = getMsgTableName(toUserId);
        if (!isTableExist(tableName)) {
            return null;
        }
        List<TMsg> all = mMsgDAO.getPart(tableName, start, size);
        return getListWithTimeBar(all);
    }

    /**
     * Expects messages in ascending time order. prevMsg tracks the last time bar, not the previous
     * message, so gaps are measured from the bar. Messages today at 10:00, 10:01 and 10:03 get a
     * bar before 10:00 and another before 10:03, since 10:03 is more than two minutes after the
     * 10:00 bar.
     */
    private List<TMsg> getListWithTimeBar(List<TMsg> all) {
        ArrayList<TMsg> msgLists = new ArrayList<>();
        if (all != null) {
            TMsg prevMsg = null;
            for (TMsg currMsg : all) {
                TMsg msg = checkAndAddTimeBar(currMsg, prevMsg, msgLists);
                msgLists.add(currMsg);
                if (msg != null) {
                    prevMsg = msg;
                }
            }
        }
        return msgLists;
    }

    /**
     * Drops existing title rows and sorts the rest by createTime ascending, then rebuilds the
     * bars, so it can be rerun on a displayed list after insertions. It returns a new list.
     */
    public List<TMsg> checkData(List<TMsg> all) {
        ArrayList<TMsg> msgLists = new ArrayList<TMsg>();
        for (TMsg currMsg : all) {
            if (currMsg.msgType != T_TITLE) {
                msgLists.add(currMsg);
            }
        }
        Collections.sort(msgLists, new Comparator<Object>() {
            @Override
            public int compare(Object o1, Object o2) {
                return Long.valueOf(((TMsg) o1).createTime).compareTo(Long.valueOf(((TMsg) o2).createTime));
            }

        });
        return getListWithTimeBar(msgLists);
    }

    /**
     * Chooses the bar format by day: "HH:mm" for today, the yesterday pattern, then a full date
     * for earlier days. A bar is added for the first message or after a gap over 120000 ms, which
     * is two minutes. Returns the added bar or null; a date that matches none of the three
     * DateUtil checks gets no bar.
     */
    public TMsg checkAndAddTimeBar(TMsg currMsg, TMsg prevMsg, List<TMsg> resLists) {
        Date msgDate = new Date(currMsg.createTime);
        TMsg timeMsg = null;
        if (DateUtil.isToday(msgDate)) {
            if (prevMsg == null) {
                timeMsg = createTitleMsg("HH:mm", currMsg.createTime);
                resLists.add(timeMsg);
            } else if (currMsg.createTime - prevMsg.createTime > 120000L) {
                timeMsg = createTitleMsg("HH:mm", currMsg.createTime);
                resLists.add(timeMsg);
            }
        } else if (DateUtil.isYeaterday(msgDate)) {
            if (prevMsg == null) {
                timeMsg = createTitleMsg("昨天 HH:mm", currMsg.createTime);
                resLists.add(timeMsg);
            } else if (currMsg.createTime - prevMsg.createTime > 120000L) {
                timeMsg = createTitleMsg("昨天 HH:mm", currMsg.createTime);
                resLists.add(timeMsg);
            }
        } else if (DateUtil.isBeforeday(msgDate)) {
            if (prevMsg == null) {
                timeMsg = createTitleMsg("yy年MM月dd日 HH:mm", currMsg.createTime);
                resLists.add(timeMsg);
            } else if (currMsg.createTime - prevMsg.createTime > 120000L) {
                timeMsg = createTitleMsg("yy年MM月dd日 HH:mm", currMsg.createTime);
                resLists.add(timeMsg);
            }
        }
        return timeMsg;
    }

    /**
     * Title rows are marked read so they never count as unread. createTime is kept so the next gap
     * check can measure from it.
     */
    private TMsg createTitleMsg(String formate, long time) {
        SimpleDateFormat sdf = new SimpleDateFormat(formate, Locale.getDefault());
        TMsg title = new TMsg();
        title.msgType = T_TITLE;
        title.status = S_READED;
        title.formateTime = sdf.format(new Date(time));
        title.createTime = time;
        return title;
    }

    /**
     * Last id handed out; createMsgId compares against it to spot two ids built in the same
     * millisecond.
     */
    public long mLatestMsgId = 0;

    /**
     * The top four bytes hold the low 32 bits of the user id, bits 8 to 31 hold the low 24 bits of
     * the time value (callers pass milliseconds), and the low byte is a sequence number. User
     * 0x01020304 at time 0x00ABCDEF gives 0x01020304ABCDEF00; an immediate second call with the
     * same inputs gets 0x01020304ABCDEF01. The method is synchronized, so concurrent callers are
     * serialized on this instance.
     */
    public synchronized long createMsgId(long userUUid, long standardseconds) {
        long newMsgId = 0;
        newMsgId |= ((userUUid >>> 24) & 0xFF) << 56;
        newMsgId |= ((userUUid >>> 16) & 0xFF) << 48;
        newMsgId |= ((userUUid >>> 8) & 0xFF) << 40;
        newMsgId |= (userUUid & 0xFF) << 32;
        newMsgId |= ((standardseconds >>> 16) & 0xFF) << 24;
        newMsgId |= ((standardseconds >>> 8) & 0xFF) << 16;
        newMsgId |= (standardseconds & 0xFF) << 8;
        if (mLatestMsgId == newMsgId) {
            long seq = newMsgId & 0x00FF;
            if (seq >= 255) {
                newMsgId = createMsgId(userUUid, standardseconds + 1);
                return newMsgId;
            }
            seq++;
            newMsgId = (newMsgId & 0xFFFFFFFFFFFFFF00L) | seq;
        }
        mLatestMsgId = newMsgId;
        return newMsgId;
    }

    /**
     * Each listener call is posted to mHandler, so listeners run on that handler's thread rather
     * than on the executor or callback thread that changed the row.
     */
    public void onMsgChanged(final TMsg msg) {
        if (mMsgChangedListener != null) {
            for (int i = 0; i < mMsgChangedListener.size(); i++) {
                final IMsgChangeListener l = mMsgChangedListener.elementAt(i);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        l.onMsgChanged(msg);
                    }
                });
            }
        }
    }

    /**
     * For each row still holding a local attPath, it gives the row a placeholder url if it has
     * none, moves the file to that url's path, clears attPath and saves the row to the other
     * party's table.
     */
    public void handleMsgAtt(List<TMsg> list) {
        if (list != null) {
            for (TMsg tMsg : list) {
                if (!StringUtil.isEmpty(tMsg.attPath)) {
                    if (StringUtil.isEmpty(tMsg.url)) {
                        tMsg.url = "http://" + tMsg.msgId;
                    }
                    String urlPath = FileUtil.getPathFromUrl(tMsg.url);
                    boolean renameOk = FileUtil.rename(tMsg.attPath, urlPath);
                    if (!renameOk) {
                        FileUtil.copyFile(new File(tMsg.attPath), new File(urlPath));
                    }
                    tMsg.attPath = null;
                    update(tMsg, getMsgTableName(tMsg.isSend() ? tMsg.toUserId : tMsg.fromUserId));
                }
            }
        }
    }

    /**
     * A sending or retrying message older than 60000 ms is marked failed. One created at t and
     * checked at t+61000 fails. Only the recipient's table is updated, so this suits outgoing
     * rows.
     */
    public void checkMsgStatus(TMsg entity) {
        short status = entity.status;
        if (status == S_SENDING || status == S_RETRY) {
            if (entity.createTime + 60000 < System.currentTimeMillis()) {
                entity.status = S_FAILED;
                update(entity, getMsgTableName(entity.toUserId));
                onMsgChanged(entity);
            }
        }
    }

    public void requestOpen(short msgStatus, long toUserId, String name, String userAvatar) {
        long msgId = createMsgId(toUserId, System.currentTimeMillis());
        long currTime = System.currentTimeMillis();
        long fromUserId = ConfigDao.getInstance().getUID();
        // The content of a T_REQUEST is the Wi-Fi list JSON from MainController; it goes through
        // the same send endpoint as text.
        TMsg tMsg = new TMsg(msgId, fromUserId, toUserId, T_REQUEST, msgStatus, getWifiListJson(), "", "", currTime);
        String tableName = getMsgTableName(toUserId);
        upDateDB(tMsg, name, userAvatar);
        doRequestOpen(tMsg, tableName);
    }

    private String getWifiListJson() {
        return MainController.getInstance().getWifiListJson();
    }

    /**
     * Handles the reply exactly as doSendTxtMsg does: server time and success, or failed, then
     * save and notify.
     */
    public void doRequestOpen(final TMsg tMsg, final String tableName) {
        mCoreEngine.sendTxtMsg(tMsg.fromUserId, tMsg.toUserId, tMsg.msgType, tMsg.msgId, tMsg.content, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                long time = getTime(response.toString());
                if (time != 0) {
                    tMsg.createTime = time;
                }
                tMsg.status = S_SUCCESS;
                update(tMsg, tableName);
                onMsgChanged(tMsg);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                tMsg.status = S_FAILED;
                update(tMsg, tableName);
                onMsgChanged(tMsg);
            }
        });
    }

    /**
     * @param msgStatus     消息的属性
     * @param toUserId      接收者ID
     * @param userAvatar    接收者头像
     */
    public void enableOpen(DoorEntity doorEntity, short msgStatus, long toUserId, String name, String userAvatar) {
        long msgId = createMsgId(toUserId, System.currentTimeMillis());
        long currTime = System.currentTimeMillis();
        long fromUserId = ConfigDao.getInstance().getUID();
        TMsg tMsg = new TMsg(msgId, fromUserId, toUserId, T_OPEN, msgStatus, getOpenDoorJson(doorEntity), "", "", currTime);
        String tableName = getMsgTableName(toUserId);
        doEnableOpen(tMsg, tableName);
    }

    private String getOpenDoorJson(DoorEntity doorEntity) {
        return MainController.getInstance().getOpenDoorJson(doorEntity);
    }

    /**
     * Both outcomes are ignored, and no status is recorded for this message.
     */
    public void doEnableOpen(final TMsg tMsg, final String tableName) {
        mCoreEngine.sendTxtMsg(tMsg.fromUserId, tMsg.toUserId, tMsg.msgType, tMsg.msgId, tMsg.content, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }

    /**
     * Implementations are called through mHandler posts, once for each registration.
     */
    public interface IMsgChangeListener {
        void onMsgChanged(TMsg msg);
    }
}
