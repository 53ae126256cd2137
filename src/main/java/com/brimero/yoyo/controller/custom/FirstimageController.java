/*
 * Requests data through the engine's Firstimage call and converts the reply for the caller. An
 * accepted reply, judged by isSuccess on its text, becomes a FirstimageEntity parsed from the
 * whole reply. A refused one becomes a ResultEntity, and a null reply or a Volley error yields
 * null.
 */
package com.brimero.yoyo.controller.custom;

import com.brimero.yoyo.controller.utils.JsonUtils;
import com.brimero.yoyo.controller.utils.SimpleCallback;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brimero.yoyo.model.entity.FirstimageEntity;
import com.brimero.yoyo.model.entity.ResultEntity;

import org.json.JSONObject;

public class FirstimageController extends BaseController{
    public void getFristimageParams(final SimpleCallback callback){
        mCoreEngine.Firstimage(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if(response != null){
                    if(isSuccess(response.toString())){
                        // Parsing uses the full reply rather than a getJsonData extract, so this
                        // entity and the ResultEntity come from the same text.
                        FirstimageEntity entity = JsonUtils.jsonToBean(response.toString(), FirstimageEntity.class);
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
