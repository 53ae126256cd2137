/*
 * Runs the account flow against the engine: sending and checking verification codes, code login,
 * two kinds of registration, profile edits, avatar upload and loading the personal profile.
 * Replies that pass isSuccess are narrowed with getJsonData and then parsed into UserEntity or
 * RegisterEntity, or handed over as a raw String for the code requests. Refused replies become a
 * ResultEntity of the whole text, and Volley errors become null. ConfigDao is the shared state:
 * the avatar upload and the profile load write into it before the callback runs, and the profile
 * load also broadcasts a change notice.
 */
package com.brimero.yoyo.controller.custom;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.brimero.yoyo.MainApplication;
import com.brimero.yoyo.controller.utils.JsonUtils;
import com.brimero.yoyo.controller.utils.SimpleCallback;
import com.brimero.yoyo.controller.utils.UploadTask;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brimero.yoyo.model.dao.ConfigDao;
import com.brimero.yoyo.model.entity.RegisterEntity;
import com.brimero.yoyo.model.entity.ResultEntity;
import com.brimero.yoyo.model.entity.UserEntity;

import org.json.JSONObject;

public class LoginController extends BaseController{

    /**
     * Holds the shared instance, set by the first getInstance call that finds it null.
     */
    private static LoginController controller;
    /**
     * Creates the controller the first time it finds the field null and returns that same object
     * on every later call.
     */
    public static LoginController getInstance(){
        if(controller == null)
            controller = new LoginController();
        return controller;
    }

