/*
 * Fetches the info for an id from the core engine and passes the result to a SimpleCallback. A
 * reply that passes isSuccess is parsed whole into a TwoinfoEntity, a rejected one into a
 * ResultEntity. A null reply or a Volley error becomes a null argument, so callers must check
 * which type they receive.
 */
package com.brimero.yoyo.controller.custom;

import com.brimero.yoyo.controller.utils.JsonUtils;
import com.brimero.yoyo.controller.utils.SimpleCallback;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brimero.yoyo.model.entity.ResultEntity;
import com.brimero.yoyo.model.entity.TwoinfoEntity;

import org.json.JSONObject;

public class TwoinfoController extends BaseController {
    public void getTwoParams(int infoID,final SimpleCallback callback){
        // Both branches parse the full response text, not the data part.
        mCoreEngine.Twoinfo(infoID,new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if(response!=null)
                {
                    if(isSuccess(response.toString())){
                        TwoinfoEntity twoinfoEntity = JsonUtils.jsonToBean(response.toString(), TwoinfoEntity.class);
                        onCallback(callback,twoinfoEntity);
                    }else{
                        ResultEntity resultEntity = JsonUtils.jsonToBean(response.toString(),ResultEntity.class);
                        onCallback(callback,resultEntity);
                    }
                }else {
                    onCallback(callback,null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onCallback(callback,null);
            }
        });
    }
}
