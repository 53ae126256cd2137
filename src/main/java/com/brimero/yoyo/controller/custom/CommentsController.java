/*
 * Fetches one page of results for an article id via mCoreEngine.Comments, passing noticeID, amount
 * and page in that order. The caller gets a CommentsEntity on success, a ResultEntity for a
 * refused reply, or null for a null reply or Volley error.
 */
package com.brimero.yoyo.controller.custom;

import android.util.Log;

import com.brimero.yoyo.controller.utils.JsonUtils;
import com.brimero.yoyo.controller.utils.SimpleCallback;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brimero.yoyo.model.entity.CommentsEntity;
import com.brimero.yoyo.model.entity.ResultEntity;

import org.json.JSONObject;

/**
 * 描述：获取点赞
 */
public class CommentsController extends BaseController {
	/**
	 * 获取点赞
	 * @params noticeID文章编号
	 * amount获取条数
	 * page页面
	 */
	public void getCommentsParams(int noticeID, int amount, int page,final SimpleCallback callback){
		mCoreEngine.Comments(noticeID, amount, page,new Response.Listener<JSONObject>() {
			
			@Override
			public void onResponse(JSONObject response) {
				if (response != null) {
					if (isSuccess(response.toString())) {
						// Only successful replies are logged, and the whole reply, not a data
						// part, is mapped onto CommentsEntity.
						Log.e("lyf", "this is CommentsController:"+response.toString());
						CommentsEntity entity = JsonUtils.jsonToBean(response.toString(), CommentsEntity.class);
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
