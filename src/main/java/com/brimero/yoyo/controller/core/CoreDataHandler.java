/*
 * Builds the parameter sets that go with server requests. Each public method creates and returns a
 * new HashMap of string keys and values, or a MultipartEntity for uploads. Values not passed in as
 * arguments are read at call time from the ConfigDao singleton, and sometimes from UserConfigDao,
 * AppUtils or SplashScreenActivity, so a result reflects whatever those hold at that moment.
 * Numbers are turned into decimal text by concatenating them with "", and a null string passed
 * through the same concatenation becomes the text "null". The multipart builders catch exceptions
 * while adding parts and return the entity as far as it was filled.
 */
package com.brimero.yoyo.controller.core;

import com.brimero.yoyo.controller.utils.AppUtils;
import com.brimero.yoyo.controller.utils.StringUtil;
import com.brimero.yoyo.model.dao.ConfigDao;
import com.brimero.yoyo.model.dao.UserConfigDao;
import com.brimero.yoyo.view.activity.SplashScreenActivity;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

/**
 * The class declares no fields, so every instance gives the same result for the same arguments and
 * the same stored values. Callers can freely create new instances or share one.
 */
public class CoreDataHandler {

    /**
     * The caller supplies the push client ID, the channel ID and a device number. Community ID,
     * user ID and user type come from ConfigDao. For example, devId 3 is sent as "3" under
     * device_type.
     */
    public Map<String, String> getBind2ServerParams(String clientId, String channelId, int devId) {
        Map<String, String> params = new HashMap<String, String>();
        long uid = ConfigDao.getInstance().getUID();
        int type = ConfigDao.getInstance().getUserType();
        params.put("cid", "" + ConfigDao.getInstance().getCID());
        params.put("uid", "" + uid);
        params.put("client_id", clientId);
        params.put("channel_id", channelId);
        params.put("device_type", "" + devId);
        params.put("type", "" + type);


        // appcert is the fixed text "0" and no argument changes it.
        params.put("appcert", "0");
        return params;
    }

    /**
     * This map carries its own routing keys, ac and op. The cid key holds the value of
     * ConfigDao.getPushUserId() here, not the value of getCID() that other builders in this class
     * send under cid.
     */
    public Map<String, String> getUnbind2ServerParams() {
        Map<String, String> params = new HashMap<String, String>();
        long uid = ConfigDao.getInstance().getUID();
        String clientId = ConfigDao.getInstance().getPushUserId();
        params.put("ac", "PushService");
        params.put("op", "unbind");
        params.put("uid", "" + uid);
        params.put("cid", clientId);
        return params;
    }

