/*
 * Reports a click on an advertisement through mCoreEngine.Clickadnum and passes the parsed reply
 * to a SimpleCallback. A reply isSuccess accepts becomes a ClickadcountEntity, any other non-null
 * reply becomes a ResultEntity, and a null reply or Volley error gives null.
 */
package com.brimero.yoyo.controller.custom;

import com.brimero.yoyo.controller.utils.JsonUtils;
import com.brimero.yoyo.controller.utils.SimpleCallback;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brimero.yoyo.model.entity.ClickadcountEntity;
import com.brimero.yoyo.model.entity.ResultEntity;

import org.json.JSONObject;

/**
 * 描述：添加广告点击量
 */

public class ClickadcountController extends BaseController {

	/**
	 * 添加广告点击量
	 * @params adverid广告ID
	 */
	public void getClickadnumParams(int adverid,final SimpleCallback callback){
		mCoreEngine.Clickadnum(adverid,new Response.Listener<JSONObject>() {
			
			@Override
			public void onResponse(JSONObject response) {
				if (response != null) {
					if (isSuccess(response.toString())) {
						// The whole reply, not a getJsonData part, is mapped onto
						// ClickadcountEntity.
						ClickadcountEntity entity = JsonUtils.jsonToBean(response.toString(), ClickadcountEntity.class);
						onCallback(callback, entity);
					} else {
						ResultEntity entity = JsonUtils.jsonToBean(response.toString(), ResultEntity.class);
						onCallback(callback, entity);
					}
				}else{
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
