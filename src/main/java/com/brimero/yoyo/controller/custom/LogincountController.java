/*
 * Calls the engine's Logincount request, which takes only the listeners, and maps its JSON reply
 * to a callback value. When isSuccess accepts the reply text, the caller gets a LogincountEntity
 * parsed from the whole reply. When it refuses, the caller gets a ResultEntity from that text, and
 * null comes back when the reply is null or Volley fails.
 */
package com.brimero.yoyo.controller.custom;

import com.brimero.yoyo.controller.utils.JsonUtils;
import com.brimero.yoyo.controller.utils.SimpleCallback;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brimero.yoyo.model.entity.LogincountEntity;
import com.brimero.yoyo.model.entity.ResultEntity;

import org.json.JSONObject;

public class LogincountController extends BaseController{

    /**
     * No arguments and no stored state are used, so nothing here limits or merges repeated calls.
     */
    public void getLogincountParams(final SimpleCallback callback){
        mCoreEngine.Logincount(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if(response != null){
                    if(isSuccess(response.toString())){
                        LogincountEntity entity = JsonUtils.jsonToBean(response.toString(), LogincountEntity.class);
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
