/*
 * Wraps four repair-ticket calls on the core engine and reports each outcome to a SimpleCallback
 * through onCallback. The list and detail calls check isSuccess and parse the data part into typed
 * entities, falling back to a ResultEntity built from the whole reply. The send and reply calls
 * skip that check and always pass a ResultEntity, so the caller reads the status itself. In each
 * call a null reply or a Volley error reaches the callback as null.
 */
package com.brimero.yoyo.controller.custom;

import com.google.gson.reflect.TypeToken;
import com.brimero.yoyo.controller.utils.JsonUtils;
import com.brimero.yoyo.controller.utils.SimpleCallback;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brimero.yoyo.model.entity.RepairDetailEntity;
import com.brimero.yoyo.model.entity.RepairListEntity;
import com.brimero.yoyo.model.entity.ResultEntity;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;

public class RepairController extends BaseController {
   public void getRepairList(final SimpleCallback callback){
       mCoreEngine.getRepairList(new Response.Listener<JSONObject>() {
           @Override
           public void onResponse(JSONObject response) {
               if(response != null){
                   if(isSuccess(response.toString())){
                       // The anonymous TypeToken subclass keeps the generic element type at
                       // runtime, so Gson builds RepairListEntity objects instead of generic maps.
                       Type listType = new TypeToken<List<RepairListEntity>>() {}.getType();
                       List<RepairListEntity> repairListEntities = JsonUtils.jsonToList(getJsonData(response.toString()), listType);
                       onCallback(callback, repairListEntities);
                   }else {
                       // On failure the whole reply, not just its data part, is parsed into the
                       // ResultEntity.
                       ResultEntity entity = JsonUtils.jsonToBean(response.toString(), ResultEntity.class);
                       onCallback(callback, entity);
                   }
               }else {
                   onCallback(callback,null);
               }
           }
       }, new Response.ErrorListener() {
           @Override
           public void onErrorResponse(VolleyError error) {
               onCallback(callback, null);

           }
       });
   }

    /**
     * Fetches one ticket by tid; on success the callback gets a RepairDetailEntity built from the
     * data part.
     */
    public void getRepairDetail(long tid ,final SimpleCallback callback){
        mCoreEngine.getRepairDetail(tid, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if(response != null){
                    if(isSuccess(response.toString())){
                        RepairDetailEntity repairDetailEntity = JsonUtils.jsonToBean(getJsonData(response.toString()), RepairDetailEntity.class);
                        onCallback(callback, repairDetailEntity);
                    }else {
                        ResultEntity resultEntity = JsonUtils.jsonToBean(response.toString(), ResultEntity.class);
                        onCallback(callback, resultEntity);
                    }
                }else {
                    onCallback(callback, null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onCallback(callback,null);
            }
        });
    }

    /**
     * Submits content for the given asset; the callback gets the parsed status whether or not the
     * server accepted it.
     */
    public void sendRepair(long asset,String content,final SimpleCallback callback){
        mCoreEngine.sendRepair(asset, content,new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if(response != null){
                    ResultEntity resultEntity = JsonUtils.jsonToBean(response.toString(), ResultEntity.class);
                    onCallback(callback, resultEntity);
                }else {
                    onCallback(callback, null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onCallback(callback,null);
            }
        });
    }

    /**
     * Posts a reply to ticket tid, with the same result handling as sendRepair.
     */
    public void replyRepair(long tid,String content,final SimpleCallback callback){
        mCoreEngine.replyRepair(tid, content, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if(response != null){
                    ResultEntity resultEntity = JsonUtils.jsonToBean(response.toString(), ResultEntity.class);
                    onCallback(callback, resultEntity);
                }else {
                    onCallback(callback, null);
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
