/*
 * Requests the advertisement list for a CID and type and gives the caller one of three results.
 */
package com.brimero.yoyo.controller.custom;

import com.brimero.yoyo.controller.utils.JsonUtils;
import com.brimero.yoyo.controller.utils.SimpleCallback;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brimero.yoyo.model.entity.AdListEntity;
import com.brimero.yoyo.model.entity.ResultEntity;

import org.json.JSONObject;

/**
 * @className：AdvertismentController
 */
public class AdvertismentController extends BaseController {

    public void getAdvertisment(String CID, int type, final SimpleCallback callback) {

        mCoreEngine.Advertisment(CID, type, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                // The type of the callback argument tells the outcome: AdListEntity when status is
                // 200, ResultEntity carrying the server's reply otherwise, and null when the
                // response is missing or Volley reports an error.
                if (response != null) {
                    if (isSuccess(response.toString())) {
                        AdListEntity entity = JsonUtils.jsonToBean(response.toString(), AdListEntity.class);
                        onCallback(callback, entity);
                    } else {

                        ResultEntity entity = JsonUtils.jsonToBean(response.toString(), ResultEntity.class);
                        onCallback(callback, entity);
                    }

                } else {
                    onCallback(callback, null);
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                onCallback(callback, null);
            }
        });
    }

}
