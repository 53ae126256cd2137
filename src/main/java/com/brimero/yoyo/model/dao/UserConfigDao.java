/*
 * Keeps small per-account settings in a SharedPreferences file named from the current UID: last
 * message ids, a cached JSON string, an unread count, an avatar string and several has-new flags.
 * getInstance compares the cached uid with ConfigDao's UID and builds a new instance when it has
 * changed, so switching accounts moves all reads and writes to that account's file. Every setter
 * commits through the single editor created in the constructor.
 */
package com.brimero.yoyo.model.dao;

import android.content.Context;
import android.content.SharedPreferences;

import com.brimero.yoyo.MainApplication;

public class UserConfigDao {


    private static UserConfigDao instance = null;
    /**
     * -1 marks that no UID has been seen yet; whatever the first getInstance call finds, instance
     * is still null, so that call builds one.
     */
    private static long uid=-1;
    private static String MSGLASTID="MSGLASTID";
    private static String CIRCLE_JSON="CIRCLE_JSON";
    private static String LAST_CIRCLE_MESSAGE_ID="LAST_CIRCLE_MESSAGE_ID";
    private static String CircleMessageNew="CircleMessageNew";
    private static String CircleMessageNewAvatar="CircleMessageNewAvatar";
    private static String CHAT_NEW="COMMUNITY_NEWS";
    private static String NOTICE_NEW = "NOTICE_NEW";
    private static String GUIDE_NEW = "GUIDE_NEW";
    private static String NEWS_NEW = "NEWS_NEW";

    private SharedPreferences setting ;
    private SharedPreferences.Editor editor;

    public static UserConfigDao getInstance(){
        // Example: UID 7 on the first call replaces -1 and the instance opens SettingInfo7. A
        // later UID 9 drops that instance and opens SettingInfo9.
        if(uid!=ConfigDao.getInstance().getUID()){
            uid = ConfigDao.getInstance().getUID();
            instance=null;
        }
        if(instance==null){
            synchronized(UserConfigDao.class){
                instance = new UserConfigDao(MainApplication.getContext());
            }
        }
        return instance;
    }

    public UserConfigDao(Context context){
        // This uses the static uid, not a parameter, so it is only correct after getInstance has
        // set it.
        String SETTING_INFOS="SettingInfo"+uid;
        setting = context.getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE);
        editor = setting.edit();
    }


    public void setLastMsgId(long id){
        // commit writes synchronously and returns whether it succeeded; that result is ignored
        // here and in the other setters.
        editor.putLong(MSGLASTID, id).commit();

    }
    public long getLastMsgId(){
        // When nothing is stored, the getters return 0 for ids and counts, an empty string for
        // text values and false for the flags.
        return setting.getLong(MSGLASTID,0L);

    }
    public String getCircleJson() {
        return setting.getString(CIRCLE_JSON, "");
    }

    public void setCircleJson(String the_circle_json) {
        editor.putString(CIRCLE_JSON, the_circle_json).commit();
    }
    public long getLastCircleMessageId(){
        return setting.getLong(LAST_CIRCLE_MESSAGE_ID,0L);
    }

    public void setLastCircleMessageId(long msid){
        editor.putLong(LAST_CIRCLE_MESSAGE_ID,msid).commit();
    }

    public int getCircleMessageNew(){
        return  setting.getInt(CircleMessageNew,0);
    }
    public void setCircleMessageNew(int cmn){
        editor.putInt(CircleMessageNew, cmn).commit();
    }
    public String getCircleMessageNewAvatar(){
        return setting.getString(CircleMessageNewAvatar, "");
    }
    public void setCircleMessageNewAvatar(String cmna){
        editor.putString(CircleMessageNewAvatar, cmna).commit();

    }


    /**
     * This flag is stored under the key COMMUNITY_NEWS held by CHAT_NEW.
     */
    public boolean getChatNew(){
        return setting.getBoolean(CHAT_NEW,false);
    }
    public void setChatNew(boolean hasNew){
        editor.putBoolean(CHAT_NEW,hasNew).commit();
    }

    public boolean getNoticeNew(){
        return setting.getBoolean(NOTICE_NEW,false);
    }
    public void setNoticeNew(boolean hasNew){
        editor.putBoolean(NOTICE_NEW, hasNew).commit();
    }
    public boolean getGuideNew(){
        return setting.getBoolean(GUIDE_NEW,false);
    }
    public void setGuideNew(boolean hasNew){
        editor.putBoolean(GUIDE_NEW, hasNew).commit();
    }

    public boolean getNewsNew(){
        return setting.getBoolean(NEWS_NEW,false);
    }
    public void setNewsNew(boolean hasNewNews){
        editor.putBoolean(NEWS_NEW, hasNewNews).commit();
    }
}
