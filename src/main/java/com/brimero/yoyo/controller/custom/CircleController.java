/*
 * Wraps the class-circle calls of CoreEngine and turns each JSON reply into an entity handed to a
 * SimpleCallback through the inherited onCallback. Most read methods follow one path. A Volley
 * error or a null reply gives the callback null. A reply that isSuccess accepts is parsed from its
 * getJsonData part into a typed entity, and any other reply is parsed whole into a ResultEntity.
 * The delete, clear and love calls skip the success check and parse any reply whole into a
 * ResultEntity. getCircle also stores the first page in UserConfigDao, so a later failed
 * first-page request can be answered from that stored copy.
 */
package com.brimero.yoyo.controller.custom;

import android.text.TextUtils;

import com.brimero.yoyo.controller.core.CoreEngine;
import com.google.gson.reflect.TypeToken;
import com.brimero.yoyo.controller.utils.JsonUtils;
import com.brimero.yoyo.controller.utils.SimpleCallback;
import com.brimero.yoyo.controller.utils.StringUtil;
import com.brimero.yoyo.controller.utils.UploadTask;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brimero.yoyo.model.dao.UserConfigDao;
import com.brimero.yoyo.model.entity.CircleEntity;
import com.brimero.yoyo.model.entity.CircleItemEntity;
import com.brimero.yoyo.model.entity.CircleLoveEntity;
import com.brimero.yoyo.model.entity.CircleMessageListEntity;
import com.brimero.yoyo.model.entity.CircleReplyEntity;
import com.brimero.yoyo.model.entity.ResultEntity;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;

/**
 * 描述：班级圈
 */
public class CircleController extends BaseController {

