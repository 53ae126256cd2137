/*
 * Sends feedback text and a door request to the engine and fetches the news classification list,
 * all with the same reply handling. For each request, a null reply or a Volley error becomes a
 * null callback value. The two command methods parse a ResultEntity whether or not isSuccess
 * accepts the reply, so their callers learn the outcome only from that entity. The list method
 * yields a NewsClassifysListEntity on acceptance and a ResultEntity on refusal.
 */
package com.brimero.yoyo.controller.custom;

import com.brimero.yoyo.controller.utils.JsonUtils;
import com.brimero.yoyo.controller.utils.SimpleCallback;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brimero.yoyo.model.entity.NewsClassifysListEntity;
import com.brimero.yoyo.model.entity.ResultEntity;

import org.json.JSONObject;

public class FeedController extends BaseController{


    /**
     * content is forwarded unchanged, and there is no length or empty check here, so an empty
     * string still reaches the engine.
     */
    public void sendFeedBack(final String content, final SimpleCallback callback){
        mCoreEngine.sendFeedBack(content,new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if(response != null){
                    if(isSuccess(response.toString())){
                        ResultEntity entity = JsonUtils.jsonToBean(response.toString(), ResultEntity.class);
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
    /**
     * seat and fun go to the engine as given and in that order. The caller receives only a
     * ResultEntity or null, never parsed payload data.
     */
    public void openDoorClick(final String seat,final String fun,final SimpleCallback callback){
        mCoreEngine.openDoorClick(seat,fun,new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if(response != null){
                    if(isSuccess(response.toString())){
                        ResultEntity entity = JsonUtils.jsonToBean(response.toString(), ResultEntity.class);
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
    /**
     * The list is parsed from the whole reply text, and the callback's value type shows
     * acceptance: a NewsClassifysListEntity comes back only when isSuccess passes.
     */
    public void newsClassifys(final SimpleCallback callback){
        mCoreEngine.newsClassifys(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if(response != null){
                    if(isSuccess(response.toString())){
                        NewsClassifysListEntity entity = JsonUtils.jsonToBean(response.toString(), NewsClassifysListEntity.class);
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