    /**
     * Only the two arguments are sent and no session values are added. For example, id 12 and type
     * 1 give assets_id "12" and type "1".
     */
    public Map<String, String> getPayListParams(long id, int type) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("assets_id", "" + id);
        params.put("type", "" + type);
        return params;
    }

    /**
     * versionCode and code both hold AppUtils.getVersionCode(), which is read once for each key.
     * mtype is fixed at "1".
     */
    public Map<String, String> getCheckUpdateParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("mtype", "1");
        params.put("versionCode", "" + AppUtils.getVersionCode());
        params.put("code", "" + AppUtils.getVersionCode());
        params.put("versionName", AppUtils.getVersionName());
        params.put("cid", "" + ConfigDao.getInstance().getCID());
        params.put("uid", "" + ConfigDao.getInstance().getUID());
        return params;
    }

    /**
     * page and size are sent as given with no bounds check, so zero or negative values go out
     * unchanged. For example, page -1 becomes "-1".
     */
    public Map<String, String> getCircleMessagesParams(int page, int size) {
        Map<String, String> params = new HashMap<String, String>();
        long uid = ConfigDao.getInstance().getUID();

        params.put("cid", "" + ConfigDao.getInstance().getCID());
        params.put("page", "" + page);
        params.put("uid", "" + uid);
        params.put("size", ""+size);
        return params;
    }

    /**
     * Sends the usual cid and uid pair, with the caller's tid added.
     */
    public Map<String, String> getLoveTimeLineParams(long tid) {
        Map<String, String> params = new HashMap<String, String>();
        long uid = ConfigDao.getInstance().getUID();
        params.put("cid", "" + ConfigDao.getInstance().getCID());
        params.put("uid", "" + uid);
        params.put("tid", "" + tid);
        return params;
    }

    /**
     * Builds a multipart post. The text parts are added in this order: cid, uid, message and
     * privilege. The optional cids part follows, then one file part for each path.
     */
    public MultipartEntity getUpdateStatusParams(String message, String[] paths, int privilege, String cIds) {
        long uid = ConfigDao.getInstance().getUID();
        MultipartEntity entity = new MultipartEntity();
        try {
            // This cid part is built without an explicit charset. The other text parts in this
            // method pass UTF-8.
            StringBody body4 = new StringBody("" + ConfigDao.getInstance().getCID());
            entity.addPart("cid", body4);
            StringBody body5 = new StringBody(""+uid, Charset.forName("UTF-8"));
            entity.addPart("uid", body5);
            StringBody body6 = new StringBody(message, Charset.forName("UTF-8"));
            entity.addPart("message", body6);
            StringBody body7 = new StringBody(""+privilege, Charset.forName("UTF-8"));
            entity.addPart("privilege", body7);

            // The cids part is added whenever cIds is not null, so an empty string still produces
            // an empty part.
            if(cIds != null ) {
                StringBody body8 = new StringBody(cIds, Charset.forName("UTF-8"));
                entity.addPart("cids", body8);
            }

            // The loop index names each file part. Three paths give png0, png1 and png2, and every
            // part is labelled image/png whatever the file holds. A null or empty array adds no
            // file parts.
            if (paths != null) {
                for (int i = 0;i < paths.length;i ++) {
                    File file = new File(paths[i]);
                    ContentBody cbFile = new FileBody(file, "image/png");
                    entity.addPart("png" + i, cbFile);
                }
            }

        } catch (Exception e) {
            // Any exception thrown while parts are being built is printed here. The entity is then
            // returned with whatever parts were added before the failure, so the return value
            // alone cannot show that parts are missing.
            e.printStackTrace();
        }
        return entity;
    }

    /**
     * Follows the same steps as getUpdateStatusParams, but the text parts are keyed NoticeID,
     * UserID, Content and IsPraise, and noticeID is the caller's string rather than the stored
     * community ID.
     */
    public MultipartEntity getAddCommentParams(String noticeID, String message, String[] paths, int IsPraise, String cIds) {
        long uid = ConfigDao.getInstance().getUID();
        MultipartEntity entity = new MultipartEntity();
        try {
            //要评论的公告ID，当前用户ID，评论内容，是否赞过，

            StringBody body4 = new StringBody("" + noticeID);
            entity.addPart("NoticeID", body4);
            StringBody body5 = new StringBody(""+uid, Charset.forName("UTF-8"));
            entity.addPart("UserID", body5);
            StringBody body6 = new StringBody(message, Charset.forName("UTF-8"));
            entity.addPart("Content", body6);
            StringBody body7 = new StringBody(""+IsPraise, Charset.forName("UTF-8"));
            // IsPraise is sent as its decimal text, so 1 becomes "1".
            entity.addPart("IsPraise", body7);

            if(cIds != null ) {
                StringBody body8 = new StringBody(cIds, Charset.forName("UTF-8"));
                entity.addPart("cids", body8);
            }

            if (paths != null) {
                for (int i = 0;i < paths.length;i ++) {
                    File file = new File(paths[i]);
                    ContentBody cbFile = new FileBody(file, "image/png");
                    entity.addPart("png" + i, cbFile);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return entity;
    }

    /**
     * Builds a single-file upload: first a uid text part, then one file part named "png". If path
     * is null, new File throws NullPointerException, the catch below absorbs it, and the returned
     * entity holds only the uid part.
     */
    public MultipartEntity getSaveAvatarParams(String path) {
        long uid = ConfigDao.getInstance().getUID();
        MultipartEntity entity = new MultipartEntity();
        try {
            //创建头像值，参数
            StringBody body5 = new StringBody(""+uid, Charset.forName("UTF-8"));
            entity.addPart("uid", body5);

            File file = new File(path);
            ContentBody cbFile = new FileBody(file, "image/png");
            entity.addPart("png", cbFile);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return entity;
    }

    /**
     * Holds the same three keys as getLoveTimeLineParams, each read at call time.
     */
    public Map<String, String> loveClassCircleParams(long tid) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", "" + ConfigDao.getInstance().getUID());
        params.put("cid", "" + ConfigDao.getInstance().getCID());
        params.put("tid", "" + tid);
        return params;
    }

    /**
     * startIndex is sent under page. last is whatever UserConfigDao.getLastCircleMessageId()
     * returns when the method is called, so the result changes whenever that stored value changes.
     */
    public Map<String, String> getSchoolCircleParams(int startIndex, int size) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", "" + ConfigDao.getInstance().getUID());
        params.put("cid", "" + ConfigDao.getInstance().getCID());
        params.put("page", ""+startIndex);
        params.put("size", ""+size);
        params.put("last", ""+ UserConfigDao.getInstance().getLastCircleMessageId());
        return params;
    }


    /**
     * Sends tid and the paging values exactly as given, alongside uid and cid.
     */
    public Map<String, String> getCircleDetailParams(long tid, int startIndex, int size) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", "" + ConfigDao.getInstance().getUID());
        params.put("cid", "" + ConfigDao.getInstance().getCID());
        params.put("tid", "" + tid);
        params.put("page", ""+startIndex);
        params.put("size", ""+size);
        return params;
    }

    /**
     * pid is optional. When StringUtil.isEmpty reports it empty, the key is left out of the map
     * completely instead of being sent blank.
     */
    public Map<String, String> sendClassCircleReplyParams(long tid, String pid, String message) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", "" + ConfigDao.getInstance().getUID());
        params.put("cid", "" + ConfigDao.getInstance().getCID());
        params.put("tid", "" + tid);
        // message is put without concatenation, so a null message stays a null value in the map.
        params.put("message", message);
        if(!StringUtil.isEmpty(pid))
            params.put("pid", pid);
        return params;
    }

    /**
     * tid arrives as a String and is stored as given, so a null tid is stored as a null value.
     */
    public Map<String, String> delPostParams(String tid) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", "" + ConfigDao.getInstance().getUID());
        params.put("cid", "" + ConfigDao.getInstance().getCID());
        params.put("tid", tid);
        return params;
    }

    public Map<String, String> delReplyParams(String pid) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", "" + ConfigDao.getInstance().getUID());
        params.put("cid", "" + ConfigDao.getInstance().getCID());
        params.put("pid", pid);
        return params;
    }

    /**
     * The long argument tid is sent under the key mid.
     */
    public Map<String, String> delCircleMessageParams(long tid) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", "" + ConfigDao.getInstance().getUID());
        params.put("cid", "" + ConfigDao.getInstance().getCID());
        params.put("mid", "" + tid);
        return params;
    }

    /**
     * Carries its own routing keys ac, v and op. last is the caller's value; for example, 0
     * becomes "0".
     */
    public Map<String, String> clearCircleMessagesParams(long last) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("ac", "Circle");
        params.put("v", "1");
        params.put("op", "clearMessages");
        params.put("uid", "" + ConfigDao.getInstance().getUID());
        params.put("cid", "" + ConfigDao.getInstance().getCID());
        params.put("last", "" + last);
        return params;
    }

    /**
     * The int argument is sent under sex, and the user ID goes under user_id rather than uid.
     */
    public Map<String, String> saveGander(int gander) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", "" + ConfigDao.getInstance().getUID());
        params.put("sex", "" + gander);
        return params;
    }

    /**
     * The user ID goes under user_id, and the text goes under signature exactly as given.
     */
    public Map<String, String> saveIntro(String intro) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", "" + ConfigDao.getInstance().getUID());
        params.put("signature", intro);
        return params;
    }

    /**
     * The user ID goes under user_id, and the name goes under nick_name exactly as given.
     */
    public Map<String, String> saveName(String name) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", "" + ConfigDao.getInstance().getUID());
        params.put("nick_name", name);
        return params;
    }

    /**
     * width is the static SplashScreenActivity.taskWidth as read at call time, so the result
     * depends on that field having been set before this call.
     */
    public Map<String, String> getNewsDetail(long newsId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", "" + ConfigDao.getInstance().getUID());
        params.put("id", "" + newsId);
        params.put("width", "" + SplashScreenActivity.taskWidth);
        return params;
    }

    /**
     * startIndex is sent under start. The current user ID is not included.
     */
    public Map<String, String> getNewsList(int type, int startIndex, int size) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", "" + type);
        params.put("start", "" + startIndex);
        params.put("size", "" + size);
        params.put("cid", "" + ConfigDao.getInstance().getCID());
        return params;
    }

    /**
     * Sends the user ID under user_id, together with cid.
     */
    public Map<String, String> getAllDoorsParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", "" + ConfigDao.getInstance().getUID());
        params.put("cid", "" + ConfigDao.getInstance().getCID());
        return params;
    }


    /**
     * Unlike most builders here, uid and community ID come from the arguments, not from ConfigDao.
     * The routing keys are fixed, with v set to "d".
     */
    public Map<String, String> getMyAssetsParams(int uid, int communityID){
        Map<String, String> params = new HashMap<String, String>();
        //视图参数、类型、列表、用户ID、社区ID
        params.put("ac", "AppModule");
        params.put("v", "d");
        params.put("op", "getAllAppModule");
        params.put("cid", "" + communityID);
        params.put("uid", "" + uid);

        return params;
    }

    /**
     * tel is stored as given and type is sent as its decimal text.
     */
    public Map<String, String> getCode(String tel, int type) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("mobile", tel);
        params.put("type", "" + type);
        return params;
    }

    /**
     * Returns an empty map. No keys are needed, but the caller still gets a map it can add to.
     */
    public Map<String, String> getProvinces() {
        Map<String, String> params = new HashMap<String, String>();
        return params;
    }

    /**
     * The province number is sent under the key code.
     */
    public Map<String, String> getCities(int provinceID) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("code", "" + provinceID);
        return params;
    }

    /**
     * The three codes are sent separately as decimal text, and no key is omitted when a code is
     * zero.
     */
    public Map<String, String> getCommunities(int pcode, int ccode, int acode) {
        Map<String, String> params = new HashMap<String, String>();
        //省代码，市代码，区代码
        params.put("pcode", "" + pcode);
        params.put("ccode", "" + ccode);
        params.put("acode", "" + acode);
        return params;
    }

    /**
     * device is fixed at "3". Because tel and code pass through "" +, a null becomes the text
     * "null". imei is the value AppUtils.getIMEI() returns at call time.
     */
    public Map<String, String> login(String tel, String code ) {
        Map<String, String> params = new HashMap<String, String>();
        //手机号，验证号，登录类型，手机串号，
        params.put("mobile", "" + tel);
        params.put("check_no", "" + code);
        params.put("device", "3");
        params.put("imei", AppUtils.getIMEI());
        return params;
    }

    /**
     * Holds the same two keys and values as checkCode.
     */
    public Map<String, String> checkRegisterCode(String tel, String code) {
        Map<String, String> params = new HashMap<String, String>();
        //手机号，验证号码
        params.put("mobile", "" + tel);
        params.put("check_no", "" + code);
        return params;
    }

    /**
     * Holds the same two keys and values as checkRegisterCode.
     */
    public Map<String, String> checkCode(String tel, String code) {
        Map<String, String> params = new HashMap<String, String>();
        //手机号，验证号码
        params.put("mobile", "" + tel);
        params.put("check_no", "" + code);
        return params;
    }

    /**
     * mobile and username are put straight from ConfigDao with no concatenation, so a null stored
     * value stays null. sex goes through "" + and becomes text. token is fixed at "1" and device
     * at "3".
     */
    public Map<String, String> register(long assetID, String checkTel,String householder_name, int type) {
        Map<String, String> params = new HashMap<String, String>();

        params.put("sex", "" + ConfigDao.getInstance().getGENDER());
        params.put("mobile", ConfigDao.getInstance().getTEL());
        params.put("username", ConfigDao.getInstance().getUSERNAME());
        params.put("assets_id", "" + assetID);
        params.put("device", "3");
        params.put("token", "1");
        params.put("householder_mobile", checkTel);
        params.put("householder_name", householder_name);
        params.put("cid", "" + ConfigDao.getInstance().getCID());
        params.put("type", ""+type);
        return params;
    }

    /**
     * This overload takes the community ID as an argument. It routes every ConfigDao value through
     * "" +, so a missing username or intro is sent as the text "null".
     */
    public Map<String, String> register(long cid) {
        //设备种类，信鸽推送，手机串号，社区ID，个性签名，用户名
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", "" + ConfigDao.getInstance().getUID());
        params.put("sex", "" + ConfigDao.getInstance().getGENDER());
        params.put("mobile", "" + ConfigDao.getInstance().getTEL());
        params.put("username", "" + ConfigDao.getInstance().getUSERNAME());
        params.put("signature", "" + ConfigDao.getInstance().getINTRO());
        params.put("device", "3");
        params.put("token", "1");
        params.put("imei", "" + AppUtils.getIMEI());
        params.put("cid", ""+cid);
        return params;
    }

    /**
     * Sends only the stored uid and cid.
     */
    public Map<String, String> getMyAssets() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", "" + ConfigDao.getInstance().getUID());
        params.put("cid", ""+ ConfigDao.getInstance().getCID());
        return params;
    }

    /**
     * The user ID goes under user_id and the argument goes under assets_id.
     */
    public Map<String, String> delMyAssets(long id) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", "" + ConfigDao.getInstance().getUID());
        params.put("assets_id", "" + id);
        return params;
    }

    /**
     * Returns an empty map because this request takes no parameters.
     */
    public Map<String, String> getAssetTypes() {
        Map<String, String> params = new HashMap<String, String>();
        return params;
    }

    /**
     * op is taken from the caller, so one builder serves several operations. type and pid are sent
     * as decimal text.
     */
    public Map<String, String> getHouseNumber(int type, String op, long pid) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("cid", ""+ ConfigDao.getInstance().getCID());
        params.put("type", ""+type);
        params.put("op", op);
        params.put("pid", ""+pid);
        return params;
    }

    /**
     * Has the same asset and householder keys as the first register overload, but adds uid and
     * sends none of the profile fields.
     */
    public Map<String, String> addAsset(long assetID, String checkTel,String householder_name, int type) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("cid", ""+ ConfigDao.getInstance().getCID());
        params.put("assets_id", "" + assetID);
        params.put("uid", "" + ConfigDao.getInstance().getUID());
        params.put("householder_mobile", checkTel);
        params.put("householder_name", householder_name);
        params.put("type", ""+type);
        return params;
    }

    public Map<String, String> getNewsMain() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("cid", ""+ ConfigDao.getInstance().getCID());
        return params;
    }

    public Map<String, String> getPersonalInfo() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", ""+ ConfigDao.getInstance().getUID());
        params.put("cid", ""+ ConfigDao.getInstance().getCID());
        return params;
    }

    /**
     * Sender and receiver IDs come from the arguments, not from ConfigDao. op is fixed at "send2",
     * and file is always sent as an empty string.
     */
    public Map<String, String> getMsgParams(long from, long to, int type, long msgid, String message) {
        //视图参数、类型、操作符、用户ID、好友ID、发送类型、本地消息ID、消息
        Map<String, String> params = new HashMap<String, String>();
        params.put("ac", "Message");
        params.put("v", "1");
        params.put("op", "send2");
        params.put("uid", String.valueOf(from));
        params.put("fuid", String.valueOf(to));
        params.put("type", String.valueOf(type));
        params.put("msgid", String.valueOf(msgid));
        params.put("message", message);
        params.put("file", "");
        return params;
    }

    public Map<String, String> getFetchMsgParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("cid", ""+ ConfigDao.getInstance().getCID());
        params.put("uid", ""+ ConfigDao.getInstance().getUID());
        return params;
    }

    /**
     * The caller chooses ac and op. Only msgId is converted to text.
     */
    public Map<String, String> getRecParams(String ac, String op, long msgId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("ac", ac);
        params.put("op", op);
        params.put("msgid", String.valueOf(msgId));
        return params;
    }

    /**
     * Builds a multipart message upload: op is "send", then uid, fuid, type and msgid follow as
     * UTF-8 text parts, and a file part is added last for types 1 and 2.
     */
    public MultipartEntity getUploadEntity(long from, long to, int type, long msgid, String filePath) {
        MultipartEntity multipartEntity = new MultipartEntity();

        try {
            StringBody sbody = new StringBody("send", Charset.forName("UTF-8"));
            multipartEntity.addPart("op", sbody);
            sbody = new StringBody(String.valueOf(from), Charset.forName("UTF-8"));
            multipartEntity.addPart("uid", sbody);
            sbody = new StringBody(String.valueOf(to), Charset.forName("UTF-8"));
            multipartEntity.addPart("fuid", sbody);
            sbody = new StringBody(String.valueOf(type), Charset.forName("UTF-8"));
            multipartEntity.addPart("type", sbody);
            sbody = new StringBody(String.valueOf(msgid), Charset.forName("UTF-8"));
            multipartEntity.addPart("msgid", sbody);

            // File part: type 2 is audio, type 1 is image
            ContentBody cbFile = null;
            File file = new File(filePath);

            // Only types 1 and 2 attach the file. Any other type, for example 0, leaves cbFile
            // null, so the entity carries only the five text parts.
            if (type == 2) {
                cbFile = new FileBody(file, "audio/*");
            } else if(type == 1){
                cbFile = new FileBody(file, "image/png");
            }
            if(cbFile != null)
            multipartEntity.addPart("file", cbFile);

        } catch (UnsupportedEncodingException e) {
            // Only UnsupportedEncodingException is caught here. Any other exception thrown while
            // building propagates to the caller, unlike the multipart builders above, which catch
            // every Exception.
            System.out.println(e.getMessage());
        }
        return multipartEntity;
    }

    /**
     * last is the caller's value, sent next to the stored cid and uid.
     */
    public Map<String, String> getMsgUnreadParams(long lastId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("cid", ""+ ConfigDao.getInstance().getCID());
        params.put("uid", ""+ ConfigDao.getInstance().getUID());
        params.put("last", ""+lastId);
        return params;
    }

    /**
     * uid is the argument, so the profile of any user can be requested, not only the current one.
     */
    public Map<String, String> getProfileParams(long uid) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", ""+uid);
        return params;
    }

    /**
     * Sends the caller's asset ID with the stored user ID.
     */
    public Map<String, String> getUserList(long assetid) {
        //房产ID、用户ID
        Map<String, String> params = new HashMap<String, String>();
        params.put("assets_id", ""+assetid);
        params.put("uid", ""+ ConfigDao.getInstance().getUID());

        return params;
    }

    /**
     * Sends only the stored user ID.
     */
    public Map<String, String> getUserCommunities() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", ""+ ConfigDao.getInstance().getUID());
        return params;
    }

    /**
     * num and data come from the caller. mobile, uid and cid are added from ConfigDao, and mobile
     * goes through "" +.
     */
    public Map<String, String> callLift(long num, String data) {
        Map<String, String> params = new HashMap<String, String>();

        params.put("num", ""+num);
        params.put("data", data);
        params.put("mobile", ""+ConfigDao.getInstance().getTEL());
        params.put("uid", ""+ ConfigDao.getInstance().getUID());
        params.put("cid", ""+ ConfigDao.getInstance().getCID());
        return params;
    }

    /**
     * Sends only the stored cid and uid.
     */
    public Map<String, String> getRepairList() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("cid", ""+ ConfigDao.getInstance().getCID());
        params.put("uid", ""+ ConfigDao.getInstance().getUID());
        return params;
    }

    /**
     * Sends the stored cid and uid with the caller's tid.
     */
    public Map<String, String> getRepairDetail(long tid) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("cid", ""+ ConfigDao.getInstance().getCID());
        params.put("uid", ""+ ConfigDao.getInstance().getUID());
        params.put("tid", ""+tid);
        return params;
    }

    /**
     * message passes through "" +, so a null message is sent as the text "null" rather than left
     * out.
     */
    public Map<String, String> sendRepair(long assetid, String message) {
        //cid 小区ID | uid 用户ID | assets_id 房产ID | message 内容
        Map<String, String> params = new HashMap<String, String>();
        params.put("cid", ""+ ConfigDao.getInstance().getCID());
        params.put("uid", ""+ ConfigDao.getInstance().getUID());
        params.put("assets_id", ""+assetid);
        params.put("message", ""+message);
        return params;
    }

    /**
     * tid and message are sent together with the stored uid and cid. A null message becomes
     * "null".
     */
    public Map<String, String> replyRepair(long tid, String message) {
        // TID 列表帖ID uid  用户ID <- 发帖人  cid 小区ID  message 内容
        Map<String, String> params = new HashMap<String, String>();
        params.put("cid", ""+ ConfigDao.getInstance().getCID());
        params.put("uid", ""+ ConfigDao.getInstance().getUID());
        params.put("tid", ""+tid);
        params.put("message", ""+message);
        return params;
    }

    /**
     * The CID string is sent under AreaID as given, without conversion.
     */
    public Map<String, String> getAreaIDParams(String CID, int type) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("AreaID", CID);
        params.put("type", ""+type);
        return params;
    }

    //无需传值
    public Map<String, String> getIconParams() {
        // Returns an empty map.
        Map<String, String> params = new HashMap<String, String>();
        return params;
    }

    //获取首页banner参数及首页icon参数
    public Map<String, String> getTwoParams(int amount) {
        Map<String, String> params = new HashMap<String, String>();
        // amount is sent as decimal text; for example, 5 becomes "5".
        params.put("amount", ""+amount);
        return params;
    }

    //获取首页通知数据
    public Map<String, String> getTypeDetailParams(int noticeID) {
        Map<String, String> params = new HashMap<String, String>();
        // The notice number is sent as decimal text.
        params.put("noticeID", ""+noticeID);
        return params;
    }

    //获取首页栏目数据
    public Map<String, String> getTypedetailParams(int classifyID, int amount, int page) {
        Map<String, String> params = new HashMap<String, String>();
        // The stored community ID is sent under community_id instead of the cid key used
        // elsewhere.
        params.put("classifyID", ""+classifyID);
        params.put("amount", ""+amount);
        params.put("page", ""+page);
        params.put("community_id", ""+ ConfigDao.getInstance().getCID());
        return params;
    }

    //获取首页评论js

    public Map<String, String> getCommentsParams(int noticeID, int amount, int page) {
        Map<String, String> params = new HashMap<String, String>();
        // noticeID, amount and page are all sent as decimal text, and no session values are added.
        params.put("noticeID", ""+noticeID);
        params.put("amount", ""+amount);
        params.put("page", ""+page);
        return params;
    }

    //首页登入次数
    public Map<String, String> getLogincountParams() {
        Map<String, String> params = new HashMap<String, String>();
        // Sends only the stored user ID.
        params.put("uid", ""+ ConfigDao.getInstance().getUID());
        return params;
    }

    //首页点击icon
    public Map<String, String> getClickadnumParams(int adverid) {
        Map<String, String> params = new HashMap<String, String>();
        // The caller's ad ID is sent with the stored user ID.
        params.put("adverid", ""+adverid);
        params.put("uid", ""+ConfigDao.getInstance().getUID());
        return params;
    }


    //首页点击进入二级界面
    public Map<String, String> getClicknoticenumParams(int noticeid) {
        Map<String, String> params = new HashMap<String, String>();
        // The caller's notice ID is sent with the stored user ID.
        params.put("noticeid", ""+noticeid);
        params.put("uid", ""+ConfigDao.getInstance().getUID());
        return params;
    }

    public Map<String, String> getFristimageParams() {
        // Returns an empty map.
        Map<String, String> params = new HashMap<String, String>();
        return params;
    }

    public Map<String, String>getFeedBack(String content){
        Map<String,String>params = new HashMap<String,String>();
        // The user ID goes under u_id. A null content becomes the text "null".
        params.put("content",""+content);
        params.put("u_id",""+ConfigDao.getInstance().getUID());
        return params;
    }


    public Map<String, String>getClick(String seat,String fun){
        Map<String,String>params = new HashMap<String,String>();
        // seat and fun pass through "" +, so a null argument is sent as "null".
        params.put("seat",""+seat);
        params.put("fun",""+fun);
        params.put("uid",""+ConfigDao.getInstance().getUID());
        return params;
    }

    public Map<String, String>getnewsClassifys(){
        Map<String,String>params = new HashMap<String,String>();
        // Sends the stored cid and uid.
        params.put("cid",""+ ConfigDao.getInstance().getCID());
        params.put("uid",""+ ConfigDao.getInstance().getUID());
        return params;
    }

}
