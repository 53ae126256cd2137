/*
 * Requests the pay list for a bill and pay value from the core engine and reports the outcome to a
 * SimpleCallback through onCallback. A reply that isSuccess accepts becomes a PayListEntity parsed
 * from the whole response. A rejected reply becomes a ResultEntity. A null reply or a Volley error
 * reaches the callback as null.
 */
package com.brimero.yoyo.controller.custom;

import com.brimero.yoyo.controller.utils.JsonUtils;
import com.brimero.yoyo.controller.utils.SimpleCallback;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brimero.yoyo.model.entity.PayListEntity;
import com.brimero.yoyo.model.entity.ResultEntity;

import org.json.JSONObject;

public class PayController extends BaseController {

    public void getPayList(long bill,int pay,final SimpleCallback callback){
        mCoreEngine.getPayList(bill, pay, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if(response != null){
                    if(isSuccess(response.toString())){
                        PayListEntity payListEntity = JsonUtils.jsonToBean(response.toString(), PayListEntity.class);
                        onCallback(callback, payListEntity);
                    }else {
                        // Unlike the success branch, this parses only the part returned by
                        // getJsonData, not the whole response text.
                        ResultEntity entity = JsonUtils.jsonToBean(getJsonData(response.toString()), ResultEntity.class);
                        onCallback(callback,entity);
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
