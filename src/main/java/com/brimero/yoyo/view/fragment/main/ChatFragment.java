/*
 * Shows the user's conversation list and keeps it in step with two sources. A background
 * LoadThread reads every stored chat from ChatController and posts the list to mHandler, which
 * replaces the adapter's contents; a local "UPDATE_CHAT_LIST" broadcast repeats that reload.
 * Single-chat changes arrive through onChatChanged and go through handler, which adds, updates or
 * removes one row. A tap opens MsgActivity for the chat, and a long press asks before deleting it
 * on a worker thread. onDestroy undoes the listener and receiver registrations made while the view
 * is built.
 */
package com.brimero.yoyo.view.fragment.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brimero.yoyo.R;
import com.brimero.yoyo.controller.custom.ChatController;
import com.brimero.yoyo.controller.custom.MsgController;
import com.brimero.yoyo.model.entity.TChat;
import com.brimero.yoyo.view.activity.AssetTypeListActivity;
import com.brimero.yoyo.view.activity.MsgActivity;
import com.brimero.yoyo.view.adapter.ChatAdapter;
import com.brimero.yoyo.view.customview.CustomDialog;
import com.brimero.yoyo.view.fragment.BaseFragment;

import java.util.List;

public class ChatFragment extends BaseFragment implements ChatController.IChatChangeListener {

    /**
     * Intent extra keys under which a tapped chat's user id, name and avatar reach MsgActivity.
     */
    public static final String EXTRA_USER_ID = "extra_user_id";
    public static final String EXTRA_USER_NAME = "extra_user_name";
    public static final String EXTRA_USER_AVATAR = "extra_user_avatar";

    /**
     * Set by the first newInstance call and kept for the life of the process, so every later call
     * returns this same fragment.
     */
    private static ChatFragment sFragment;

    private ChatAdapter mAdapter;

    private ListView mListView;

    private ChatController mChatController;

    private MsgController mMsgController;