	/**
	 * 删除班级圈子讯息
	 * 
	 * @params tid特征码
	 */
	public void delCircleMessage(long tid, final SimpleCallback callback) {
		// Whatever the server answers, success or refusal, the whole reply becomes a ResultEntity,
		// so the caller reads the outcome from that entity; only a Volley error yields null.
		CoreEngine.getInstance().delCircleMessage(tid, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				ResultEntity entity = JsonUtils.jsonToBean(response.toString(), ResultEntity.class);
				onCallback(callback, entity);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				onCallback(callback, null);
			}
		});
	}

	/**
	 * 清理班级圈子
	 * 
	 * @params last特征码
	 */
	public void clearCircleMessages(long last, final SimpleCallback callback) {
		// last goes to CoreEngine unchanged, and the reply is turned into a ResultEntity exactly
		// as in delCircleMessage.
		CoreEngine.getInstance().clearCircleMessages(last, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				ResultEntity entity = JsonUtils.jsonToBean(response.toString(), ResultEntity.class);
				onCallback(callback, entity);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				onCallback(callback, null);
			}
		});
	}

	/** 删除回复 **/
	public void delReply(String pid, final SimpleCallback callback) {
		CoreEngine.getInstance().delReply(pid, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				ResultEntity entity = JsonUtils.jsonToBean(response.toString(), ResultEntity.class);
				onCallback(callback, entity);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				onCallback(callback, null);
			}
		});
	}

	/** 删除帖子(动态删除) **/
	public void delPost(String tid, final SimpleCallback callback) {
		CoreEngine.getInstance().delPost(tid, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				ResultEntity entity = JsonUtils.jsonToBean(response.toString(), ResultEntity.class);
				onCallback(callback, entity);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				onCallback(callback, null);
			}
		});
	}

	/** 屏蔽帖子 **/
	public void blockPost(String tid, final SimpleCallback callback) {
	}

	/** 发表对班级(班级圈)的回复 **/
	public void sendClassCircleReply(long tid, String pid, String message, final SimpleCallback callback) {
		// On success only the data part is parsed, into a CircleReplyEntity; a refusal is parsed
		// whole as a ResultEntity, so the callback receives one of two types and must tell them
		// apart by type.
		CoreEngine.getInstance().sendClassCircleReply(tid, pid, message, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				if (response != null) {
					if (isSuccess(response.toString())) {
						CircleReplyEntity entity = JsonUtils.jsonToBean(getJsonData(response.toString()),
								CircleReplyEntity.class);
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

	/** 查看圈子帖子(动态详情) **/
	public void getCircleDetail(long tid, int startIndex, int size, final SimpleCallback callback) {
		CoreEngine.getInstance().getCircleDetail(tid, startIndex, size, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				if (response != null) {
					if (isSuccess(response.toString())) {
						String data = getJsonData(response.toString());
						// data is the inner part returned by getJsonData, not the whole reply, so
						// CircleItemEntity fields map to that inner object.
						CircleItemEntity entity = JsonUtils.jsonToBean(data, CircleItemEntity.class);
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

	/** 查看圈子(我的圈子) **/
	public void getUserCircle(long uid, int startIndex, int size, final SimpleCallback callback) {
	}

	/** 查看校园或班级圈子(圈子) **/
	public void getCircle(final int startIndex, int size, final SimpleCallback callback) {
		// startIndex is final because both anonymous listeners read it to decide whether the
		// stored first page applies.
		CoreEngine.getInstance().getCircle(startIndex, size, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				if (response == null) {
					onCallback(callback, null);
					return;
				}
				// Only the first page is stored, since storing later pages would replace the
				// first-page copy used as the offline fallback. Only a successful reply is stored.
				if (startIndex == 0 && isSuccess(response.toString())) {// 首页缓存
                    //缓存动态
                    UserConfigDao.getInstance().setCircleJson(response.toString());
                }
				// Live replies and stored JSON share handleSchoolCircleJson, so both are parsed
				// the same way into a CircleEntity or ResultEntity.
				handleSchoolCircleJson(response.toString(), callback);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Only a failed first page falls back to the copy stored by an earlier successful
				// call with startIndex 0: offline after one such success, getCircle(0, 20, cb)
				// delivers the stored CircleEntity, while getCircle(20, 20, cb) delivers null.
				if (startIndex == 0) {// 首页缓存
                    String json = UserConfigDao.getInstance().getCircleJson();
                    // An empty store, as before any first page has succeeded, ends in null like
                    // any other failure.
                    if (!StringUtil.isEmpty(json)) {
                    	handleSchoolCircleJson(json, callback);
                    } else {
                        onCallback(callback, null);
                    }
                } else {
                    onCallback(callback, null);
                }
			}
		});
	}
	
	/**
	 * Parses a full reply string, live or read from UserConfigDao: a string isSuccess accepts
	 * gives a CircleEntity from its data part, any other string gives a ResultEntity from the
	 * whole text, and null gives null.
	 */
	private void handleSchoolCircleJson(String json,final SimpleCallback callback){
		if (json != null) {
			if (isSuccess(json)) {
				String data = getJsonData(json);
				CircleEntity entity = JsonUtils.jsonToBean(data, CircleEntity.class);
				onCallback(callback, entity);
			} else {
				ResultEntity entity = JsonUtils.jsonToBean(json, ResultEntity.class);
				onCallback(callback, entity);
			}
		} else {
			onCallback(callback, null);
		}
	}

	/** 赠送爱心 **/
	public void loveClassCircle(long tid, final SimpleCallback callback) {
		// There is no success check here: any non-null reply is parsed whole into a ResultEntity,
		// and a null reply or Volley error gives null.
		CoreEngine.getInstance().loveClassCircle(tid, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				if (response != null) {
					ResultEntity entity = JsonUtils.jsonToBean(response.toString(), ResultEntity.class);
					onCallback(callback, entity);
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

	/**
	 * 表态(发表文字、图片动态)
	 * 
	 * @param content
	 *            内容
	 * @param imageList
	 *            图片路径
	 */
	public void updateStatus(String content, final String[] imageList, final SimpleCallback callback) {

		// Uses the inherited mCoreEngine rather than CoreEngine.getInstance(). Only onFinished
		// reaches the callback, parsing the upload result string as a ResultEntity; onStart,
		// onProgress and onCancelled do nothing, so a cancellation does not call back.
		mCoreEngine.updateStatus(content, imageList, 32, "", new UploadTask.UploadCallback() {

			@Override
			public void onStart() {

			}

			@Override
			public void onProgress(Integer... values) {

			}

			@Override
			public void onFinished(String result) {
				ResultEntity entity = JsonUtils.jsonToBean(result, ResultEntity.class);
				onCallback(callback, entity);

			}

			@Override
			public void onCancelled() {

			}
		});
	}

	/** 班级圈消息 **/
	public void getCircleMessages(int page, int amount, final SimpleCallback callback) {
		// page and amount go to CoreEngine unchanged; success yields a CircleMessageListEntity
		// built from the data part.
		CoreEngine.getInstance().getCircleMessages(page, amount, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				if (response != null) {
					if (isSuccess(response.toString())) {
						String data = getJsonData(response.toString());
						CircleMessageListEntity entity = JsonUtils.jsonToBean(data, CircleMessageListEntity.class);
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

	/** 获取爱心轴 **/
	public void getLoveTimeLine(long tid, final SimpleCallback callback) {
		CoreEngine.getInstance().getLoveTimeLine(tid, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				if (response != null) {
					if (isSuccess(response.toString())) {
						String data = getJsonData(response.toString());
						// The anonymous TypeToken subclass keeps the generic
						// List<CircleLoveEntity> type that erasure would otherwise drop, so
						// jsonToList can build typed elements.
						Type type = new TypeToken<List<CircleLoveEntity>>() {
						}.getType();
						List<CircleLoveEntity> list = null;
						// When the data part is empty or the empty object "{}", list stays null,
						// which is also what a Volley error delivers, so null alone does not tell
						// those two cases apart.
						if (!TextUtils.isEmpty(data) && !data.equals("{}")) {
							list = JsonUtils.jsonToList(data, type);
						}
						onCallback(callback, list);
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
