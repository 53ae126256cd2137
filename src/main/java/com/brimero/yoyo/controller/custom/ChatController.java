/*
 * Gives access to stored chat records through TChatDAO and notifies registered listeners of
 * changes. Each chat record names its own message table (msgTableName). Deleting a chat therefore
 * drops that table as well as the row. List and count queries are scoped to the current UID from
 * ConfigDao. Listener calls are posted one by one to mHandler from BaseController, not called
 * directly.
 */
package com.brimero.yoyo.controller.custom;

import android.text.TextUtils;

import com.brimero.yoyo.model.dao.ConfigDao;
import com.brimero.yoyo.model.dao.TChatDAO;
import com.brimero.yoyo.model.entity.TChat;

import java.util.List;
import java.util.Vector;

public class ChatController extends BaseController {

    private TChatDAO mChatDAO;

    /**
     * Stays null until the first registerChatListener call, so every reader checks for null first.
     */
    private Vector<IChatChangeListener> mChatChangeListener;

    private ChatController() {
        mChatDAO = new TChatDAO();
    }

    private static ChatController sConller;

    /**
     * A single shared instance. The constructor is private, so this is the only way to get one.
     */
    public static ChatController getInstance() {
        if (sConller == null) {
            sConller = new ChatController();
        }
        return sConller;
    }

    public void registerChatListener(IChatChangeListener l) {
        if (mChatChangeListener == null) {
            mChatChangeListener = new Vector<>();
        }
        mChatChangeListener.addElement(l);
    }

    public void unregisterChatListener(IChatChangeListener l) {
        if (mChatChangeListener != null) {
            mChatChangeListener.remove(l);
        }
    }

    public long insert(TChat tchat) {
        return mChatDAO.insert(tchat);
    }

    public boolean insert(List<TChat> chats) {
        return mChatDAO.insert(chats);
    }

    /**
     * Looks the chat up by userId. It returns insert's result when no record exists and otherwise
     * update's result widened to long, so the meaning of the return value depends on which branch
     * ran.
     */
    public long insertOrUpdate(TChat c) {
        TChat tchat = getTChat(c.userId);
        return tchat == null ? insert(c) : update(c);
    }

    public int update(TChat c) {
        return mChatDAO.update(c);
    }
    public int update(String userid,String name,String avatar) {
        return mChatDAO.update(userid, name,avatar);
    }
    /**
     * Loads the existing record and returns quietly if there is none. Only a non-empty name or
     * avatar replaces the stored one. The whole record is then written back, even when nothing
     * changed.
     */
    public void update(long userId , String name , String avatar) {
        TChat t = getTChat(userId);
        if (t == null) {
            return;
        }
        if (!TextUtils.isEmpty(name)) {
            if (!name.equals(t.name)) {
                t.name = name;
            }
        }

        if (!TextUtils.isEmpty(avatar)) {
            if (!avatar.equals(t.avatar)) {
                t.avatar = avatar;
            }
        }
        update(t);
    }
    /**
     * Deletes the row, then drops the chat's message table, then notifies listeners with status -1
     * and the deleted chat. The result reports only the row deletion.
     */
    public boolean delete(TChat c) {
        boolean res = mChatDAO.delete(c);
        mChatDAO.dropTable(c.msgTableName);
        onChatChanged((short)-1, c);
        return res;
    }

    public TChat getTChat(long userId) {
        return mChatDAO.getTChat(userId);
    }

    public List<TChat> getAll() {
        long uuid = ConfigDao.getInstance().getUID();
        return mChatDAO.getAll(uuid);
    }

    public int getAllUnreadMsgNum() {
        long uuid = ConfigDao.getInstance().getUID();
        return mChatDAO.getCount(uuid);
    }

    /**
     * The ids are fetched first so each chat's message table can be dropped while its name is
     * still known. Listeners get S_DELETE_ALL with a null chat. The return value is the row count
     * from the final delete.
     */
    public int deleteAll() {
        List<TChat> ids = mChatDAO.getAllIds();
        for (TChat c : ids) {
            mChatDAO.dropTable(c.msgTableName);
        }
        onChatChanged(MsgController.S_DELETE_ALL, null);
        return mChatDAO.delete(ids);
    }

    public int getUnReadCount(String tableName) {
        return mChatDAO.getMsgCount(MsgController.S_UNREAD, tableName);
    }

    /**
     * Each listener is read out at loop time and its call posted separately. A listener removed
     * after posting still receives calls already queued.
     */
    public void onChatChanged(final short msgStatus, final TChat chat) {
        if (mChatChangeListener != null) {
            for (int i = 0; i < mChatChangeListener.size(); i++) {
                final IChatChangeListener l = mChatChangeListener.elementAt(i);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        l.onChatChanged(msgStatus, chat);
                    }
                });
            }
        }
    }

    public interface IChatChangeListener {
        void onChatChanged(short msgStatus, TChat chat);
    }
}
