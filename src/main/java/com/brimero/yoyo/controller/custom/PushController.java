/*
 * Receives push-service events, keeps the bind state and push ids in ConfigDao, and routes
 * incoming messages to a background worker thread. The constructor starts a HandlerThread whose
 * looper drives MsgHandler. onMessage only parses and filters on the calling thread, then posts a
 * Message whose what code selects news or chat handling. Push work starts only once a user id
 * above zero is stored. onBind saves the push user and channel ids that bing2Server later reads
 * and sends to the server. onUnbind clears the bind flag and tells the server.
 */
package com.brimero.yoyo.controller.custom;

import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.android.pushservice.PushManager;
import com.brimero.yoyo.MainApplication;
import com.brimero.yoyo.controller.utils.SimpleCallback;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brimero.yoyo.model.dao.ConfigDao;
import com.brimero.yoyo.model.dao.UserConfigDao;
import com.brimero.yoyo.model.entity.UserEntity;

import org.json.JSONException;
import org.json.JSONObject;

public final class PushController extends BaseController {
    private static PushController pushController;

    public static final String TAG = PushController.class.getSimpleName();
    private ApiKeyController mApiKeyController;

    // 通知类型
    private static final String   PUSH_NEWS        = "msg.news";
    private static final String PUSH_IM  = "msg.chat";
    private static final String LOGIN_ON_OTHER_DEVICE = "msg.news";


    public static final int       DEV_ID           = 3;

    /**
     * Message codes read by the switch in MsgHandler; onMessage maps the news and chat method
     * strings to the first two.
     */
    private static final int MESSAGE_NEW_NEWS = 1001;
    private static final int MESSAGE_PUSH_IM = 1008;
    private static final int MESSAGE_LOGIN_ON_OTHER_DEVICE = 1010;


    private static SimpleCallback circleMessageCallBack;
    private static SimpleCallback circleMessageFragmentCallback;
    private static SimpleCallback messageCenterCallback;


    /**
     * Bound to the looper of the thread started in the constructor, so the messages it handles run
     * there, not on the caller's thread.
     */
    private MsgHandler mHandler;

    /**
     * Creates the instance on first call, which is also when the worker thread is started.
     */
    public static PushController getInstance() {
        if(pushController==null){
            pushController = new PushController();
        }
        return pushController;
    }

    /**
     * The thread must be started before getLooper, which returns null for a thread that is not
     * alive.
     */
    private PushController() {
        HandlerThread mHandlerThread = new HandlerThread("msgThread");
        mHandlerThread.start();
        mHandler = new MsgHandler(mHandlerThread.getLooper());

        mApiKeyController = ApiKeyController.getInstance();
    }

    /**
     * 处理班级圈推送消息
     * @param json
     */
    private static void handleClassCircleMessage(JSONObject json){
        if(UserEntity.isVisitor()) return;

        // 保存为新的班级圈消息
        try {
            int count = UserConfigDao.getInstance().getCircleMessageNew();

            UserConfigDao.getInstance().setCircleMessageNew(++count);

            String avatar = "";
            if(json.has("avatar")){
                avatar = json.getString("avatar");
            }
            UserConfigDao.getInstance().setCircleMessageNewAvatar(avatar);

            Intent intent = new Intent("ACTION_CIRCLE_MESSAGE_CHANGED");
            LocalBroadcastManager.getInstance(MainApplication.getContext()).sendBroadcast(intent);

        }catch (Exception e){

        }
    }

