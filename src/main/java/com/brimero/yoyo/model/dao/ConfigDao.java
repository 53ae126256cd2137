/*
 * Keeps ids, profile strings, cached JSON text, coordinates, push identifiers, flags and a report
 * time in one app-private SharedPreferences file, behind a lazily created process-wide singleton.
 * Each getter reads one key with a fixed default. Each setter writes through the single shared
 * Editor and commits at once, so the value is on disk when the setter returns. Callers reach it
 * only through getInstance, which takes its context from MainApplication on the first call.
 */
package com.brimero.yoyo.model.dao;

import android.content.Context;
import android.content.SharedPreferences;

import com.brimero.yoyo.MainApplication;

public class ConfigDao {
    /**
     * Built on the first getInstance call and kept for the life of the process; nothing here
     * replaces or clears it.
     */
    private static ConfigDao instance = null;
    /**
     * Each constant below is the key one value is stored under; renaming a key makes the value
     * saved under the old name unreadable and the getter falls back to its default.
     */
    private static final String FIRST_START_GUIDE = "FIRST_START_GUIDE";
    private final String UID = "UID";
    private final String CID = "CID";
    private final String UserType = "UserType";
    private final String TEL = "TEL";
    private final String ASSETID = "ASSETID";
    private final String AVATAR = "AVATAR";
    private final String USERNAME = "USERNAME";
    private final String GENDER = "GENDER";
    private final String INTRO = "INTRO";
    private final String DOOR_LIST_JSON = "DOOR_LIST_JSON";
    private final String MyAssets_JSON = "MyAssets_JSON";
    private final String RANDOM_IMEI = "random_imei";
    private final String BAIDU_API_KEY = "BAIDU_API_KEY";
    private final String HAS_NEW_VERSION = "HAS_NEW_VERSION";
    private final String Latitude = "Latitude";
    private final String Longitude = "Longitude";
    private final String BD_BIND_FLAG = "bd_bind_flag";
    private final String PUSH_APP_ID = "push_app_id";
    private final String PUSH_USER_ID = "push_user_id";
    private final String PUSH_CHANNEL_ID = "push_channel_id";
    private final String PUSH_REQUEST_ID = "push_request_id";
    private final String FIRST_START_APP = "FIRST_START_APP";
    private final String DATA_REPORT_TIME = "DATA_REPORT_TIME";

    //Share prefs
    //SharedPreferences
    private SharedPreferences setting;
    /**
     * One Editor, created in the constructor, is reused by every setter. A commit writes all puts
     * still pending on it, so a put left uncommitted would go out with the next setter's commit;
     * every setter here commits straight away.
     */
    private SharedPreferences.Editor editor;

