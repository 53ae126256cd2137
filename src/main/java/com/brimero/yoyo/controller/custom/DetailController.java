/*
 * Asks the engine for the detail of one notice and turns the JSON reply into a callback value. The
 * caller gets a DetailEntity parsed from the whole reply when isSuccess accepts its text, a
 * ResultEntity parsed from the same text when it refuses it, and null when the reply is null or
 * Volley reports an error.
 */
package com.brimero.yoyo.controller.custom;

import android.util.Log;

import com.brimero.yoyo.controller.utils.JsonUtils;
import com.brimero.yoyo.controller.utils.SimpleCallback;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brimero.yoyo.model.entity.DetailEntity;
import com.brimero.yoyo.model.entity.ResultEntity;

import org.json.JSONObject;

public class DetailController extends BaseController{

    public void getTypeDetailParams(int noticeID,final SimpleCallback callback){
        mCoreEngine.TypeDetail(noticeID,new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if(response != null){
                    if(isSuccess(response.toString())){
                        // On every accepted reply, the full reply text is written to the error log
                        // under the lyf tag.
                        Log.e("lyf", "DetailController:" + response.toString());
                        DetailEntity entity = JsonUtils.jsonToBean(response.toString(), DetailEntity.class);
                        onCallback(callback, entity);
                    }else{
                        ResultEntity entity = JsonUtils.jsonToBean(response.toString(), ResultEntity.class);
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
