/*
 * Loads paged news lists, a single news item and the news home page from the engine, and turns
 * pushed news messages into notifications, new-item flags and local broadcasts. The three loaders
 * share one pattern: getJsonData narrows an accepted reply to its data section before parsing, a
 * refused reply becomes a ResultEntity of the whole text, and a Volley error becomes null.
 * onReceiveNews stands apart from them; it writes flags in UserConfigDao before broadcasting, so
 * receivers that read those flags see them already set.
 */
package com.brimero.yoyo.controller.custom;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.brimero.yoyo.MainApplication;
import com.brimero.yoyo.controller.utils.JsonUtils;
import com.brimero.yoyo.controller.utils.SimpleCallback;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brimero.yoyo.model.dao.UserConfigDao;
import com.brimero.yoyo.model.entity.NewsEntity;
import com.brimero.yoyo.model.entity.NewsListEntity;
import com.brimero.yoyo.model.entity.NewsMainEntity;
import com.brimero.yoyo.model.entity.ResultEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsController extends BaseController{

    /**
     * 获取新闻列表
     * @param type
     * @param startIndex
     * @param size
     * @param callback
     */
    public void getNewsList(int type,int startIndex,int size,final SimpleCallback callback){
        // type, startIndex and size pass straight to the engine with no range check here. An
        // accepted reply's data section becomes a NewsListEntity.
        mCoreEngine.getNewsList(type,startIndex,size,new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if(isSuccess(response.toString())){
                    String data = getJsonData(response.toString());
                    NewsListEntity entity = JsonUtils.jsonToBean(data,NewsListEntity.class);
                    onCallback(callback,entity);
                }else{
                    ResultEntity entity = JsonUtils.jsonToBean(response.toString(),ResultEntity.class);
                    onCallback(callback,entity);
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
     * 获取新闻详情
     * @param newsId
     * @param callback
     */
    public void getNewsDetail(long newsId,final SimpleCallback callback){
        // newsId is a long, and an accepted reply yields one NewsEntity from its data section.
        mCoreEngine.getNewsDetail(newsId,new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if(isSuccess(response.toString())){
                    String data = getJsonData(response.toString());
                    NewsEntity entity = JsonUtils.jsonToBean(data,NewsEntity.class);
                    onCallback(callback,entity);
                }else{
                    ResultEntity entity = JsonUtils.jsonToBean(response.toString(),ResultEntity.class);
                    onCallback(callback,entity);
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
     * 获取动态首页列表
     * @param callback
     */
    public void getNewsMain(final SimpleCallback callback){
        mCoreEngine.getNewsMain(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Of the three loaders, only this one checks for a null reply, passing null on
                // just as it does for a Volley error.
                if(response != null){
                    if(isSuccess(response.toString())){
                        String data = getJsonData(response.toString());
                        NewsMainEntity entity = JsonUtils.jsonToBean(data,NewsMainEntity.class);
                        onCallback(callback,entity);
                    }else{
                        ResultEntity entity = JsonUtils.jsonToBean(response.toString(),ResultEntity.class);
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
     * 处理新闻推送
     * @param obj
     */
    public void onReceiveNews(JSONObject obj){
        if(obj == null) return;
        // title, nid and type are all required, because getString, getLong and getInt throw
        // JSONException when a key is missing, and the catch below swallows it, so the message has
        // no effect. title and nid are read before type even though only type 2 uses them, so a
        // type 4 message without a title is dropped as well.
        try {
            String newsTitle = obj.getString("title");
            long newsId = obj.getLong("nid");

            int type = obj.getInt("type");
            // Example: title x, nid 5 and type 2 posts a status bar notice with title x and id 5,
            // sets the notice flag and broadcasts HAS_NEW_NEWS. Types 3 and 4 only set their own
            // flag and broadcast UPDATE_NEWS_DOT, and any other type is read but changes nothing.
            if(type == 2){
                //通知
                StatusBarController.getInstance().updateNoticeNotification(newsTitle,newsId);
                //根据消息类型更新NEW
                UserConfigDao.getInstance().setNoticeNew(true);
                Intent intent = new Intent("HAS_NEW_NEWS");
                LocalBroadcastManager.getInstance(MainApplication.getContext())
                        .sendBroadcast(intent);
            }else if(type == 3){
                //社区指南
                UserConfigDao.getInstance().setGuideNew(true);
                Intent intent = new Intent("UPDATE_NEWS_DOT");
                LocalBroadcastManager.getInstance(MainApplication.getContext())
                        .sendBroadcast(intent);
            }else if(type == 4){
                //社区新闻
                UserConfigDao.getInstance().setNewsNew(true);
                Intent intent = new Intent("UPDATE_NEWS_DOT");
                LocalBroadcastManager.getInstance(MainApplication.getContext())
                        .sendBroadcast(intent);
            }
        } catch (JSONException e) {
            // A message that fails to parse is only printed, and since every read comes before the
            // branches, no flag is changed and no broadcast is sent.
            e.printStackTrace();
        }
    }


}