    /**
     * Sends the user to the re-login screen with the pushed description, or with the fixed Chinese
     * text when the JSON has no "description" field; any exception is printed and swallowed.
     */
    private static void handleOtherDevice(JSONObject json){
        try{
            String description = "您的账号在其他设备登录，有问题请与管理员联系。";
            if (json.has("description")) {
                description = json.getString("description");
            }

            AccountController.gotoReLoginActivity(description);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 注册提示班级圈提示回掉
     * @param callback
     */
    public void registerCircleMessageCallBack(SimpleCallback callback) {
        circleMessageCallBack = callback;
    }

    public void unregisterCircleMessageCallBack() {
        circleMessageCallBack = null;
    }

    /**
     * 注册刚进入班级圈通知回掉
     * @param callback
     */
    public void registerCircleMessageFragmentCallBack(SimpleCallback callback) {
        circleMessageFragmentCallback = callback;
    }

    public void unregisterCircleMessageFragmentCallBack() {
        circleMessageFragmentCallback = null;
    }

    /**
     * 消息中心消息回掉
     * @param callback
     */
    public void registerMessageCenterNew(SimpleCallback callback) {
        messageCenterCallback = callback;
    }

    public void unregisterMessageCenterNew() {
        messageCenterCallback = null;
    }

    private static class MsgHandler extends Handler {

        public MsgHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Every post from sendMsg2WorkThread carries a JSONObject as obj, which this cast
            // relies on.
            JSONObject jsonMsg = (JSONObject) msg.obj;
            switch (msg.what) {
                case MESSAGE_NEW_NEWS: {
                    // A new NewsController is built for each news message, while chat messages go
                    // to the shared MsgController instance.
                    NewsController newsController = new NewsController();
                    newsController.onReceiveNews(jsonMsg);
                }
                break;
                case MESSAGE_PUSH_IM: {
                    MsgController.getInstance().onReceiveMsg(jsonMsg);
                }
                break;
                case MESSAGE_LOGIN_ON_OTHER_DEVICE:{
                    handleOtherDevice(jsonMsg);
                }
                break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    // 开启百度推送服务
    public void startBaiduWork(String api_key) {

        // The push service is started only for a logged-in user (stored uid above zero); the log
        // line runs either way and records the uid it saw.
        if (ConfigDao.getInstance().getUID() > 0) {
            PushManager.startWork(MainApplication.getContext(), 0, api_key);
        }
        Log.d(TAG, " [ start badu work uid=" + ConfigDao.getInstance().getUID() + " ]");
    }


    public void startWork() {
        String api_key = "YOUR_BAIDU_PUSH_API_KEY";
        startBaiduWork(api_key);

    }

    public void stopWork(){
        PushManager.stopWork(MainApplication.getContext());
    }


    public void onBind(int errorCode, String appid, String userId, String channelId, String requestId) {
        // Error code zero means success; the ids are saved before the server bind because
        // bing2Server reads the user and channel ids back from ConfigDao.
        if (errorCode == 0) {
            ConfigDao.getInstance().setIsBind(true);
            ConfigDao.getInstance().setPushInfo(appid, userId, channelId, requestId);
            if (ConfigDao.getInstance().getUID() > 0) {
                // 已经登陆就绑定,未登陆就等待登陆的时候再进行
                bing2Server();
            }
            Log.d(TAG, "[ baidu service bind success ] ");
        } else {
            Log.d(TAG, "[ baidu service bind error ] ");
        }
    }

    public void onUnbind(int errorCode, String requestId) {
        // On a successful unbind the local flag is cleared first, then the server is told; a
        // non-zero code only logs.
        if (errorCode == 0) {
            ConfigDao.getInstance().setIsBind(false);
            unBind2Server();
            Log.d(TAG, "[ push service unbind success ] ");
        } else {
            Log.d(TAG, "[ push service unbind error ] ");
        }
    }

    public void appReport(String action) {
        // 不做统计操作
    }


    /**
     * 已登录时，将属于当前用户的推送消息分发到工作线程处理
     */
    public void onMessage(String message, String customContentString) {
        // Drops empty payloads and any message that arrives while no user is logged in (uid zero
        // or below).
        if ( TextUtils.isEmpty(message) || ConfigDao.getInstance().getUID() <= 0) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(message);

            // A message carrying a "uid" field is dropped unless that uid matches the logged-in
            // one, e.g. uid 42 arriving while uid 7 is stored; messages without the field pass
            // through.
            if(jsonObject.has("uid")){

                long uid = jsonObject.getLong("uid");
                if(uid!=ConfigDao.getInstance().getUID()){
                    return ;
                }
            }

            // getString throws JSONException when "method" is absent, and the catch below turns
            // that into a printed trace with no dispatch; method strings other than the news and
            // chat ones are ignored.
            String method = jsonObject.getString("method");

            if (ConfigDao.getInstance().getUID() > 0) {
                if (PUSH_NEWS.equals(method)) {
                    sendMsg2WorkThread(MESSAGE_NEW_NEWS, jsonObject);
                } else if (PUSH_IM.equals(method)) {
                    sendMsg2WorkThread(MESSAGE_PUSH_IM, jsonObject);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void sendMsg2WorkThread(int what, JSONObject jsonObject) {
        // Nothing is posted if the handler or the JSON is null; obtainMessage takes a pooled
        // Message that carries the code and the JSON as obj.
        if (mHandler != null && jsonObject != null) {
            Message msg = mHandler.obtainMessage(what, jsonObject);
            msg.sendToTarget();
        }
    }

    public void onNotificationClicked(String title, String description, String customContentString) {
    }


    public void unBind2Server() {

        // The server reply is only logged; no local state changes here.
        mCoreEngine.unBind2Server( new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("push", "[  on unBind2server res=" + response.toString() + " ]");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("push", "[  on unBind2server err ]");
            }
        });

    }

    /**
     * Relies on onBind having stored the push user and channel ids first; the server reply is only
     * logged.
     */
    public void bing2Server() {

        String clientId = ConfigDao.getInstance().getPushUserId();
        String channelId = ConfigDao.getInstance().getPushChannelId();

        mCoreEngine.bind2Server(clientId, channelId, DEV_ID, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Log.d("push", "[  on bind2server  res=" + response.toString() + " ]");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("push", "[  on bind2server  err ]");
            }
        });
    }

}
