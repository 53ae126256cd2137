/*
 * Requests one page of entries for a classify id, with a count per page and a page number, and
 * hands the result to a SimpleCallback. Successful replies are parsed whole into a
 * TypedetailEntity and rejected ones into a ResultEntity. A null reply or a Volley error yields
 * null.
 */
package com.brimero.yoyo.controller.custom;

import android.util.Log;

import com.brimero.yoyo.controller.utils.JsonUtils;
import com.brimero.yoyo.controller.utils.SimpleCallback;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brimero.yoyo.model.entity.ResultEntity;
import com.brimero.yoyo.model.entity.TypedetailEntity;

import org.json.JSONObject;

public class TypedetailController extends BaseController {
    public void getTypedetailParams(int classifyID, int count, int page,final SimpleCallback callback){
        mCoreEngine.Typedetail(classifyID,count,page,new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if(response!=null)
                {
                    if(isSuccess(response.toString())){
                        // Before parsing, each successful reply is written in full to the log at
                        // error level under this tag.
                        Log.e("lyf","getTypedetailParams:"+response.toString());
                        TypedetailEntity typedetailEntity = JsonUtils.jsonToBean(response.toString(), TypedetailEntity.class);
                        onCallback(callback,typedetailEntity);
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
                // A network error gives the caller no detail; only null arrives.
                onCallback(callback,null);
            }
        });
    }
}
