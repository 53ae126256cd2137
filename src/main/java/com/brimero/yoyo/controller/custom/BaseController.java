/*
 * Shared parsing and callback helpers for controllers whose server replies are JSON objects with
 * status, message and data fields. Subclasses call isSuccess to pick the result type, getJsonData
 * to reach the payload, and onCallback to deliver it.
 */
package com.brimero.yoyo.controller.custom;

import android.os.Handler;
import android.text.TextUtils;

import com.brimero.yoyo.MainApplication;
import com.brimero.yoyo.controller.core.CoreEngine;
import com.brimero.yoyo.controller.utils.SimpleCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseController {
    protected static final String STATUS = "status";
    protected static final String MESSAGE = "message";
    protected static final String DATA = "data";
    /**
     * Bound to the main looper when the controller is constructed, so MainApplication's context
     * must be ready before any controller is created.
     */
    protected Handler mHandler = new Handler(MainApplication.getContext().getMainLooper());
    protected CoreEngine mCoreEngine = CoreEngine.getInstance();

    /**
     * 检验Json的status是否为200
     * @param jsonStr
     * @return boolean
     */
    public boolean isSuccess(String jsonStr) {
        boolean isSuccess = false;
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                // getInt also accepts a numeric string, so a status of "200" counts as success.
                // Empty text, bad JSON, or a missing or non-numeric status all give false after
                // the exception is printed.
                if (jsonObject.getInt(STATUS) == 200) {
                    isSuccess = true;
                }
            }
            catch (JSONException e) {
                e.printStackTrace();

            }
        }
        return isSuccess;
    }

    /**
     * 获取Json的data数据
     * @param jsonStr
     * @return String
     */
    protected String getJsonData(String jsonStr) {
        String data = "";
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                // getString turns non-string values into text, so an array or object payload comes
                // back as JSON text; a missing field leaves the empty string.
                data = jsonObject.getString(DATA);
            }
            catch (JSONException e) {

                e.printStackTrace();
            }
        }
        return data;
    }

    /**
     * 获取Json的message数据
     * @param jsonStr
     * @return String
     */
    protected String getMessage(String jsonStr) {
        String message = "";
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                message = jsonObject.getString(MESSAGE);
            }
            catch (JSONException e) {

                e.printStackTrace();
            }
        }
        return message;
    }

    /**
     * 获取Json的status数据
     * @param jsonStr
     * @return String
     */
    protected String getStatus(String jsonStr) {
        String status = "";
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                // Returns the status as text, such as "200", or the empty string when it cannot be
                // read.
                status = jsonObject.getString(STATUS);
            }
            catch (JSONException e) {

                e.printStackTrace();
            }
        }
        return status;
    }

    /**
     * 回调，把获取到的数据传到对应的视图层
     * @param callback 回调类
     * @param data 数据
     * @return void
     */
    protected void onCallback(SimpleCallback callback, Object data) {
        // A null callback drops the result without notice.
        if (callback != null) {
            callback.onCallback(data);
        }
    }
}