    /**
     * 上传头像
     * @param path
     * @param callback
     */
    public void saveAvatar(String path, final SimpleCallback callback){
        Log.e("lyf", "LoginController:" + path);
        // The upload uses UploadTask's callback interface instead of Volley, so only onFinished
        // produces a result. Start, progress and cancel events are ignored, and nothing here
        // invokes the caller's callback when an upload is cancelled.
        mCoreEngine.saveAvatar(path, new UploadTask.UploadCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onProgress(Integer... integers) {

            }

            @Override
            public void onFinished(String result) {
                // The value getJsonData extracts from a successful upload reply is saved as the
                // avatar before the callback fires, so code reacting to the callback already sees
                // it in ConfigDao. A refusal keeps the avatar there.
                String avatar = getJsonData(result);
                if (isSuccess(result)) {
                    ConfigDao.getInstance().setAVATAR(avatar);
                }
                    // A ResultEntity is parsed from the raw result on both outcomes, so the caller
                    // receives only the status entity and never the avatar value. getJsonData also
                    // runs on refusal, but its value is then discarded.
                    ResultEntity entity = JsonUtils.jsonToBean(result, ResultEntity.class);
                    onCallback(callback,entity);

            }

            @Override
            public void onCancelled() {

            }
        });
    }
    /**
     * 发送验证码
     * @param tel
     * @param type
     * @param callback
     */
    public void getCode(String tel, int type,final SimpleCallback callback){
        // tel and type go to the engine unchanged. On acceptance the callback gets the data
        // section as a String rather than an entity, so callers must handle both a String and a
        // ResultEntity.
        mCoreEngine.getCode(tel, type, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if(isSuccess(response.toString())){
                    String json = getJsonData(response.toString());
                    onCallback(callback, json);
                }else{
                    ResultEntity entity = JsonUtils.jsonToBean(response.toString(),
                            ResultEntity.class);
                    onCallback(callback,entity);
                }
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onCallback(callback,null);
            }
        });
    }

    /**
     * 验证码登录
     * @param tel
     * @param code
     * @param callback
     */
    public void login(String tel,String code,final SimpleCallback callback){
        mCoreEngine.login(tel, code, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if(isSuccess(response.toString())){
                    // Only the data section is parsed into UserEntity, and nothing is written to
                    // ConfigDao here, unlike getPersonalInfo.
                    String jsonData = getJsonData(response.toString());
                    UserEntity entity = JsonUtils.jsonToBean(jsonData,UserEntity.class);
                    onCallback(callback,entity);
                }else{
                    ResultEntity entity = JsonUtils.jsonToBean(response.toString(),
                            ResultEntity.class);
                    onCallback(callback,entity);
                }

            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The stack trace is printed before null is passed on; no other error handler in
                // this class prints anything.
                error.printStackTrace();
                onCallback(callback,null);
            }
        });
    }
    /**
     * 校验注册验证码
     * @param tel
     * @param code
     * @param callback
     */
    public void checkRegisterCode(String tel, String code, final SimpleCallback callback){
        mCoreEngine.checkRegisterCode(tel, code, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if(isSuccess(response.toString())){
                    // An accepted check yields a UserEntity from the data section, the same shape
                    // login returns, while checkCode returns the section as a plain String.
                    UserEntity entity = JsonUtils.jsonToBean(getJsonData(response.toString()),UserEntity.class);
                    onCallback(callback,entity);
                }else{
                    ResultEntity entity = JsonUtils.jsonToBean(response.toString(),
                            ResultEntity.class);
                    onCallback(callback,entity);
                }
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onCallback(callback,null);
            }
        });
    }

    /**
     * 校验验证码
     * @param tel
     * @param code
     * @param callback
     */
    public void checkCode(String tel, String code,final SimpleCallback callback){
        mCoreEngine.checkCode(tel, code, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if(isSuccess(response.toString())){
                    // The data section is passed through as text without parsing, matching
                    // getCode.
                    String json = getJsonData(response.toString());
                    onCallback(callback, json);
                }else{
                    ResultEntity entity = JsonUtils.jsonToBean(response.toString(),
                            ResultEntity.class);
                    onCallback(callback,entity);
                }
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onCallback(callback,null);
            }
        });
    }

    /**
     * 验证身份注册
     * @param assetID
     * @param checkTel
     * @param householder_name
     * @param type
     * @param callback
     */
    public void register(long assetID, String checkTel,String householder_name,int type,final SimpleCallback callback){
        // assetID, checkTel, householder_name and type are forwarded in that order to the
        // four-argument engine call. An accepted reply's data section becomes a RegisterEntity.
        mCoreEngine.register(assetID, checkTel, householder_name,type,new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if(isSuccess(response.toString())){
                    RegisterEntity entity = JsonUtils.jsonToBean(getJsonData(response.toString()),
                            RegisterEntity.class);
                    onCallback(callback,entity);
                }else{
                    ResultEntity entity = JsonUtils.jsonToBean(response.toString(),
                            ResultEntity.class);
                    onCallback(callback,entity);
                }
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onCallback(callback,null);
            }
        });
    }

    /**
     * 非验证身份注册
     * @param cid
     * @param callback
     */
    public void register(long cid,final SimpleCallback callback){
        // This overload sends only cid, yet an accepted reply is parsed into the same
        // RegisterEntity as the identity-checked registration.
        mCoreEngine.register(cid, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if(isSuccess(response.toString())){
                    RegisterEntity entity = JsonUtils.jsonToBean(getJsonData(response.toString()),
                            RegisterEntity.class);
                    onCallback(callback,entity);
                }else{
                    ResultEntity entity = JsonUtils.jsonToBean(response.toString(),
                            ResultEntity.class);
                    onCallback(callback,entity);
                }
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onCallback(callback,null);
            }
        });
    }

    /**
     * 保存昵称
     * @param name
     * @param callback
     */
    public void saveName(String name,final SimpleCallback callback){
        // isSuccess is skipped here: every non-error reply, accepted or refused, is parsed as a
        // ResultEntity, and the caller reads the outcome from it. The stored name in ConfigDao is
        // not updated by this method.
        mCoreEngine.saveName(name, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                ResultEntity entity = JsonUtils.jsonToBean(response.toString(),
                        ResultEntity.class);
                onCallback(callback,entity);
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onCallback(callback,null);
            }
        });
    }

    /**
     * 保存简介
     * @param intro
     * @param callback
     */
    public void saveIntro(String intro,final SimpleCallback callback){
        // Handled the same way as saveName: one ResultEntity for any reply, null on a Volley
        // error, and no ConfigDao write.
        mCoreEngine.saveIntro(intro,new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                ResultEntity entity = JsonUtils.jsonToBean(response.toString(),
                        ResultEntity.class);
                onCallback(callback,entity);
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onCallback(callback,null);
            }
        });
    }

    /**
     * 保存性别
     * @param gander
     * @param callback
     */
    public void saveGander(int gander, final SimpleCallback callback){
        // gander is sent as an int. As with the other profile edits, only a ResultEntity or null
        // comes back, and the local copy is refreshed by getPersonalInfo.
        mCoreEngine.saveGander(gander, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                ResultEntity entity = JsonUtils.jsonToBean(response.toString(),
                        ResultEntity.class);
                onCallback(callback,entity);
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onCallback(callback,null);
            }
        });
    }

    /**
     * 获取个人信息
     * @param callback
     */
    public void getPersonalInfo(final SimpleCallback callback){
        mCoreEngine.getPersonalInfo(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Unlike the other requests in this class, this one checks for a null reply and
                // reports it as null.
                if(response != null){
                    if(isSuccess(response.toString())){
                        UserEntity entity = JsonUtils.jsonToBean(getJsonData(response.toString()),
                                UserEntity.class);
                        //更新ConfigDao中的user_type
                        ConfigDao.getInstance().setUserType(entity.user_type);
                        // The avatar, nickname, gender and signature are copied into ConfigDao
                        // after user_type, all before the broadcast below, so receivers that read
                        // ConfigDao already see the new values.
                        ConfigDao.getInstance().setAVATAR(entity.img);
                        Log.e("lyf","entity.img:"+ entity.img);
                        ConfigDao.getInstance().setUSERNAME(entity.nick_name);
                        ConfigDao.getInstance().setGENDER(entity.sex);
                        ConfigDao.getInstance().setINTRO(entity.signature);

                        // The notice goes through LocalBroadcastManager, so it reaches only
                        // receivers in this app registered for ACTION_USER_INFO_CHANGED. It is
                        // sent before the caller's callback runs.
                        Intent intent = new Intent("ACTION_USER_INFO_CHANGED");
                        LocalBroadcastManager.getInstance(MainApplication.getContext())
                                .sendBroadcast(intent);
                        onCallback(callback,entity);
                    }else{
                        ResultEntity entity = JsonUtils.jsonToBean(response.toString(),
                                ResultEntity.class);
                        onCallback(callback,entity);
                    }
                }else{
                    onCallback(callback,null);
                }

            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onCallback(callback,null);
            }
        });
    }
}