    /**
     * Private so that instances come only from getInstance.
     */
    private ConfigDao(Context context) {
        // Name of the preferences file; changing it starts from an empty file and every getter
        // returns its default.
        String SETTING_INFOS = "SettingInfo";
        // Only this app can read the file.
        setting = context.getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE);
        editor = setting.edit();
    }

    /**
     * Double-checked creation: the outer null test skips the lock once the instance exists, and
     * the inner test stops two threads that both saw null from each building one.
     */
    public static ConfigDao getInstance() {
        if (instance == null) {
            synchronized (ConfigDao.class) {
                if (instance == null) {
                    instance = new ConfigDao(MainApplication.getContext());
                }
            }
        }
        return instance;
    }
    // long 类型: UID
    public long getUID() {
        // Returns 0 when nothing is stored. TChatDAO scopes chat rows by this value, so it should
        // be set before chats are read or changed.
        return setting.getLong(UID,0);
    }
    public void setUID( long uid) {
        // commit() writes synchronously and returns a success flag, which is ignored here and in
        // the other setters.
        editor.putLong(UID, uid).commit();
    }
    // long 类型: CID
    public long getCID() {
        return setting.getLong(CID,0);
    }
    public void setCID( long cid) {
        editor.putLong(CID, cid).commit();
    }
    // UserType 类型 int:
    public int getUserType() {
        return setting.getInt(UserType, 0);
    }
    public void setUserType( int userType) {
        editor.putInt(UserType, userType).commit();
    }
    // DOOR_LIST_JSON
    public String getDoorListJson() {
        // Strings default to "", so a caller cannot tell a key that was never set from one that
        // holds an empty string.
        return setting.getString(DOOR_LIST_JSON, "");
    }

    public void setDoorListJson( String json) {
        editor.putString(DOOR_LIST_JSON, json).commit();
    }
    // MyAssets_JSON
    public String getMyAssetsJson() {
        return setting.getString(MyAssets_JSON, "");
    }

    public void setMyAssetsJson( String json) {
        editor.putString(MyAssets_JSON, json).commit();
    }
    // IMEI
    public String getRandomIMEI() {
        return setting.getString(RANDOM_IMEI, "");
    }

    public void setRandomIMEI( String IMEI) {
        editor.putString(RANDOM_IMEI, IMEI).commit();
    }

    // FIRST_START_GUIDE
    public boolean isFirstStartGuide() {
        // Defaults to true, so a fresh install reports a first start until the flag is set to
        // false; isFirstStartApp works the same way.
        return setting.getBoolean(FIRST_START_GUIDE, true);
    }

    public void setFirstStartGuide(boolean isFirstStartGuide) {
        editor.putBoolean(FIRST_START_GUIDE, isFirstStartGuide).commit();
    }
    // String 类型: TEL
    public void setTEL(String tel) {
        editor.putString(TEL, tel).commit();
    }
    public String getTEL() {
        return setting.getString(TEL, "");
    }
    // long 类型: ASSETID
    public long getASSETID() {
        return setting.getLong(ASSETID,0);
    }
    public void setASSETID( long assetID) {
        editor.putLong(ASSETID, assetID).commit();
    }
    // String 类型: AVATAR
    public String getAVATAR() {
        return setting.getString(AVATAR, "");
    }

    public void setAVATAR( String avatar) {
        editor.putString(AVATAR, avatar).commit();
    }
    // String 类型: USERNAME
    public String getUSERNAME() {
        return setting.getString(USERNAME, "");
    }

    public void setUSERNAME( String username) {
        editor.putString(USERNAME, username).commit();
    }
    // int 类型: GENDER
    public int getGENDER() {
        return setting.getInt(GENDER, 0);
    }

    public void setGENDER( int gender) {
        editor.putInt(GENDER, gender).commit();
    }
    // INTRO
    public String getINTRO() {
        return setting.getString(INTRO, "");
    }

    public void setINTRO( String intro) {
        editor.putString(INTRO, intro).commit();
    }
    // HAS_NEW_VERSION
    public boolean isHasNewVersion() {
        return setting.getBoolean(HAS_NEW_VERSION, false);
    }

    public void setHasNewVersion( boolean hasNewVersion) {
        editor.putBoolean(HAS_NEW_VERSION, hasNewVersion).commit();
    }

    // BAIDU_API_KEY
    public String getBaiduApiKey() {
        return setting.getString(BAIDU_API_KEY, "");
    }

    public void setBaiduApiKey( String key) {
        editor.putString(BAIDU_API_KEY, key).commit();
    }

    // push_user_id
    public String getPushUserId() {
        // These two push values have no setters of their own; they are written only together with
        // the others in setPushInfo.
        return setting.getString(PUSH_USER_ID, "");
    }

    // push_channel_id
    public String getPushChannelId() {
        return setting.getString(PUSH_CHANNEL_ID, "");
    }
    // 经度
    public String getLongitude() {
        // Coordinates are kept as the strings passed in, with no parsing or range check, and read
        // back as "" if never set.
        return setting.getString(Longitude, "");
    }
    public void setLongitude(String longitude) {
        editor.putString(Longitude, longitude).commit();
    }
    // 纬度
    public String getLatitude() {
        return setting.getString(Latitude, "");
    }
    public void setLatitude(String latitude) {
        editor.putString(Latitude, latitude).commit();
    }
    // 百度帐号是否绑定标志
    public void setIsBind(boolean isBind) {
        editor.putBoolean(BD_BIND_FLAG, isBind).commit();
    }
    // 推送信息
    public void setPushInfo(String appid, String userId, String channelId, String requestId) {
        // All four values go out in one commit, so they are stored together rather than one key at
        // a time.
        editor
                .putString(PUSH_APP_ID, appid)
                .putString(PUSH_USER_ID, userId)
                .putString(PUSH_CHANNEL_ID, channelId)
                .putString(PUSH_REQUEST_ID, requestId)
                .commit();
    }

    //是否首次启动App
    public boolean isFirstStartApp() {
        return setting.getBoolean(FIRST_START_APP, true);
    }

    public void setFirstStartApp(boolean isFirstStartApp) {
        editor.putBoolean(FIRST_START_APP, isFirstStartApp).commit();
    }

    // 上传的最近的时间
    public long getDataReportTime() {
        // 0L means no time has been stored yet; the unit is whatever the caller passes to
        // setDataReportTime.
        return setting.getLong(DATA_REPORT_TIME, 0L);
    }

    public void setDataReportTime(long time) {
        editor.putLong(DATA_REPORT_TIME, time).commit();
    }

}
