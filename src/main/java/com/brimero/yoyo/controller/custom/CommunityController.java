/*
 * Loads community lists through the inherited mCoreEngine and delivers them to a SimpleCallback.
 * getSortCommunitysByCity parses the communities for a province, city and district code, gives
 * each a pinyin index letter and sorts them with SortComparator. These are the same steps as
 * CityController, but without its special case for 重. getUserCommunities delivers
 * MyCommunityEntity items in the order parsed, and getMyCommunitys answers from a fixed JSON
 * literal without any request. A single instance comes from getInstance.
 */
package com.brimero.yoyo.controller.custom;

import com.google.gson.reflect.TypeToken;
import com.brimero.yoyo.controller.utils.JsonUtils;
import com.brimero.yoyo.controller.utils.SimpleCallback;
import com.brimero.yoyo.controller.utils.sort.CharacterParser;
import com.brimero.yoyo.controller.utils.sort.SortComparator;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brimero.yoyo.model.entity.CommunityEntity;
import com.brimero.yoyo.model.entity.MyCommunityEntity;
import com.brimero.yoyo.model.entity.SortEntity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class CommunityController extends BaseController {
    private static CommunityController controller;

    public static CommunityController getInstance() {
		if (controller == null) {
			controller = new CommunityController();
		}
		return controller;
	}

    /**
     * Parses the fixed literal into a one-element CommunityEntity list and calls back before
     * returning, whereas the network methods call back later from Volley; uid is not read.
     */
    public void getMyCommunitys(int uid, final SimpleCallback callback) {
        String str = "[{'m_name':'社区1号','m_assets_count':2}]";

        Type type = new TypeToken<List<CommunityEntity>>(){}.getType();
        List<CommunityEntity> list = JsonUtils.jsonToList(str, type);
        onCallback(callback, list);
    }

    /**
     * 获取某一城市下的社区 首字母排序，和名称搜索
     * @param pcode 省id
     * @param ccode 市id
     * @param acode 区id
     * @param callback
     */
    public void getSortCommunitysByCity(int pcode, int ccode, int acode, final SimpleCallback callback){
        mCoreEngine.getCommunities(pcode, ccode, acode, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    if (isSuccess(response.toString())) {
                        Type type = new TypeToken<List<SortEntity>>() {
                        }.getType();
                        List<SortEntity> list = JsonUtils.jsonToList(getJsonData(response.toString()), type);
                        // 排序
                        List<SortEntity> retList = getSortInfos(list);
                        onCallback(callback, retList);
                    } else {
                        // A refused reply gives null, the same value as a Volley error, so no
                        // server message reaches the caller here.
                        onCallback(callback, null);
                    }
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
     * 按拼音首字母设置分类字母，并按a-z排序
     */
    private List<SortEntity> getSortInfos(List<SortEntity> list) {
        CharacterParser characterParser = new CharacterParser();
        // 最汉字转换成拼音的类
        characterParser = CharacterParser.getInstance();
        // 根据a-z进行排序源数据
        SortComparator sortCompatator = new SortComparator();

        List<SortEntity> retList = new ArrayList<SortEntity>();

        for (int i = 0; i < list.size(); i++) {
            SortEntity model = list.get(i);
            // 汉字转换成拼音
            SortEntity sortModel = new SortEntity();
            String name = model.area;
            sortModel.area = name;
            sortModel.code = model.code;
            String pinyin = characterParser.getSelling(name);
            // Only the first pinyin character counts: pinyin "zhongguan" gives "Z". Each name must
            // be non-empty. Unlike CityController, a name starting with 重 keeps whatever letter
            // getSelling yields for it.
            String sortString = pinyin.substring(0, 1).toUpperCase();
            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {

                sortModel.m_sort_letters = sortString.toUpperCase();

            } else {
                // Anything other than a single letter A–Z is grouped under "#".
                sortModel.m_sort_letters = "#";
            }
            retList.add(sortModel);
        }
        // 根据a-z进行排序
        Collections.sort(retList, sortCompatator);

        return retList;
    }

    public void getUserCommunities(final SimpleCallback callback) {
        mCoreEngine.getUserCommunities(new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    if (isSuccess(response.toString())) {
                        Type type = new TypeToken<List<MyCommunityEntity>>() {
                        }.getType();
                        // No sorting happens here: the list reaches the callback in the order
                        // jsonToList parsed it.
                        List<MyCommunityEntity> list = JsonUtils.jsonToList(getJsonData(response.toString()), type);
                        onCallback(callback, list);
                    } else {
                        onCallback(callback, null);
                    }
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
