/*
 * Fetches data through the engine's Eighticon call, which takes no arguments, and hands the caller
 * one of three results. An accepted reply, judged by isSuccess on its text, becomes an
 * EighticonEntity built from the whole JSON reply. A refused reply becomes a ResultEntity built
 * from that text, and a null reply or a Volley error gives null.
 */
package com.brimero.yoyo.controller.custom;

import com.brimero.yoyo.controller.utils.JsonUtils;
import com.brimero.yoyo.controller.utils.SimpleCallback;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brimero.yoyo.model.entity.EighticonEntity;
import com.brimero.yoyo.model.entity.ResultEntity;

import org.json.JSONObject;

public class EighticonController extends BaseController {
    public void getIconParams(final SimpleCallback callback){
        mCoreEngine.Eighticon(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if(response != null){
                    if(isSuccess(response.toString())){
                        // The whole reply text goes to jsonToBean here, unlike controllers that
                        // first narrow it with getJsonData.
                        EighticonEntity entity = JsonUtils.jsonToBean(response.toString(), EighticonEntity.class);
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
