/*
 * Reports a view of a campus notice through mCoreEngine.Clicknoticenum, logging the raw reply
 * before parsing it. A reply isSuccess accepts becomes a ClickadcountEntity, another non-null
 * reply becomes a ResultEntity, and a null reply or Volley error gives the callback null.
 */
package com.brimero.yoyo.controller.custom;

import android.util.Log;

import com.brimero.yoyo.controller.utils.JsonUtils;
import com.brimero.yoyo.controller.utils.SimpleCallback;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brimero.yoyo.model.entity.ClickadcountEntity;
import com.brimero.yoyo.model.entity.ResultEntity;

import org.json.JSONObject;

/**
 * 描述：添加校园公告点击量
 */

public class ClicknoticecountController extends BaseController {
	/**
	 * 添加校园公告点击量
	 * @params noticeid公告ID
	 */
	public void getClicknoticenumParams(int noticeid,final SimpleCallback callback){
		mCoreEngine.Clicknoticenum(noticeid,new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				if (response != null) {
					Log.e("aaa", "this is Clicknoticenum26:"+response.toString());
					if (isSuccess(response.toString())) {
						// The reply is mapped whole, not through getJsonData, onto the same
						// ClickadcountEntity used for advertisement clicks.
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
		} , new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				onCallback(callback, null);
			}
		});
	}
}