    /**
     * Applies one chat change on the thread that constructed the fragment; msg.what carries the
     * status passed to onChatChanged and msg.obj the chat. Any of the five MsgController statuses
     * adds the chat or updates its row and makes the list visible. Codes matched by no case are
     * ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            int msgStatus = msg.what;
            TChat chat = (TChat) msg.obj;
            switch (msgStatus) {
                case MsgController.S_UNREAD:
                case MsgController.S_SENDING:
                case MsgController.S_SUCCESS:
                case MsgController.S_FAILED:
                case MsgController.S_READED:
                    mAdapter.addOrUpdateChat(chat);
                    mListView.setVisibility(View.VISIBLE);
                    hideTipsView(contextView);
                    break;
                // -1 marks a removed chat; once the last row is gone the empty-list tip replaces
                // the list.
                case -1:
                    mAdapter.remove(chat);
                    if (mAdapter.getCount() == 0) {
                        showTipsView(contextView, false, true, "暂时没人");
                    } else {
                        hideTipsView(contextView);
                    }
                    break;
            }
        }
    };

    public static ChatFragment newInstance() {
        if (sFragment == null) {
            sFragment = new ChatFragment();
        }
        return sFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contextView = inflater.inflate(R.layout.fragment_chat, container, false);
        initUI(contextView);
        // initUI must run first, because initData hands the adapter to the mListView that initUI
        // looks up.
        initData();
        registerNewReceivers();
        return contextView;
    }

    @Override
    protected void initUI(View view) {
        updateSubTitleTextBar(view, "聊天", "添加", onClickListener);
        setleftTitleBarBtnVisable(view, View.GONE);
        mListView = (ListView) view.findViewById(R.id.lv_chat);
        mListView.setOnItemClickListener(onItemClickListener);
        mListView.setOnItemLongClickListener(onItemLongClickListener);
    }

    @Override
    protected void initData() {
        mAdapter = new ChatAdapter(getActivity());
        mListView.setAdapter(mAdapter);
        mChatController = ChatController.getInstance();
        mMsgController = MsgController.getInstance();
        // Registered only after mAdapter exists, because onChatChanged leads straight to handler,
        // which writes to it.
        mChatController.registerChatListener(this);
        // Asks MsgController to fetch offline messages; no result comes back to this method.
        getData();
        // Reads the stored chat list off the main thread; the result returns through mHandler.
        new LoadThread("chatThread").start();
    }

    @Override
    public void onChatChanged(short msgStatus, TChat chat) {
        // May be called from any thread; packing the status as msg.what and the chat as msg.obj
        // moves the view work onto handler's thread. The short widens to int, so -1 stays -1 and
        // reaches the removal case.
        handler.sendMessage(handler.obtainMessage(msgStatus, chat));
    }

    private void getData() {
        mMsgController.getOfflineMsg();
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The title-bar button opens AssetTypeListActivity with the extra isChatRequest set to
            // true.
            Intent intent = new Intent(getActivity(), AssetTypeListActivity.class);
            intent.putExtra("isChatRequest", true);
            startActivity(intent);
        }
    };

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // This list has no header views, so position indexes the adapter directly.
            TChat chat = (TChat) mAdapter.getItem(position);
            Intent cIntent = new Intent(getActivity(), MsgActivity.class);
            cIntent.putExtra(EXTRA_USER_ID, chat.userId);
            cIntent.putExtra(EXTRA_USER_NAME, chat.name);
            cIntent.putExtra(EXTRA_USER_AVATAR, chat.avatar);
            startActivity(cIntent);
        }
    };

    private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            final TChat mCurrChat = (TChat) mAdapter.getItem(position);
            confirmDelChat(mCurrChat);
            // Returning true consumes the long press, so no item click follows it.
            return true;
        }
    };

    /**
     * Only the left-button click deletes the chat; any click dismisses the dialog.
     */
    private void confirmDelChat(final TChat mCurrChat) {
        CustomDialog.createCustomDialogCommon(getActivity(),
                "是否删除与 " + mCurrChat.name + " 的对话?", "删除", "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case CustomDialog.LEFT_BUTTON_CLICK:
                                deleteChat(mCurrChat);
                                break;

                            default:
                                break;
                        }
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * ChatController.delete runs on a new thread each call, keeping it off the main thread; this
     * method changes no view itself.
     */
    public void deleteChat(final TChat chat) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                mChatController.delete(chat);
            }
        }).start();
    }

    @Override
    public void onDestroy() {
        // The null checks cover a fragment destroyed before its view was built, when neither field
        // has been set.
        if (mChatController != null) {
            mChatController.unregisterChatListener(this);
        }
        if (mAdapter != null) {
            mAdapter.release();
        }
        unregisterNewReceivers();
        super.onDestroy();
    }

    /**
     * Loads all chats once in the background and posts them under R.id.msg_chat_load_chat_list.
     */
    private class LoadThread extends Thread {

        public LoadThread(String name) {
            super(name);
        }

        public void run() {
            List<TChat> chats = mChatController.getAll();
            Message msg = mHandler.obtainMessage(R.id.msg_chat_load_chat_list, chats);
            msg.sendToTarget();
        }
    }

    /**
     * A loaded list replaces the adapter's whole contents. An empty result hides the list and
     * shows the no-contacts tip; otherwise the tip is hidden.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case R.id.msg_chat_load_chat_list:
                    List<TChat> chats = (List<TChat>) msg.obj;
                    mAdapter.setmList(chats);
                    mListView.setVisibility(mAdapter.getCount() == 0 ? View.GONE : View.VISIBLE);
                    if (mAdapter.getCount() == 0) {
                        showTipsView(contextView, false, true, "暂无联系人");
                    } else {
                        hideTipsView(contextView);
                    }
                    break;
                default:
                    break;
            }

            super.handleMessage(msg);
        }
    };

    void registerNewReceivers() {
        // A view made again before onDestroy replaces the receiver of the last one.
        unregisterNewReceivers();
        IntentFilter orderFilter = new IntentFilter();
        orderFilter.addAction("UPDATE_CHAT_LIST");
        newReceiver = new NewBroadcastReceiver();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(newReceiver, orderFilter);
    }

    void unregisterNewReceivers() {
        if (newReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(newReceiver);
        }
    }

    private BroadcastReceiver newReceiver = null;

    /**
     * Any intent on UPDATE_CHAT_LIST rereads every chat and posts the list to mHandler, which
     * renders it like the first load. Local broadcasts arrive on the main thread, so getAll runs
     * there.
     */
    private class NewBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (null != intent) {
                List<TChat> chats = mChatController.getAll();
                Message msg = mHandler.obtainMessage(R.id.msg_chat_load_chat_list, chats);
                msg.sendToTarget();
            }
        }

    }
}
